/*
 * Runs the survey's final submit screen: it shows the subject and answers, lets the user fill in
 * missing answers, and then saves the survey, charging the cart's card or bank account first when
 * one is due. onNext chooses the path: SaveSurveyTask saves without payment, while SaveAnswersTask
 * calls processPayment. processPayment either calls the sale endpoint directly or, for processor 8
 * card payments, first uploads a stored reader transaction through
 * UploadStoredTransactionCallbackImpl. Sale and upload outcomes go through onPaymentResponse and
 * onPostPayment, which either save and finish or show a failure dialog offering re-entry or
 * "Submit Anyway". Fields such as submitResult, the payment flags, errorMsg, resultMessage,
 * localsavebaddata and localsecondtry carry state between these asynchronous steps.
 */
package com.lanromex.petition.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.lanromex.glibs.api.LanromexApiService;
import com.lanromex.glibs.models.ExecuteSaleData;
import com.lanromex.glibs.models.ExecuteSaleResponse;
import com.lanromex.glibs.preferences.BooleanPreference;
import com.lanromex.glibs.preferences.IntPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.DiscoveredProcessDestroyedTime;
import com.lanromex.glibs.qualifiers.LoginTime;
import com.lanromex.glibs.qualifiers.OAuthTokenPreference;
import com.lanromex.glibs.qualifiers.OnePreference;
import com.lanromex.glibs.qualifiers.PasswordPreference;
import com.lanromex.glibs.qualifiers.SaleTokenPreference;
import com.lanromex.glibs.qualifiers.ScriptId;
import com.lanromex.glibs.qualifiers.ScriptName;
import com.lanromex.glibs.qualifiers.ThankYouMessagePreference;
import com.lanromex.glibs.qualifiers.UsernamePreference;
import com.lanromex.glibs.utils.DeviceInfoUtils;
import com.lanromex.glibs.utils.DeviceStateUtils;
import com.lanromex.glibs.utils.PaymentUtils;
import com.lanromex.glibs.utils.StringUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.WalkListUpdateListener;
import com.lanromex.petition.db.helper.WalklistDataSource;
import com.lanromex.petition.models.ACHData;
import com.lanromex.petition.models.CardData;
import com.lanromex.petition.models.Cart;
import com.lanromex.petition.models.ProductOrder;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.models.ingenicoResponse;
import com.lanromex.petition.models.ingenicoResponseContainer;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.utils.ClassRetriever;
import com.lanromex.petition.utils.Dates;
import com.lanromex.petition.utils.LocationProcessor;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.utils.Strings;
import com.lanromex.petition.utils.Tracker;
import com.lanromex.petition.views.ConfirmCancelDialogBuilder;
import com.lanromex.petition.views.PictureQuestionView;
import com.lanromex.petition.views.QuestionView;
import com.lanromex.petition.views.SubjectInfoView;
import com.lanromex.petition.views.SubmitView;
import com.alnolix.mpos.sdk.Ingenico;
import com.alnolix.mpos.sdk.callbacks.ApplicationSelectionCallback;
import com.alnolix.mpos.sdk.callbacks.LoginCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.constants.ResponseCode;
import com.alnolix.mpos.sdk.data.UserProfile;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.json.XML;

import retrofit2.HttpException;

public class SubmitActivity extends BasePetitionActivityWithMenu implements WalkListUpdateListener {

    /**
     * Values passed to ExecuteSaleData.setPaymentMethodType in createSaleData: 1 for a card cart,
     * 2 for a cart whose payment type contains "ACHData".
     */
    public static final int PAYMENT_METHOD_TYPE_CC = 1;
    public static final int PAYMENT_METHOD_TYPE_ACH = 2;
    /**
     * Request code for the camera intent started by the photo listener; onActivityResult accepts a
     * photo only when this code comes back with RESULT_OK.
     */
    private static final int PHOTO_ACTION_CODE = 8;
    private static final String TAG = SubmitActivity.class.getName();
    /**
     * Progress dialog shown before a save or payment starts. Each completion path dismisses it
     * only while the activity is not finishing, inside a try that swallows dismissal errors.
     */
    ProgressDialog pd = null;
    /**
     * Outcome flags for the current submit attempt; onNext resets all four, and onSurveySubmitted
     * reads them to choose the result popup. paymentwasprocessed is set as soon as a charge is
     * attempted, not when it succeeds.
     */
    boolean paymentwasprocessed = false;
    boolean paymentwassuccessful = false;
    boolean paymentskippedforbeingoffline = false;
    /**
     * True when onNext found a chargeable electronic cart; combined with the offline flag it lets
     * onSurveySubmitted report a payment deferred for lack of network.
     */
    boolean paymentshouldbeprocessed = false;
    private SubmitView view;
    /**
     * Source of executeSale, the REST call that charges the card or account; it returns an
     * Observable that is subscribed to off the main thread.
     */
    @Inject
    protected LanromexApiService restService;
    @AuthenticationHeaderPreference
    @Inject
    protected StringPreference authenticationHeaderPreference;
    /**
     * OAuth token sent with every executeSale request, both from processPayment and after a
     * successful reader upload.
     */
    @OAuthTokenPreference
    @Inject
    StringPreference oAuthTokenPreference;
    /**
     * Its value becomes the cart's mobile id and the sale request's local token, so the survey and
     * the charge carry the same token.
     */
    @SaleTokenPreference
    @Inject
    protected StringPreference saleTokenPreference;
    /**
     * Stored password and username; onCreate reads them only when the REST client has lost its own
     * credentials, to restore the login.
     */
    @PasswordPreference
    @Inject
    StringPreference passPref;
    @UsernamePreference
    @Inject
    StringPreference userPref;
    /**
     * Thank-you text for the screen; an empty string hides the whole thank-you layout, and null
     * leaves the layout as inflated.
     */
    @ThankYouMessagePreference
    @Inject
    StringPreference thankPreference;
    @LoginTime
    @Inject
    StringPreference loginTime;
    @DiscoveredProcessDestroyedTime
    @Inject
    StringPreference dpt;
    /**
     * Chooses the screen opened after a submit: false goes back through startFirstActivity, true
     * opens BaseOneSubjectInfoActivity.
     */
    @OnePreference
    @Inject
    BooleanPreference onePreference;
    @ScriptId
    @Inject
    IntPreference scriptId;
    @ScriptName
    @Inject
    StringPreference scriptName;
    protected Subject subject;
    /**
     * Messages placed on ExecuteSaleResponse objects built by the upload callback.
     * onPaymentResponse copies such a message into errorMsg, so it becomes the title of the
     * failure dialog.
     */
    private final String DO_NOT_HONOR = "Do Not Honor";
    private final String INSUFFICIENT_FUNDS = "Insufficient Funds";
    private final String INVALID_ACCOUNT_NUMBER = "Invalid Account Number";
    private final String GENERIC_DECLINE = "Generic Decline";
    private final String UNSUPPORTED_CARD = "Unsupported Card";
    private final String INVALID_SESSION = "Invalid Session";
    private final String INVALID_CREDENTIALS = "Invalid Credentials";
    private final String DECRYPTION_ERROR = "Decryption Error - Verify Production Swiper";
    private final String ALREADY_SENT = "Token already submitted - Submit anyway if not changing payment";
    /**
     * Title and text of the charge confirmation dialogs built in onNext and processBadPayment.
     */
    String processPaymentTitle;
    String processPaymentMsg;
    /**
     * Body and title of the payment failure dialog; onPaymentResponse sets them from the server
     * status and message before onPostPayment shows the dialog.
     */
    String resultMessage;
    String errorMsg;
    /**
     * Reset to true by onNext; cleared for server errors that cannot be retried later, which
     * removes the "Submit Anyway" button from the failure dialog in
     * attemptProcessPaymentAfterFailure.
     */
    boolean showsubmitanywayprompt = true;
    /**
     * Set in onCreate when the username and password were restored from preferences instead of the
     * REST client.
     */
    boolean recoveredFromAppProcessBug = false;
    private static final Logger LOGGER = Logger.getLogger(SubmitActivity.class.getName());
    /**
     * The QuestionView inside the open missing-answer dialog. Both the OK button and a returned
     * photo write into this view, so onMissingQuestionAnswer must have created it before a photo
     * result arrives.
     */
    private QuestionView missingQuestionView;
    /**
     * Bridges SubmitView events to this activity. onNext hides the submit button first so a second
     * tap cannot start another save while one is running; the cancel paths show it again.
     */
    private SubmitView.ViewListener viewListener = new SubmitView.ViewListener() {

        @Override
        public void onNext() {

            Button savew = findViewById(R.id.submit_button);
            savew.setVisibility(View.GONE);
            SubmitActivity.this.onNext();

        }

        @Override
        public void onMissingSubjectInfo(Subject subject) {
            SubmitActivity.this.onMissingSubjectInfo(subject);
        }

        @Override
        public void onMissingQuestionAnswer(Question question) {
            SubmitActivity.this.onMissingQuestionAnswer(question);
        }

    };
    /**
     * Absolute path of the file handed to the camera; it is kept in a field because the picture
     * arrives later in onActivityResult.
     */
    private String photoPath;
    /**
     * Values of submitResult. SUBMIT_OK finishes the survey; the others select the failure dialog.
     * CREDIT_ERROR and ACH_ERROR also tell reenterPayment which entry screen to open, and
     * SERVER_ERROR removes the Yes (re-enter) button.
     */
    final int CREDIT_ERROR = 2;
    final int ACH_ERROR = 1;
    final int SERVER_ERROR = 3;
    final int SUBMIT_OK = 0;
    int submitResult = SUBMIT_OK;
    /**
     * Set when the user picks "Submit Anyway" in the SaveAnswersTask failure dialog; onNext then
     * shows the submit-anyway wording instead of the amount. Answering No clears it.
     */
    boolean override = false;
    /**
     * Static, so it is visible without an instance; set to 1 just before a payment entry screen is
     * reopened, and back to 0 when a save task starts or the Spreedly entry returns.
     */
    public static int paymentRedoStatus = 0;
    /**
     * Response built by the upload callback and replayed through onPaymentResponse when the
     * re-login after an invalid session fails or cannot start.
     */
    private ExecuteSaleResponse originalExecuteSaleResponse = null;
    /**
     * Copies of UploadTransaction's arguments. The SDK callbacks take no such parameters, so they
     * read these fields to know whether bad data should be saved and whether this is already the
     * retry after re-login.
     */
    private boolean localsavebaddata;
    private boolean localsecondtry = false;

    @Override
    public void onReload() {
        // The superclass reload runs first, so petitionAnswers and petition are current before
        // they are logged and pushed into the view.
        super.onReload();
        Log.e("petAnsonReload", "petition answers : " + petitionAnswers.getAnswers().size());
        Log.e("petAnsonReload", "get petition answers : " + getPetitionAnswers().getAnswers().size());

        // The subject is fetched again and both views are refreshed, then the submit button hidden
        // by onNext is shown again so the user can resubmit.
        subject = getSubject();
        view.setSubject(subject, petition);
        view.setPetitionAnswers(petitionAnswers, petition);

        Button savew = findViewById(R.id.submit_button);
        savew.setVisibility(View.VISIBLE);

        // Set border on the top
        if (getGlobalData().isBordersEnabled() && subject.getColor() != null) {
            // The subject's color is stored without a leading "#": "FF8800" becomes "#FF8800" for
            // Color.parseColor, which throws IllegalArgumentException on a malformed value. The
            // view background must be a GradientDrawable or the cast fails.
            int whichColor = Color.parseColor("#" + subject.getColor());
            GradientDrawable gd = (GradientDrawable) view.getBackground();
            gd.setStroke(5, whichColor);
        } else {
            // A transparent 5 px stroke replaces any color border left from a subject shown
            // earlier.
            int whichColor = this.getResources().getColor(R.color.transparent);
            GradientDrawable gd = (GradientDrawable) view.getBackground();
            gd.setStroke(5, whichColor);
        }
    }

    /**
     * Opens a dialog to answer one question the submit view found unanswered. A fresh QuestionView
     * is inflated each time and capped at a height taken from resources; picture questions also
     * get the camera listener.
     */
    protected void onMissingQuestionAnswer(Question question) {
        AlertDialog.Builder alertDialogBuilder = ConfirmCancelDialogBuilder.getAlertDialogBuilder(this);

        missingQuestionView = (QuestionView) View.inflate(this, R.layout.question, null);
        int maxHeight = getResources().getInteger(R.integer.max_question_dialog_height_in_pixels);
        missingQuestionView.setMaxQuestionHeight(maxHeight);
        if (question.isPicture()) {
            missingQuestionView.setPhotoViewListener(getPhotoViewListener());
        }
        alertDialogBuilder.setTitle(question.getName());
        // The view's own header is hidden because the dialog title already shows the question
        // name.
        missingQuestionView.findViewById(R.id.header_title).setVisibility(View.GONE);
        alertDialogBuilder.setPositiveButton(R.string.ok, getRegularQuestionListener());
        alertDialogBuilder.setNegativeButton(R.string.cancel, getNegativeClickListener());
        missingQuestionView.setPetitionAnswers(petitionAnswers);
        missingQuestionView.setQuestion(question);
        alertDialogBuilder.setView(missingQuestionView);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Cancel needs no work: AlertDialog buttons dismiss the dialog by default, and the existing
     * answers stay unchanged.
     */
    private DialogInterface.OnClickListener getNegativeClickListener() {
        return (dialog, which) -> {

        };
    }

    /**
     * Reads the dialog's answer, replaces any earlier answer to the same question, and refreshes
     * the submit view so its summary shows the new answer.
     */
    private DialogInterface.OnClickListener getRegularQuestionListener() {
        return (dialog, which) -> {
            SubjectAnswer answer = missingQuestionView.getAnswer();
            petitionAnswers.overwriteAnswer(answer);
            view.setPetitionAnswers(petitionAnswers, petition);
        };
    }

    private PictureQuestionView.ViewListener getPhotoViewListener() {
        // Prepares a camera capture into a new file from createImageFile. Any failure here,
        // including FileProvider rejecting the authority, is logged and reported to the user
        // instead of starting the camera.
        return () -> {
            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                File photoFile = createImageFile();
                photoPath = photoFile.getAbsolutePath();
                // Up to Android Q the camera receives a file URI. Newer versions get the file's
                // FileProvider URI.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.lanromex.gruapp.fileprovider", photoFile));
                }
                startActivityForResult(photoIntent, PHOTO_ACTION_CODE);
            } catch (Exception e) {
                LOGGER.error("Unable to initiate camera", e);
                // Notifying the user is wrapped too, so a failure there is only logged and the
                // listener never throws back into the view.
                try {
                    notifyUser("Unable to initiate camera");
                } catch (Exception x) {
                    LOGGER.error("Unable to notify user of camera failure", x);
                }

            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The hosted payment page re-entered after a decline comes back here to submit again.
        if (requestCode == QuestionsActivity.SPREEDLY_REQUEST) {
            // Any result from the Spreedly entry screen, success or not, clears the redo flag and
            // reloads the screen so the user can submit again.
            paymentRedoStatus = 0;
            onReload();
        }
        // Both checks run independently; a photo is accepted only on RESULT_OK with a remembered
        // path, and readScaledPhoto loads a scaled bitmap from that path into the open question
        // view.
        if (requestCode == PHOTO_ACTION_CODE && resultCode == Activity.RESULT_OK && Strings.isNotEmpty(photoPath)) {
            Bitmap bitmap = readScaledPhoto(photoPath);
            missingQuestionView.setPhoto(bitmap, photoPath);
        }
    }

    /**
     * Asks for the subject fields that are still missing; confirming merges them into the answers
     * before the view is refreshed, and cancelling changes nothing.
     */
    protected void onMissingSubjectInfo(Subject subject) {
        ConfirmCancelDialogBuilder.createMissingSubjectInfoDialog(this, subject,
                petition.getSubjectInformationQuestions(), new ConfirmCancelDialogBuilder.ViewListener<Subject>() {

                    @Override
                    public void onConfirm(Subject subject) {

                        petitionAnswers.mergeInAnswersAndSetIdFields(petition.getSubjectInformationQuestions(), subject);
                        // The answer set's id is set to the petition id, then the edited subject
                        // is stored both in the view and in the answers.
                        petitionAnswers.setId(petition.getId());
                        view.setSubject(subject, petition);
                        petitionAnswers.setSubject(subject);
                    }

                    @Override
                    public void onCancel() {
                        ;
                    }

                }).show();
    }

    /**
     * Runs after the user taps submit. It resets the attempt's flags, adjusts the cart for script
     * settings, stamps the survey end time, then either asks to confirm a charge and runs
     * SaveAnswersTask, or saves at once with SaveSurveyTask.
     */
    protected void onNext() {

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so 9:07:04 is
        // written as 9:7:4.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);
        // Cleared here so the result popup in onSurveySubmitted reflects only this attempt, not a
        // previous failed one.
        paymentwasprocessed = false;
        paymentwassuccessful = false;
        paymentskippedforbeingoffline = false;
        paymentshouldbeprocessed = false;
        showsubmitanywayprompt = true;
        boolean isingenico = false;

        try { //todo move this into a function in payment utils, or at least out of here
            // Looks for payment processor type 99 inside the SpringboardSettings text. Lowercasing
            // and removing spaces lets "Payment_Processor_Type": 99 and
            // "payment_processor_type":99 match the same substring. Any exception is printed and
            // leaves isingenico false.
            String springboardsettingsStr = PetitionUtils.getStringScriptProperty("SpringboardSettings", petition.getPetitionJSON());
            if (springboardsettingsStr != null && !springboardsettingsStr.trim().isEmpty()) {
                String springboardsettingsStrLCNWS = springboardsettingsStr.toLowerCase().replaceAll(" ", "");
                if (springboardsettingsStrLCNWS.contains("payment_processor_type\":99")) {
                    isingenico = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Processor 99 counts only when both the petition and the SpringboardSettings say so. The
        // cart's products and payment data are cleared here, before the charge check below, so
        // that check sees the cart after clearing.
        if (petition.getPaymentProcessorId() == 99 && isingenico) {
            //remove card dupes
            getCart().removeAllProducts();
            getCart().clearPaymentData();
        }

        try {
            // With ProcessEFTasPaperCheck set, a bank (ACHData) payment that is neither cash nor
            // paper check is flagged as a paper check, and the charge check below excludes carts
            // reporting isPaperCheckPayment.
            if (PetitionUtils.getBooleanScriptProperty("ProcessEFTasPaperCheck", petition.getPetitionJSON())) {

                if (getCart() != null && getCart().getPaymentDataType() != null && !getCart().isCashPayment() && !getCart().isPaperCheckPayment() && getCart().getPaymentDataType().contains("ACHData")) {
                    getCart().setPaperCheck(true);
                    LOGGER.debug("Payment converted to papercheck with ProcessEFTasPaperCheck");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The end time is stamped on both paths, before the charge dialog, so it records when
        // submit was pressed rather than when the charge finished.
        petitionAnswers.setSurveyEnd(month + "-" + day + "-" + year + ", " + hour + ":" + minutes + ":" + seconds);

        // A charge is due only when a payment type is set, the cart has at least one item, the
        // payment is neither cash nor paper check, and the processor id is in this list.
        // SaveAnswersTask repeats the same id list, so the two must stay in sync.
        if (getCart().getPaymentDataType() != null && getCart().getItems().size() > 0 && !getCart().isCashPayment() && !getCart().isPaperCheckPayment() && (petition.getPaymentProcessorId() == 2 || petition.getPaymentProcessorId() == 4 || petition.getPaymentProcessorId() == PetitionUtils.SPREEDLY_ID || petition.getPaymentProcessorId() == PetitionUtils.IATS_ID || petition.getPaymentProcessorId() == PetitionUtils.STRIPE_ID || petition.getPaymentProcessorId() == PetitionUtils.WORLDPAY_ID || petition.getPaymentProcessorId() == 8 || petition.getPaymentProcessorId() == 99)) {
            //Card or ACH Payment, Saved payment will be null if trying to pass survey without making payment
            paymentshouldbeprocessed = true;
            LOGGER.debug("PAYMENT " + getCart().getPaymentDataType());
            String cost = getAdditionalContribution();
            String costccp = getCCProcessingFee();
            // Only the first cart item's cost is charged, plus any parseable contribution and
            // processing fee, as createSaleData adds them. A non-numeric cost throws here, because
            // this parse has no try block.
            double total = Double.parseDouble(getCart().getItems().get(0).getCost());
            for (String extra : new String[]{cost, costccp}) {
                try {
                    total += StringUtils.isNullOrEmpty(extra) ? 0 : Double.parseDouble(extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The US currency format gives "$15.30". The branch strips the "$" and adds it again,
            // so the message reads as the "charged" string followed by " $15.30".
            String intialamount = NumberFormat.getCurrencyInstance(Locale.US).format(total);
            // After a "Submit Anyway", the dialog warns that the payment may not go through
            // instead of showing the amount.
            if (!override) {
                processPaymentTitle = getResources().getString(R.string.process_payment_q);

                if (intialamount != null && intialamount.startsWith("$")) {
                    processPaymentMsg = getResources().getString(R.string.charged) + " $" + intialamount.replace("$", "");
                } else {
                    processPaymentMsg = getResources().getString(R.string.charged) + " $" + intialamount;
                }
            } else {
                processPaymentTitle = getResources().getString(R.string.submit_anyway_q);
                processPaymentMsg = getResources().getString(R.string.may_not_process);
            }
            // The dialog cannot be dismissed without a choice. Yes starts SaveAnswersTask with
            // neither bad-data saving nor skipped payment, so the charge is attempted normally.
            new AlertDialog.Builder(this).setTitle(processPaymentTitle).setMessage(processPaymentMsg).setCancelable(false).setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                pd = ProgressDialog.show(SubmitActivity.this, getResources().getString(R.string.pleasewaitmsg), getResources().getString(R.string.processing));
                new SaveAnswersTask(false, false).execute();
            }).setNegativeButton(android.R.string.no, (dialog, whichButton) -> {
                // No clears the override and shows again the submit button hidden by the view
                // listener.
                override = false;
                Button savew = findViewById(R.id.submit_button);
                savew.setVisibility(View.VISIBLE);
            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
            // No chargeable payment: the survey is saved directly, with no confirmation dialog.
            pd = ProgressDialog.show(SubmitActivity.this, getResources().getString(R.string.pleasewaitmsg), getResources().getString(R.string.submitting));
            new SaveSurveyTask().execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass sets up the shared state first; injection must follow before any of the
        // preference fields are read below.
        super.onCreate(savedInstanceState);

        GlobalData globalData = (GlobalData) getApplication();
        // Fills every @Inject field of this activity from the application's component.
        globalData.getApplicationComponent().inject(this);

        if (petitionAnswers.getAnswers().size() == 0){
            Log.e("fetch again","petition answers found missing");
            petitionAnswers = getGlobalData().getPetitionAnswers();
        }

        // The answers are always taken from the application's global data, whatever the superclass
        // loaded.
        petitionAnswers = getGlobalData().getPetitionAnswers();
        // Credentials held by the shared REST client. When one is empty, the matching stored
        // preference is read instead.
        String userName = LanromexRestClient.getClient().getUsername();
        String password = LanromexRestClient.getClient().getPassword();
        recoveredFromAppProcessBug = false;
        String prefUserName = null;
        if (StringUtils.isNullOrEmpty(userName)) {
            LOGGER.error("Username was null or empty in on submit attempting to set it from prefs");
            prefUserName = userPref.get();
            if (StringUtils.isNullOrEmpty(prefUserName)) {
                LOGGER.error("Username was null or empty from prefs! No choice but to log out.");
            }
        }

        String prefPassword = null;
        if (StringUtils.isNullOrEmpty(password)) {
            LOGGER.error("Password was null or empty in on submit attempting to set it from prefs");
            prefPassword = passPref.get();
            if (StringUtils.isNullOrEmpty(prefPassword)) {
                LOGGER.error("Password was null or empty from prefs! No choice but to log out.");
            }
        }
        // The login is restored only when both stored values were read and are non-empty; it also
        // sets the IMEI header again. Otherwise the user is told and logged out.
        if (StringUtils.isNullOrEmpty(userName) || StringUtils.isNullOrEmpty(password)) {
            if (!StringUtils.isNullOrEmpty(prefUserName) && !StringUtils.isNullOrEmpty(prefPassword)) {
                //Only if credentials or auth header is lost and you've only made it to the submit activity without saving the survey, prevent future lost credential issues where possible
                LOGGER.debug("Restoring auth header");
                recoveredFromAppProcessBug = true;
                LanromexRestClient.getClient().setLoginInformation(prefUserName, prefPassword);
                LanromexRestClient.getClient().setImeiHeader(this);
            } else {
                //when login params or authorization header is empty or lost before on submit, log out
                Toast.makeText(this, "Logging out due to missing authorization credentials, please try again!", Toast.LENGTH_LONG).show();
                logout();
            }
        }
        // The subject is loaded before the view is built, because both setSubject and the border
        // logic in onReload depend on it.
        subject = getSubject();


        // The listener is attached before setContentView so the first submit tap already reaches
        // this activity.
        this.view = (SubmitView) View.inflate(this, R.layout.submit, null);
        this.view.setViewListener(viewListener);
        this.view.setSubject(subject, petition);
        this.view.setPetitionAnswers(petitionAnswers, petition);
        this.setContentView(view);


        LinearLayout thankyoulayout = findViewById(R.id.thank_you_layout);
        TextView thankYouText = findViewById(R.id.thank_you_text);
        // An empty preference hides the thank-you block; any other non-null text replaces the
        // default text.
        if ((thankPreference.get() != null) && (thankPreference.get().equals(""))) {
            thankyoulayout.setVisibility(View.GONE);
        } else if (thankPreference.get() != null) {
            thankYouText.setText(thankPreference.get());
        }
        getSupportActionBar().setTitle("Submit");

    }

    @Override
    public void onBackPressed() {
        // Raises QuestionsActivity.fromSubmit before the default back handling finishes this
        // activity.
        QuestionsActivity.fromSubmit = true;
        super.onBackPressed();
    }


    /**
     * This screen sets up no spinners, so the method does nothing.
     */
    public void instantiateSpinners(SubjectInfoView view) {
        //IGNORE
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Walklist updates that arrive after submit are ignored; failures are only logged.
     */
    @Override
    public void updateSuccess(Walklist walklist) {
        //too late
    }

    @Override
    public void updateFailed(String error) {
        Log.e("Walklist updated failed", "" + error);
    }

    /**
     * Gathers everything the answers need before saving. It runs on a task's background thread:
     * last GPS fix, photo files turned into answers, and subject fields merged from the info
     * questions.
     */
    private void savePetitionAnswersInfo() {
        petitionAnswers.setGpsLocation(LocationProcessor.getLastKnownGpsLocation(getApplicationContext()));

        petitionAnswers.convertPhotoFilesToAnswers(this);
        petitionAnswers.mergeInAnswersAndSetIdFields(petition.getSubjectInformationQuestions(), getSubject());
        subject = petitionAnswers.getSubject();
        // Increments a global counter once per save attempt, including attempts that later fail.
        GlobalData.counterValue++;

        // A missing subject, or one with no location on a non-walklist petition, is left
        // untouched.
        if (subject == null || (!petition.isWalklist() && subject.getLocation() == null)) {


        } else {
            // The subject gets the knock status stored under key 14 in the global map and is
            // stored back on the answers.
            subject.setKnockedStatus(GlobalData.IdKnockStatusMap.get(14));
            petitionAnswers.setSubject(subject);
            // Only the exact string "0.0" is treated as no coordinate and becomes null; "0" or
            // "0.00" are kept.
            if ("0.0".equals(subject.getLatitude())) {
                subject.setLatitude(null);
            }
            if ("0.0".equals(subject.getLongitude())) {
                subject.setLongitude(null);
            }
            // An empty second address line becomes null; a null line stays null.
            if ((subject.getAddressLine2() != null) && (subject.getAddressLine2().length() == 0)) {
                subject.setAddressLine2(null);
            }
        }
    }

    /**
     * Records the submitted subject locally before the upload. It applies the same guard as
     * savePetitionAnswersInfo, then inserts a one-subject list under the subject's location and
     * marks it knocked on the current walklist.
     */
    private void UpdateWalklistWithSubject() {
        // The subject is read back from the answers, because savePetitionAnswersInfo may have
        // replaced it during the merge.
        subject = petitionAnswers.getSubject();
        if (subject == null || (!petition.isWalklist() && subject.getLocation() == null)) {

        } else {
            List<Subject> subjects = new ArrayList<Subject>();
            subjects.add(subject);

            WalklistDataSource src = new WalklistDataSource(this);
            src.insertWalklist(subjects, subject.getLocation());

            Walklist walklist = getWalklist();
            walklist.setKnocked(subject);

        }
    }

    /**
     * Ends a successful submit. finish() does not stop this method, so the popup settings and the
     * next activity below still run after photos and answers are cleared.
     */
    private void onSurveySubmitted() {
        LOGGER.debug("onSurveySubmitted");
        GlobalData.shouldLocationReload = true;
        // delete all old photos captured with this survey
        deleteOldPictures();
        clearAllAnswers();
        finish();

        // The popup is turned off first, so it shows only when one of the cases below turns it on.
        setShowPopup(false);
        //Pop up confirmation of success/failure payment
        try {
            // A popup appears only when the script enables ShowPaymentResultPopup and a charge was
            // due: one for a processed, successful charge and one for a charge skipped while
            // offline. A failed charge gets no popup here.
            if (PetitionUtils.getBooleanScriptProperty("ShowPaymentResultPopup", petition.getPetitionJSON())) {
                if (paymentshouldbeprocessed) {
                    if (paymentwasprocessed && paymentwassuccessful) {
                        setShowPopup(true);
                        setShowPopupTitle("Successful Payment");
                        setShowPopupMessage("Payment was successfully processed.");
                    } else if (!paymentwasprocessed && paymentskippedforbeingoffline) {
                        setShowPopup(true);
                        setShowPopupTitle("Offline Payment");
                        setShowPopupMessage("Payment was submitted while device was offline. Payment will be processed in the future.");
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            setShowPopup(false);
        }


        // The subject field still holds the submitted subject, since clearAllAnswers above does
        // not reassign it.
        if (!onePreference.get()) {
            startFirstActivity(subject);
        } else {
            Intent intent = new Intent(this, BaseOneSubjectInfoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * True for a payment type containing "ACHData" or "CardData" that is neither cash nor paper
     * check; a null type gives false.
     */
    private boolean paymentIsElectronic() {
        LOGGER.debug("paymentIsElectronic");
        return getCart().getPaymentDataType() != null && !getCart().isCashPayment() && !getCart().isPaperCheckPayment()
                && (getCart().getPaymentDataType().contains("ACHData") || getCart().getPaymentDataType().contains("CardData"));
    }

    /**
     * Starts the charge for SaveAnswersTask, on that task's background thread. Its result arrives
     * later, through onPaymentResponse or onPaymentFail.
     */
    private void processPayment(boolean savebaddata) {
        LOGGER.debug("processPayment");
        // A non-electronic cart returns here without saving anything; SaveAnswersTask has already
        // returned its "processing" marker by this point.
        if (!paymentIsElectronic()) {
            return;
        }
        // Ingenico card payments upload the stored transaction before the sale is executed
        if (petition.getPaymentProcessorId() == 8 && getCart().getPaymentDataType().contains("CardData") && !getCart().isSpreedly()) {
            Tracker.appendLog("\nFundsubmitactivity processPayment Ingenico CC initiate uploadtransaction: " + Tracker.getTime() + " transactionid:" + getGlobalData().getTransactionid());
            // Marked as processed before the outcome is known, so the flag means "attempted". A
            // processor 8 card cart that is not Spreedly uploads the transaction id stored in
            // global data, with secondtry false.
            paymentwasprocessed = true;
            UploadTransaction(getGlobalData().getTransactionid(), savebaddata, false);
        } else {
            paymentwasprocessed = true;
            // Every other electronic payment goes straight to executeSale. The request runs on a
            // new thread and the result is observed on the main thread, so the response handlers
            // can show dialogs.
            String authToken = oAuthTokenPreference.get();
            String imei = DeviceInfoUtils.getImei(this);
            LOGGER.debug("processPayment: ExecuteSaleResponse:");
            restService.executeSale(imei, authToken, createSaleData(null))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((result) -> onPaymentResponse(result, savebaddata),
                        (throwable) -> onPaymentFail(throwable, savebaddata));
        }
    }

    /**
     * Saves the answers and charges the cart when a charge is due. saveBadCardData is passed on as
     * savebaddata, which makes onPaymentResponse save whatever comes back; skipProcessPayment
     * saves without charging. onNext uses (false, false) and processBadPayment uses (true, true).
     */
    private class SaveAnswersTask extends AsyncTask<String, String, String> {
        boolean saveBadCardData = false;
        boolean skipProcessPayment = false;


        public SaveAnswersTask(boolean saveBadCardData, boolean skipProcessPayment) {
            this.saveBadCardData = saveBadCardData;
            this.skipProcessPayment = skipProcessPayment;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            // Called outside the try, so an exception here is not turned into the error string
            // below.
            savePetitionAnswersInfo();
            try {
                // The cart's mobile id is set from the sale token before either save or charge, so
                // both carry it.
                getCart().setMobileId(saleTokenPreference.get());

                paymentRedoStatus = 0;

                boolean hasNetwork = DeviceStateUtils.isNetworkAvailable(SubmitActivity.this);

                // The survey is saved without charging when payment is skipped, the network is
                // down, there is no payment type, or the processor is not in the list used by
                // onNext.
                if (skipProcessPayment || !hasNetwork || getCart().getPaymentDataType() == null || !(petition.getPaymentProcessorId() == 2 || petition.getPaymentProcessorId() == 4 || petition.getPaymentProcessorId() == PetitionUtils.SPREEDLY_ID || petition.getPaymentProcessorId() == PetitionUtils.IATS_ID || petition.getPaymentProcessorId() == PetitionUtils.STRIPE_ID || petition.getPaymentProcessorId() == PetitionUtils.WORLDPAY_ID || petition.getPaymentProcessorId() == 8 || petition.getPaymentProcessorId() == 99)) {
                    // The offline flag is set only when a charge was due, was not yet attempted,
                    // and the network is missing, which gives the "Offline Payment" popup.
                    if (paymentshouldbeprocessed && !paymentwasprocessed && !hasNetwork) {
                        paymentskippedforbeingoffline = true;
                    }
                    submitResult = SUBMIT_OK;

                    UpdateWalklistWithSubject();
                    getGlobalData().resetTransactionid();
                    // The walklist update and transaction reset come before the save, matching the
                    // order used after a payment response.
                    LanromexRestClient.getClient().savePetitionAnswers(petitionAnswers);

                } else if (getCart().getPaymentDataType() != null) {

                    // Returns the "processing" marker so onPostExecute stops; the payment
                    // callbacks finish the flow.
                    processPayment(saveBadCardData);
                    return "processing";
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception becomes an error string; onPostExecute then shows it and logs the
                // user out.
                result = getResources().getString(R.string.unable_to_start_rps);
                LOGGER.error("CAUGHT EXCEPTION: " + result);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            LOGGER.debug("onPostExecute result:" + result);
            super.onPostExecute(result);
            try {
                if (pd != null && !isFinishing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With "processing" the payment callbacks own the rest of the flow, so only the
            // progress dialog is dismissed here.
            if (result != null && result.contains("processing")) {
                return;
            }
            // This task's own paths either set SUBMIT_OK or return "processing", so the failure
            // dialog is reached only when an exception leaves an error code from an earlier
            // attempt in submitResult.
            if (submitResult == SUBMIT_OK) {
                if (result != null) {
                    notifyUser(result);
                    logout();
                } else {
                    onSurveySubmitted();
                }
            } else {
                final AlertDialog.Builder r = new AlertDialog.Builder(SubmitActivity.this);
                r.setTitle(errorMsg).setMessage(resultMessage).setNegativeButton(getResources().getString(R.string.cancel), (dialog1, whichButton) -> {
                    Button savew = findViewById(R.id.submit_button);
                    savew.setVisibility(View.VISIBLE);
                }).setNeutralButton(getResources().getString(R.string.submit_anyway), (dialog1, whichButton) -> {
                    override = true;
                    Button savew = findViewById(R.id.submit_button);
                    savew.setVisibility(View.GONE);
                    onNext();
                }).setIcon(android.R.drawable.ic_dialog_alert);
                // After a server error the Yes button is left out, because re-entering the card or
                // account would not help.
                if (submitResult != SERVER_ERROR)
                    r.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> reenterPayment());
                r.show();
            }
        }
    }

    /**
     * Opens the card or e-check entry again after a declined payment; the entry screen comes back
     * here to submit again.
     */
    private void reenterPayment() {
        // Set before the entry screen opens; onActivityResult or the next save task sets it back
        // to 0.
        paymentRedoStatus = 1;
        if (submitResult == CREDIT_ERROR) {
            // Spreedly is chosen when either the petition or the cart uses the Spreedly processor,
            // and the cart's recurring type is passed along as RECURRING_TYPE.
            if (petition.getPaymentProcessorId() == PetitionUtils.SPREEDLY_ID || getCart().getPaymentProcessorId() == PetitionUtils.SPREEDLY_ID) {
                String recurringType = getCart().getRecurring();
                Intent spreedlyPaymentIntent = new Intent(SubmitActivity.this, SpreedlyPaymentActivity.class);
                spreedlyPaymentIntent.putExtra("RECURRING_TYPE", recurringType);
                // Spreedly re-entry is started for a result. Other card processors open the
                // swipe screen with no history.
                startActivityForResult(spreedlyPaymentIntent, QuestionsActivity.SPREEDLY_REQUEST);
            } else {
                Class cls = ClassRetriever.getCardSwipeActivity(SubmitActivity.this);
                Intent swipeCardClass = new Intent(SubmitActivity.this, cls);
                swipeCardClass.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(swipeCardClass);
            }
        } else if (submitResult == ACH_ERROR) {
            // A bank error reopens the bank entry screen without keeping it in history. For a
            // submitResult matching neither error code, only the redo flag is set.
            Class cls = ClassRetriever.getACHActivity(SubmitActivity.this);
            Intent achClass = new Intent(SubmitActivity.this, cls);
            achClass.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(achClass);
        }
    }

    /**
     * Saves the survey when no charge is due, as chosen by onNext. Like the no-payment path of
     * SaveAnswersTask it sets SUBMIT_OK, updates the walklist, resets the transaction id and
     * saves.
     */
    private class SaveSurveyTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = null;

            savePetitionAnswersInfo();
            LOGGER.debug("SaveSurveyTask savePetitionAnswersInfo");
            try {
                paymentRedoStatus = 0;
                submitResult = SUBMIT_OK;

                UpdateWalklistWithSubject();
                getGlobalData().resetTransactionid();
                LanromexRestClient.getClient().savePetitionAnswers(petitionAnswers);

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during the save becomes the error string that onPostExecute shows
                // before logging the user out.
                result = getResources().getString(R.string.unable_to_start_rps);
                LOGGER.error("CAUGHT EXCEPTION: " + result);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.e("sk submit result", "sk submit result >>>" + submitResult);
            LOGGER.debug("onPostExecute: submitResult:" + submitResult);
            try {
                if (pd != null && !isFinishing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-null result means the save threw, so the user is told and logged out.
            // Otherwise the survey counts as submitted.
            if (result != null) {
                LOGGER.debug("onPostExecute logout: errormessage:" + result);
                notifyUser(result);
                logout();
            } else {
                onSurveySubmitted();
            }

        }
    }

    /**
     * Failure dialog for a charge that came back through onPostPayment. Yes (re-enter) is left out
     * after server errors, and "Submit Anyway" is left out when a non-retryable error cleared
     * showsubmitanywayprompt.
     */
    private void attemptProcessPaymentAfterFailure() {
        LOGGER.debug("attemptProcessPaymentAfterFailure:");
        final AlertDialog.Builder r = new AlertDialog.Builder(this);
        r.setTitle(errorMsg).setMessage(resultMessage).setNegativeButton("Cancel", (dialog1, whichButton) -> {
            findViewById(R.id.submit_button).setVisibility(View.VISIBLE);
        });
        if (submitResult != SERVER_ERROR) {
            r.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> reenterPayment());
        }

        if (showsubmitanywayprompt) {
            // "Submit Anyway" here leads to processBadPayment, which saves without charging; the
            // dialog in SaveAnswersTask instead runs onNext again.
            r.setNeutralButton("Submit Anyway", (dialog12, whichButton) -> processBadPayment()).setIcon(android.R.drawable.ic_dialog_alert);
        }
        r.show();
    }

    /**
     * Confirms saving the survey when the payment may not go through. Yes stamps a new end time
     * and runs SaveAnswersTask(true, true), which skips the charge and saves directly.
     */
    private void processBadPayment() {
        LOGGER.debug("processBadPayment:");
        processPaymentTitle = "Submit Anyway?";
        processPaymentMsg = "The survey will be submitted, but your payment may not be processed.";
        new AlertDialog.Builder(this).setTitle(processPaymentTitle).setMessage(processPaymentMsg).setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
            setSurveyEnd();
            pd = ProgressDialog.show(SubmitActivity.this, "Please wait", "Processing Payment ...");
            Log.e("cart amount", "sk  cart payment amount in if: " + petitionAnswers.getCart().getItems().get(0).getCost());
            new SaveAnswersTask(true, true).execute();
        }).setNegativeButton(android.R.string.no, (dialog, whichButton) -> {
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Uses the same unpadded "month-day-year, h:m:s" format as onNext, so a resubmit after a
     * failure records the later time.
     */
    private void setSurveyEnd() {
        LOGGER.debug("setSurveyEnd");
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);
        petitionAnswers.setSurveyEnd(month + "-" + day + "-" + year + ", " + hour + ":" + minutes + ":" + seconds);
    }

    /**
     * Turns a sale or upload outcome into submitResult and, where the survey should be kept, saves
     * it. It always ends in onPostPayment(null), which either finishes the survey or shows the
     * failure dialog.
     */
    private void onPaymentResponse(ExecuteSaleResponse result, boolean savebaddata) {
        LOGGER.debug("onPaymentResponse");

        if (result != null) {
            // isingenico marks a processor 8 card cart. An exception from a missing payment type
            // is logged and leaves it false.
            boolean isingenico = false;
            try {
                if ((petition.getPaymentProcessorId() == 8) && (getCart().getPaymentDataType().contains("CardData"))) {
                    isingenico = true;
                }
            } catch (Exception e) {
                Tracker.appendLog("\nonPaymentResponse Ingenico CC Check exception: " + Tracker.getTime() + " " + e.getMessage());
            }
            Tracker.appendLog("\nonPaymentResponse response status " + String.valueOf(result.getStatus() + " " + Tracker.getTime()));
            LOGGER.debug("onPaymentResponse: saveBadData:" + String.valueOf(savebaddata));
            LOGGER.debug("onPaymentResponse: response.getResponseData():" + result.getResponseData());
            LOGGER.debug("onPaymentResponse: response.getStatus():" + String.valueOf(result.getStatus()));
            try {

                // Accepted when the status is 1, when a processor 8 card reply reports it could
                // not connect to the reader service, or when savebaddata is set. Example:
                // savebaddata with status -2 still saves the survey and its response data, but
                // without the success popup.
                if (result.getStatus() == 1 || (isingenico && (result.getMessage() != null) && result.getMessage().toLowerCase().contains("unable to connect to ingenico")) || savebaddata) {
                    Tracker.appendLog("\nonPaymentResponse " + String.format("PEITION ID: Submitting id as %d after successful payment ", petitionAnswers.getId()) + Tracker.getTime());
                    petitionAnswers.setPaymentResponse(result.getResponseData());
                    submitResult = SUBMIT_OK;



                    LOGGER.debug(String.format("PEITION ID: Submitting id as %d after successful payment", petitionAnswers.getId()));

                    // Only status 1 counts as a successful charge for the result popup.
                    if (result.getStatus() == 1) {
                        paymentwassuccessful = true;
                    }
                    UpdateWalklistWithSubject();
                    getGlobalData().resetTransactionid();
                    LanromexRestClient.getClient().savePetitionAnswers(petitionAnswers);

                } else if (result.getStatus() == -1 || result.getStatus() == -2 || (isingenico && result.getStatus() != 1)) {
                    if (result.getStatus() == -1) {
                        errorMsg = "Server Error";
                        // The server's message becomes the failure dialog's title.
                        errorMsg = result.getMessage();

                        submitResult = SERVER_ERROR;
                        resultMessage = "Contact your Canvass Director.\n\nRecommended action: select \"Submit Anyway\" to commit survey. It's likely we'll be able to process electronic check payment later.\n\n" + "To give a cash gift or paper check instead, hit \"Cancel,\" back up to the contribution page, and resubmit the survey results.";

                        // Messages containing these words, compared in lower case (for example
                        // "Card Expired" contains "expired"), cannot be processed later, so the
                        // text warns against "Submit Anyway" and that button is removed.
                        if (!StringUtils.isNullOrEmpty(errorMsg) && (errorMsg.toLowerCase().contains("100deny") || errorMsg.toLowerCase().contains("one way of payment") || errorMsg.toLowerCase().contains("expired") || errorMsg.toLowerCase().contains("failed") || errorMsg.toLowerCase().contains("invalid account") || errorMsg.toLowerCase().contains("restricted card") || errorMsg.toLowerCase().contains("honor") || errorMsg.toLowerCase().contains("fraud"))) {
                            resultMessage = "Contact your Canvass Director.\n\nRecommended action: DO NOT select \"Submit Anyway\". We will not be able to process the payment later.\n\n" + "To give a cash gift or paper check instead, hit \"Cancel,\" back up to the contribution page, and resubmit the survey results.";
                            showsubmitanywayprompt = false;
                        }
                        // For processor 99 every server error is treated as one that cannot be
                        // retried later.
                        if (petition.getPaymentProcessorId() == 99) {
                            resultMessage = "Contact your Canvass Director.\n\nRecommended action: DO NOT select \"Submit Anyway\". We will not be able to process the payment later.\n\n" + "To give a cash gift or paper check instead, hit \"Cancel,\" back up to the contribution page, and resubmit the survey results.";
                            showsubmitanywayprompt = false;
                        }
                    } else if (result.getStatus() == -2 || (isingenico && result.getStatus() != 1)) {
                        errorMsg = "Card/Account Error";
                        // The processor's message becomes the title, and submitResult becomes
                        // ACH_ERROR or CREDIT_ERROR from the payment type, so Yes reopens the
                        // matching entry screen.
                        errorMsg = result.getMessage();
                        resultMessage = "We were unable to process your payment.\n\n"
                            + "To retry, hit \"Cancel\" and resubmit.\n\n"
                            + "To give a card, paper check or cash gift instead, hit \"Cancel,\" back up to the contribution page, and resubmit the survey results.\n\n"
                            + "To try a different account, hit back and re-enter account information.";

                        submitResult = getPaymentErrorType();
                    }

                }
            } catch (Exception e) {
                // Any exception while handling the response leads to a second save attempt, marked
                // SUBMIT_OK first. If that save also throws, it is only logged and the flow still
                // continues to onPostPayment.
                Tracker.appendLog("\nonPaymentResponse exception: " + Tracker.getTime() + " " + e.getMessage());
                e.printStackTrace();
                String exceptiontype;
                if (getPaymentErrorType() == ACH_ERROR) {
                    exceptiontype = "ACH EXCEPTION";
                } else {
                    exceptiontype = "CARD EXCEPTION";
                }
                LOGGER.debug(exceptiontype + e.toString());

                try {
                    submitResult = SUBMIT_OK;

                    LOGGER.debug(String.format("PEITION ID: Submitting id as %d after payment error", petitionAnswers.getId()));

                    UpdateWalklistWithSubject();
                    getGlobalData().resetTransactionid();
                    LanromexRestClient.getClient().savePetitionAnswers(petitionAnswers);
                    LOGGER.debug(exceptiontype + " TRYING TO SUBMIT: " + e.toString());
                } catch (Exception e2) {
                    Tracker.appendLog("\nonPaymentResponse exception second try: " + Tracker.getTime() + " " + e2.getMessage());
                    e2.printStackTrace();
                    LOGGER.debug("SUBMIT EXCEPTION: " + e2.toString());
                }
            }
        } else {
            // With no response, which onPaymentFail passes for network and most HTTP errors, the
            // survey is saved without payment data and treated as submitted.
            Tracker.appendLog("\nonPaymentResponse result==null " + Tracker.getTime());
            LOGGER.debug("onPaymentResponse result==null");

            try {
                submitResult = SUBMIT_OK;

                LOGGER.debug(String.format("PEITION ID: Submitting id as %d after payment error", petitionAnswers.getId()));

                UpdateWalklistWithSubject();
                getGlobalData().resetTransactionid();
                LanromexRestClient.getClient().savePetitionAnswers(petitionAnswers);
            } catch (Exception e2) {
                Tracker.appendLog("\nonPaymentResponse exception after response==null attempt: " + Tracker.getTime() + " " + e2.getMessage());
                e2.printStackTrace();
                LOGGER.debug("SUBMIT EXCEPTION: " + e2.toString());
            }

        }
        // Runs after every branch above with no error message, so SUBMIT_OK leads to
        // onSurveySubmitted and anything else leads to the failure dialog.
        onPostPayment(null);
    }

    /**
     * "ACHData" is checked before "CardData". A type matching neither returns -1, which equals no
     * submit constant, so reenterPayment then opens no screen.
     */
    private int getPaymentErrorType() {
        LOGGER.debug("getPaymentErrorType: getCart().getPaymentDataType():" + getCart().getPaymentDataType());
        if (getCart().getPaymentDataType().contains("ACHData")) {
            return ACH_ERROR;
        } else if (getCart().getPaymentDataType().contains("CardData")) {
            return CREDIT_ERROR;
        } else {
            return -1;
        }
    }

    /**
     * Turns a failed sale request into a response for onPaymentResponse. submitResult is reset to
     * SUBMIT_OK first, so only a response that onPaymentResponse classifies as an error can lead
     * to the failure dialog.
     */
    private void onPaymentFail(Throwable e, boolean savebaddata) {
        Tracker.appendLog("\nonPaymentFail: " + Tracker.getTime());
        Log.d("RAND", "Something not good");

        LOGGER.debug("onPaymentFail: saveBadData:" + savebaddata);
        if (savebaddata) {
            submitResult = SUBMIT_OK;
        }
        submitResult = SUBMIT_OK;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            Tracker.appendLog("\nonPaymentFail HttpException code: " + String.valueOf(httpException.code() + " " + Tracker.getTime()));

            switch (httpException.code()) {
                // HTTP 400 becomes a status -2 "Card/Account Error" response, so the user gets the
                // card or account dialog with the Yes (re-enter) option.
                case 400: {
                    ExecuteSaleResponse executeSaleResponse = new ExecuteSaleResponse();
                    executeSaleResponse.setStatus(-2);
                    executeSaleResponse.setMessage("Card/Account Error");
                    onPaymentResponse(executeSaleResponse, savebaddata);
                    break;
                }


                // HTTP 500, any other HTTP code, and non-HTTP errors all pass null, which saves
                // the survey without payment data.
                case 500: {
                    onPaymentResponse(null, savebaddata);
                    break;
                }
                default: {
                    onPaymentResponse(null, savebaddata);
                    break;
                }
            }
        } else {
            onPaymentResponse(null, savebaddata);
        }
    }

    private void onPostPayment(String errorMessage) {
        // Final step of every payment outcome: it dismisses the progress dialog, then either ends
        // the survey or shows the failure dialog.
        Tracker.appendLog("\nonPostPayment: " + Tracker.getTime());
        Log.e("sk submit result", "sk submit result >>>" + submitResult);

        LOGGER.debug("onPostPayment: submitResult:" + submitResult + " result:" + errorMessage + " submit_ok:" + SUBMIT_OK);
        try {
            // Dismissing after the activity has started finishing can throw because the window is
            // gone, so it is skipped then, and other errors are caught.
            if (pd != null && !isFinishing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With SUBMIT_OK the survey is finished. Otherwise the failure dialog offers Cancel, Yes
        // (re-enter the card or account, except after a server error) and, unless
        // showsubmitanywayprompt was cleared, "Submit Anyway".
        if (submitResult == SUBMIT_OK) {
            LOGGER.debug("onPostPayment SUBMIT_OK");
            if (errorMessage != null) {
                notifyUser(errorMessage);
                logout();
            } else {
                onSurveySubmitted();
            }
        } else {
            LOGGER.debug("onPostPayment attemptProcessPaymentAfterFailure");
            attemptProcessPaymentAfterFailure();
        }
    }

    /**
     * Builds the sale request from the answers, cart and subject. stoken is the reader's token id
     * after a successful stored-transaction upload, and null for direct charges.
     */
    private ExecuteSaleData createSaleData(String stoken) {
        Tracker.appendLog("\nFundsubmitactivity createSaleData ingenicotoken: " + (stoken != null ? "present" : "null"));

        ExecuteSaleData data = new ExecuteSaleData();
        ExecuteSaleData.AccountInfo accountInfo = new ExecuteSaleData.AccountInfo();
        ExecuteSaleData.BillingAddress billingAddress = new ExecuteSaleData.BillingAddress();

        data.setMobileSurveyId(petitionAnswers.getMobileSurveyId());
        // The whole answer set is serialized into the request as JSON, before the cart is stored
        // on the answers below.
        data.setSurveyData(petitionAnswers.toJson());

        double amount = 0.0;
        Cart cart = getCart();
        petitionAnswers.getCart();
        // The cart gets the sale token as its mobile id and is stored on the answers, so a later
        // save includes it.
        cart.setMobileId(saleTokenPreference.get());

        petitionAnswers.setCart(cart);
        // The same sum as the confirmation amount in onNext: first item cost plus any parseable
        // contribution and processing fee. A non-numeric item cost throws out of this method.
        amount = Double.parseDouble(cart.getItems().get(0).getCost());
        if (!StringUtils.isNullOrEmpty(getAdditionalContribution())) {
            try {
                amount += Double.parseDouble(getAdditionalContribution());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!StringUtils.isNullOrEmpty(getCCProcessingFee())) {
            try {
                amount += Double.parseDouble(getCCProcessingFee());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        data.setAmount(amount);
        // Always in US dollars, with noProcessing false so the server charges the payment.
        data.setCurrency("USD");
        data.setNoProcessing(false);
        data.setScriptId(petition.getId());
        data.setLocalToken(saleTokenPreference.get());
        // The order id is derived from the device IMEI by PaymentUtils; the same IMEI is also sent
        // as its own field.
        String os = PaymentUtils.createOrderId(DeviceInfoUtils.getImei(this));
        data.setOrderId(os);
        data.setIMEI(DeviceInfoUtils.getImei(this));
        data.setTime(Dates.getTimeStamp());
        data.setPaymentProcessorTypeId(cart.getPaymentProcessorId());

        // "Once" in any letter case is sent as "ONE-TIME"; every other recurring value is sent
        // unchanged.
        String recurring = getCart().getRecurring();
        if (recurring.equalsIgnoreCase("Once")) {
            recurring = "ONE-TIME";
        }

        data.setRecurringPattern(recurring);

        if (getCart().getPaymentDataType().contains("ACHData")) {
            // Bank payments send the account and routing numbers from the cart's ACHData.
            ACHData achData = (ACHData) cart.getPaymentData();
            data.setPaymentMethodType(PAYMENT_METHOD_TYPE_ACH);
            accountInfo.setAccountNumber(achData.getACHAccount());
            accountInfo.setRoutingNumber(achData.getABARouting());

        } else if (getCart().getPaymentDataType().contains("CardData")) {
            CardData cardData = (CardData) getCart().getPaymentData();
            data.setPaymentMethodType(PAYMENT_METHOD_TYPE_CC);

            // Raw card fields are sent only when neither the petition nor the cart uses Spreedly.
            // Hosted-form cards send none, and the reader token becomes the OmniToken when
            // present.
            if (petition.getPaymentProcessorId() != PetitionUtils.SPREEDLY_ID && cart.getPaymentProcessorId() != PetitionUtils.SPREEDLY_ID && !cart.isSpreedly()) {
                accountInfo.setKns(cardData.getSerial());
                accountInfo.setEncryptedTrack(cardData.getEncTrack());
                if (stoken != null) {
                    data.setOmniToken(stoken);
                }
                // IATS also receives both raw tracks. The other card fields are copied only when
                // they are non-empty, so an empty expiry month is left unset rather than sent
                // blank.
                if (petition.getPaymentProcessorId() == PetitionUtils.IATS_ID) {
                    accountInfo.setTrack1(cardData.getTrack1());
                    accountInfo.setTrack2(cardData.getTrack2());
                }
                if (cardData.getCreditOrDebit() != null && cardData.getCreditOrDebit().length() > 0) {
                    accountInfo.setCreditOrDebit(cardData.getCreditOrDebit());
                }
                if (cardData.getCardExpiryMonth() != null && cardData.getCardExpiryMonth().length() > 0) {
                    accountInfo.setCardExpiryMonth(cardData.getCardExpiryMonth());
                }
                if (cardData.getCardExpiryYear() != null && cardData.getCardExpiryYear().length() > 0) {
                    accountInfo.setCardExpiryYear(cardData.getCardExpiryYear());
                }
                if (cardData.getCardType() != null && cardData.getCardType().length() > 0) {
                    accountInfo.setCardType(cardData.getCardType());
                }
            }

            // Spreedly cards and every WORLDPAY cart, card or bank, are flagged as hosted-form
            // payments.
            if (cart.isSpreedly()) {
                data.setisHostedFormPayment(true);
            }
        }

        if (cart.getPaymentProcessorId() == PetitionUtils.WORLDPAY_ID) {
            data.setisHostedFormPayment(true);
        }

        accountInfo.setFirstName(subject.getFirstName());
        accountInfo.setLastName(subject.getLastName());
        data.setAccountInfo(accountInfo);

        billingAddress.setAddress1(subject.getAddressLine1());
        billingAddress.setAddress2(subject.getAddressLine2());
        billingAddress.setCity(subject.getCity());
        billingAddress.setStateProvince(subject.getState());
        billingAddress.setEmailAddress(subject.getEmail());
        billingAddress.setPostalCode(subject.getZip());
        // The cell phone replaces the home phone when it is non-empty; with an empty cell the home
        // phone is sent.
        String finalPhoneNumber = subject.getPhone();
        if ((subject.getCellPhone() != null) && (!subject.getCellPhone().isEmpty())) {
            finalPhoneNumber = subject.getCellPhone();
        }
        billingAddress.setPhoneNumber(finalPhoneNumber);

        billingAddress.setName(subject.getFirstName() + " " + subject.getLastName());

        // The billing address always carries the email, but the top-level email is set only when
        // StringUtils accepts it as valid.
        if (StringUtils.isValidEmail(subject.getEmail())) {
            data.setEmailAddress(subject.getEmail());
        }

        data.setBillingAddress(billingAddress);
        return data;
    }

    public void LoginAgain() {
        // Logs in to the Ingenico SDK with the petition's processor credentials, with the result
        // going to LoginCallbackImpl. If the call throws at once, the stored invalid-session
        // response is replayed as the payment outcome.
        Tracker.appendLog("\nFundsubmitactivity LoginAgain LoginCallbackImpl called" + Tracker.getTime());
        try {
            Ingenico.getInstance().user().login(petition.getPaymentProcessorUser(),
                    petition.getPaymentProcessorPassword(),
                    new LoginCallbackImpl());
        } catch (Exception e) {
            Tracker.appendLog("\nFundsubmitactivity LoginAgain LoginCallbackImpl error" + Tracker.getTime() + " " + e.getMessage());
            e.printStackTrace();
            onPaymentResponse(originalExecuteSaleResponse, localsavebaddata);
        }
    }

    /**
     * The result of re-logging in after an invalid session. Success retries the upload once, with
     * secondtry true. Every other code gives up and replays originalExecuteSaleResponse.
     * InvalidCredentials and AccountLocked differ only in what they log.
     */
    private class LoginCallbackImpl implements LoginCallback {
        @Override
        public void done(Integer responseCode, UserProfile profile) {
            Tracker.appendLog("\nFundsubmitactivity LoginCallbackImpl done" + Tracker.getTime() + " responseCode:" + responseCode);
            // Success retries the upload with secondtry true, so a second invalid session is
            // reported instead of starting another login; at most one re-login happens per charge.
            if (responseCode == ResponseCode.Success) {
                UploadTransaction(getGlobalData().getTransactionid(), localsavebaddata, true);
            } else if (ResponseCode.InvalidCredentials == responseCode) {
                if (petition != null) {
                    if (petition.getPaymentProcessorUser() != null && !petition.getPaymentProcessorUser().equals("")) {
                        LOGGER.debug("Invalid Ingenico Credentials on login: Username: " + petition.getPaymentProcessorUser());
                    } else {
                        LOGGER.debug("Invalid Ingenico Credentials on login: Username is null or empty.");
                    }
                } else {
                    LOGGER.debug("Invalid Ingenico Credentials on login: Petition is null ");
                }
                onPaymentResponse(originalExecuteSaleResponse, localsavebaddata);
            } else if(ResponseCode.AccountLocked == responseCode){
                if (petition != null) {
                    if (petition.getPaymentProcessorUser() != null && !petition.getPaymentProcessorUser().equals("")) {
                        LOGGER.debug("Ingenico Account Locked on login: Username: " + petition.getPaymentProcessorUser());
                    } else {
                        LOGGER.debug("Ingenico Account Locked on login: Username is null or empty.");
                    }
                } else {
                    LOGGER.debug("Ingenico Account Locked on login: Petition is null ");
                }
                onPaymentResponse(originalExecuteSaleResponse, localsavebaddata);
            }else {
                if (petition != null) {
                    if (petition.getPaymentProcessorUser() != null && !petition.getPaymentProcessorUser().equals("")) {
                        LOGGER.debug("Ingenico login failed: Username: " + petition.getPaymentProcessorUser() + " with login responseCode: " + responseCode);

                    } else {
                        LOGGER.debug("Ingenico login failed: Username is null or empty with login responseCode: " + responseCode);
                    }
                } else {
                    LOGGER.debug("Ingenico failed on login: responseCode: " + responseCode);
                }
                onPaymentResponse(originalExecuteSaleResponse, localsavebaddata);
            }
        }
    }

    private class UploadStoredTransactionCallbackImpl implements TransactionCallback {

        /**
         * No application choice is made here, and progress updates are only logged.
         */
        @Override
        public void applicationSelection(List<ApplicationIdentifier> list, ApplicationSelectionCallback applicationSelectionCallback) {

        }

        @Override
        public void updateProgress(Integer integer, String s) {
            Log.d(TAG, "updateProgress::" + integer + "::" + s);
        }

        @Override
        public void done(Integer integer, TransactionResponse transactionResponse) {
            // Handles the result of uploading a stored reader transaction. With a cart payment
            // type it turns the result into an ExecuteSaleResponse and either runs the sale or
            // reports a failure through onPaymentResponse.
            Tracker.appendLog("\nFundsubmitactivity UploadStoredTransactionCallbackImpl done:" + Tracker.getTime() + " responseCode:" + integer);
            //only upload ingenico responses
            if (getCart().getPaymentDataType() == null) {
                Tracker.appendLog("\nFundsubmitactivity UploadStoredTransactionCallbackImpl done getPaymentDataType is null" + Tracker.getTime());
                try {
                    ingenicoResponseContainer ingenicoResponseContainer = CreateIngenicoResponse(transactionResponse, integer);
                    restoreAuthHeaderCheck(false);
                    LanromexRestClient.getClient().saveIngenicoResponse(ingenicoResponseContainer);
                } catch (Exception e) {
                    LOGGER.debug("Error adding ingenico transaction stored transaction to rps: " + e.getMessage());
                    Tracker.appendLog("\nFundsubmitactivity UploadStoredTransactionCallbackImpl done Error adding ingenico transaction stored transaction to rps:" + Tracker.getTime() + " " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                ExecuteSaleResponse response1 = new ExecuteSaleResponse();
                if (transactionResponse != null) {
                    LOGGER.warn("FundSubmitActivity Uploaded Ingenico responsecode: " + transactionResponse.getResponseCode() + " with customerdisplay: " + transactionResponse.getCustomerDisplay());
                    Tracker.appendLog("\nFundsubmitactivity UploadStoredTransactionCallbackImpl done:" + Tracker.getTime() + " with customerdisplay: " + transactionResponse.getCustomerDisplay());

                    ingenicoResponseContainer ingenicoResponseContainer = new ingenicoResponseContainer();
                    ingenicoResponse ingenicoResponse = new ingenicoResponse();
                    ingenicoResponse.setTransactionId(transactionResponse.getTransactionId());
                    ingenicoResponse.setClientTransactionId(transactionResponse.getClientTransactionId());
                    ingenicoResponse.setMessage(transactionResponse.getCustomerDisplay());
                    ingenicoResponse.setTransactionTimestamp(transactionResponse.getDeviceTimestamp());
                    ingenicoResponse.setResponseCode(String.valueOf(transactionResponse.getResponseCode()));
                    ingenicoResponse.setCardholdername(transactionResponse.getCardholderName());
                    ingenicoResponse.setCardtype(transactionResponse.getCardType() != null ? transactionResponse.getCardType().name() : null);
                    ingenicoResponse.setCardExpiration(transactionResponse.getCardExpirationDate());
                    ingenicoResponse.setCardnumberMasked(transactionResponse.getRedactedCardNumber());
                    // The callback's code is used as the token response code when present;
                    // otherwise the token parameters' own code is used.
                    if (integer != null) {
                        ingenicoResponse.setTokenResponseCode(String.valueOf(integer));
                    } else if (transactionResponse.getTokenResponseParameters() != null && transactionResponse.getTokenResponseParameters().getTokenResponseCode() != null) {
                        ingenicoResponse.setTokenResponseCode(transactionResponse.getTokenResponseParameters().getTokenResponseCode().toString());
                    }
                    // When the reader returned a token, a separately built container is also saved
                    // to the server; a failure there is logged and the sale continues.
                    if (transactionResponse.getTokenResponseParameters() != null && transactionResponse.getTokenResponseParameters().getTokenIdentifier() != null) {
                        ingenicoResponse.setTokenId(transactionResponse.getTokenResponseParameters().getTokenIdentifier());
                        try {
                            ingenicoResponseContainer savedContainer = CreateIngenicoResponse(transactionResponse, integer);
                            restoreAuthHeaderCheck(false);
                            LanromexRestClient.getClient().saveIngenicoResponse(savedContainer);
                        } catch (Exception e) {
                            LOGGER.debug("Error adding ingenico transaction stored transaction to rps 2nd: " + e.getMessage());
                            Tracker.appendLog("\nFundsubmitactivity UploadStoredTransactionCallbackImpl done Error adding ingenico transaction stored transaction to rps 2nd:" + Tracker.getTime() + " " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    if (integer == ResponseCode.Success) {
                        ingenicoResponse.setStatus(1);
                    }

                    // xmlResponse2 holds this response's JSON. The container is then converted to
                    // JSON with Gson and to XML with org.json, and that XML becomes the response
                    // data saved with the survey.
                    ingenicoResponse.setXmlResponse2(ingenicoResponse.toJson());
                    ingenicoResponseContainer.setingenicoResponse(ingenicoResponse);
                    getCart().setIngenicoData(transactionResponse.toString());
                    try {
                        Gson gson = new Gson();
                        String json = gson.toJson(ingenicoResponseContainer);
                        JSONObject xmlobj = new JSONObject(json);
                        String xml = XML.toString(xmlobj);
                        response1.setResponseData(xml);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // response1 is stored by reference, so the status and message set by the
                    // branches below are also seen when the stored response is replayed after a
                    // failed re-login.
                    originalExecuteSaleResponse = response1;
                    if (integer == ResponseCode.Success) {
                        Log.v(TAG, "Response : " + transactionResponse.toString());
                        CardData cardData = (CardData) getCart().getPaymentData();
                        String cardType;
                        if (transactionResponse.getCardType() != null && transactionResponse.getCardType().name() != null) {
                            cardType = transactionResponse.getCardType().name();
                        } else {
                            cardType = cardData.getCardType();
                        }

                        // The expiry arrives as YYMM: "2711" gives month "11" and year "27".
                        // Otherwise the stored card's month and year are kept. In both cases the
                        // holder name and client transaction id come from the reader and the last
                        // field is "xxxx".
                        if (transactionResponse.getCardExpirationDate() != null && transactionResponse.getCardExpirationDate().length() == 4) { //expiration date comes as YYMM
                            String month = transactionResponse.getCardExpirationDate().substring(2, 4);
                            String year = transactionResponse.getCardExpirationDate().substring(0, 2);
                            CardData newStoreData = new CardData(cardData.getDevice(),
                                cardData.getSerial(),
                                cardData.getTrack1(),
                                cardData.getTrack2(),
                                transactionResponse.getCardholderName(),
                                transactionResponse.getClientTransactionId(),
                                cardData.getCreditOrDebit(),
                                month,
                                year,
                                cardType,
                                "xxxx");
                            getCart().setPaymentData(newStoreData);
                        } else {
                            CardData newStoreData = new CardData(cardData.getDevice(),
                                cardData.getSerial(),
                                cardData.getTrack1(),
                                cardData.getTrack2(),
                                transactionResponse.getCardholderName(),
                                transactionResponse.getClientTransactionId(),
                                cardData.getCreditOrDebit(),
                                cardData.getCardExpiryMonth(),
                                cardData.getCardExpiryYear(),
                                cardType,
                                "xxxx");
                            getCart().setPaymentData(newStoreData);
                        }
                        // Status 1 is set before the sale, so if the sale request fails, replaying
                        // response1 still counts as a successful charge and the survey is saved
                        // with the upload data.
                        response1.setStatus(1);
                        String authToken = oAuthTokenPreference.get();
                        String imei = com.lanromex.petition.utils.DeviceInfoUtils.getImeiOrUniqueId(SubmitActivity.this);
                        // The sale uses getImeiOrUniqueId from the petition utils, not
                        // DeviceInfoUtils.getImei as in processPayment, and passes the reader's
                        // token id as stoken.
                        Observable<ExecuteSaleResponse> executeSale = restService.executeSale(imei, authToken, createSaleData(ingenicoResponse.getTokenId()));
                        Tracker.appendLog("\nFundsubmitactivity UploadStoredTransactionCallbackImpl done call execute sale." + Tracker.getTime());
                        executeSale
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((result) -> onPaymentResponse(result, localsavebaddata),
                                    (throwable) -> onPaymentResponse(response1, localsavebaddata));
                    } else if (integer == ResponseCode.TransactionDeclined) {
                        //Decline
                        response1.setStatus(2);
                        if (ingenicoResponse.getMessage() != null) {
                            response1.setMessage("Declined - " + ingenicoResponse.getMessage().trim());
                        } else {
                            response1.setMessage("Generic Decline");
                        }
                        onPaymentResponse(response1, localsavebaddata);
                    } else if (integer == ResponseCode.DecryptionError) {
                        //Decryption Error
                        response1.setStatus(2);
                        response1.setMessage(DECRYPTION_ERROR);
                        onPaymentResponse(response1, localsavebaddata);
                    } else if (integer == ResponseCode.UnsupportedCard) {
                        //Unsupported Card
                        response1.setStatus(2);
                        response1.setMessage(UNSUPPORTED_CARD);
                        onPaymentResponse(response1, localsavebaddata);
                    } else if (integer == ResponseCode.InvalidSessionToken) {
                        //Invalid Session
                        response1.setStatus(2);
                        response1.setMessage(INVALID_SESSION);
                        // The first invalid session keeps this response and logs in again; during
                        // the retry (localsecondtry true) it is reported directly.
                        if (!localsecondtry) {
                            originalExecuteSaleResponse = response1;
                            LoginAgain();
                        } else {
                            onPaymentResponse(response1, localsavebaddata);
                        }
                    } else if (integer == ResponseCode.InvalidCredentials) {
                        //Invalid Credentials
                        response1.setStatus(2);
                        response1.setMessage(INVALID_CREDENTIALS);
                        onPaymentResponse(response1, localsavebaddata);
                    } else {
                        response1.setStatus(2);
                        response1.setMessage(GENERIC_DECLINE);
                        onPaymentResponse(response1, localsavebaddata);
                    }

                } else {
                    // With no transaction response, code 4909 is reported as ALREADY_SENT with
                    // empty response data; any other code passes null, which saves the survey
                    // without payment data.
                    if (integer == 4909) { //Already sent
                        response1.setStatus(2);
                        response1.setResponseData("");
                        response1.setMessage(ALREADY_SENT);
                        onPaymentResponse(response1, localsavebaddata);
                    } else {
                        onPaymentResponse(null, localsavebaddata);
                        Log.v(TAG, "Error processing upload stored transaction: Response : " + integer);
                    }
                }
            }
        }
    }

    /**
     * Starts the upload of a stored reader transaction. The flags are copied into fields before
     * the SDK call, because the callback classes read them later. If the call throws at once, a
     * retry replays the stored response, and a first attempt goes through onPaymentFail, which
     * treats it as a non-HTTP failure.
     */
    public void UploadTransaction(String tid, boolean savebaddata, boolean secondtry) {
        Tracker.appendLog("\nFundsubmitactivity UploadTransaction uploadStoredTransaction called:" + Tracker.getTime() + " transactionid:" + tid + " secondtry:" + secondtry);
        localsecondtry = secondtry;
        localsavebaddata = savebaddata;
        try {
            Ingenico.getInstance().storeAndForward().uploadStoredTransaction(tid,
                    new UploadStoredTransactionCallbackImpl());
        } catch (Exception e) {
            Tracker.appendLog("\nFundsubmitactivity UploadTransaction uploadStoredTransaction error:" + Tracker.getTime() + " " + e.getMessage());
            e.printStackTrace();
            if (secondtry) {
                onPaymentResponse(originalExecuteSaleResponse, localsavebaddata);
            } else {
                onPaymentFail(e, savebaddata);
            }
        }
    }


    /**
     * Builds the container saved to the server for a reader result. Unlike the mapping in the
     * upload callback, the token response code comes only from the token parameters, and status 1
     * is set only for ResponseCode.Success.
     */
    private ingenicoResponseContainer CreateIngenicoResponse(TransactionResponse transactionResponse, Integer integer) {
        LOGGER.warn("Fundsubmitactivity createIngenicoResponse responsecode: " + transactionResponse.getResponseCode() + " with customerdisplay: " + transactionResponse.getCustomerDisplay());
        Tracker.appendLog("\nFundsubmitactivity createIngenicoResponse done" + Tracker.getTime() + " responseCode:" + integer + " with customerdisplay: " + transactionResponse.getCustomerDisplay());
        ingenicoResponseContainer ingenicoResponseContainer = new ingenicoResponseContainer();
        ingenicoResponse ingenicoResponse = new ingenicoResponse();
        ingenicoResponse.setTransactionId(transactionResponse.getTransactionId());
        ingenicoResponse.setClientTransactionId(transactionResponse.getClientTransactionId());
        ingenicoResponse.setMessage(transactionResponse.getCustomerDisplay());
        ingenicoResponse.setTransactionTimestamp(transactionResponse.getDeviceTimestamp());
        ingenicoResponse.setResponseCode(String.valueOf(transactionResponse.getResponseCode()));
        ingenicoResponse.setCardholdername(transactionResponse.getCardholderName());
        ingenicoResponse.setCardtype(transactionResponse.getCardType().name());
        ingenicoResponse.setCardExpiration(transactionResponse.getCardExpirationDate());
        ingenicoResponse.setCardnumberMasked(transactionResponse.getRedactedCardNumber());
        if (transactionResponse.getTokenResponseParameters() != null) {
            if (transactionResponse.getTokenResponseParameters().getTokenIdentifier() != null) {
                ingenicoResponse.setTokenId(transactionResponse.getTokenResponseParameters().getTokenIdentifier());
            }
            if (transactionResponse.getTokenResponseParameters().getTokenResponseCode() != null) {
                ingenicoResponse.setTokenResponseCode(transactionResponse.getTokenResponseParameters().getTokenResponseCode().toString());
            }
        }

        if (integer == ResponseCode.Success) {
            ingenicoResponse.setStatus(1);
        }
        ingenicoResponse.setXmlResponse2(ingenicoResponse.toJson());
        ingenicoResponseContainer.setingenicoResponse(ingenicoResponse);
        return ingenicoResponseContainer;
    }


}
