/*
 * Covers each way a session ends: the menu's logout, the midnight prompt's buttons and its timer,
 * and a queued request the server answers as unauthorized. setUp logs in and starts the first
 * screen. fireMidnightAlarm fires the alarm that login scheduled and returns the prompt screen's
 * intent. assertLoggedOut checks that the login screen was started, the default preferences are
 * empty and no petition is loaded.
 */
package com.lanromex.petition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.activities.BaseLogoutPromptActivity;
import com.lanromex.petition.services.MidnightPromptService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private GlobalData app;
    private Activity first;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        app = (GlobalData) RuntimeEnvironment.getApplication();
        first = TestSupport.loginAndStart();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void menuLogoutQueuesEventClearsSessionAndOpensLogin() {
        int logouts = TestSupport.queued("/events/logout");
        // The menu item is found by its title string; the positive button then confirms the dialog
        // that follows.
        TestSupport.chooseMenuItem(first, app.getString(R.string.logout_button_title));
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut(shadowOf(first).getNextStartedActivity());
        assertEquals(logouts + 1, TestSupport.queued("/events/logout"));
        // Logging out must also cancel the midnight alarm, so no scheduled alarm may still carry
        // the prompt action.
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream().noneMatch(
                a -> MidnightPromptService.LOGOUT_PROMT_ACTION.equals(shadowOf(a.operation).getSavedIntent().getAction())));
    }

    @Test
    public void midnightPromptCancelKeepsSessionLogoutEndsIt() {
        Intent promptIntent = fireMidnightAlarm();
        ActivityController<BaseLogoutPromptActivity> prompt = Robolectric.buildActivity(BaseLogoutPromptActivity.class, promptIntent).setup();
        prompt.get().findViewById(R.id.btnCancel).performClick();
        // The cancelled prompt is torn down fully before the checks, so a logout triggered by its
        // destruction would also be caught here.
        prompt.pause().stop().destroy();
        assertNull(shadowOf(prompt.get()).getNextStartedActivity());
        assertEquals(TestSupport.USER, PreferenceManager.getDefaultSharedPreferences(app).getString("Username", ""));
        assertNotNull(app.getPetition());

        int logouts = TestSupport.queued("/events/logout");
        // A second prompt is built from the same intent, as if the alarm had fired again, to test
        // the logout button.
        BaseLogoutPromptActivity again = Robolectric.buildActivity(BaseLogoutPromptActivity.class, promptIntent).setup().get();
        again.findViewById(R.id.btnLogout).performClick();
        assertLoggedOut(shadowOf(again).getNextStartedActivity());
        assertEquals(logouts + 1, TestSupport.queued("/events/logout"));
    }

    @Test
    public void midnightPromptLogsOutWhenItsTimerRunsOut() {
        BaseLogoutPromptActivity prompt = Robolectric.buildActivity(BaseLogoutPromptActivity.class, fireMidnightAlarm()).setup().get();
        Intent[] next = new Intent[1];
        // This waits out the prompt's own countdown, so it passes a longer timeout of 40000
        // instead of the default.
        TestSupport.waitFor(() -> (next[0] = shadowOf(prompt).getNextStartedActivity()) != null, 40000);
        assertLoggedOut(next[0]);
    }

    @Test
    public void unauthorizedQueuedWriteForcesLogout() {
        // Once the user's password changes on the stub, sending the queued login event fails with
        // 401.
        Backend.password(TestSupport.USER, "Changed#2"); // the queued login event is now answered 401
        TestSupport.sendQueuedRequests();
        // The unauthorized reply shows a dialog, and confirming it must end the session.
        TestSupport.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut(shadowOf(first).getNextStartedActivity());
    }

    /** Fires the alarm the login set; returns the intent its receiver starts the prompt with. */
    private Intent fireMidnightAlarm() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms whose pending intent carries the prompt action are fired.
            if (MidnightPromptService.LOGOUT_PROMT_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
            }
        }
        // peekNextStartedActivity checks without taking the intent, so getNextStartedActivity
        // below still returns it.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BaseLogoutPromptActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void assertLoggedOut(Intent next) {
        assertEquals(BaseLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
        assertNull(app.getPetition());
    }
}
