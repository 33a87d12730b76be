/*
 * Covers the login screen against the backend stub: a good login, a rejected password, and a login
 * that finds a newer release. Each test reads the application object and its default
 * SharedPreferences, which a good login fills and a failed one leaves empty. The good-login test
 * also checks the alarm and services that login starts. The release test follows the download
 * through to the install intent it starts.
 */
package com.lanromex.petition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.activities.LocationListActivity;
import com.lanromex.petition.services.LocationService;
import com.lanromex.petition.services.MidnightPromptService;
import com.lanromex.petition.services.RPSUnsentNotificationService;
import com.lanromex.petition.updater.AutoApkUpdater;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private GlobalData app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        app = (GlobalData) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void goodLoginStoresSessionQueuesEventStartsServicesAndOpensFirstScreen() {
        // The login event count is taken first, so the assertion below checks for an increase of
        // exactly one whatever earlier tests left queued.
        int logins = TestSupport.queued("/events/login");
        Intent next = TestSupport.login(TestSupport.openLogin(), TestSupport.USER, TestSupport.PASSWORD);

        // alice's petition has a location list: the first screen is the location list
        assertEquals(LocationListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, app.getPetition().getId());
        assertEquals(TestSupport.USER, prefs.getString("Username", ""));
        assertEquals(TestSupport.PASSWORD, prefs.getString("Password", ""));
        assertEquals(101, prefs.getInt("ScriptId", 0));
        assertEquals("Clean Parks Petition", prefs.getString("ScriptName", ""));
        assertFalse(prefs.getString("LoginTime", "").isEmpty());
        // The stored header is "Basic " followed by URL-safe Base64 of the user and password
        // joined by a colon. Stripping the prefix and decoding must give back the credentials that
        // were used.
        String basic = prefs.getString("AuthenticationHeader", "").replace("Basic ", "");
        assertEquals("alice:Canvass#1", new String(Base64.decode(basic, Base64.URL_SAFE), StandardCharsets.UTF_8));
        // The OAuth header must be "bearer" followed by one run of word characters.
        assertTrue(prefs.getString("OAuthHeader", "").matches("bearer \\w+"));
        assertEquals(logins + 1, TestSupport.queued("/events/login"));

        boolean midnight = false;
        // Every scheduled alarm is checked; the |= keeps the flag true once any alarm's saved
        // intent carries the midnight logout prompt action.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            midnight |= MidnightPromptService.LOGOUT_PROMT_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(midnight);
        Set<String> services = new HashSet<>();
        // Drains the queue of started services, taking each one once, so the set holds every
        // service class started since the application began.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) services.add(i.getComponent().getClassName());
        assertTrue(services.contains(LocationService.class.getName()));
        assertTrue(services.contains(RPSUnsentNotificationService.class.getName()));
    }

    @Test
    public void wrongPasswordShowsAuthErrorAndStoresNothing() {
        // The count taken with an empty path before logging in must be unchanged afterwards, so a
        // failed login queues nothing.
        int queued = TestSupport.queued("");
        BaseLoginActivity login = TestSupport.openLogin();
        assertNull(TestSupport.login(login, TestSupport.USER, "wrong"));
        assertEquals("Invalid username or password.", ShadowToast.getTextOfLatestToast());
        // The login screen stays open after the failure.
        assertFalse(login.isFinishing());
        assertNull(app.getPetition());
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(queued, TestSupport.queued(""));
    }

    @Test
    public void loginInstallsANewerRelease() throws Exception {
        Backend.publishRelease("2.0.0");
        BaseLoginActivity login = TestSupport.openLogin();
        TestSupport.login(login, TestSupport.USER, TestSupport.PASSWORD);
        Intent[] install = new Intent[1];
        // The install activity starts only after the download finishes off the test thread, so the
        // test polls for it. The one-element array lets the lambda hand the intent out.
        TestSupport.waitFor(() -> (install[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(AutoApkUpdater.ANDROID_PACKAGE, install[0].getType());
        // the installer reads the downloaded file through the file provider's "apks" path
        assertEquals("/apks/com.lanromex.gruapp.apk", install[0].getData().getPath());
        // The file in the files directory's apks folder must hold what the stub published for the
        // release: the file name and the version.
        File apk = new File(app.getFilesDir(), "apks/com.lanromex.gruapp.apk");
        assertEquals("com.lanromex.gruapp.apk 2.0.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }
}
