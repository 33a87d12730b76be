/*
 * Tests the side screens with Robolectric: the counter, kicker, tallies, reports, marketing slide
 * shows, nearest neighbours and locations, and referrers. setUp starts the backend, and each test
 * reaches its screen through the Intent the app started. open() checks that Intent's target class
 * before building and setting up the activity. For screens that load in the background, the latch
 * from TestSupport.holdTasks() is counted down only after the loading state has been asserted, and
 * then the test waits for the data. storeSurvey puts earlier answers straight onto the backend
 * over HTTP, so tallies, reports and neighbour lists have data to count.
 */
package com.lanromex.petition;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanromex.petition.activities.BaseMailingActivity;
import com.lanromex.petition.activities.BaseSubjectInfoActivity;
import com.lanromex.petition.activities.CaptureSignatureActivity;
import com.lanromex.petition.activities.CounterActivity;
import com.lanromex.petition.activities.KickerActivity;
import com.lanromex.petition.activities.MarketingLinksActivity;
import com.lanromex.petition.activities.NearestLocationsActivity;
import com.lanromex.petition.activities.NearestNeighborActivity;
import com.lanromex.petition.activities.QuestionsActivity;
import com.lanromex.petition.activities.ReferrerActivity;
import com.lanromex.petition.activities.ReportDetailWebviewActivity;
import com.lanromex.petition.activities.SubmitActivity;
import com.lanromex.petition.activities.TallyActivity;
import com.lanromex.petition.models.Petition;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.views.MarketingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import stubs.backend.Backend;

/** The side screens, each opened the way the app opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LenientZoomButtonsShadow.class)
public class SideScreensTest {
    /**
     * The application object, cast to GlobalData. Tests read the petition, answers and report list
     * from it.
     */
    private GlobalData app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        app = (GlobalData) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Whether the screen's progress dialog is up. */
    private static boolean isLoading() {
        // True only while the most recent dialog is a ProgressDialog that is still showing. Any
        // later dialog of another kind makes it false.
        return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early when the Intent targets another screen, rather than building the wrong
        // activity.
        assertEquals(type, TestSupport.activityClass(intent));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** An earlier survey, stored on the backend in the JSON the app sends to petition/answers. */
    private static void storeSurvey(String auth, String hid, String answer) throws Exception {
        // PUTs to the backend's petition/answers endpoint with Basic auth built from a
        // "user:password" string, and requires a 200 response.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/petition/answers").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(auth.getBytes(UTF_8)));
        // hid and answer are inserted as given, so answer must be zero or more comma-separated
        // JSON answer objects. An empty string stores a survey with no answers.
        c.getOutputStream().write(("{\"Subject\":{\"Hid\":\"" + hid + "\"},\"Answers\":[" + answer + "]}").getBytes(UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    private static Bitmap picture() {
        // A 40 by 20 bitmap used for slide images and the stored signature.
        return Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void counterIsTheFirstScreenAndSavesTheCount() {
        // For this user the first screen after login is the counter.
        Activity counter = TestSupport.loginAndStart("dana", "Ask&Tell4");
        assertTrue(counter instanceof CounterActivity);
        counter.findViewById(R.id.counter_plus).performClick();
        counter.findViewById(R.id.counter_plus).performClick();
        counter.findViewById(R.id.counter_minus).performClick();
        // Two plus clicks and one minus click leave 1.
        assertEquals("1", ((TextView) counter.findViewById(R.id.counter_value)).getText().toString());
        counter.findViewById(R.id.next_button).performClick();
        assertEquals(QuestionsActivity.class, TestSupport.activityClass(shadowOf(counter).getNextStartedActivity()));
        // Next stores the count as the COLLECTED answer and starts the questions screen.
        assertEquals("1", app.getPetitionAnswers().getStringAnswerTo(app.getPetition().getQuestionWithVarName("COLLECTED")));
    }

    @Test
    public void kickerMovesOnOrSendsTheQuestionsBack() {
        QuestionsActivity q = TestSupport.openQuestions();
        app.getPetitionAnswers().getCart().setRecurring("Once"); // as a one-time card donation leaves the cart
        // Skipping to question 316 makes the questions screen start the kicker.
        TestSupport.skipTo(q, 316);
        Intent ask = shadowOf(q).getNextStartedActivity();
        ActivityController<KickerActivity> kicker = Robolectric.buildActivity(KickerActivity.class, ask);
        // The calling activity is set before setup so the kicker can finish back into the
        // questions screen.
        shadowOf(kicker.get()).setCallingActivity(q.getComponentName());
        kicker.setup();
        assertEquals(View.VISIBLE, kicker.get().findViewById(R.id.webviewParent).getVisibility());
        kicker.get().findViewById(R.id.back_button).performClick();
        assertTrue(kicker.get().isFinishing());
        // The pause and resume hand control back to the questions screen after the kicker finishes
        // with back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(q);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(q);
        assertEquals("back on the kicker goes back a question", 315, q.getCurrentQuestion().getId());
        TestSupport.skipTo(q, 316);
        ask = shadowOf(q).getNextStartedActivity();
        kicker = Robolectric.buildActivity(KickerActivity.class, ask);
        shadowOf(kicker.get()).setCallingActivity(q.getComponentName());
        kicker.setup().get().findViewById(R.id.next_button).performClick();
        // Delivering the kicker's result code after Next moves the questions on to 318.
        shadowOf(q).receiveResult(ask, shadowOf(kicker.get()).getResultCode(), null);
        assertEquals(318, q.getCurrentQuestion().getId());
    }

    @Test
    public void tallyIsCountedByTheBackend() throws Exception {
        // Two surveys by the same user, each answering question 301, so the Contacts tally is 2.
        storeSurvey("dana:Ask&Tell4", "", "{\"question\":301,\"answer\":\"Ann\"}");
        storeSurvey("dana:Ask&Tell4", "", "{\"question\":301,\"answer\":\"Bo\"}");
        QuestionsActivity q = TestSupport.openQuestions();
        q.findViewById(R.id.tally_button).performClick();
        // Taken after the click but before the screen is built, so the tally load started during
        // setup stays held.
        CountDownLatch gate = TestSupport.holdTasks();
        TallyActivity tally = open(TallyActivity.class, shadowOf(q).getNextStartedActivity());
        assertTrue(isLoading()); // the screen is up while the tally loads
        gate.countDown();
        TableRow titles = tally.findViewById(R.id.tableRow1), values = tally.findViewById(R.id.tableRow2);
        TestSupport.waitFor(() -> !isLoading());
        // The index of the "Contacts" title, found by its tag, picks the value in the second row.
        int contacts = titles.indexOfChild(titles.findViewWithTag("Contacts"));
        assertEquals("2", ((TextView) values.getChildAt(contacts)).getText().toString());
    }

    @Test
    public void questionTallyCountsTheAnswerTheAppSubmits() {
        TestSupport.scriptProperty("ShowSkipToEnd", "true");
        TestSupport.login(TestSupport.openLogin(), TestSupport.USER, TestSupport.PASSWORD);
        QuestionsActivity q = Robolectric.buildActivity(QuestionsActivity.class).setup().get(); // as the contact screen's Next opens it
        // The first question shown is id 2, a yes/no question.
        assertEquals(2, q.getCurrentQuestion().getId());
        ((RadioButton) ((RadioGroup) q.findViewById(R.id.yesno)).getChildAt(0)).setChecked(true); // Yes
        q.findViewById(R.id.next_button).performClick();
        TestSupport.chooseMenuItem(q, "End Interview");
        SubmitActivity submit = open(SubmitActivity.class, shadowOf(q).getNextStartedActivity());
        submit.findViewById(R.id.submit_button).performClick();
        TestSupport.waitFor(submit::isFinishing);
        // Submit finishes first, then the queued requests are sent so the backend counts the Yes.
        TestSupport.sendQueuedRequests();
        CountDownLatch gate = TestSupport.holdTasks();
        // A fresh questions screen shows question 2's tally, which stays empty while its load is
        // held.
        TextView tally = Robolectric.buildActivity(QuestionsActivity.class).setup().get().findViewById(R.id.tally_display);
        assertEquals("", tally.getText().toString()); // the question is up while its tally loads
        gate.countDown();
        TestSupport.waitFor(() -> tally.getText().length() > 0);
        // Trimmed, so only the "Yes: 1" and "No: 0" lines are compared.
        assertEquals("Yes: 1\nNo: 0", tally.getText().toString().trim());
    }

    @Test
    public void reportIsWorkedOutForTheUsersOwnPetition() throws Exception {
        storeSurvey("bob:Walk>>Map?", "2001", ""); // petition 101
        storeSurvey("dana:Ask&Tell4", "", "{\"question\":301,\"answer\":\"Ann\"}"); // petition 102
        QuestionsActivity q = TestSupport.openQuestions();
        TestSupport.chooseMenuItem(q, "Reports");
        // The report item is chosen by the index of "Campaign" in app.getReportList().
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(app.getReportList().indexOf("Campaign"));
        WebView web = open(ReportDetailWebviewActivity.class, shadowOf(q).getNextStartedActivity()).findViewById(R.id.webview);
        // The report page is fetched directly with the Authorization header the app gave the
        // WebView. It must show petition 102 with one contact, so the other user's survey is left
        // out.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.setRequestProperty("Authorization", shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        String page = new String(c.getInputStream().readAllBytes(), UTF_8);
        assertTrue(page, page.contains("<td>PetitionID</td><td>102</td>") && page.contains("<td>Contacts</td><td>1</td>"));
    }

    @Test
    public void marketingShowsTheSlideShows() throws Exception {
        File spring = new File(GlobalData.TMP_DIRECTORY, "marketing/Spring");
        // Two slides go in marketing/Spring and flyer.png goes loose in marketing. Two buttons
        // appear, and the first is labelled Spring.
        spring.mkdirs();
        for (File f : new File[]{new File(spring, "1.png"), new File(spring, "2.png"), new File(spring.getParent(), "flyer.png")})
            try (FileOutputStream out = new FileOutputStream(f)) {
                picture().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        QuestionsActivity q = TestSupport.openQuestions();
        assertEquals(View.VISIBLE, q.findViewById(R.id.marketing_button).getVisibility());
        q.findViewById(R.id.marketing_button).performClick();
        MarketingLinksActivity links = open(MarketingLinksActivity.class, shadowOf(q).getNextStartedActivity());
        ViewGroup buttons = links.findViewById(R.id.slide_show_button_container);
        assertEquals(2, buttons.getChildCount());
        assertEquals("Spring", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(android.R.id.content) != null);
        // The slide show opens as a dialog whose content view is a MarketingView.
        assertTrue(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof MarketingView);
    }

    @Test
    public void nearestNeighborsAreSortedByTheBackend() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.PNG, 100, png);
        String signature = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // Surveys for subjects 2001 and 1003, each answering question 7 with a base64 PNG.
        storeSurvey("bob:Walk>>Map?", "2001", "{\"question\":7,\"answer\":\"" + signature + "\"}");
        storeSurvey("bob:Walk>>Map?", "1003", "{\"question\":7,\"answer\":\"" + signature + "\"}");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.8014);
        here.setLongitude(-89.6499);
        here.setTime(System.currentTimeMillis());
        // The GPS provider is enabled with this last known fix, giving the screen a device
        // position.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        TestSupport.login(TestSupport.openLogin(), TestSupport.USER, TestSupport.PASSWORD);
        BaseSubjectInfoActivity info = Robolectric.buildActivity(BaseSubjectInfoActivity.class).setup().get();
        info.findViewById(R.id.nearestneighbor_button).performClick();
        CountDownLatch gate = TestSupport.holdTasks();
        NearestNeighborActivity neighbors = open(NearestNeighborActivity.class, shadowOf(info).getNextStartedActivity());
        assertTrue(isLoading()); // the screen is up while the neighbours load
        gate.countDown();
        TestSupport.waitFor(() -> !isLoading());
        ViewGroup table = neighbors.findViewById(R.id.neighborsListTableView);
        // Only the two surveyed subjects are listed, in the order the backend returned. Each row's
        // address text starts with the expected name.
        assertEquals(2, table.getChildCount());
        assertTrue(((TextView) table.getChildAt(0).findViewById(R.id.neighborAddressTextView)).getText().toString().startsWith("Kim Ann"));
        assertTrue(((TextView) table.getChildAt(1).findViewById(R.id.neighborAddressTextView)).getText().toString().startsWith("Novak Lena"));
    }

    @Test
    public void nearestLocationIsFoundFromAnAddressAndSaved() {
        QuestionsActivity q = TestSupport.openQuestions();
        // Skipping to question 315 starts the nearest-locations screen.
        TestSupport.skipTo(q, 315);
        Intent find = shadowOf(q).getNextStartedActivity();
        NearestLocationsActivity places = open(NearestLocationsActivity.class, find);
        ((EditText) places.findViewById(R.id.street_edit)).setText("100 Main Street");
        ((EditText) places.findViewById(R.id.city_edit)).setText("Springfield");
        ((EditText) places.findViewById(R.id.zip_edit)).setText("62701");
        places.findViewById(R.id.refresh_button).performClick();
        ViewGroup list = places.findViewById(R.id.locationsList);
        // Polls until the address search has filled three rows.
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Lincoln Library", ((TextView) list.getChildAt(1).findViewById(R.id.nearestLocation_name)).getText().toString());
        // The second row is chosen by giving it focus before Next.
        list.getChildAt(1).requestFocus();
        places.findViewById(R.id.next_button).performClick();
        // The result goes back to the questions screen, which stores the full place line as the
        // answer to 315 and moves on to 316.
        shadowOf(q).receiveResult(find, shadowOf(places).getResultCode(), null);
        assertEquals("Lincoln Library, 326 S 7th Street, Springfield, IL, 62701",
                app.getPetitionAnswers().getStringAnswerTo(app.getPetition().getQuestionWithId(315)));
        assertEquals(316, q.getCurrentQuestion().getId());
    }

    @Test
    public void referrerScreenTakesEachReferrerInTurn() {
        TestSupport.question(105, "$CITY_SHIPPING");
        // The city question brings in the mailing screen. There are two referrer slots, the first
        // with name and phone and the second with name only.
        int name1 = TestSupport.question(901, "$REFERRER1_name"), phone1 = TestSupport.question(902, "$REFERRER1_phone");
        int name2 = TestSupport.question(903, "$REFERRER2_name");
        TestSupport.login(TestSupport.openLogin(), TestSupport.USER, TestSupport.PASSWORD);
        BaseMailingActivity mailing = open(BaseMailingActivity.class, new Intent(app, BaseMailingActivity.class));
        mailing.findViewById(R.id.next_button).performClick();
        ReferrerActivity referrer = open(ReferrerActivity.class, shadowOf(mailing).getNextStartedActivity());
        ((EditText) referrer.findViewById(R.id.full_name)).setText("Ann Lee");
        ((EditText) referrer.findViewById(R.id.phone)).setText("3125550123");
        referrer.findViewById(R.id.next_button).performClick();
        // After the first referrer, Next starts nothing and clears the name field for the second
        // one.
        assertNull(shadowOf(referrer).getNextStartedActivity());
        assertEquals("", ((EditText) referrer.findViewById(R.id.full_name)).getText().toString());
        ((EditText) referrer.findViewById(R.id.full_name)).setText("Bo Park");
        referrer.findViewById(R.id.next_button).performClick();
        // After the last referrer, Next goes to the signature screen.
        assertEquals(CaptureSignatureActivity.class, TestSupport.activityClass(shadowOf(referrer).getNextStartedActivity()));
        Petition petition = app.getPetition();
        // Each referrer's entries are stored under its own question ids.
        assertEquals("Ann Lee", app.getPetitionAnswers().getStringAnswerTo(petition.getQuestionWithId(name1)));
        assertEquals("3125550123", app.getPetitionAnswers().getStringAnswerTo(petition.getQuestionWithId(phone1)));
        assertEquals("Bo Park", app.getPetitionAnswers().getStringAnswerTo(petition.getQuestionWithId(name2)));
    }
}
