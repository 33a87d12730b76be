/*
 * Drives the survey screen in Robolectric against the stub backend, moving through the seeded
 * questions with Next and Back and reading what each question stored. setUp starts the backend and
 * opens the screen through TestSupport, and tearDown stops the backend. The helpers read the shown
 * question's id, read a stored answer as text, type into a field, press Next, and search a view
 * tree for a labelled choice. Tests that need a later question jump there with TestSupport.skipTo.
 * Screens that the survey hands off to are built from the intent it started, and their result is
 * passed back with receiveResult.
 */
package com.lanromex.petition;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.lanromex.petition.activities.BaseSubjectInfoActivity;
import com.lanromex.petition.activities.CaptureSignatureActivity;
import com.lanromex.petition.activities.CounterActivity;
import com.lanromex.petition.activities.MultiDayFragmentActivity;
import com.lanromex.petition.activities.MultiQuestionActivity;
import com.lanromex.petition.activities.QuestionsActivity;
import com.lanromex.petition.activities.SubmitActivity;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.fragments.DayFragment;
import com.libs.ui.activties.PDFViewerActivity;
import com.manateeworks.cameraDemo.ActivityCapture;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

import stubs.backend.Backend;

/** The questions screen, reached from the start as dana: login, the counter, then the questions. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
    /**
     * Application object whose petition and collected answers the assertions read; the screen
     * writes answers into it, not into the activity.
     */
    private GlobalData app;
    /**
     * Controller kept so a test can fetch the activity again after a language switch recreates it,
     * since q would still point at the destroyed instance.
     */
    private ActivityController<QuestionsActivity> screen;
    /**
     * Activity under test; some tests replace it with a freshly opened questions screen.
     */
    private QuestionsActivity q;

    @Before
    public void setUp() throws Exception {
        // The backend has to be up before the screen is opened, because TestSupport reaches it
        // through the app's start screens.
        TestSupport.startBackend();
        app = (GlobalData) RuntimeEnvironment.getApplication();
        // questions(0) opens the plain survey; tests that need the follow-up questions open with 1
        // instead.
        q = (screen = TestSupport.questions(0)).get();
    }

    @After
    public void tearDown() {
        // Stops the stub backend started in setUp so it does not carry into the next test.
        Backend.stop();
    }

    private int current() {
        // The shown question's id serves as the position in the survey for every navigation
        // assertion.
        return q.getCurrentQuestion().getId();
    }

    private String answer(int id) {
        // Finds the question by id in the petition and asks the answer store for its text form. A
        // multi-select comes back as a JSON array of option ids, a single choice as its option id,
        // for example "3182".
        return app.getPetitionAnswers().getStringAnswerTo(app.getPetition().getQuestionWithId(id));
    }

    private void type(int viewId, String text) {
        ((EditText) q.findViewById(viewId)).setText(text);
    }

    /**
     * Clicks Next, then calls waitFor with a condition that already holds, as the tests do after
     * any step whose effects arrive later.
     */
    private void next() {
        q.findViewById(R.id.next_button).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** The radio button, check box or text of the group showing the text. */
    private static View choice(View group, String text) {
        // Depth-first search that returns the first view whose text matches exactly, which can be
        // the group itself. Radio buttons and check boxes are TextViews, so they match by label.
        // The result is null when nothing matches.
        if (group instanceof TextView && ((TextView) group).getText().toString().equals(text)) return group;
        if (group instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
                View v = choice(((ViewGroup) group).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    private static AlertDialog dialog() {
        // The latest dialog Robolectric recorded. A ProgressDialog is also an AlertDialog, so this
        // can return a progress dialog, and the email test waits until it no longer does.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachAnswerTypeIsShownAndCollected() {
        // The survey opens on the free-text question.
        assertEquals(301, current());
        type(R.id.answer_single_line, "Ann");
        next();
        // The second question switches the same field to numeric input.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) q.findViewById(R.id.answer_single_line)).getInputType());
        type(R.id.answer_single_line, "2");
        next();
        assertNotNull(choice(q.findViewById(R.id.multiple_choice_1), "Riverside Park"));
        // Text typed into the "other" field becomes the stored answer even though a listed option
        // exists.
        type(R.id.standard_other_edittext, "Washington Park");
        next();
        // The check box at child index 1 is labelled Sunday; its option id is stored inside a JSON
        // array.
        CheckBox sunday = (CheckBox) ((ViewGroup) q.findViewById(R.id.checkbox_group)).getChildAt(1);
        assertEquals("Sunday", sunday.getText().toString());
        sunday.setChecked(true);
        next();
        ((RadioButton) choice(q.findViewById(R.id.yesno), "No")).setChecked(true);
        next();
        ((DatePicker) q.findViewById(R.id.dp)).updateDate(2030, 4, 17);
        // DatePicker months are zero-based, so month index 4 is stored as 05 in the MM/dd/yyyy
        // text.
        next();
        assertEquals("Ann", answer(301));
        assertEquals("2", answer(302));
        assertEquals("Washington Park", answer(303));
        assertEquals("[\"3042\"]", answer(304));
        // The yes/no answer is read as its option id rather than as text.
        assertEquals(3052, app.getPetitionAnswers().getAnswerTo(app.getPetition().getQuestionWithId(305)).getAnswerId());
        assertEquals("05/17/2030", answer(306));
        // With "No" at 305, the survey passes 307 and lands on 308.
        assertEquals(308, current());
    }

    @Test
    public void branchesRestrictionsBackAndRequired() {
        // Next on the required first question with nothing typed shows a toast and keeps the
        // question.
        next();
        assertEquals("You must answer this question", ShadowToast.getTextOfLatestToast());
        assertEquals(301, current());
        type(R.id.answer_single_line, "Ann");
        next();
        // The second Next passes 302 with no answer, so the number question is not required.
        next();
        ((RadioButton) choice(q.findViewById(R.id.multiple_choice_1), "Lincoln Park")).setChecked(true);
        next();
        // 304 is passed with nothing checked.
        next();
        ((RadioButton) choice(q.findViewById(R.id.yesno), "Yes")).setChecked(true);
        next();
        assertEquals("Yes branches past the date to the team, shown only to volunteers", 307, current());
        // Back from 307 goes to 305, not 306, so Back follows the questions actually visited
        // rather than the list order.
        q.findViewById(R.id.back_button).performClick();
        assertEquals(305, current());
        ((RadioButton) choice(q.findViewById(R.id.yesno), "No")).setChecked(true);
        next();
        assertEquals(306, current());
        next();
        // With "No", Next on the date question skips 307.
        assertEquals("the team is skipped for a non-volunteer", 308, current());
        q.findViewById(R.id.back_button).performClick();
        assertEquals(306, current());
        q.findViewById(R.id.back_button).performClick();
        assertEquals(305, current());
        q.findViewById(R.id.back_button).performClick();
        // Two Backs from 305 pass 304 and reach 303, where the earlier radio choice is shown as
        // checked again.
        q.findViewById(R.id.back_button).performClick();
        assertEquals(303, current());
        assertTrue(((RadioButton) choice(q.findViewById(R.id.multiple_choice_1), "Lincoln Park")).isChecked());
    }

    @Test
    public void multipleResponseKeepsItsChecksWhenComingBack() {
        // skipTo jumps straight to the check-box question.
        TestSupport.skipTo(q, 304);
        ((CheckBox) choice(q.findViewById(R.id.checkbox_group), "Sunday")).setChecked(true);
        next();
        // Coming back redraws 304 from the stored answer, so the check must survive the redraw.
        q.findViewById(R.id.back_button).performClick();
        assertTrue(((CheckBox) choice(q.findViewById(R.id.checkbox_group), "Sunday")).isChecked());
        next();
        // A second Next over the same check still stores a single id, not a duplicate.
        assertEquals("[\"3042\"]", answer(304));
    }

    @Test
    public void emailIsCheckedByTheBackend() {
        TestSupport.skipTo(q, 308);
        type(R.id.answer_single_line, "ann@mailinator.com");
        // Next sends the email to the backend for checking; a progress dialog shows first, so the
        // wait skips it.
        next();
        TestSupport.waitFor(() -> dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog));
        assertEquals("The domain does not accept mail.", shadowOf(dialog()).getTitle().toString());
        // The negative button closes the rejection and keeps 308 so the address can be corrected.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(308, current());
        type(R.id.answer_single_line, "ann@gmail.com");
        next();
        // The move to 309 happens only after the backend accepts the address, so the test waits on
        // the question id.
        TestSupport.waitFor(() -> current() == 309);
        assertEquals("ann@gmail.com", answer(308));
    }

    @Test
    public void phoneIsCheckedOnLeavingTheField() {
        TestSupport.skipTo(q, 309);
        EditText field = q.findViewById(R.id.answer_single_line);
        // The phone check runs when the field loses focus, so focus is given before typing and
        // taken after.
        field.requestFocus();
        type(R.id.answer_single_line, "217-555-0100");
        field.clearFocus();
        // The landline warning comes after a backend lookup, so the test waits for the toast.
        TestSupport.waitFor(() -> "(WARNING) Entered a landline number in a cellphone field.".equals(ShadowToast.getTextOfLatestToast()));
        field.requestFocus();
        type(R.id.answer_single_line, "21x5550100");
        field.clearFocus();
        // Letters are rejected locally and at once, and the field is emptied.
        assertEquals("Invalid characters in phone number", ShadowToast.getTextOfLatestToast());
        assertEquals("", field.getText().toString());
        TestSupport.skipTo(q, 311);
        field.requestFocus();
        type(R.id.answer_single_line, "CARD-7");
        field.clearFocus();
        // 311 is not a phone field, so leaving it applies no phone check and keeps the text.
        assertEquals("another field is no phone", "CARD-7", field.getText().toString());
    }

    @Test
    public void protectedAnswerUnlocksWithThePassword() {
        TestSupport.skipTo(q, 302);
        type(R.id.answer_single_line, "2");
        next();
        // After an answer is saved and the question shown again, the field is locked (not
        // focusable).
        q.findViewById(R.id.back_button).performClick();
        EditText field = q.findViewById(R.id.answer_single_line);
        assertFalse(field.isFocusable());
        // A long click opens a password dialog whose view is an EditText; the neutral button
        // submits it.
        field.performLongClick();
        ((EditText) shadowOf(dialog()).getView()).setText("wrong");
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the field locked.
        assertFalse(field.isFocusable());
        field.performLongClick();
        ((EditText) shadowOf(dialog()).getView()).setText("LOCK42");
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(field.isFocusable());
    }

    @Test
    public void pictureComesFromTheCamera() throws Exception {
        TestSupport.skipTo(q, 310);
        q.findViewById(R.id.take_picture_button).performClick();
        // The camera intent carries EXTRA_OUTPUT. The test acts as the camera by writing a JPEG
        // into the temp directory under that URI's last path segment.
        Intent camera = shadowOf(q).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes its photo to the file the provider's URI names
        try (FileOutputStream f = new FileOutputStream(new File(app.getTMPDirectory(), out.getLastPathSegment()))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        // The result data is null because the photo is already at the output location.
        shadowOf(q).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, q.findViewById(R.id.picture_preview).getVisibility());
        next();
        // The stored picture location ends with that same file name.
        assertTrue(app.getPetitionAnswers().getAnswerTo(app.getPetition().getQuestionWithId(310)).getPictureLocation().endsWith(out.getLastPathSegment()));
    }

    @Test
    public void barcodeComesFromTheScanner() {
        TestSupport.skipTo(q, 311);
        q.findViewById(R.id.btn_barcode).performClick();
        Intent scan = shadowOf(q).getNextStartedActivity();
        // The scanner is built from the intent the questions screen started. Its focused field
        // takes the code, and button1 confirms it.
        ActivityCapture scanner = Robolectric.buildActivity(ActivityCapture.class, scan).setup().get();
        ((EditText) ((ViewGroup) scanner.findViewById(android.R.id.content)).findFocus()).setText("MBR-0042");
        scanner.findViewById(android.R.id.button1).performClick();
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent are passed back to the questions screen, which
        // fills the field and stores the answer.
        shadowOf(q).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("MBR-0042", ((EditText) q.findViewById(R.id.answer_single_line)).getText().toString());
        assertEquals("MBR-0042", answer(311));
    }

    @Test
    public void groupPageAnswersSeveralQuestions() {
        TestSupport.skipTo(q, 312);
        // Reaching 312 starts the multi-question page instead of showing 312 inline.
        Intent page = shadowOf(q).getNextStartedActivity();
        MultiQuestionActivity multi = Robolectric.buildActivity(MultiQuestionActivity.class, page).setup().get();
        ViewGroup list = multi.findViewById(R.id.question_list);
        // The page lists two questions, 313 and 314.
        assertEquals(2, list.getChildCount());
        multi.findViewById(R.id.next_button).performClick();
        // Next with the first one empty names it in a toast and keeps the page open.
        assertEquals("Please enter People at home", ShadowToast.getTextOfLatestToast());
        ((EditText) list.getChildAt(0).findViewById(R.id.answer_single_line)).setText("4");
        ((RadioButton) choice(list.getChildAt(1), "Yes")).setChecked(true);
        multi.findViewById(R.id.next_button).performClick();
        assertTrue(multi.isFinishing());
        // The result intent is null because the page writes its answers straight into the shared
        // answer store.
        shadowOf(q).receiveResult(page, shadowOf(multi).getResultCode(), null);
        assertEquals("4", answer(313));
        assertEquals(3141, app.getPetitionAnswers().getAnswerTo(app.getPetition().getQuestionWithId(314)).getAnswerId());
        // After the page returns, the survey continues at 315.
        assertEquals(315, current());
    }

    @Test
    public void languageSwitchesAndTheAnswersReachTheSubmitScreen() {
        TestSupport.skipTo(q, 318);
        ((RadioButton) choice(q.findViewById(R.id.multiple_choice_1), "Spanish")).setChecked(true);
        next();
        // Choosing Spanish changes the process default locale.
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("3182", answer(318));
        Intent signature = shadowOf(q).getNextStartedActivity();
        // Next after 318 opens the signature screen.
        assertEquals(CaptureSignatureActivity.class, TestSupport.activityClass(signature));
        // Earlier answers are kept across the language switch.
        assertEquals("Ann", answer(301));
        CaptureSignatureActivity sign = Robolectric.buildActivity(CaptureSignatureActivity.class, signature).setup().get();
        View canvas = sign.findViewById(R.id.signature_canvas);
        // A down-then-up touch draws a stroke, so the signature is not blank when Next is pressed.
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 5, android.view.MotionEvent.ACTION_UP, 80, 40, 0));
        sign.findViewById(R.id.next_button).performClick();
        SubmitActivity submit = TestSupport.start(SubmitActivity.class, shadowOf(sign).getNextStartedActivity());
        // The submit screen gets the one signature, and its summary shows each answer as "label :
        // answer".
        assertEquals(1, submit.getPetitionAnswers().getSignatures().size());
        assertNotNull(choice(submit.findViewById(R.id.question_answers_container), "Your name : Ann"));
    }

    @Test
    public void queueCardFillsItsUrlRunsItsScriptAndSavesThroughTheBridge() throws Exception {
        q = TestSupport.questions(1).get(); // something collected: the follow-up questions are asked
        String page = "http://127.0.0.1:8089/pages/welcome.html?canvasser=[USERNAME]&survey=[MOBILESURVEYID]";
        String image = "http://127.0.0.1:8089/pages/park.png";
        // The page and its image are fetched into the caches after login, so the test waits for
        // both.
        TestSupport.waitFor(() -> app.getLruCache().get(page) != null && app.getImageCache().get(image) != null); // cached at login
        assertTrue(app.getLruCache().get(page).toString().contains("<h1>Welcome</h1>"));
        WebView web = app.getWebview();
        // Simulated load callbacks so the WebView counts its pages as loaded.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // pages load and finish
        TestSupport.skipTo(q, 319);
        TestSupport.waitFor(() -> true);
        // The bracketed placeholders are replaced with the user name and the survey id, and the
        // name answer is appended as a query parameter.
        assertEquals("http://127.0.0.1:8089/pages/welcome.html?canvasser=dana&survey=" + app.getPetitionAnswers().getMobileSurveyId()
                + "&name=Ann", shadowOf(web).getLastLoadedUrl());
        // The client serves the image URL from the image cache, so the intercept returns a
        // response rather than null.
        assertNotNull("the page's image comes from the cache", shadowOf(web).getWebViewClient().shouldInterceptRequest(web, image));
        // The card's script sends the page's name field back through the bridge.
        assertEquals("BRIDGE.storeElement('NAME', document.getElementById('name').value);", shadowOf(web).getLastEvaluatedJavascript());
        Object bridge = shadowOf(web).getJavascriptInterface("BRIDGE");
        // The bridge is reached by reflection from its runtime class; setAccessible lets the call
        // go through even if that class is not public.
        Method store = bridge.getClass().getMethod("storeElement", String.class, String.class);
        store.setAccessible(true);
        store.invoke(bridge, "NAME", "Ann Lee"); // as the page's script does
        // storeElement with key NAME writes into question 301's answer.
        assertEquals("Ann Lee", answer(301));
    }

    @Test
    public void handOffsOpenTheirScreensAndTheirResultsComeBack() {
        q = TestSupport.questions(1).get();
        TestSupport.skipTo(q, 320);
        Intent contact = shadowOf(q).getNextStartedActivity();
        // The contact screen is opened with a header title extra.
        assertEquals("Your details", contact.getStringExtra("headerTitle"));
        BaseSubjectInfoActivity info = TestSupport.start(BaseSubjectInfoActivity.class, contact);
        ((EditText) info.findViewById(R.id.first_name_edit)).setText("Rita");
        ((EditText) info.findViewById(R.id.last_name_edit)).setText("Moreno");
        info.findViewById(R.id.next_button).performClick();
        // Saving on the contact screen finishes it later, so the test waits for isFinishing.
        TestSupport.waitFor(info::isFinishing);
        shadowOf(q).receiveResult(contact, shadowOf(info).getResultCode(), null);
        // The entered person is stored as the survey subject.
        assertEquals("Moreno", app.getPetitionAnswers().getSubject().getLastName());
        // After the contact screen, a PDF viewer opens on the consent file.
        Intent pdf = shadowOf(q).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class, TestSupport.activityClass(pdf));
        assertTrue(pdf.getStringExtra("PDFPath").endsWith("pdf/consent.pdf"));
        // A cancelled viewer leaves the survey on 321; only RESULT_OK moves it to 322.
        shadowOf(q).receiveResult(pdf, Activity.RESULT_CANCELED, null);
        assertEquals("a screen not done keeps the question", 321, current());
        shadowOf(q).receiveResult(pdf, Activity.RESULT_OK, null);
        assertEquals(322, current());
        Calendar monday = Calendar.getInstance(); // working hours 9-17 in the seed
        monday.add(Calendar.DAY_OF_MONTH, 2);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DAY_OF_MONTH, 1);
        CalendarPickerView picker = q.findViewById(R.id.calendar_view);
        picker.selectDate(monday.getTime());
        // Selecting a date loads the appointment calendar asynchronously.
        TestSupport.waitFor(() -> app.getAppointmentCalendar() != null);
        next();
        Intent day = shadowOf(q).getNextStartedActivity();
        MultiDayFragmentActivity days = TestSupport.start(MultiDayFragmentActivity.class, day);
        for (Fragment f : days.getSupportFragmentManager().getFragments())
            if (f instanceof DayFragment && picker.getSelectedDate().equals(f.getArguments().getSerializable("DATE_EXTRA"))) {
                ListView hours = ((DayFragment) f).getListView();
                hours.performItemClick(hours.getAdapter().getView(1, null, hours), 1, 1); // 10:00
            }
        TestSupport.waitFor(() -> true);
        // Confirming the add-appointment dialog books the slot and finishes the day screen.
        TestSupport.click((AlertDialog) ((DialogFragment) days.getSupportFragmentManager().findFragmentByTag("AddAppointmentDialogFragment"))
                .getDialog(), DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(days::isFinishing);
        shadowOf(q).receiveResult(day, shadowOf(days).getResultCode(), null);
        // The appointment question stores "1", matching the booked calendar id.
        assertEquals("1", answer(322));
        assertEquals(1, app.getPetitionAnswers().getAppointment().getCalendarId());
        assertEquals("the randomizer answers itself", 318, current());
        // Integer division by 10 accepts whichever option was drawn, as long as it belongs to
        // question 323; for example, 3231 / 10 is 323.
        assertEquals(323, app.getPetitionAnswers().getAnswerTo(app.getPetition().getQuestionWithId(323)).getAnswerId() / 10);
    }

    @Test
    public void nextAgainAfterTheEndGoesOnWhenTheLastQuestionIsSkipped() {
        // Editing the seed before the screen opens makes the new screen load the shortened survey.
        JsonArray all = Backend.petition("dana").getAsJsonArray("Questions"); // the survey ends on the volunteer team
        // Walks backwards so a removal does not shift entries not yet visited. It keeps every
        // question up to 305, plus 307.
        for (int i = all.size() - 1, id; i >= 0; i--)
            if ((id = all.get(i).getAsJsonObject().get("Id").getAsInt()) > 305 && id != 307) all.remove(i);
        q = TestSupport.openQuestions();
        TestSupport.skipTo(q, 305);
        ((RadioButton) choice(q.findViewById(R.id.yesno), "No")).setChecked(true);
        // "No" skips 307, the last question left, so the survey ends and the signature screen
        // starts.
        next();
        assertEquals(CaptureSignatureActivity.class, TestSupport.activityClass(shadowOf(q).getNextStartedActivity()));
        next(); // back from the signature screen, Next again
        // A second Next after the end starts the signature screen again rather than doing nothing,
        // and 305's answer is unchanged.
        assertEquals(CaptureSignatureActivity.class, TestSupport.activityClass(shadowOf(q).getNextStartedActivity()));
        assertEquals(3052, app.getPetitionAnswers().getAnswerTo(app.getPetition().getQuestionWithId(305)).getAnswerId());
    }

    @Test
    public void translationsLeaveThePetitionsOwnAnswers() {
        TestSupport.skipTo(q, 318);
        ((RadioButton) choice(q.findViewById(R.id.multiple_choice_1), "Spanish")).setChecked(true);
        next();
        // The locale change recreates the activity, so the test fetches it again from the
        // controller.
        q = screen.get(); // recreated in Spanish
        ((RadioButton) choice(q.findViewById(R.id.multiple_choice_1), "Inglés")).setChecked(true);
        next();
        q = screen.get(); // and in English again
        assertEquals("en", Locale.getDefault().getLanguage());
        // Back in English, the options show their English labels again.
        assertNotNull(choice(q.findViewById(R.id.multiple_choice_1), "Spanish"));
    }
}
