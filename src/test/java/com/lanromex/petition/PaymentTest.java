/*
 * Tests the payment screens with Robolectric against the backend: products and donations, card
 * swipes through audio-jack readers, a hosted card page in a WebView, bank checks with a photo,
 * checkout and mailing, and a PayPal authorization. Static helpers drive one step each and return
 * the Intent of the screen started next, so a test chains them, for example productScreen, then
 * chooseProduct, then swipe. These helpers are package-private statics, so other tests in the
 * package can reuse them. Tests edit Backend.petition() before calling screen(), which adds
 * PaymentProcessorId and only then logs in. Edits made later would miss the petition the app
 * receives.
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
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.webkit.WebView;
import android.widget.TextView;

import com.bbpos.swiper.SwiperController;
import com.google.gson.JsonArray;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanromex.petition.activities.*;
import com.lanromex.petition.models.ACHData;
import com.lanromex.petition.models.CardData;
import com.lanromex.petition.models.Cart;
import com.lanromex.petition.services.CardSwipeReaderMagTek;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.views.SwipeView;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Track strings passed to a reader's onSwipe. Later assertions compare the cart's stored track
     * 2 with TRACK2 to show that the swipe reached the cart.
     */
    static final String TRACK1 = "%B4111111111111111^DOE/JANE^2712101?", TRACK2 = ";4111111111111111=2712101?";

    @Before
    public void setUp() throws Exception {
        startBackend();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Logs in to a petition with the processor and opens the screen for the walklist's first subject. */
    static <T extends BasePetitionActivity> T screen(Class<T> screen, int processorId) {
        // Set before login so the processor id is part of the petition the app loads. Tests here
        // pass IATS_ID, 0, 2, 4 and 99.
        Backend.petition().addProperty("PaymentProcessorId", processorId);
        GlobalData app = (GlobalData) RuntimeEnvironment.getApplication();
        login(openLogin(), USER, PASSWORD);
        T activity = start(screen, new Intent(app, screen));
        // The screen is started directly rather than from the walklist, so its subject is set by
        // hand to the first one read back from the database.
        activity.setSubject(app.getWalkListFromDatabase().get(0));
        return activity;
    }

    static BaseProductActivity productScreen(int processorId) {
        return screen(ProductActivity.class, processorId);
    }

    /** Checks the product row and presses Next; returns the screen started next. */
    static Intent chooseProduct(BaseProductActivity product, int row) {
        ListView list = product.findViewById(R.id.plan_options);
        // The row view is built straight from the adapter and clicked, so the ListView never needs
        // a layout pass.
        list.getAdapter().getView(row, null, list).performClick();
        product.findViewById(R.id.next_button).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call
        // returns a later start or null.
        return shadowOf(product).getNextStartedActivity();
    }

    /** Taps the frequency, amount and method of the donation form and presses Next; returns the screen started next. */
    static Intent donate(Activity donation, String frequency, String amount, int method) {
        tap(donation.findViewById(R.id.radiogroup_payment_recurring), frequency);
        // The amount label may sit in any of the three radio rows, so every row is searched. Rows
        // without the label are left alone.
        for (int row : new int[]{R.id.radiogroup_payment_amount, R.id.radiogroup_payment_amount_row2, R.id.radiogroup_payment_amount_row3})
            tap(donation.findViewById(row), amount);
        // method is the view id of a payment-method radio button, such as
        // radiobutton_payment_method_card.
        donation.findViewById(method).performClick();
        donation.findViewById(R.id.next_button).performClick();
        return shadowOf(donation).getNextStartedActivity();
    }

    private static void tap(ViewGroup group, String text) {
        // Clicks every child whose text equals the label exactly. Each child must be a TextView or
        // the cast fails.
        for (int i = 0; i < group.getChildCount(); i++)
            if (((TextView) group.getChildAt(i)).getText().toString().equals(text)) group.getChildAt(i).performClick();
    }

    static void plugInReader() {
        // A sticky ACTION_HEADSET_PLUG with state 1 and microphone 1 reports a jack device with a
        // microphone. Because it is sticky, a receiver registered later by the card screen still
        // gets it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
    }

    /** Opens the card screen with a reader in the audio jack, swipes a card and presses Next; returns the screen started next. */
    static Intent swipe(Intent intent) {
        // Only the started Intent is kept. Use swipeScreen when the activity itself is needed.
        return shadowOf(swipeScreen(intent)).getNextStartedActivity();
    }

    static BaseCreditCardSwipeActivity swipeScreen(Intent intent) {
        // The plug broadcast goes out before the screen starts, so the reader sees an occupied
        // jack from creation.
        plugInReader();
        BaseCreditCardSwipeActivity swipe = start(BaseCreditCardSwipeActivity.class, intent);
        SwipeView view = swipe.findViewById(R.id.swipe_view);
        // The same tracks, "ENC" and "KSN1" go to whichever reader the view set up. That is the
        // reader held by GlobalData when isIngenico is set, and the view's cardSwipeReaderIDTech
        // otherwise.
        if (view.isIngenico) ingenicoReader().onSwipe(TRACK1, TRACK2, "ENC", "KSN1");
        else view.cardSwipeReaderIDTech.onSwipe(TRACK1, TRACK2, "ENC", "KSN1");
        swipe.findViewById(R.id.next_button).performClick();
        return swipe;
    }

    /** The audio-jack reader GlobalData opens for the Ingenico processor. */
    static CardSwipeReaderMagTek ingenicoReader() {
        try {
            // GlobalData's private cardReader field is read by reflection. A missing field becomes
            // an AssertionError, and a reader of another type fails the cast.
            java.lang.reflect.Field reader = GlobalData.class.getDeclaredField("cardReader");
            reader.setAccessible(true);
            return (CardSwipeReaderMagTek) reader.get(RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first product bought by card (IATS: IDTech reader); returns the submit screen's controller. */
    static ActivityController<SubmitActivity> paidByCard() {
        BaseProductActivity product = productScreen(PetitionUtils.IATS_ID);
        // Row 0 is bought under IATS_ID through the view's own reader. SubmitActivity is then
        // built from the product screen's context, not from the swipe screen's started Intent.
        swipe(chooseProduct(product, 0));
        return Robolectric.buildActivity(SubmitActivity.class, new Intent(product, SubmitActivity.class)).setup();
    }

    private static String className(Intent intent) {
        // Everything up to the last dot is stripped, so ".activities.SubmitActivity" becomes
        // "SubmitActivity". A null Intent gives null, which lets a missing start fail an equality
        // assertion.
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void donationChecksTheMinimumThenFillsTheCartAndOpensTheMethodsScreen() {
        // The minimum is set to 15. Next on the one-time gift starts nothing, and the toast shows
        // the minimum as the double 15.0.
        scriptProperty("MinimumDonationAmount", "15");
        BaseDonationActivity donation = screen(BaseDonationActivity.class, PetitionUtils.IATS_ID);
        assertNull(donate(donation, "Once", "One-time gift", R.id.radiobutton_payment_method_card));
        assertEquals("The minimum product cost is $15.0", ShadowToast.getTextOfLatestToast());

        // Monthly support passes the minimum. The cart then holds one item costing 25.0 with
        // recurring "Monthly".
        assertEquals("BaseCreditCardSwipeActivity", className(donate(donation, "Monthly", "Monthly support", R.id.radiobutton_payment_method_card)));
        Cart cart = donation.getCart();
        assertEquals(25.0, Double.parseDouble(cart.getItems().get(0).getCost()), 0.001);
        assertEquals("Monthly", cart.getRecurring());
        // The same choice with checking instead of card goes to the bank-data screen.
        assertEquals("BaseACHDataActivity", className(donate(donation, "Monthly", "Monthly support", R.id.radiobutton_payment_method_checking)));
    }

    @Test
    public void donationQuestionTakesTheCardScreensResultAsItsAnswer() {
        JsonArray questions = Backend.petition().getAsJsonArray("Questions"); // a petition that only asks for a donation
        // The loop walks backwards so that remove(i) never shifts an entry not yet visited. Ids
        // below 4 are dropped, and question 4 gets the donation wording.
        for (int i = questions.size() - 1; i >= 0; i--) {
            JsonObject question = questions.get(i).getAsJsonObject();
            if (question.get("Id").getAsInt() < 4) questions.remove(i);
            if (question.get("Id").getAsInt() == 4) question.addProperty("Text", "Would you like to donate?");
        }
        QuestionsActivity ask = screen(QuestionsActivity.class, PetitionUtils.IATS_ID);
        Intent card = donate(ask, "Once", "One-time gift", R.id.radiobutton_payment_method_card);
        // The boolean extra "requestCode" tells the card screen that a question is waiting for its
        // result.
        assertTrue(card.getBooleanExtra("requestCode", false));
        BaseCreditCardSwipeActivity swipe = swipeScreen(card);
        assertTrue(swipe.isFinishing());
        // Robolectric does not deliver activity results by itself, so the finished swipe screen's
        // code and Intent are handed to the questions screen here.
        shadowOf(ask).receiveResult(card, shadowOf(swipe).getResultCode(), shadowOf(swipe).getResultIntent());
        // The DONATION answer becomes "credit", and the cart keeps the swiped track 2.
        assertEquals("credit", ask.getPetitionAnswers().getStringAnswerTo(ask.getPetition().getQuestionWithVarName("DONATION")));
        assertEquals(TRACK2, ((CardData) ask.getCart().getPaymentData()).getTrack2());
    }

    @Test
    public void skippedDonationStillOffersItsAmountsToTheNextSubject() {
        JsonArray questions = Backend.petition().getAsJsonArray("Questions"); // the donation question first
        // Drops every question with an id below 4, walking backwards as above.
        for (int i = questions.size() - 1; i >= 0; i--)
            if (questions.get(i).getAsJsonObject().get("Id").getAsInt() < 4) questions.remove(i);
        QuestionsActivity ask = screen(QuestionsActivity.class, PetitionUtils.IATS_ID);
        ask.findViewById(R.id.skip_button).performClick();
        // Skip moves off question 4 without answering it.
        assertNotEquals(4, ask.getCurrentQuestion().getId());
        QuestionsActivity next = start(QuestionsActivity.class, new Intent(ask, QuestionsActivity.class));
        // A new questions screen, as for the next subject, starts again at question 4.
        assertEquals(4, next.getCurrentQuestion().getId());
        ArrayList<View> amount = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label. Exactly one match is
        // required, so the amount is offered once.
        next.findViewById(R.id.radiogroup_payment_amount).findViewsWithText(amount, "One-time gift", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, amount.size());
    }

    @Test
    public void cardScreenReadsTheSwipeWithExpiryAndType() {
        // Adds the expiry and card-type questions, with ids 91 and 92, that the swipe screen
        // answers.
        question(91, "CREDIT_CARD_EXPIRATION_DATE");
        question(92, "CREDIT_CARD_TYPE");
        Backend.petition().getAsJsonArray("Products").add(JsonParser.parseString("{'Name':'Any amount','Recurring':'Once'}")); // a donation screen too
        BaseProductActivity product = productScreen(PetitionUtils.IATS_ID);
        Intent intent = chooseProduct(product, 0);
        plugInReader();
        // Built through a controller instead of start() so the test can pause and resume this
        // instance later.
        ActivityController<BaseCreditCardSwipeActivity> controller = Robolectric.buildActivity(BaseCreditCardSwipeActivity.class, intent).setup();
        BaseCreditCardSwipeActivity swipe = controller.get();
        swipe.findViewById(R.id.about_card_safety_button).performClick();
        // The about screen is started from the recorded Intent, and its header must show the
        // card-safety title.
        BaseAboutCreditCardActivity about = start(BaseAboutCreditCardActivity.class, shadowOf(swipe).getNextStartedActivity());
        assertEquals(swipe.getString(R.string.about_credit_card_safety_title), ((TextView) about.findViewById(R.id.header_title)).getText().toString());
        // Pausing and resuming after visiting the about screen checks that the card screen carries
        // on after the user leaves and returns.
        controller.pause().resume();

        swipe.findViewById(R.id.next_button).performClick();
        // Next before any swipe only shows the swipe prompt and starts nothing.
        assertEquals(swipe.getString(R.string.SWIPE_YOUR_CREDIT_CARD_MESSAGE), ShadowToast.getTextOfLatestToast());
        ((SwipeView) swipe.findViewById(R.id.swipe_view)).cardSwipeReaderIDTech.onSwipe(TRACK1, TRACK2, "ENC", "KSN1");
        Spinner type = swipe.findViewById(R.id.credit_card_type), year = swipe.findViewById(R.id.credit_card_exp_year_spinner);
        // Index 1 is chosen in both spinners. The expiry answer is then "01" followed by the
        // selected year text, and the type answer is the selected type.
        type.setSelection(1);
        year.setSelection(1);
        waitFor(() -> true);
        swipe.findViewById(R.id.next_button).performClick();

        // With a swipe and both spinners set, Next goes on to the signature screen.
        assertEquals("CaptureSignatureActivity", className(shadowOf(swipe).getNextStartedActivity()));
        assertEquals(TRACK2, ((CardData) swipe.getCart().getPaymentData()).getTrack2());
        assertEquals("01" + year.getSelectedItem(), swipe.getPetitionAnswers().getStringAnswerTo(swipe.getPetition().getQuestionWithVarName("CREDIT_CARD_EXPIRATION_DATE")));
        assertEquals(type.getSelectedItem(), swipe.getPetitionAnswers().getStringAnswerTo(swipe.getPetition().getQuestionWithVarName("CREDIT_CARD_TYPE")));
    }

    /** Acts as the page's browser: fetches what the screen's WebView loads, with its headers, and hands the redirect to its client. */
    static void browse(SpreedlyPaymentActivity page) throws Exception {
        WebView web = page.findViewById(R.id.webview);
        // Requests the URL the WebView last loaded, with the extra headers the app passed
        // alongside it.
        URL url = new URL(shadowOf(web).getLastLoadedUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Redirects are not followed, so the Location header stays readable.
        connection.setInstanceFollowRedirects(false);
        shadowOf(web).getLastAdditionalHttpHeaders().forEach(connection::setRequestProperty);
        // The Location value, resolved against the requested URL, goes to the page's WebViewClient
        // as the navigation a browser would make next.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(url, connection.getHeaderField("Location")).toString());
    }

    @Test
    public void hostedPageTakesTheCardWhenNoneIsSwipedAndReportsTheResult() throws Exception {
        // Processor 99 with no reader plugged in: Next without a swipe opens the hosted card page.
        BaseCreditCardSwipeActivity swipe = start(BaseCreditCardSwipeActivity.class, chooseProduct(productScreen(99), 0));
        swipe.findViewById(R.id.next_button).performClick();
        ShadowActivity.IntentForResult page = shadowOf(swipe).getNextStartedActivityForResult();
        // The page is started for a result with SPREEDLY_REQUEST and carries the frequency "Once".
        assertEquals(QuestionsActivity.SPREEDLY_REQUEST, page.requestCode);
        assertEquals("Once", page.intent.getStringExtra("RECURRING_TYPE"));
        SpreedlyPaymentActivity declined = start(SpreedlyPaymentActivity.class, page.intent);
        browse(declined);
        // Payments are not yet approved, so the page reports SPREEDLY_ERROR_CODE. 0 is only the
        // default for a missing extra.
        assertEquals(SpreedlyPaymentActivity.SPREEDLY_ERROR_CODE, shadowOf(declined).getResultIntent().getIntExtra(SpreedlyPaymentActivity.SPREEDLY_RESULT, 0));

        // From here on payments are approved. A fresh page from the same Intent then succeeds, and
        // the backend stores one sale of 10.0.
        Backend.approvePayments(true);
        SpreedlyPaymentActivity paid = start(SpreedlyPaymentActivity.class, page.intent);
        browse(paid);
        Intent result = shadowOf(paid).getResultIntent();
        assertEquals(SpreedlyPaymentActivity.SPREEDLY_SUCCESS_CODE, result.getIntExtra(SpreedlyPaymentActivity.SPREEDLY_RESULT, 0));
        assertEquals(10.0, Backend.stored("sales").get(0).get("amount").getAsDouble(), 0.001);
        Cart cart = swipe.getCart();
        // The cart marks the payment as hosted, with processor 99 and a CardData payment type.
        assertTrue(cart.isSpreedly() && cart.getPaymentProcessorId() == 99 && cart.getPaymentDataType().contains("CardData"));
        // Returning RESULT_OK with the page's result moves the card screen on to signature.
        shadowOf(swipe).receiveResult(page.intent, Activity.RESULT_OK, result);
        assertEquals("CaptureSignatureActivity", className(shadowOf(swipe).getNextStartedActivity()));
    }

    @Test
    public void hostedPageReportsACancelAndLetsItsOtherPagesLoad() throws Exception {
        BaseCreditCardSwipeActivity swipe = start(BaseCreditCardSwipeActivity.class, chooseProduct(productScreen(99), 0));
        swipe.findViewById(R.id.next_button).performClick();
        SpreedlyPaymentActivity page = start(SpreedlyPaymentActivity.class, shadowOf(swipe).getNextStartedActivityForResult().intent);
        WebView web = page.findViewById(R.id.webview);
        URL loaded = new URL(shadowOf(web).getLastLoadedUrl());
        // Another page of the hosted flow returns false, so the WebView loads it and the page
        // stays open. Only the cancel address finishes it, with SPREEDLY_CANCEL_CODE.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(loaded, "PaymentCard.aspx?step=2").toString()));
        assertFalse(page.isFinishing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(loaded, SpreedlyPaymentActivity.SPREEDLY_CANCEL).toString());
        assertTrue(page.isFinishing());
        assertEquals(SpreedlyPaymentActivity.SPREEDLY_CANCEL_CODE, shadowOf(page).getResultIntent().getIntExtra(SpreedlyPaymentActivity.SPREEDLY_RESULT, 0));
    }

    @Test
    public void roamReaderTakesTheStoredSettingsAndReportsItsPlug() {
        // Processor 2 makes the card screen use the SwiperController reader.
        BaseCreditCardSwipeActivity swipe = start(BaseCreditCardSwipeActivity.class, chooseProduct(productScreen(2), 0));
        TextView status = swipe.findViewById(R.id.status_text);
        try {
            SwiperController.setDevicePresent(true, "KSN1"); // plugged in with device-change detection on, as stored
            // Idling the main looper runs the plug callback before the status text is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(swipe.getString(R.string.CARD_READER_CONNECTED_MESSAGE), status.getText().toString());
        } finally {
            // setDevicePresent sets static state, so it is cleared in finally to keep it from
            // reaching other tests.
            SwiperController.setDevicePresent(false, null);
        }
    }

    @Test
    public void checkPhotoGoesToTheProvidersFileAndIsPreviewed() throws Exception {
        question(93, BaseACHDataActivity.PICTURE_ACH);
        // The added free-amount product and photo question give this donation a checking path with
        // a picture.
        Backend.petition().getAsJsonArray("Products").add(JsonParser.parseString("{'Name':'Any amount','Recurring':'Once'}")); // a donation screen too
        BaseDonationActivity donation = screen(BaseDonationActivity.class, PetitionUtils.IATS_ID);
        BaseACHDataActivity ach = start(BaseACHDataActivity.class, donate(donation, "Once", "One-time gift", R.id.radiobutton_payment_method_checking));
        ImageView preview = ach.findViewById(R.id.imageach);
        preview.performClick();
        // Clicking the preview starts the camera with an EXTRA_OUTPUT Uri, which must be a content
        // Uri.
        Intent camera = shadowOf(ach).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        GlobalData app = (GlobalData) RuntimeEnvironment.getApplication();
        // Writes a 400 by 300 JPEG at quality 90 where the camera would put it. This assumes the
        // Uri's last segment names a file in getTMPDirectory().
        try (FileOutputStream f = new FileOutputStream(new File(app.getTMPDirectory(), out.getLastPathSegment()))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        // RESULT_OK with null data, because the picture is in the file, not in the Intent.
        shadowOf(ach).receiveResult(camera, Activity.RESULT_OK, null);
        FutureTask<Void> afterCrop = new FutureTask<>(() -> null); // the app's tasks run one at a time
        // An empty task queued on SERIAL_EXECUTOR completes only after the tasks queued before it.
        // Once it is done, the work started by the camera result has run.
        AsyncTask.SERIAL_EXECUTOR.execute(afterCrop);
        waitFor(afterCrop::isDone);
        // Compared as a list against List.of(), so a failure prints every error message logged
        // under the screen's tag.
        assertEquals(List.of(), ShadowLog.getLogsForTag(BaseACHDataActivity.class.getName()).stream().filter(log -> log.type == Log.ERROR).map(log -> log.msg).collect(Collectors.toList()));
        waitFor(() -> preview.getDrawable() != null);
        // After the preview is drawn, the crop screen is requested with
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(ach).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void eCheckIsCheckedByTheServerBeforeItGoesInTheCart() {
        Backend.petition().getAsJsonArray("Products").add(JsonParser.parseString("{'Name':'Any amount','Recurring':'Once'}")); // a donation screen too
        BaseDonationActivity donation = screen(BaseDonationActivity.class, PetitionUtils.IATS_ID);
        BaseACHDataActivity ach = start(BaseACHDataActivity.class, donate(donation, "Once", "One-time gift", R.id.radiobutton_payment_method_checking));
        ((TextView) ach.findViewById(R.id.ach_data_routing_number_editText)).setText("123456789");
        ((TextView) ach.findViewById(R.id.ach_data_account_number_editText)).setText("000123456789");
        ach.findViewById(R.id.next_button).performClick();
        // The server's answer arrives later, so the test polls for a showing dialog titled
        // "Validation Results" before reading it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Validation Results".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("invalid"));
        // Dismissing the rejection with the negative button leaves no payment data in the cart.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(ach.getCart().getPaymentData());

        // With payments approved and a different routing number, Next reaches signature, and the
        // cart holds ACH data with that routing number.
        Backend.approvePayments(true);
        ((TextView) ach.findViewById(R.id.ach_data_routing_number_editText)).setText("011000015");
        ach.findViewById(R.id.next_button).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the Intent it polled, because
        // getNextStartedActivity removes it from the queue.
        waitFor(() -> (next[0] = shadowOf(ach).getNextStartedActivity()) != null);
        assertEquals("CaptureSignatureActivity", className(next[0]));
        assertEquals("011000015", ((ACHData) ach.getCart().getPaymentData()).getABARouting());
    }

    @Test
    public void productCheckoutAndMailingScreensFollowInScreenOrder() {
        // The checkout screen is enabled and two shipping questions are added, so checkout and
        // then mailing come before signature.
        scriptProperty("EnableCheckoutScreen", "true");
        question(101, "$FIRST_NAME_SHIPPING");
        question(105, "$CITY_SHIPPING");
        BaseProductActivity product = productScreen(0);
        product.findViewById(R.id.next_button).performClick();
        // Under processor 0, Next with no product checked only shows this toast.
        assertEquals(product.getString(R.string.NO_PRODUCT_WAS_SELECTED_MESSAGE), ShadowToast.getTextOfLatestToast());
        CheckoutActivity checkout = start(CheckoutActivity.class, chooseProduct(product, 1));
        waitFor(() -> true);
        TextView price = checkout.findViewById(R.id.item_price);
        // Row 1 is the 25.00 product, shown with a space after the dollar sign.
        assertEquals("$ 25.00", price.getText().toString());
        checkout.findViewById(R.id.next_button).performClick();

        BaseMailingActivity mailing = start(BaseMailingActivity.class, shadowOf(checkout).getNextStartedActivity());
        // The first-name field arrives pre-filled. The city is typed in, and Next stores both
        // under their shipping var names.
        assertEquals("Grace", ((TextView) mailing.findViewById(R.id.first_name_edit)).getText().toString());
        ((TextView) mailing.findViewById(R.id.city_edit)).setText("Chicago");
        mailing.findViewById(R.id.next_button).performClick();
        assertEquals("CaptureSignatureActivity", className(shadowOf(mailing).getNextStartedActivity()));
        assertEquals("Chicago", mailing.getPetitionAnswers().getStringAnswerTo(mailing.getPetition().getQuestionWithVarName("CITY_SHIPPING")));
        assertEquals("Grace", mailing.getPetitionAnswers().getStringAnswerTo(mailing.getPetition().getQuestionWithVarName("FIRST_NAME_SHIPPING")));
    }

    @Test
    public void payPalAuthorizationIsExchangedForASaleToken() throws Exception {
        Backend.approvePayments(true);
        // Processor 4's client id, merchant name and two policy URLs are set before login along
        // with the processor.
        Backend.petition().addProperty("PaymentProcessorClientId", "sandbox-client");
        Backend.petition().addProperty("PaymentProcessorMerchantName", "Clean Parks");
        Backend.petition().addProperty("PaymentProcessorPrivacyPolicyUrl", "https://parks.example/privacy");
        Backend.petition().addProperty("PaymentProcessorUserAgreementUrl", "https://parks.example/terms");
        BaseDonationActivity donation = screen(BaseDonationActivity.class, 4);
        Intent paypal = donate(donation, "Once", "One-time gift", R.id.radiobutton_payment_method_paypal);
        // The paypal method starts the PayPal SDK's future-payment screen.
        assertEquals(PayPalFuturePaymentActivity.class.getName(), paypal.getComponent().getClassName());
        // This three-String constructor of PayPalAuthorization is made accessible by reflection to
        // build the result the SDK screen would return.
        java.lang.reflect.Constructor<PayPalAuthorization> make = PayPalAuthorization.class.getDeclaredConstructor(String.class, String.class, String.class);
        make.setAccessible(true);
        PayPalAuthorization authorization = make.newInstance("sandbox", "AUTH-CODE-1", "jane@parks.example");
        shadowOf(donation).receiveResult(paypal, Activity.RESULT_OK, new Intent().putExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION, authorization));
        Intent[] next = new Intent[1];
        // The authorization is exchanged in the background, so the test polls until the signature
        // screen starts.
        waitFor(() -> (next[0] = shadowOf(donation).getNextStartedActivity()) != null);
        assertEquals("CaptureSignatureActivity", className(next[0]));
        // The cart's local token must equal the transaction of the first sale the backend stored.
        assertEquals(Backend.stored("sales").get(0).get("transaction").getAsString(), donation.getCart().getLocalPayPalToken());
    }
}
