/*
 * Tests the offline request queue from end to end. setUp logs in, which queues one write and asks
 * the system to start services; the tests take those service starts off the shadow application,
 * run the queue with TestSupport.sendQueuedRequests, and check the events and mails the stub
 * backend recorded. unsent() reads the pending count that RPSUnsentNotificationProcessor keeps,
 * which is 1 after the login write and 0 once it is delivered. tearDown stops the backend and puts
 * back the saved default exception handler.
 */
package com.lanromex.petition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.view.Menu;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanromex.petition.activities.BaseActivity;
import com.lanromex.petition.models.Notification;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.services.LocationService;
import com.lanromex.petition.services.RPSUnsentNotificationService;
import com.lanromex.petition.utils.RPSUnsentNotificationProcessor;
import com.lanromex.services.RequestPerformerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

/** The offline request queue: writes queued by the app reach the backend through RequestPerformerService. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default uncaught-exception handler saved before each test so tearDown can restore it.
     */
    private Thread.UncaughtExceptionHandler handler;
    private Intent firstScreen;

    @Before
    public void setUp() throws Exception {
        // Saved before login, since login starts the services.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        TestSupport.startBackend();
        // queues PUT events/login, wakes the queue and starts the location and unsent-count services
        firstScreen = TestSupport.login(TestSupport.openLogin(), TestSupport.USER, TestSupport.PASSWORD);
    }

    @After
    public void tearDown() {
        Backend.stop();
        Thread.setDefaultUncaughtExceptionHandler(handler); // the service's own one ends the process
    }

    @Test
    public void queuedWriteIsDeliveredAndLeavesUnsentSet() {
        // Only the login write is pending.
        assertEquals(1, unsent());
        TestSupport.sendQueuedRequests(started(RequestPerformerService.class));
        // The first recorded event is the login, carrying the user and an EventTime field in its
        // body.
        JsonObject login = Backend.events().get(0);
        assertEquals("events/login", str(login, "type"));
        assertEquals(TestSupport.USER, str(login, "user"));
        assertTrue(str(login, "body").contains("\"EventTime\""));
        assertEquals(0, unsent());
    }

    @Test
    public void serverErrorKeepsRequestUntilRetryAlarm() throws Exception {
        // While the backend fails, delivery keeps the request and sends no failure mail.
        Backend.down(true);
        TestSupport.sendQueuedRequests(started(RequestPerformerService.class));
        assertEquals(0, eventCount("events/login"));
        assertEquals(1, unsent());
        assertEquals(0, Backend.mails().size());

        Backend.down(false);
        // A connectivity broadcast wakes the queue. The loop below drains the services it started
        // so later started() calls see only new starts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> true);
        while (shadowOf(app).getNextStartedService() != null) ;
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE))
                .getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).isServiceIntent()).findFirst().get();
        assertEquals(60000, alarm.getIntervalMs());
        // Firing the alarm starts the performer service again, and the kept request now goes
        // through.
        alarm.operation.send();
        TestSupport.sendQueuedRequests(started(RequestPerformerService.class));
        assertEquals(1, eventCount("events/login"));
        assertEquals(0, unsent());
    }

    @Test
    public void clientErrorDropsRequestAndMailsFailure() throws Exception {
        TestSupport.sendQueuedRequests(started(RequestPerformerService.class));
        // The backend has no notification 999, so saving it returns 404. A client error drops the
        // request and mails the status and the backend's message.
        Notification gone = new Gson().fromJson("{\"id\": 999}", Notification.class);
        LanromexRestClient.getClient().saveNotification(gone);
        TestSupport.sendQueuedRequests(started(RequestPerformerService.class));
        assertEquals(0, unsent());
        assertEquals(1, Backend.mails().size());
        assertTrue(str(Backend.mails().get(0), "subject").endsWith("failed with status code 404"));
        assertTrue(str(Backend.mails().get(0), "body").contains("No notification 999"));
    }

    @Test
    public void syncDialogForcesRun() {
        // Drains the login's wake-up so the next started() returns the start that the dialog
        // forces.
        started(RequestPerformerService.class); // the login's own wake-up, left unrun
        // Builds the screen that login led to from the intent login returned.
        BaseActivity screen = (BaseActivity) Robolectric.buildActivity(TestSupport.activityClass(firstScreen), firstScreen)
                .create().start().resume().get();
        Menu menu = new RoboMenu(screen);
        // The options menu is filled into a RoboMenu, and the sync item is found by its title.
        screen.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals("Sync Surveys")) screen.onOptionsItemSelected(menu.getItem(i));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog reports the one unsent write; its positive button starts a queue run.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Unsent Surveys: 1"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.sendQueuedRequests(started(RequestPerformerService.class));
        assertEquals(1, eventCount("events/login"));
    }

    @Test
    public void unsentNotificationFollowsQueue() {
        // The unsent-count service is built from the intent the app used to start it.
        Robolectric.buildService(RPSUnsentNotificationService.class, started(RPSUnsentNotificationService.class)).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Unsent Surveys: 1", shadowOf(n).getContentText().toString());
        // Once the queue is empty, its notification is removed.
        TestSupport.sendQueuedRequests();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void gpsFixBecomesDeliveredGpsEvent() {
        // The first run delivers the login, so the GPS event is the second one recorded.
        Robolectric.buildService(LocationService.class, started(LocationService.class)).create().startCommand(0, 1);
        TestSupport.sendQueuedRequests(started(RequestPerformerService.class));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.88);
        fix.setLongitude(-87.63);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.sendQueuedRequests(started(RequestPerformerService.class));
        assertEquals(1, eventCount("events/gps"));
        // The fix's latitude appears in the delivered GPS body.
        assertTrue(str(Backend.events().get(1), "body").contains("41.88"));
    }

    @Test
    public void batteryLevelFromItsReceiverTravelsWithEvents() {
        // no sticky battery state here: the level comes from what BatteryInformationReceiver last heard
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37));
        // A second login queues a second login event that carries the level 37 heard earlier.
        TestSupport.login(TestSupport.openLogin(), TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.sendQueuedRequests(started(RequestPerformerService.class));
        assertEquals(2, eventCount("events/login"));
        assertTrue(str(Backend.events().get(1), "body").contains("\"BatteryLevel\":37"));
    }

    /** The next start of the given service that the app asked the system for. */
    private Intent started(Class<?> service) {
        // Discards any start for another service until the requested one appears, and fails if
        // none is left.
        TestSupport.waitFor(() -> true);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    private int unsent() {
        // Called for its effect only, since its return value is unused; the count is then read
        // from the static.
        RPSUnsentNotificationProcessor.getInstance(app);
        return RPSUnsentNotificationProcessor.getLastKnownUnsentStatic();
    }

    private static int eventCount(String type) {
        // Counts recorded backend events of one type.
        return (int) Backend.events().stream().filter(e -> str(e, "type").equals(type)).count();
    }

    private static String str(JsonObject o, String key) {
        // JsonObject.get returns null for a missing key, so a missing key fails here with an
        // exception.
        return o.get(key).getAsString();
    }
}
