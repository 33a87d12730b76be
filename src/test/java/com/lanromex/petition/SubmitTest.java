/*
 * Robolectric tests that drive the review-and-submit screen against the local backend and check
 * which screen the app opens next and what the backend stored. Each test builds a petition through
 * TestSupport helpers, starts SubmitActivity from the intent the app sent and presses submit.
 * Payment outcomes are steered through Backend.approvePayments and the static
 * StoreAndForward.response. Delivered answers are read only after the request queue service has
 * run. tearDown clears the static payment state, because it would otherwise carry into the next
 * test in the same JVM.
 */
package com.lanromex.petition;

import static com.lanromex.petition.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnolix.mpos.sdk.StoreAndForward;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.google.gson.JsonObject;
import com.lanromex.petition.activities.*;
import com.lanromex.petition.models.SubjectAnswer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SubmitTest {
    @Before
    public void setUp() throws Exception {
        // Stops any running backend, starts it from its seed on port 8089, then resets the app's
        // process-wide singletons and FileProvider roots.
        startBackend();
    }

    @After
    public void tearDown() {
        Backend.stop();
        // Both fields are static, so they outlive the activity and must be reset by hand.
        StoreAndForward.response = null;
        SubmitActivity.paymentRedoStatus = 0;
    }

    /** Presses submit and Yes on the charge prompt; returns the prompt's message once the payment is answered. */
    private static String submitAndCharge(SubmitActivity submit) {
        submit.findViewById(R.id.submit_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Stops once the activity is finishing or a result dialog has replaced the prompt; a
        // ProgressDialog still showing means the charge is in flight.
        waitFor(() -> submit.isFinishing() || !(ShadowAlertDialog.getLatestAlertDialog() == confirm
                || ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        // The prompt is read after the wait so the caller gets both the charge amount text and a
        // settled payment outcome.
        return shadowOf(confirm).getMessage().toString();
    }

    /** The answers the server stored for the survey (the queue may still hold earlier tests' surveys). */
    private static JsonObject delivered(String mobileSurveyId) {
        // Answers are only queued; Robolectric records a service start without running it, so the
        // queue is run here first.
        sendQueuedRequests();
        // Gives null when no stored answer matches the survey id, so a caller's assertion on the
        // result fails rather than picking another test's survey.
        return Backend.stored("answers").stream().map(a -> a.getAsJsonObject("body"))
                .filter(b -> b.get("MobileSurveyId").getAsString().equals(mobileSurveyId)).findFirst().orElse(null);
    }

    /**
     * Collects the visible text depth-first, with "|" after each TextView. EditTexts count too,
     * since they are TextViews. A row holding "Visit days : Sunday" yields "Visit days : Sunday|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void reviewAndSubmitWithoutPaymentDeliversAnswersAndRestarts() {
        // Must be set before productScreen logs in, because the backend hands out the petition at
        // login.
        scriptProperty("ThankYouMessage", "Thanks for your time!");
        BaseProductActivity product = PaymentTest.productScreen(0);
        // Answers question 2 directly on the shared answers, without going through its screen.
        product.getPetitionAnswers().overwriteAnswer(new SubjectAnswer(2, "Yes"));
        product.findViewById(R.id.end_interview_button).performClick();
        SubmitActivity submit = start(SubmitActivity.class, shadowOf(product).getNextStartedActivity());
        assertEquals("Grace", ((TextView) submit.findViewById(R.id.first_name)).getText().toString());
        assertTrue(texts(submit.findViewById(R.id.question_answers_container)).contains("Yes"));
        assertEquals("Thanks for your time!", ((TextView) submit.findViewById(R.id.thank_you_text)).getText().toString());

        String survey = submit.getPetitionAnswers().getMobileSurveyId();
        submit.findViewById(R.id.submit_button).performClick();
        // With no payment chosen there is no charge prompt; submit finishes the screen at once.
        waitFor(submit::isFinishing);
        Intent first = shadowOf(submit).getNextStartedActivity();
        assertEquals(BaseWalklistActivity.class.getName(), first.getComponent().getClassName());
        JsonObject body = delivered(survey);
        // The delivered body must name the walklist subject and carry the answer given above.
        assertEquals("2003", body.getAsJsonObject("Subject").get("Hid").getAsString());
        assertTrue(body.get("Answers").toString().contains("\"Yes\""));
    }

    @Test
    public void reviewShowsTheChosenAnswersOfAMultipleResponse() {
        QuestionsActivity q = openQuestions();
        // Fills NAME and EMAIL and returns OK to any screen a question opens, until question 304
        // is current.
        skipTo(q, 304);
        ((CheckBox) ((ViewGroup) q.findViewById(R.id.checkbox_group)).getChildAt(1)).setChecked(true); // Sunday
        q.findViewById(R.id.next_button).performClick();
        SubmitActivity submit = start(SubmitActivity.class, new Intent(q, SubmitActivity.class));
        assertTrue(texts(submit.findViewById(R.id.question_answers_container)).contains("Visit days : Sunday|"));
    }

    @Test
    public void missingPhotoIsTakenIntoTheProvidersFile() throws Exception {
        QuestionsActivity q = openQuestions();
        SubmitActivity submit = start(SubmitActivity.class, new Intent(q, SubmitActivity.class));
        ArrayList<View> label = new ArrayList<>();
        // Finds the row by its label text; get(0) throws if the review list has no such row.
        submit.findViewById(R.id.question_answers_container).findViewsWithText(label, "Photo of your street", View.FIND_VIEWS_WITH_TEXT);
        label.get(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.take_picture_button).performClick();
        Intent camera = shadowOf(submit).getNextStartedActivity();
        // The camera is asked to write to a content URI from the app's FileProvider, not to a file
        // path.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        // Writes a JPEG to the file that URI maps to in the TMP directory, as the camera would.
        try (FileOutputStream f = new FileOutputStream(new File(((GlobalData) submit.getApplication()).getTMPDirectory(), out.getLastPathSegment()))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        // Null data: the app has to read the picture from the file it named, and the preview then
        // shows.
        shadowOf(submit).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.picture_preview).getVisibility());
    }

    @Test
    public void declinedSaleOffersReentryThenApprovedSaleCompletes() {
        // Adds a text question with the fee var name. Its answer 0.50 is added to the $10.00
        // price: 10.00 + 0.50 gives the $10.50 prompt and the 10.5 sale amount.
        question(90, "CC_PROCESSING_FEE");
        scriptProperty("ShowPaymentResultPopup", "true");
        // The controller is kept so the swipe from the re-entry screen can be handed back through
        // newIntent.
        ActivityController<SubmitActivity> controller = PaymentTest.paidByCard();
        SubmitActivity submit = controller.get();
        submit.getPetitionAnswers().overwriteAnswer(new SubjectAnswer(90, "0.50"));
        assertEquals("The card or account will be charged $10.50", submitAndCharge(submit));

        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        // The backend is not approving payments yet, so the first charge is declined.
        assertEquals("Declined", shadowOf(retry).getTitle().toString());
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing Yes on the decline sets paymentRedoStatus to 1 and opens the card swipe screen
        // again.
        waitFor(() -> SubmitActivity.paymentRedoStatus == 1);
        Intent reentry = shadowOf(submit).getNextStartedActivity();
        assertEquals(BaseCreditCardSwipeActivity.class.getName(), reentry.getComponent().getClassName());
        controller.newIntent(PaymentTest.swipe(reentry));
        // After the new swipe arrives, submit is offered again for a second charge.
        assertEquals(View.VISIBLE, submit.findViewById(R.id.submit_button).getVisibility());

        Backend.approvePayments(true);
        String survey = submit.getPetitionAnswers().getMobileSurveyId();
        submitAndCharge(submit);
        assertTrue(submit.isFinishing());
        JsonObject sale = Backend.stored("sales").get(0);
        assertEquals(10.5, sale.get("amount").getAsDouble(), 0.001);
        assertEquals(PaymentTest.TRACK2, sale.getAsJsonObject("body").getAsJsonObject("accountInfo").get("track2").getAsString());
        GlobalData app = (GlobalData) submit.getApplication();
        // The popup title counts only when the popup flag is set; otherwise null fails the
        // assertion.
        assertEquals("Successful Payment", app.getShowPopup() ? app.getShowPopupTitle() : null);
        assertEquals(BaseWalklistActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
        // The answers sent for the survey must carry the transaction id of the stored sale.
        assertEquals(sale.get("transaction").getAsString(), delivered(survey).get("PaymentResponse").getAsString());
    }

    @Test
    public void ingenicoDeclineCanBeResubmittedThenTheUploadIsQueuedAndSold() {
        scriptProperty("ShowPaymentResultPopup", "true");
        BaseProductActivity product = PaymentTest.productScreen(8);
        PaymentTest.swipe(PaymentTest.chooseProduct(product, 0));
        GlobalData app = (GlobalData) product.getApplication();
        SubmitActivity submit = start(SubmitActivity.class, new Intent(product, SubmitActivity.class));
        String survey = submit.getPetitionAnswers().getMobileSurveyId();
        assertEquals("The card or account will be charged $10.00", submitAndCharge(submit));
        AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Declined - DECLINED", shadowOf(declined).getTitle().toString());
        // The negative button skips card re-entry; the screen returns to showing submit.
        declined.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> submit.findViewById(R.id.submit_button).getVisibility() == View.VISIBLE);

        // The SDK hands back this static response; it uses the app's own transaction id so the app
        // can match it to the sale.
        StoreAndForward.response = new TransactionResponse(0, "APPROVED", "TX-1", app.getTransactionid(), "2024-05-01T10:00:00",
                "JANE DOE", TransactionResponse.CardType.Visa, "2712", "XXXXXXXXXXXX1111", new TransactionResponse.TokenResponseParameters("TOK-1", 0));
        Backend.approvePayments(true);
        submitAndCharge(submit);
        assertTrue(submit.isFinishing());
        // The card token from the response is forwarded to the sale as omniToken.
        assertEquals("TOK-1", Backend.stored("sales").get(0).getAsJsonObject("body").get("omniToken").getAsString());
        assertEquals("Successful Payment", app.getShowPopup() ? app.getShowPopupTitle() : null);
        assertNotNull(delivered(survey));
        // An event holding the raw response, and so the token, must also reach the backend.
        assertTrue(Backend.stored("events").stream().anyMatch(e -> e.get("type").getAsString().equals("petition/ingenico-response")
                && e.get("body").getAsString().contains("TOK-1")));
    }

    @Test
    public void onePageScriptRestartsAtTheOneScreenForm() {
        // With OnePage set, a submit must restart at the one-screen subject form, not at the
        // walklist.
        scriptProperty("OnePage", "true");
        BaseProductActivity product = PaymentTest.productScreen(0);
        SubmitActivity submit = start(SubmitActivity.class, new Intent(product, SubmitActivity.class));
        submit.findViewById(R.id.submit_button).performClick();
        waitFor(submit::isFinishing);
        Intent one = shadowOf(submit).getNextStartedActivity();
        assertEquals(BaseOneSubjectInfoActivity.class.getName(), one.getComponent().getClassName());
        // Building the form checks that it starts from the intent the app sent.
        start(BaseOneSubjectInfoActivity.class, one);
    }
}
