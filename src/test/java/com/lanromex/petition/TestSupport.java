package com.lanromex.petition;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.activities.BaseSubjectInfoActivity;
import com.lanromex.petition.activities.StartupActivity;
import com.lanromex.petition.models.Subject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // as on a device: no callback for the same item
        Backend.stop();
        Backend.start(8089);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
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

    /**
     * Logs in and opens the contact-info screen as start survey does: the survey's subject is the
     * walklist subject with that hid (null: a new record) and the screen is the screen_order entry
     * after the walklist.
     */
    public static ActivityController<BaseSubjectInfoActivity> openSubjectInfo(String hid) {
        login(openLogin(), USER, PASSWORD);
        GlobalData app = (GlobalData) RuntimeEnvironment.getApplication();
        Subject subject = new Subject();
        for (Subject s : app.getWalkListFromDatabase().getSubjects())
            if (s.getHid().equals(hid)) subject = s;
        app.getPetitionAnswers().setSubject(subject);
        return Robolectric.buildActivity(BaseSubjectInfoActivity.class).setup();
    }

    /** Adds a script property to the petition the backend hands out at the next login. */
    public static void scriptProperty(String name, String value) {
        com.google.gson.JsonObject p = new com.google.gson.JsonObject();
        p.addProperty("Name", name);
        p.addProperty("Value", value);
        Backend.petition().getAsJsonArray("ScriptProperties").add(p);
    }

    /** Builds the activity's options menu and picks the item with that title (in a submenu too). */
    public static void chooseMenuItem(Activity activity, String title) {
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            android.view.MenuItem item = menu.getItem(i);
            android.view.Menu sub = item.getSubMenu();
            for (int j = 0; sub != null && j < sub.size(); j++)
                if (title.equals(sub.getItem(j).getTitle().toString())) item = sub.getItem(j);
            if (title.equals(item.getTitle().toString())) {
                activity.onOptionsItemSelected(item);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Clicks a dialog button and runs the click (dialogs hand it to the main looper). */
    public static void click(android.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        waitFor(() -> true);
    }

    /** The screen that BasePetitionActivity's screen_order walk names after the given one. */
    public static Class<?> nextScreen(Activity screen, Class<?> after) {
        try {
            java.lang.reflect.Method m = com.lanromex.petition.activities.BasePetitionActivity.class
                    .getDeclaredMethod("getNextActivityAfterActivityClass", Class.class);
            m.setAccessible(true);
            return (Class<?>) m.invoke(screen, after);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
        long end = System.currentTimeMillis() + 15000;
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

    private static boolean isProgressShowing(Activity activity) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }
}
