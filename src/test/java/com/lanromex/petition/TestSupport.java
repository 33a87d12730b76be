package com.lanromex.petition;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import com.lanromex.db.RequestsDBOpenHelper;
import com.lanromex.models.Request;

import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.activities.StartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/** Starts the stand-in backend on the base_url port and drives the app from its start. */
public final class TestSupport {
    public static final String USER = "alice";
    public static final String PASSWORD = "Canvass#1";

    private TestSupport() {
    }

    /** A fresh backend (state from its seed) on the port that base_url names. */
    public static void startBackend() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Backend.stop();
        Backend.start(8089);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * Forgets the app's process-wide singletons left by earlier tests (a new process would not have them),
     * then lets the app build its REST client again as GlobalData.onCreate does.
     */
    public static void freshProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{com.lanromex.db.RequestsDBOpenHelper.class, com.lanromex.petition.services.LanromexRestClient.class,
                com.lanromex.petition.utils.RPSUnsentNotificationProcessor.class, com.lanromex.petition.utils.LocationProcessor.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
        com.lanromex.petition.services.LanromexRestClient.initialize(RuntimeEnvironment.getApplication());
    }

    /** StartupActivity → the login screen it opens. */
    public static BaseLoginActivity openLogin() {
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent login = shadowOf(start).getNextStartedActivity();
        return (BaseLoginActivity) Robolectric.buildActivity(BaseLoginActivity.class, login).setup().get();
    }

    /** Types the credentials, presses Login and waits for the login task; returns the next screen's intent or null. */
    public static Intent login(BaseLoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null || !isProgressShowing(login));
        if (next[0] == null) next[0] = shadowOf(login).getNextStartedActivity();
        return next[0];
    }

    /** Logs in as USER and builds the first screen. */
    public static Activity loginAndStart() {
        Intent next = login(openLogin(), USER, PASSWORD);
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (background work goes on on its own threads). */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 15000);
    }

    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** How many requests to a URL ending with urlEnd the request store (requests.db) holds. */
    public static int queued(String urlEnd) {
        RequestsDBOpenHelper store = RequestsDBOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        int n = 0;
        for (Integer id : new LinkedHashSet<>(store.retrieveAllRequestIDs())) {
            Request request = store.retrieveRequestByID(id);
            if (request.getRequestUrl().endsWith(urlEnd)) n++;
        }
        return n;
    }

    /** Builds the activity's options menu and picks the item with that title. */
    public static void chooseMenuItem(Activity activity, String title) {
        Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                activity.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the alert dialog shown last. */
    public static void clickDialogButton(int which) {
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isProgressShowing(Activity activity) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }
}
