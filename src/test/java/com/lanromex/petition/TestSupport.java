package com.lanromex.petition;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanromex.db.RequestsDBOpenHelper;
import com.lanromex.models.Request;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.activities.BaseSubjectInfoActivity;
import com.lanromex.petition.activities.StartupActivity;
import com.lanromex.services.RequestPerformerService;
import com.lanromex.petition.models.Subject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashSet;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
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
        freshProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * Forgets the app's process-wide singletons left by earlier tests (a new process would not have them),
     * then lets the app build its REST client again as GlobalData.onCreate does.
     */
    public static void freshProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{com.lanromex.db.RequestsDBOpenHelper.class, com.lanromex.petition.services.LanromexRestClient.class,
                com.lanromex.petition.utils.RPSUnsentNotificationProcessor.class, com.lanromex.petition.utils.LocationProcessor.class,
                com.lanromex.petition.db.helper.GRUDatabaseHelper.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
        // FileProvider keeps its roots per authority for the process; each test has its own data folder
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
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

    /** Logs in as the given user and builds the first screen. */
    public static ActivityController<? extends Activity> firstScreen(String user, String password) {
        Intent next = login(openLogin(), user, password);
        return Robolectric.buildActivity(activityClass(next), next).setup();
    }

    /** Builds the screen that activity starts next (after waiting for it to be started). */
    public static ActivityController<? extends Activity> nextScreen(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(activityClass(next[0]), next[0]).setup();
    }

    /** Waits for the location list's walklist prefetch to end, then taps the named location's card. */
    public static void tapLocation(Activity locations, String name) {
        waitFor(() -> locations.findViewById(R.id.list_progress_bar).getVisibility() == View.GONE);
        RecyclerView list = locations.findViewById(R.id.location_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.location_name)).getText().toString().equals(name))
                list.getChildAt(i).performClick();
    }

    /** Another canvasser's knock, sent straight to the backend (bob, who may knock any subject). */
    public static void knockOnBackend(String hid, int status) throws Exception {
        call("bob:Walk>>Map?", "PUT", "events/knock", "{\"Knocks\":[{\"Hid\":" + hid + ",\"Status\":" + status + "}]}");
    }

    /** The knock status the backend holds for a subject of alice's walklist. */
    public static int backendStatus(String hid) throws Exception {
        for (JsonElement s : JsonParser.parseString(call(USER + ":" + PASSWORD, "GET", "walklist/get", null))
                .getAsJsonObject().getAsJsonArray("Walklist"))
            if (s.getAsJsonObject().get("Hid").getAsString().equals(hid)) return s.getAsJsonObject().get("Status").getAsInt();
        throw new AssertionError("no subject " + hid);
    }

    private static String call(String credentials, String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(UTF_8)));
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    public static Activity loginAndStart(String user, String password) {
        Intent next = login(openLogin(), user, password);
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    /** dana's petition starts with the counter: logs in as dana and presses Next on it to open the questions. */
    public static com.lanromex.petition.activities.QuestionsActivity openQuestions() {
        return questions(0).get();
    }

    /** As openQuestions, with that many items counted first; the controller gives the screen again after a recreate. */
    public static ActivityController<com.lanromex.petition.activities.QuestionsActivity> questions(int collected) {
        Activity counter = loginAndStart("dana", "Ask&Tell4");
        for (int i = 0; i < collected; i++) counter.findViewById(R.id.counter_plus).performClick();
        counter.findViewById(R.id.next_button).performClick();
        Intent next = shadowOf(counter).getNextStartedActivity();
        return Robolectric.buildActivity(com.lanromex.petition.activities.QuestionsActivity.class, next).setup();
    }

    /** Moves on to the question: the name and e-mail get an answer, a screen a question opens returns OK. */
    public static void skipTo(com.lanromex.petition.activities.QuestionsActivity q, int questionId) {
        while (q.getCurrentQuestion().getId() != questionId) {
            com.lanromex.petition.models.Question current = q.getCurrentQuestion();
            Intent opened = shadowOf(q).getNextStartedActivity();
            if (opened != null) {
                shadowOf(q).receiveResult(opened, Activity.RESULT_OK, null);
            } else {
                EditText field = q.findViewById(R.id.answer_single_line);
                if (current.getVarName().equals("NAME")) field.setText("Ann");
                if (current.getVarName().equals("EMAIL")) field.setText("ann@gmail.com");
                q.findViewById(R.id.next_button).performClick();
            }
            waitFor(() -> q.getCurrentQuestion() != current);
        }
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
    public static Class<?> screenOrderAfter(Activity screen, Class<?> after) {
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

    /**
     * Holds the app's AsyncTasks (they run one at a time) until the returned gate opens, or for 5 s at most:
     * a screen that waited for its task on the main thread comes up only after that.
     */
    public static CountDownLatch holdTasks() {
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return gate;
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

    /** Presses a button (DialogInterface.BUTTON_...) of the alert dialog shown last. */
    public static void clickDialogButton(int which) {
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        sendQueuedRequests(new Intent().putExtra(RequestPerformerService.FORCE_RUN_KEY, true));
    }

    /** Runs one start of the request queue's service, as the app asked for it, until it stops. */
    public static void sendQueuedRequests(Intent start) {
        android.app.Service service = Robolectric.buildService(RequestPerformerService.class, start).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    private static boolean isProgressShowing(Activity activity) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }
}
