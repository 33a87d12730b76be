/*
 * Exercises the survey screens' menu items and action-bar buttons on the contact-info screen for
 * walk-list subject 1001, with the Backend answering network calls and taking mail. setUp writes
 * the script properties the tests need, resets a static singleton, then opens the screen and waits
 * for its action bar. Each test then drives one feature and checks started intents, dialogs,
 * toasts, queued requests or the application's state. next() and dialog() read the latest intent
 * and alert dialog, so the checks follow the order in which the screen creates them. tearDown
 * stops the Backend and resets the JVM default locale.
 */
package com.lanromex.petition;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanromex.db.RequestsDBOpenHelper;
import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.activities.BaseSubjectInfoActivity;
import com.lanromex.petition.activities.LocationListActivity;
import com.lanromex.petition.activities.NotificationsNotesActivity;
import com.lanromex.petition.activities.ReportDetailWebviewActivity;
import com.lanromex.petition.activities.SubmitActivity;
import com.lanromex.petition.activities.VoipActivity;
import com.lanromex.petition.tasks.RequestEmailClass;
import com.lanromex.petition.utils.RPSUnsentNotificationProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import stubs.backend.Backend;

/** The survey screens' menu, action bar and side jobs, on the contact-info screen after login. */
@RunWith(RobolectricTestRunner.class)
public class SurveyMenuTest {
    private GlobalData app;
    private BaseSubjectInfoActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        app = (GlobalData) RuntimeEnvironment.getApplication();
        // ShowSkipToEnd and SupportedLanguages supply the End Interview and Spanish menu items
        // used below.
        TestSupport.scriptProperty("ShowSkipToEnd", "true");
        TestSupport.scriptProperty("SupportedLanguages", "{\"Spanish\":1}");
        // The VOIP and text settings are read by the call and text features.
        // DynamicAppCustomization sets the Next button's text to Continue.
        TestSupport.scriptProperty("VOIP_FROM_NUMBER", "+13125550100");
        TestSupport.scriptProperty("VOIP_APP_ID", "AP0001");
        TestSupport.scriptProperty("TEXT_PREDEFINED", "Thanks for your time!||See you at the park");
        TestSupport.scriptProperty("DynamicAppCustomization", "{\"button_text\":\"R.id.next_button\",\"value\":\"Continue\"}");
        // Robolectric keeps static fields between tests, so the singleton's instance field is
        // cleared by reflection before the screen opens.
        java.lang.reflect.Field rps = RPSUnsentNotificationProcessor.class.getDeclaredField("instance");
        rps.setAccessible(true);
        rps.set(null, null); // made again for this test's application
        // The subject's listed phone is the number that the text test expects to see.
        screen = TestSupport.openSubjectInfo("1001").get(); // Maria Lopez, phone 2175550101
        // Several tests press action-bar buttons, so setUp waits until the text button exists.
        TestSupport.waitFor(() -> screen.findViewById(R.id.text_actionbar_button) != null);
    }

    @After
    public void tearDown() {
        Backend.stop();
        // The language test changes the JVM-wide default locale. It is put back to US so later
        // tests start from the same locale.
        Locale.setDefault(Locale.US);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks an item of the latest alert dialog.
     */
    private static void pick(int item) {
        shadowOf(dialog()).clickOnItem(item);
        TestSupport.waitFor(() -> true);
    }

    /**
     * Takes the next started intent off Robolectric's queue. Each call returns a newer intent, or
     * null when none is left.
     */
    private Intent next() {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void skipToEndAndCancelSurvey() {
        ((EditText) screen.findViewById(R.id.first_name_edit)).setText("Mary");
        // End Interview stores the typed first name on the subject and jumps to submit.
        TestSupport.chooseMenuItem(screen, "End Interview");
        assertEquals(SubmitActivity.class, TestSupport.activityClass(next()));
        assertEquals("Mary", app.getPetitionAnswers().getSubject().getFirstName());

        TestSupport.chooseMenuItem(screen, "Cancel Survey");
        // Confirming Cancel Survey starts a new survey. The location list opens with CLEAR_TOP,
        // which drops the screens above it, and the stored answers are emptied.
        TestSupport.click(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent first = next();
        assertEquals(LocationListActivity.class, TestSupport.activityClass(first));
        assertTrue((first.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(app.getPetitionAnswers().getAnswers().isEmpty()); // a fresh survey
    }

    @Test
    public void languageMenuSwitchesToSpanish() {
        // The Spanish item comes from SupportedLanguages. Choosing it changes both the default
        // locale and the application's configuration.
        TestSupport.chooseMenuItem(screen, "Spanish");
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void reportsListOpensTheReportWithBasicAuth() throws Exception {
        TestSupport.chooseMenuItem(screen, "Reports");
        // The dialog has one row per report in the application's list.
        assertEquals(app.getReportList().size(), shadowOf(dialog()).getItems().length);
        String name = shadowOf(dialog()).getItems()[0].toString();
        pick(0);
        Intent report = next();
        assertEquals(name, report.getStringExtra("reportname"));
        ReportDetailWebviewActivity page = Robolectric.buildActivity(ReportDetailWebviewActivity.class, report).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // Spaces in the report name are sent as %20, so a name with one space gets one %20 in the
        // query.
        assertEquals("http://127.0.0.1:8089/reports/MobileReport.aspx?name=" + name.replace(" ", "%20"), url);
        // Sends the page's Authorization header to the Backend, to check that the report is served
        // with it.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals(200, c.getResponseCode());
        assertTrue(new String(c.getInputStream().readAllBytes()).contains("<h2>" + name + "</h2>"));
    }

    @Test
    public void emailLogsAndFailureMailsReachTheMailService() {
        // The note typed in the log dialog must reach the mail body.
        TestSupport.chooseMenuItem(screen, "Email Logs");
        ((EditText) shadowOf(dialog()).getView().findViewById(R.id.userNotes)).setText("Map froze near Oak Avenue");
        TestSupport.click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Backend.mails() holds the mails received, one JSON object each with a subject and a
        // body.
        TestSupport.waitFor(() -> Backend.mails().size() == 1);
        assertTrue(Backend.mails().get(0).get("subject").getAsString().startsWith("Log files emailer Clean Parks Petition(101)"));
        assertTrue(Backend.mails().get(0).get("body").getAsString().contains("Map froze near Oak Avenue"));

        // A failure mail sent directly through RequestEmailClass keeps the given text as its
        // subject exactly.
        new RequestEmailClass(app, "0 rows inserted", "LanromexRestClient RPS Bulkinsert").execute(app);
        TestSupport.waitFor(() -> Backend.mails().size() == 2);
        assertEquals("LanromexRestClient RPS Bulkinsert", Backend.mails().get(1).get("subject").getAsString());
    }

    @Test
    public void notificationsAreCountedListedMarkedReadAndNotesAdded() {
        // The notifications load after the screen opens, so the unread count is read only once the
        // list exists.
        TestSupport.waitFor(() -> app.getNotificationsList() != null);
        assertEquals(2, screen.getUnreadNotifications());
        screen.findViewById(R.id.notifications_notes_actionbar_button).performClick();
        NotificationsNotesActivity notes = Robolectric.buildActivity(NotificationsNotesActivity.class, next()).setup().get();
        RecyclerView list = notes.findViewById(R.id.notifications_notes_listview);
        // Waits for both the adapter items and the laid-out child views, because the click below
        // needs a child view.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("Welcome", ((TextView) list.getChildAt(0).findViewById(R.id.notification_title)).getText().toString());
        // Opening the first notification lowers the unread count to 1 and queues a status update
        // for notification 1.
        list.getChildAt(0).performClick();
        assertEquals(1, screen.getUnreadNotifications());
        RequestsDBOpenHelper store = RequestsDBOpenHelper.getInstance(app);
        boolean queued = false;
        for (Integer id : store.retrieveAllRequestIDs())
            queued |= store.retrieveRequestByID(id).getRequestUrl().endsWith("notifications/update-status?id=1");
        assertTrue(queued);

        // Switches the list to notes and opens the new-note form, whose fields are found by tag.
        notes.findViewById(R.id.notes_button).performClick();
        notes.findViewById(R.id.new_note_button).performClick();
        View form = shadowOf(dialog()).getView();
        ((EditText) form.findViewWithTag("Title")).setText("Dog at 20 Oak");
        ((EditText) form.findViewWithTag("Text")).setText("Friendly, but knock loudly");
        TestSupport.click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The list now shows notes, holding only the note just added, which is also first in the
        // application's notes list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Dog at 20 Oak", app.getNotesList().get(0).getTitle());
    }

    @Test
    public void textsTheSubjectAndAddsASurveyLink() {
        screen.findViewById(R.id.text_actionbar_button).performClick();
        // The first row of the number picker is the subject's listed phone.
        assertEquals("2175550101", shadowOf(dialog()).getItems()[0].toString()); // rows of number and type
        pick(0);
        AlertDialog conversation = dialog();
        assertEquals("Send Text to 2175550101", shadowOf(conversation).getTitle().toString());
        // The negative button opens the manual-message dialog.
        TestSupport.click(conversation, AlertDialog.BUTTON_NEGATIVE); // Send Message Manually
        AlertDialog manual = dialog();
        EditText message = manual.findViewById(R.id.text1);
        message.setText("Hello Maria");
        TestSupport.click(manual, AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> "Text successful".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // The refresh button lives in row 0 of the conversation list, so a new row view is made
        // from the adapter to reach it.
        Button refresh = conversation.getListView().getAdapter().getView(0, null, conversation.getListView())
                .findViewById(R.id.refresh_texts_button);
        refresh.performClick();
        // textlistraw and textlistdetails are matched by index, and the sent message's detail
        // starts with Sent.
        TestSupport.waitFor(() -> app.textlistraw.contains("Hello Maria"));
        assertEquals(app.textlistdetails.get(app.textlistraw.indexOf("Hello Maria")).startsWith("Sent"), true);

        TestSupport.click(conversation, AlertDialog.BUTTON_NEGATIVE);
        AlertDialog second = dialog();
        // A second manual dialog. Its neutral button offers the predefined texts and the survey
        // link, which is item 2.
        TestSupport.click(second, AlertDialog.BUTTON_NEUTRAL); // Add Pre-defined or Survey Link
        assertEquals("Send Survey Link", shadowOf(dialog()).getItems()[2].toString());
        pick(2);
        EditText text = second.findViewById(R.id.text1);
        // Picking the link writes it into this dialog's message field.
        TestSupport.waitFor(() -> text.getText().toString().startsWith("https://surveylinks.example/survey/"));
    }

    @Test
    public void voipTokenAndCallScreen() {
        // The VOIP access token arrives after the screen opens, so the call button is pressed only
        // once it is set.
        TestSupport.waitFor(() -> app.getAccessToken() != null);
        screen.findViewById(R.id.voip_actionbar_button).performClick();
        Intent call = next();
        // The call intent is marked as coming from the survey, and the subject for the call is the
        // form's subject.
        assertTrue(call.getBooleanExtra("FROM_SURVEY", false));
        assertEquals("Maria", app.getVoipSubject().getFirstName());
        // Without a number no call is placed, so Twilio's native code is not needed here.
        VoipActivity voip = Robolectric.buildActivity(VoipActivity.class, call).setup().get();
        assertEquals("Maria Lopez", ((TextView) voip.findViewById(R.id.voip_subject_text)).getText().toString());
        assertEquals(app.getString(R.string.voip_no_active_call), ((TextView) voip.findViewById(R.id.voip_status_text)).getText().toString());
        // The call screen shows the subject's full name and the no-active-call status, and hides
        // the start-survey button.
        assertEquals(View.GONE, voip.findViewById(R.id.voip_start_survey_button).getVisibility());
    }

    @Test
    public void resumeAppliesTheScriptAndUnauthorizedLogsOut() {
        Button next = screen.findViewById(R.id.next_button);
        // The Next button's text and colour come from the script.
        assertEquals("Continue", next.getText().toString());
        // ColorDrawable reports the full ARGB value, so the colour 2E7D32 reads back as FF2E7D32
        // with opaque alpha. The preference keeps only the six hex digits.
        assertEquals(0xFF2E7D32, ((ColorDrawable) next.getBackground()).getColor());
        assertEquals("2E7D32", app.getSharedPreferences("custom_color_imported", 0).getString("custom_color_imported", null));

        // This test expects a 302error broadcast to be handled as unauthorized access.
        app.sendBroadcast(new Intent("302error"));
        TestSupport.waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("Unauthorized Access! You will be logged out now", shadowOf(dialog()).getMessage().toString());
        // Confirming logs out: the petition is cleared and the login screen starts.
        TestSupport.click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(app.getPetition());
        assertEquals(BaseLoginActivity.class, TestSupport.activityClass(next()));
    }
}
