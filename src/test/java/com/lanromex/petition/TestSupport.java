package com.lanromex.petition;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.activities.StartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** Builds and shows a screen for the intent the app sent. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Sets a script property of the petition the backend hands out at the next login. */
    public static void scriptProperty(String name, String value) {
        com.google.gson.JsonArray properties = Backend.petition().getAsJsonArray("ScriptProperties");
        properties.forEach(p -> {
            if (p.getAsJsonObject().get("Name").getAsString().equals(name)) p.getAsJsonObject().addProperty("Value", value);
        });
        if (!properties.toString().contains("\"" + name + "\"")) {
            com.google.gson.JsonObject p = new com.google.gson.JsonObject();
            p.addProperty("Name", name);
            p.addProperty("Value", value);
            properties.add(p);
        }
    }

    /** Adds a text question with the var name to the petition the backend hands out; returns its id. */
    public static int question(int id, String varName) {
        com.google.gson.JsonObject q = new com.google.gson.JsonObject();
        q.addProperty("Id", id);
        q.addProperty("Order", 8);
        q.addProperty("Name", varName);
        q.addProperty("VarName", varName);
        q.addProperty("Type", "Text");
        q.add("Answers", new com.google.gson.JsonArray());
        Backend.petition().getAsJsonArray("Questions").add(q);
        return id;
    }

    /** Runs the request queue's service until it stops (Robolectric only records the start the app asks for). */
    public static void sendQueuedRequests() {
        android.app.Service service = Robolectric.buildService(com.lanromex.services.RequestPerformerService.class,
                new Intent().putExtra("forceRun", true)).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    private static boolean isProgressShowing(Activity activity) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }
}
