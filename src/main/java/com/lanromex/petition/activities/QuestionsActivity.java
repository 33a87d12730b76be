/*
 * Walks a subject through the petition's questions one at a time, records each answer, and hands
 * some question types to other activities: payment screens, calendar, PDF viewer, contact info,
 * multi-question screens, kicker screens and the camera. The order comes from questionIds, an
 * ordered list of ids from the petition's question mapping. currentQuestionPosition points into
 * that list, and questionTrackIds stacks the ids actually shown so back follows the path taken.
 * The view's listener sends each answer to onNext(), which runs protection, transaction-id,
 * calendar, email, language and payment routes. It then saves the answer both in the local answers
 * map and in petitionAnswers and calls nextQuestion(), which follows branches, skips restricted
 * questions and calls onFinalNext() at the end. Answers that wait on another activity or on a
 * validation task are held in subjectAnswer or savedanswer and saved only from onActivityResult(),
 * tokenSuccess() or emailValidationFinished().
 */
package com.lanromex.petition.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanromex.glibs.api.LanromexApiService;
import com.lanromex.glibs.models.LocalTokenPaypal;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.OAuthTokenPreference;
import com.lanromex.glibs.qualifiers.ProtectPassword;
import com.lanromex.glibs.qualifiers.SaleTokenPreference;
import com.lanromex.glibs.utils.DeviceInfoUtils;
import com.lanromex.glibs.utils.StringUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.interfaces.EmailValidationInterface;
import com.lanromex.petition.interfaces.PhoneValidationInterface;
import com.lanromex.petition.models.Cart;
import com.lanromex.petition.models.EmailValidation;
import com.lanromex.petition.models.Product;
import com.lanromex.petition.models.ProductOrder;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.QuestionAnswer;
import com.lanromex.petition.models.Restriction;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.tasks.ValidateEmailTask;
import com.lanromex.petition.tasks.ValidatePhoneTask;
import com.lanromex.petition.utils.ClassRetriever;
import com.lanromex.petition.utils.JsonParser;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.utils.Strings;
import com.lanromex.petition.utils.Tracker;
import com.lanromex.petition.views.BoundedScrollView;
import com.lanromex.petition.views.PictureQuestionView;
import com.lanromex.petition.views.QuestionAnswersView;
import com.lanromex.petition.views.QuestionView;
import com.lanromex.petition.views.QuestionsView;
import com.lanromex.petition.views.SignatureCanvas;
import com.libs.ui.activties.PDFViewerActivity;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.radaee.pdf.Global;
import com.squareup.timessquare.CalendarPickerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Controller. Collects and records answers for each question.
 * Handles navigation back and forth through question list.
 * <p/>
 * Uses a View to display question and get answers from subject.
 * Uses a View to handle additional tasks like payments.
 */
public class QuestionsActivity extends BasePetitionActivityWithMenu implements EmailValidationInterface, PhoneValidationInterface {

    /**
     * Request codes passed to startActivityForResult() and matched in onActivityResult().
     * CALENDAR_REQUEST and DONATION_REQUEST results save the held subjectAnswer on RESULT_OK,
     * while a NEW_ACTIVITY_REQUEST result only advances, because that activity is given no answer
     * to return.
     */
    private final int CALENDAR_REQUEST = 0;
    private final int DONATION_REQUEST = 1;
    private final int NEW_ACTIVITY_REQUEST = 2;
    /**
     * Translated title for a contact info question, set by customQuestion() when an es or fr
     * translation applies and sent to the subject information activity as headerTitleSpanish; it
     * stays empty when no translation was found.
     */
    protected String subjectInfoSpanishTitle = "";
    /**
     * Static flag read and cleared in onResume(), which then steps back one question; while it is
     * true, setQuestionOnView() pushes the id but returns before rebuilding the view.
     */
    public static boolean goBack = false;
    /**
     * Static flag read and cleared in onResume(), where it redraws the current question.
     */
    public static boolean fromSubmit = false;
    /**
     * Reset to false at the start of each view refresh and set true when the question is handed to
     * another activity (PDF, nearest location, contact info or screen questions).
     */
    public static boolean activityResult;
    /**
     * Static copy of the subject, set in onCreate() after the first question is drawn.
     */
    public static Subject questionSubject;
    public static boolean fromSubmitActivity = false;
    /**
     * Created in onCreate() and dismissed in emailValidationFinished() if it is still showing.
     */
    private ProgressDialog pd = null;
    private static Logger LOGGER = Logger.getLogger(QuestionsActivity.class);
    /**
     * Request code for the camera intent from takePicture(); onActivityResult() downsizes the
     * photo only for this code.
     */
    private static int PHOTO_ACTION_CODE = 7;
    /**
     * Root layout inflated in onCreate(); its listeners route back, next, clear and camera actions
     * into this activity, and many methods find child views through it.
     */
    private QuestionsView view;
    /**
     * Absolute path of the file the camera writes to. Set in takePicture(), read when the camera
     * result arrives, and set back to null in onCreate() and onReload() so an old photo is not
     * shown again.
     */
    private String photoPath;
    // Paypal code
    private static final int REQUEST_CODE_PAYMENT = 98;
    /**
     * Request code for PayPal's future payment screen; onActivityResult() forwards a result to
     * onActivityResultPaypal() only when it is RESULT_OK with this code.
     */
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 99;
    /**
     * Built in onCreate() only when the petition has a payment processor client id, then given to
     * both the PayPal service and the future payment screen; it stays null otherwise.
     */
    private PayPalConfiguration paypalConfig;

    /**
     * The injected fields are filled by the application component in onCreate(), so none of them
     * can be read before that call.
     */
    @AuthenticationHeaderPreference
    @Inject
    StringPreference authenticationHeaderPreference;
    /**
     * Used by sendAuthorizationToServer() to exchange a PayPal authorization code for a local
     * token.
     */
    @Inject
    LanromexApiService lanromexApiService;
    /**
     * Its stored value is sent with the PayPal token request.
     */
    @OAuthTokenPreference
    @Inject
    StringPreference oAuthTokenPreference;
    /**
     * Password compared, ignoring case, with the text typed into the unlock prompt of a protected
     * field in setProtected(); an empty value makes every unlock fail.
     */
    @ProtectPassword
    @Inject
    StringPreference protectPassword;
    /**
     * Cleared by the donation skip button, after which the cleared value is copied into global
     * data.
     */
    @SaleTokenPreference
    @Inject
    protected StringPreference saleTokenPreference;

    // Answer kept while a payment or calendar activity runs, saved when it returns
    private SubjectAnswer subjectAnswer;
    // Answers collected in this activity. Questions are the keys
    private Map<Question, SubjectAnswer> answers;
    /**
     * Shared web view taken from global data at the end of onCreate(). It is resumed and paused
     * with the activity, and the back handler steps through its history before leaving the
     * question.
     */
    WebView webview = null;
    /**
     * Id of the question being answered or shown; set in onNext() and again in nextQuestion() when
     * a new question is drawn.
     */
    private int currentQuestionID;
    String defaultQuestionText = "";
    /**
     * Set once the transaction-id check passes or the user agrees to continue. onNext() resets it
     * to false before going on, so every new call runs the check again.
     */
    private boolean tonextquestion = false;

    /**
     * Public request codes. A barcode result stores the scanned text as the current question's
     * answer and redraws it; a kicker result advances with no answer.
     */
    public static final int BARCODE_REQUEST = 3;
    /**
     * Request code for the Spreedly payment screen; its outcome arrives as an int extra under the
     * SPREEDLY_RESULT key and is read in onActivityResultSpreedly().
     */
    public static final int SPREEDLY_REQUEST = 17;
    public static final String SPREEDLY_RESULT = "SPREEDLY_RESULT";
    public static final int KICKER_INTENT = 4;

    /**
     * True while a signature question is shown; onNext() then copies the drawn signature for that
     * question into petitionAnswers. Every non-signature question sets it back to false.
     */
    private boolean issignature;
    /**
     * Set by onFinalBack(); makes onBackPressed() clear all answers and leave instead of stepping
     * back through questions.
     */
    private boolean finalBack;

    // Maps a question ID back to the question. This is used because
    // each answer only contains the ID of the question
    private LinkedHashMap<Integer, Question> idsToQuestions = new LinkedHashMap<Integer, Question>();

    // Position of the current question in questionIds
    private int currentQuestionPosition = 0;

    /**
     * Ordered question ids, copied from the key order of idsToQuestions; currentQuestionPosition
     * indexes this list and branches are resolved by searching it.
     */
    private List<Integer> questionIds;
    /**
     * Ids of the questions actually shown, in the order they were first shown. Each id is pushed
     * once, and the top is the question on screen, so previousQuestion() pops it to find where to
     * go back to.
     */
    private Stack<Integer> questionTrackIds;
    /**
     * Email answer held while ValidateEmailTask runs. It is saved, together with savedcurrentqn,
     * by saveAnswerAndGoToNextQn() once validation succeeds or the user chooses to continue.
     */
    private SubjectAnswer savedanswer;
    // Var name of the phone question whose field is checked on leaving it
    private String phoneField;
    private Question savedcurrentqn;
    /**
     * Cached subject used by the property checks in evaluateActualSubjectPropertyValue(); that
     * method loads it if it is still null.
     */
    Subject subject = null;
    /**
     * Container of the web view. Back steps through web history only while this container is
     * visible.
     */
    private LinearLayout webViewParent;

    // Returns true IF the question is required AND the answer is null
    private boolean requiredQuestionIsNotAnswered(SubjectAnswer answer) {
        // only show prompt if NO user input has been collected
        if (getCurrentQuestion().isRequired()) {
            // have input (a calendar not loaded yet gives no answer at all)
            if (answer == null || !answer.hasAnswer()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true only when the question is of the given type and both named questions exist in
     * the petition, and the first one has neither an entry in answers nor an answer in
     * petitionAnswers. The second name is only checked for existence. onNext() uses it with
     * QUEUECARD to ask whether to continue without a donation transaction id.
     */
    private boolean requiredQuestionsIsNotAnswered(Question question, Question.Type questionType, String question1Name, String questionToSearchByName) {
        if (question.is(questionType)) {
            if (getPetition().getQuestionWithVarName(question1Name) != null && getPetition().getQuestionWithVarName(questionToSearchByName) != null) {

                Question queuecardQuestion = getPetition().getQuestionWithVarName(question1Name);
                if (!answers.containsKey(queuecardQuestion.getId()) && petitionAnswers.getAnswerTo(queuecardQuestion) == null) {
                    return true;
                }
            }
        }
        return false;
    }

    // Sends an alert to the user notifying them they must answer the question
    private void toastRequired() {
        Toast.makeText(this, "You must answer this question", Toast.LENGTH_LONG).show();
    }

    private void toastRequiredCustom(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Steps back along the path actually shown. It pops the current id from questionTrackIds and
     * moves the position to the id now on top, so a branch jump is undone to the question that
     * made it rather than to the previous list entry. At position 0 it ends the flow through
     * onFinalBack(). Answers are merged into petitionAnswers first, so the protection rules see
     * what was entered on the question being left.
     */
    public void previousQuestion() {
        LOGGER.debug("ON QUESTION: in previousQuestion() currentQuestionPosition: " + currentQuestionPosition);

        // Hide keyboard if it was visible for previous text question
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // add all answers from previous question for question protection rules
        petitionAnswers.overwriteAnswers(answers.values());

        if (currentQuestionPosition > 0) {
            currentQuestionPosition--;
            // Pops the id of the question being left. Example: if the shown ids are [10, 14, 20]
            // and 20 is on screen, 20 is popped, 14 is looked up in questionIds, and its index
            // becomes the new position.
            int currentTrackQuestionID = questionTrackIds.pop();
            LOGGER.debug("removed question track id: " + currentTrackQuestionID);

            // If the pop empties the stack, lastElement() throws, and the catch leaves the
            // position at the value just decremented.
            try {
                currentQuestionPosition = questionIds.indexOf(idsToQuestions.get(questionTrackIds.lastElement()).getId());
                LOGGER.debug("ON QUESTION: NOT finalBack(), " + currentQuestionPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A randomizer picks its answer as soon as it is drawn, so showing it would jump
            // forward again; going back skips over it by recursing one more step.
            if (getCurrentQuestion().isRandomizer()) {
                previousQuestion();
            } else {
                setQuestionOnView(getCurrentQuestion());
            }
        } else {
            LOGGER.debug("ON QUESTION: finalBack(), " + currentQuestionPosition);
            onFinalBack();
        }
    }

    /**
     * Handles an answer submitted for the current question. After the protection, signature and
     * transaction-id steps it takes one route by question type: calendar opens a day view, EMAIL
     * runs remote validation, LANGUAGE switches the locale, electronic donations start a payment
     * screen, and everything else saves the answer and moves on. Routes that wait on another
     * activity or task keep the answer in a field and finish in the matching callback. The
     * calendar and plain routes check for a null answer; the protection, email, language and
     * donation routes read it directly.
     */
    protected void onNext(SubjectAnswer answer) {
        if (answer != null) {
            LOGGER.debug("QuestionsActivity OnNext answer questionid:" + answer.getQuestionId());
        } else {
            LOGGER.debug("QuestionsActivity OnNext answer: null");
        }

        Question activeQuestion = getCurrentQuestion();
        currentQuestionID = activeQuestion.getId();

        // question protection logic
        if (checkIfProtected(activeQuestion)) {
            LOGGER.debug("checkIfProtected is true");
            if (answer.hasAnswer()) {
                activeQuestion.setProtected(true);
            }
        }

        // signature logic
        if (issignature) {
            petitionAnswers.setSignature(view.getSignature(activeQuestion.getId()));
        }

        // Re-checks whether the current question is the donation question at the top of the track
        // stack, and if so moves the position to that question's index. In every branch
        // activeQuestion is refreshed from the position.
        if (questionIds.size() > 0 && questionIds.size() > currentQuestionPosition) {
            int currentTrackQuestionID = questionIds.indexOf(currentQuestionID);

            Question donationQuestion = idsToQuestions.get(questionIds.get(currentTrackQuestionID));

            if (donationQuestion.isDonation()) {
                if (donationQuestion.getId() == questionTrackIds.lastElement()) {
                    currentQuestionPosition = currentTrackQuestionID;
                    activeQuestion = getCurrentQuestion();
                } else {
                    activeQuestion = getCurrentQuestion();
                }
            } else {
                activeQuestion = getCurrentQuestion();
            }

        } else {
            activeQuestion = getCurrentQuestion();
        }

        // check for required queuecard transaction id
        if (!tonextquestion) {

            try {

                // A DisableTransactionIDCheck script property set to true turns the check off for
                // the whole petition.
                if (PetitionUtils.getBooleanScriptProperty("DisableTransactionIDCheck", getPetition().getPetitionJSON())) {
                    LOGGER.debug("Proceed with requiredQuestionsIsNotAnswered for Transaction ID");
                    tonextquestion = true;


                }
                // check trp id
                else if (requiredQuestionsIsNotAnswered(activeQuestion, Question.Type.QUEUECARD, "GRU_DONATION_TRANSACTION_ID", "GRU_DONATION_AMOUNT")) {
                    LOGGER.debug("requiredQuestionsIsNotAnswered for Transaction ID");
                    // Returning after the dialog leaves the subject on the question until they
                    // choose; no closes the dialog and does nothing else.
                    new AlertDialog.Builder(this).setTitle("Transaction ID was not set").setMessage("Transaction ID was not set. Continue anyway?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // continue without the transaction id check
                                    tonextquestion = true;
                                    onNext(answer);
                                }
                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    return;
                } else {
                    LOGGER.debug("Proceed with requiredQuestionsIsNotAnswered for Transaction ID");
                    tonextquestion = true;
                }
            } catch (Exception e) {
                LOGGER.error("Error displaying QUEUECARD transaction id check: " + e.getMessage());

                e.printStackTrace();
            }
        }

        // Clearing here means the next call, whether for this question again or a later one, runs
        // the check afresh.
        tonextquestion = false;

        // set default payment process here
        if (activeQuestion.isDonation()) {

            try {
                // Reset the Spreedly flag for each donation question
                getCart().setSpreedly(false);
                getCart().setPaymentProcessorId(getPetition().getPaymentProcessorId());
            } catch (Exception e) {
                LOGGER.error("Error setting default Cart settings: " + e.getMessage());

                e.printStackTrace();
            }
        }
        // Queuecard questions clear their web content on the way out, so the next question does
        // not show the old page.
        if (activeQuestion.isQueueCard()) {
            try {

                // clear the web view when you navigate to next
                LOGGER.debug("clearWebView called in QuestionsActivity");
                view.getQuestionView().getQuestionAnswersView().clearWebView();

            } catch (Exception e) {
                LOGGER.error("Error in clearingwebview: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // A calendar answer needs both a selected date and an answer from the view. With both, the
        // answer waits in subjectAnswer and the day view for that date opens; it is saved only
        // when that view returns RESULT_OK under CALENDAR_REQUEST.
        if (activeQuestion.isCalendar()) {
            CalendarPickerView calendar = findViewById(R.id.calendar_view);
            Date date = calendar.getSelectedDate();
            if (date == null) {
                notifyUser(getString(R.string.SELECT_DATE_MESSAGE));
            } else {
                subjectAnswer = answer;
                if (answer == null) {
                    notifyUser("Unable to retrieve appointments. Check connection and try again.");
                } else {
                    Bundle thisDayBundle = MultiDayFragmentActivity.createDayViewBundle(date);
                    Intent intent = MultiDayFragmentActivity.createIntent(QuestionsActivity.this, thisDayBundle, true);
                    startActivityForResult(intent, CALENDAR_REQUEST);
                }
            }
        } else if (activeQuestion.getVarNameNo$().equals("EMAIL")) {
            Log.e("email answer", "sk sk email answer" + answer.getStringAnswer());
            savedanswer = answer;
            savedcurrentqn = activeQuestion;
            ValidateEmailTask validateEmailTask = new ValidateEmailTask(this,answer.getStringAnswer(),this);
            validateEmailTask.execute();
        }
        // CHECK QUESTION IF LANGUAGETYPE AND IF ANSWERS CONTAIN A LANGUAGE
        else if (activeQuestion.is(Question.Type.LANGUAGE)) {
            setCustomOrientation(activeQuestion);

            if (answer.getAnswerString(activeQuestion) != null) {

                // activeQuestion needs to be updated here since setQuestionOnView is not called in this iteration.
                activeQuestion.setText(activeQuestion.getText());
                activeQuestion.setName(activeQuestion.getName());

                if (answer.getAnswerString(activeQuestion).equalsIgnoreCase("Spanish") || answer.getAnswerString(activeQuestion).equalsIgnoreCase("Espanol")) {
                    changeLang(this, "es");

                    // Redraws the question with the new locale's titles and answer translations
                    // before moving on.
                    customAnswer(activeQuestion);

                    // The chosen QuestionAnswer gives both the id saved as text and the branch
                    // that nextQuestion() follows.
                    QuestionAnswer ans = activeQuestion.getAnswerWithId(answer.getAnswerId());

                    // save the language answer
                    getPetitionAnswers().overwriteAnswer(new SubjectAnswer(activeQuestion.getId(), String.valueOf(ans.getId())));
                    nextQuestion(ans);

                    //refresh activity so langchanges take effect
                    recreate();
                } else if (answer.getAnswerString(activeQuestion).equalsIgnoreCase("English") || answer.getAnswerString(activeQuestion).equalsIgnoreCase("Inglés") || answer.getAnswerString(activeQuestion).equalsIgnoreCase("Ingles")) {
                    changeLang(this, "en");

                    customAnswer(activeQuestion);

                    QuestionAnswer ans = activeQuestion.getAnswerWithId(answer.getAnswerId());

                    // save the language answer
                    getPetitionAnswers().overwriteAnswer(new SubjectAnswer(activeQuestion.getId(), String.valueOf(ans.getId())));
                    nextQuestion(ans);

                    //refresh activity so langchanges take effect
                    recreate();
                } else {
                    customAnswer(activeQuestion);

                    QuestionAnswer ans = activeQuestion.getAnswerWithId(answer.getAnswerId());
                    nextQuestion(ans);
                }
            }
        } else if (activeQuestion.isDonation() && !(answer.getStringAnswer().equals("non-electronic")) && getPetition().getPaymentProcessorId() != 3) {
            subjectAnswer = answer;

            if (answer.getStringAnswer().equals("credit") && getPetition().getPaymentProcessorId() != 99) {
                // The recurring choice shown in the answers view is copied to the cart before the
                // payment screen opens.
                QuestionAnswersView qav = view.findViewById(R.id.question_answers);
                if (qav != null) {
                    String recurring = qav.getRecurring();
                    getCart().setRecurring(recurring);
                }


                Intent intent = new Intent(this, BaseCreditCardSwipeActivity.class);


                //put something in the extras so we know where we're coming from, will send to creditswipecontroller


                intent.putExtra("requestCode", true);
                startActivityForResult(intent, DONATION_REQUEST);

            } else if (answer.getStringAnswer().equals("echeck") && getPetition().getPaymentProcessorId() != 99) {

                LOGGER.debug("QUESTION : ECHECK?");
                QuestionAnswersView qav = view.findViewById(R.id.question_answers);
                if (qav != null) {
                    String recurring = qav.getRecurring();
                    getCart().setRecurring(recurring);
                }
                Intent intent = new Intent(this, BaseACHDataActivity.class);

                //put something in the extras so we know where we're coming from
                intent.putExtra("requestCode", true);
                startActivityForResult(intent, DONATION_REQUEST);
            } else if (answer.getStringAnswer().equals("paypal") && getPetition().getPaymentProcessorId() != 99) {
                // Set the recurring property
                QuestionAnswersView qav = view.findViewById(R.id.question_answers);
                if (qav != null) {
                    String recurring = qav.getRecurring();
                    getCart().setRecurring(recurring);
                }

                // The PayPal result returns through onActivityResult() as
                // REQUEST_CODE_FUTURE_PAYMENT and ends in tokenSuccess(), which saves
                // subjectAnswer and advances.
                onPayPalButtonRecurringPressed();
            } else if (answer.getStringAnswer().equals("spreedly") || (getPetition().getPaymentProcessorId() == 99 && answer.getStringAnswer().equals("credit"))
                    || (getPetition().getPaymentProcessorId() == 99 && answer.getStringAnswer().equals("echeck"))
            ) {
                QuestionAnswersView qav = view.findViewById(R.id.question_answers);
                Intent intent = new Intent(this, SpreedlyPaymentActivity.class);
                // payment type 1 = card, 2 = e-check
                if (getPetition().getPaymentProcessorId() == 99 && answer.getStringAnswer().equals("echeck")) {
                    intent.putExtra("paymentType", 2);
                } else if (getPetition().getPaymentProcessorId() == 99) {
                    intent.putExtra("paymentType", 1);
                }


                // The recurring choice is also passed as the RECURRING_TYPE extra, so the Spreedly
                // screen receives it directly as well as through the cart.
                if (qav != null) {
                    String recurring = qav.getRecurring();
                    getCart().setRecurring(recurring);
                    intent.putExtra("RECURRING_TYPE", recurring);
                }

                // The outcome is read in onActivityResultSpreedly(); only its success code saves
                // the answer.
                startActivityForResult(intent, SPREEDLY_REQUEST);
            }

        }
        // question is not a donation, or a donation with a valid string answer
        else if (!activeQuestion.isDonation() || (activeQuestion.isDonation() && answer.getStringAnswer() != null && !answer.getStringAnswer().equals("invalid"))) {

            // Hide keyboard if it was visible for previous text question
            try {
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                LOGGER.error("Error hiding keyboard: " + e.getMessage());
                e.printStackTrace();
            }

            // The answer goes to petitionAnswers and to this activity's map, so later restriction
            // checks and onFinalNext() both see it.
            petitionAnswers.overwriteAnswer(answer);
            answers.put(activeQuestion, answer);

            // The chosen QuestionAnswer is looked up by id, with -1 used for a null answer, so
            // nextQuestion() can follow that answer's branch.
            nextQuestion(activeQuestion.getAnswerWithId(answer == null ? -1 : answer.getAnswerId()));
        }
    }


    /**
     * Finishes the email route of onNext() once validation succeeds or the user chooses to
     * continue: it saves savedanswer for savedcurrentqn in both stores and advances. It depends on
     * onNext() having set both fields before the validation task started.
     */
    private void saveAnswerAndGoToNextQn() {
        // Hide keyboard if it was visible for previous text question
        InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm1.hideSoftInputFromWindow(view.getWindowToken(), 0);
        petitionAnswers.overwriteAnswer(savedanswer);
        answers.put(savedcurrentqn, savedanswer);
        nextQuestion(savedcurrentqn.getAnswerWithId(savedanswer == null ? -1 : savedanswer.getAnswerId()));

    }
    /**
     * Matches the whole string against the platform's email address pattern.
     */
    private boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    /**
     * Moves currentQuestionPosition and draws the question there. An answer with a branch jumps to
     * that id's position; otherwise a current question that passes its restrictions and has its
     * own branch jumps there, and every other case moves one step. A branch id missing from
     * questionIds leaves the position at the list size, which ends the flow. A question that fails
     * its restrictions at the new position is skipped by calling this method again.
     */
    private void nextQuestion(QuestionAnswer answer) {
        Log.e("go to next", "go to next");
        LOGGER.debug("nextQuestion(QuestionAnswer answer)");

        // if current answer branch is not null, look up the array for that linked question branch
        boolean firstQuestion = currentQuestionPosition == 0;

        if (answer != null && answer.hasBranch()) {

            Tracker.appendLog("Subject answered: " + answer.getValue());

            int questionBranch = answer.getBranch();
            int i = 0;
            // Linear search for the branch target. Example: ids [3, 8, 15] with branch 15 give
            // position 2, and branch 42 gives 3, one past the end, which sends the flow to
            // onFinalNext().
            while (i < questionIds.size()) {
                if (questionBranch == questionIds.get(i)) {
                    break;
                }
                // keep on looking through the list
                i++;
            }
            currentQuestionPosition = i;
        } else {
            if (isQuestionRestrictionCheckPassed(getCurrentQuestion())) {
                if (getCurrentQuestion().hasBranch()) {
                    // go to the question the current question branches to
                    int questionBranch = getCurrentQuestion().getBranch();
                    int i = 0;
                    while (i < questionIds.size()) {
                        if (questionBranch == questionIds.get(i)) {
                            break;
                        }
                        // keep on looking through the list
                        i++;
                    }
                    currentQuestionPosition = i;

                } else {
                    currentQuestionPosition++;
                }
            } else {
                currentQuestionPosition++;
            }

        }

        // Past the last question, the collected answers are handed on through onFinalNext().
        if (questionIds.size() <= currentQuestionPosition) {
            onFinalNext();
        } else if (questionIds.size() < 0) {
            onFinalBack();
            //now check for the question restrictions
        } else {

            // Start logging here if this is the first question
            if (firstQuestion && isFirstActivity && !getPetition().isWalklist() && !getPetition().isLocationList()) {
                Calendar c = Calendar.getInstance();
                // January is 0
                int month = c.get(Calendar.MONTH) + 1; // Adding 1 b/c January = 0
                // Expect this to be int 1-31
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Expect this to be four digits
                int year = c.get(Calendar.YEAR);
                // Expect this to be 24-hr clock time
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                int second = c.get(Calendar.SECOND);
                // Fall back to the global answers if none were collected yet
                if (petitionAnswers.getAnswers().size() == 0) {
                    petitionAnswers = getGlobalData().getPetitionAnswers();
                }
                // The time is written as month-day-year, hour:minute:second with no zero padding,
                // so five past nine in the morning appears as 9:5:0.
                petitionAnswers.setSurveyStart(month + "-" + day + "-" + year + ", " + hour + ":" + minute + ":" + second);
                getPetition().setQuestionProtectOff();
                isFirstActivity = false;
            }
            Log.e("curent qn pos","current qn pos initial: " + currentQuestionPosition);
            Question currentQuestion = getCurrentQuestion();
            // The question now at the position is checked for restrictions. When it fails, the
            // recursive call sees the same question still failing, so unless the empty answer has
            // a branch the position moves on by one.
            if(isQuestionRestrictionCheckPassed(currentQuestion)) {
                Log.e("curent qn pos","current qn pos : " + currentQuestionPosition);
                currentQuestionID = currentQuestion.getId();
                setQuestionOnView(currentQuestion);
            }else{
                Log.e("restriction not met ", " restriction not met dont show, proceed to next");
                LOGGER.debug("restriction not met dont show, proceed to next");
                 nextQuestion(new QuestionAnswer());
            }

        }
    }

    /**
     * Decides from its restriction list whether a question may be shown. No list or an empty list
     * passes, and a single restriction decides alone. With several, each restriction's operator
     * links it to the next: a null operator lets that restriction decide, AND returns false at the
     * first failure and true only when the last one holds, OR returns true at the first success
     * and false only after the last one fails. An operator that is neither AND nor OR is skipped,
     * and reaching the end of the loop returns false.
     */
    private boolean isQuestionRestrictionCheckPassed(Question q) {


        List<Restriction> satisfyingRestrictions = q.getRestrictionList();
        if (satisfyingRestrictions == null || satisfyingRestrictions.size() == 0) {
            return true; // no restrictions related to this question
        } else {
            // count the restricitions related to this question
            if (satisfyingRestrictions.size() == 1) {
                Restriction restriction = satisfyingRestrictions.get(0);

                return doesSatisyRestriction(restriction);

            }
            // >1 restriction ex. two qns with AND OR conditons
            else {

                Restriction restriction = satisfyingRestrictions.get(0); //5_208523888|NOTBLANK|25
                String operator = restriction.getOperator();

                for (int i = 0; i < satisfyingRestrictions.size(); i++) {

                    Restriction r = satisfyingRestrictions.get(i);

                    Log.e("restriction", "sk restriction" + r.getCriteria() + " i : " + i);

                    //single restrction
                    if (r.getOperator() == null) { // last condition in the restriction list or the single restriction
                        return doesSatisyRestriction(r);
                    }

                    if (r.getOperator().equalsIgnoreCase("AND")) {

                        if (doesSatisyRestriction(r)) {
                            Log.e("restriction satisfied", "rest satisfied, look for more");

                            Log.e("i ", " i : " + i);
                            Log.e("restriction list size", "size : " + satisfyingRestrictions.size());

                            if (i == (satisfyingRestrictions.size() - 1)) {
                                return true;
                            } else
                                Log.e("calling continue", "continue");
                            continue;
                        } else {
                            return false;
                        }


                    }

                    if (r.getOperator().equalsIgnoreCase("OR")) {

                        if (doesSatisyRestriction(r)) {
                            return true;
                        } else {
                            if (i == (satisfyingRestrictions.size() - 1)) {
                                return false;
                            }
                            continue;
                        }


                    }

                }
            }
        }
        return false;
    }

    /**
     * Evaluates one restriction's criteria, a pipe-separated source|condition|value, against
     * answers, subject fields or the cart, chosen by the restriction type. Several parts can be
     * joined by the literal text AND, or OR for Question criteria. Parts with fewer than two
     * tokens are dropped. A Question or SubjectOther case that finishes its loop without returning
     * continues into the following case; unknown types, and checks that end undecided, reach the
     * final return true.
     */
    private boolean doesSatisyRestriction(Restriction restriction) {
        // restrction<<WHAT?>>|<<condition>>|<<VALUE>>
        // 2_208523856|EMPTY =sections name contains 5_208523888|NOTBLANK =section2 name contains |25=age
        String criteria = restriction.getCriteria();
        //5_208523888|NOTBLANK|25

        String restType = restriction.getType(); //Question or Product or Subject or Subject Other
        switch (restType) {
            case "Question":

                //Section AND |<<question value>>
                String cr = restriction.getCriteria();
                // Splits on AND first and on OR only when no AND is present, so one criteria
                // string cannot mix the two; the split is case-sensitive. Example:
                // 12|=|40AND13|NOTBLANK|0 gives two AND parts, and 12|=|40OR13|=|7 gives two OR
                // parts.
                String crSplits[] = cr.split("AND");
                boolean orCondition = false;
                if (crSplits.length == 1) {
                    crSplits = cr.split("OR");
                    if (crSplits.length != 1) {
                        if (crSplits.length > 1) {
                            orCondition = true;
                        }
                    }
                }

                ArrayList<String> validCriteria = new ArrayList<>();

                // Get the list of valid OR, AND condtions that needs to be checked and saved in validConditions array
                for (String sub : crSplits) {
                    StringTokenizer st = new StringTokenizer(sub, "|");
                    ArrayList<String> splitedSections = new ArrayList<>();
                    // A part with fewer than two tokens cannot hold both a source and a condition,
                    // so it is dropped; the loop below and its last-part tests count only the
                    // parts kept here.
                    if (st.countTokens() < 2) {
                        continue;
                    } else {
                        validCriteria.add(sub);
                    }
                }

                for (int i = 0; i < validCriteria.size(); i++) {
                    String sub = validCriteria.get(i);
                    Log.e("cr", "cr in qn: " + sub);
                    StringTokenizer st = new StringTokenizer(sub, "|");

                    ArrayList<String> splitedSections = new ArrayList<>();
                    // Empty tokens are not kept, and StringTokenizer already skips empty fields
                    // between adjacent pipes.
                    while (st.hasMoreElements()) {
                        String s = st.nextElement().toString();
                        if (!s.isEmpty()) {
                            splitedSections.add(s);
                        }
                    }

                    if (splitedSections.size() <= 0) {
                        continue;
                    }

                        try {
                            int answerId = -1;
                            String answerString = null;

                            // The first token is the question id, parsed as an int; a non-numeric
                            // id throws, and the catch moves on to the next part.
                            String qId = splitedSections.get(0);
                            int questionId = Integer.parseInt(qId);

                            Question expectedQuestion = null;
                            // Linear search for the question with that id; expectedQuestion stays
                            // null when none matches.
                            for (Question allQn : getPetition().getQuestions()) {

                                if (allQn.getId() == questionId) {
                                    expectedQuestion = allQn;
                                    break;
                                }
                            }

                            SubjectAnswer subSectionAnswer = getPetitionAnswers().getAnswerTo(expectedQuestion); // get the answer of the section expected
                            if (subSectionAnswer != null) {
                                answerId = subSectionAnswer.getAnswerId();
                                if (subSectionAnswer.hasStringAnswer()) {
                                    answerString = subSectionAnswer.getStringAnswer();
                                    Log.e("answerId string: ", "answerId string: " + answerString);
                                }
                            }




                            // Without an answer only EMPTY and NOTBLANK are evaluated; any other
                            // condition fails the whole restriction at once, whether the parts are
                            // joined by AND or OR.
                            String checkCondition = splitedSections.get(1); // get the condition needs to be checked
                            if(subSectionAnswer == null && !checkCondition.equalsIgnoreCase("EMPTY") && !checkCondition.equalsIgnoreCase("NOTBLANK")){
                                return false; // if no answer
                            }


                            Log.e("check condition  : ", "check condition : " + splitedSections.get(1));
                            Log.e("selected answer : ", "selected answer id : " + answerId);
                            Log.e("answer in restriction: ", "answer in restriction : " + splitedSections.get(2));



                            boolean satisfy = false;
                            // check whether answer string can directly compare with rule criteria
                            if(answerString != null) {
                              satisfy = isCriteriaMet(checkCondition, answerString, splitedSections.get(2));

                            }
                            else {
                                satisfy = isCriteriaMet(checkCondition, answerId, Integer.parseInt(splitedSections.get(2)));
                            }

                            // AND returns false at the first failing part and true only at the
                            // last part; OR returns true at the first passing part and false only
                            // after the last one fails.
                            if (orCondition == false) { // is AND condition
                                if (satisfy) {
                                    if (i == (validCriteria.size() - 1)) { //last condition
                                        return true; // If all restriction evelauates to TRUE , then return true
                                    }
                                    continue;
                                } else {
                                    return false; // not all satisfy
                                }
                            } else {
                                if (satisfy) { // a condition satisfied the state , like it continue show this question
                                    return true;
                                } else { //state was not TRUE
                                    if (i == (validCriteria.size() - 1)) //last condition
                                    {
                                        return false; //did not meet  any of the condition to show this question
                                    }
                                    continue;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }

                // undecided question restrictions fall through to the subject checks

            case "SubjectOther":
            {
                //5_208523856|PROP|<21>

                cr = restriction.getCriteria();
                // SubjectOther reads a named entry from the subject's other-fields map, and its
                // parts are joined by AND only.
                crSplits = cr.split("AND");
                validCriteria = new ArrayList<>();
                for (String sub : crSplits) {
                    StringTokenizer st = new StringTokenizer(sub, "|");
                    ArrayList<String> splitedSections = new ArrayList<>();
                    if (st.countTokens() < 2) {
                        continue;
                    } else {
                        validCriteria.add(sub);
                    }
                }

                for (int i = 0; i < validCriteria.size(); i++) {
                    String sub = validCriteria.get(i);
                    Log.e("cr", "cr in qn: " + sub);
                    StringTokenizer st = new StringTokenizer(sub, "|");

                    ArrayList<String> splitedSections = new ArrayList<>();
                    while (st.hasMoreElements()) {
                        String s = st.nextElement().toString();
                        if (!s.isEmpty()) {
                            splitedSections.add(s);
                        }
                    }

                    // An empty part fails the restriction, and so does a field missing from the
                    // map.
                    if (splitedSections.size() == 0) {
                        return false;
                    }

                    // if satisfy then go to next one , don't go back to nextQuestion() which will loop back and check this one again
                    String propertyName = splitedSections.get(0); //   can be string or int: example1: A|=|B, example2: 35|<|40
                    String actualValue = (String) getSubject().getOtherFieldsMapping().get(propertyName);
                    Log.e("restriction prop value", "prop value : " + actualValue);

                    if (actualValue == null) {
                        return false;
                    }

                    String checkCondition = splitedSections.get(1); // get the condition needs to be checked

                    Log.e("check condition  : ", "check condition : " + splitedSections.get(1));
                    Log.e("answer in restriction: ", "answer in restriction : " + splitedSections.get(2));

                    boolean satisfy = false;
                    try {
                        // Numeric field values are compared as ints, so 35 with <|40 is met, while
                        // other values use the text comparisons. A non-numeric rule value makes
                        // parseInt throw, leaving satisfy false.
                        if (isInteger(actualValue)) {
                            satisfy = isCriteriaMet(checkCondition, Integer.parseInt(actualValue), Integer.parseInt(splitedSections.get(2)));
                        }
                        else {
                            satisfy = isCriteriaMet(checkCondition, actualValue, splitedSections.get(2));

                        }
                        // A passing part continues to the next one, and the last passing part
                        // returns true; a failing part, or one that threw, returns false at once.
                        if (satisfy) {
                            if (i == (validCriteria.size() - 1)) { //last condition
                                return true; // If all restriction evelauates to TRUE , then return true
                            }
                            continue;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return satisfy; // not all satisfy
                }
            }
            // continues with the subject property checks

            case "Subject": //checked properties color, knockstatus?
                //5_208523856|PROP|<21>
            {
                try {

                    // Subject reads built-in subject properties by name through
                    // evaluateActualSubjectPropertyValue() and compares them as text, so only =,
                    // !=, EMPTY, NOTEMPTY and NOTBLANK can ever be met.
                    cr = restriction.getCriteria();
                    crSplits = cr.split("AND");
                    validCriteria = new ArrayList<>();
                    for (String sub : crSplits) {
                        StringTokenizer st = new StringTokenizer(sub, "|");
                        ArrayList<String> splitedSections = new ArrayList<>();
                        if (st.countTokens() < 2) {
                            continue;
                        } else {
                            validCriteria.add(sub);
                        }
                    }

                    for (int i = 0; i < validCriteria.size(); i++) {
                        String sub = validCriteria.get(i);
                        Log.e("cr", "cr : " + sub);
                        StringTokenizer st = new StringTokenizer(sub, "|");

                        ArrayList<String> splitedSections = new ArrayList<>();
                        while (st.hasMoreElements()) {
                            String s = st.nextElement().toString();
                            if (!s.isEmpty()) {
                                splitedSections.add(s);
                            }
                        }

                        if (splitedSections.size() > 0) {
                            String actualValue = evaluateActualSubjectPropertyValue(splitedSections.get(0));
                            String checkCondition = splitedSections.get(1); // get the condition needs to be checked
                            Log.e("subject prop value : ", "subject property : " + checkCondition + " is " + actualValue);

                            boolean satisfy = isCriteriaMet(checkCondition, actualValue, splitedSections.get(2));

                            if (satisfy) {
                                if (i == (validCriteria.size() - 1)) { //last condition
                                    return true; // If all restriction evelauates to TRUE , then return true
                                }
                                continue;
                            } else {
                                return false; // not all satisfy
                            }


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            }

            // Reached only when no part was evaluated; the method then returns true.
            break;

            // Product compares a cart property, at present only the SKU of the first cart item, as
            // text. An empty cart gives null, which meets EMPTY but fails =.
            case "Product":
                try {


                    //or NOT EMPTY
//                    5_208523886|LongerSKU|LONGERSKU  sample
//                        for two condintons we have to check for AND condition:
//                    5_208523886|LongerSKU|LONGERSKU AND 5_208523886|PRICE|>20
                    cr = restriction.getCriteria();
                    crSplits = cr.split("AND");
                    validCriteria = new ArrayList<>();
                    for (String sub : crSplits) {
                        StringTokenizer st = new StringTokenizer(sub, "|");
                        ArrayList<String> splitedSections = new ArrayList<>();
                        if (st.countTokens() < 2) {
                            continue;
                        } else {
                            validCriteria.add(sub);
                        }
                    }

                    for (int i = 0; i < validCriteria.size(); i++) {
                        String sub = validCriteria.get(i);
                        Log.e("cr", "cr : " + sub);
                        StringTokenizer st = new StringTokenizer(sub, "|");

                        ArrayList<String> splitedSections = new ArrayList<>();
                        while (st.hasMoreElements()) {
                            String s = st.nextElement().toString();
                            if (!s.isEmpty()) {
                                splitedSections.add(s);
                            }
                        }

                        if (splitedSections.size() > 0) {
                            String actualValue = evaluateActualProductPropertyValue(splitedSections.get(0));
                            String checkCondition = splitedSections.get(1); // get the condition needs to be checked
                            Log.e("product prop value : ", "product property : " + checkCondition + " is " + actualValue);
                            boolean satisfy = isCriteriaMet(checkCondition, actualValue, splitedSections.get(2));
                            if (satisfy) {
                                if (i == (validCriteria.size() - 1)) { //last condition
                                    return true; // If all restriction evelauates to TRUE , then return true
                                }
                                continue;
                            } else {
                                return false; // not all satisfy
                            }


                        }
                    }
                    // No evaluable parts means the product restriction passes.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;

                }

            default:
                break;
        }

        // Unknown types and checks that finish without a decision pass.
        return true;
    }

    /**
     * Returns the value of a cart property named without regard to case. Only sku is known, read
     * from the first item in the cart; no cart, no item list, an empty cart or any other name give
     * null.
     */
    private String evaluateActualProductPropertyValue(String numberPorpertyString) {

        if (getCart() == null || getCart().getItems() == null || getCart().getItems().size() == 0) {
            return null;
        }

        switch (numberPorpertyString.toLowerCase()) {
            case "sku":
                // pick the first item in the cart
                ProductOrder product = getCart().getItems().get(0);
                return product.getSKU();

            default:
                break;
        }

        return null;
    }


    /**
     * Maps a property name, without regard to case, to the matching subject field; status reads
     * the knock status's name, and unknown names give null. The subject is fetched on first use if
     * the field is still null.
     */
    private String evaluateActualSubjectPropertyValue(String propertyString) {

        if (subject == null) {
            subject = getSubject();
        }

        switch (propertyString.toLowerCase()) {
            case "firstname":
                return subject.getFirstName();
            case "lastname":
                return subject.getLastName();
            case "cell":
                return subject.getCellPhone();
            case "phone":
                return subject.getPhone();
            case "email":
                return subject.getEmail();
            case "address":
                return subject.getAddressLine1();
            case "apartment":
                return subject.getAddressLine2();
            case "city":
                return subject.getCity();
            case "state":
                return subject.getState();
            case "zip":
                return subject.getZip();
            case "status":
                return subject.getKnockStatus().getName();
            case "suffix":
                return subject.getSuffix();
            case "color":
                return subject.getColor();
            case "salutation":
                return subject.getSalutation();
            case "latitude":
                return subject.getLatitude();
            case "longitude":
                return subject.getLongitude();
            default:
                break;
        }

        return null;
    }

    /**
     * True when the text parses as a 32-bit int. Null, empty, decimal or out-of-range text give
     * false, so 2147483648 is treated as text by the callers.
     */
    private boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Compares a selected answer id, or a numeric field value, with the rule value. -1 stands for
     * no answer: EMPTY is met only by -1, while NOTEMPTY and NOTBLANK are met by anything above -1
     * and ignore the rule value. Unknown conditions are not met. Example: 45 with >= and 40 is
     * met, while 40 with < and 40 is not.
     */
    private boolean isCriteriaMet(String checkCondition, int actualValue, int answerValue) {

        switch (checkCondition) {
            case "=":
                if (actualValue == answerValue) {
                    return true;
                } else {
                    return false;
                }

            case "NOTEMPTY":
                if (actualValue > -1) {
                    Log.e("answer is not empty : ", "answer is not empty and criiteria meets :" + actualValue + " answer in condition : " + answerValue);
                    return true;
                } else {
                    return false;
                }
            case "EMPTY":
                if (actualValue == -1) {
                    Log.e("answer is missing : ", "answer is missing and criiteria meets :" + actualValue + " answer in condition : " + answerValue);
                    return true;
                } else {
                    return false;
                }
            case "NOTBLANK":
                if (actualValue > -1) {
                    Log.e("answer is not empty : ", "answer is not empty and criiteria meets :" + actualValue + " answer in condition : " + answerValue);
                    return true;
                } else {
                    return false;
                }

            case "!=":
                if (actualValue != answerValue) {
                    return true;
                } else {

                    return false;
                }

            case "<":
                Log.e("< condition", "< condition : original : " + actualValue + " answerincondition : " + answerValue);
                if (actualValue < answerValue) {
                    return true;
                } else
                    return false;

            case ">":
                if (actualValue > answerValue) {
                    return true;
                } else
                    return false;

            case ">=":
                Log.e("age over 40", "age over 40 : original : " + actualValue + " answerincondition : " + answerValue);
                if (actualValue >= answerValue) {
                    return true;
                } else
                    return false;


            case "<=":
                Log.e("< condition", "< condition : original : " + actualValue + " answerincondition : " + answerValue);
                if (actualValue <= answerValue) {
                    return true;
                } else
                    return false;

            default:
                break;
        }
        return false;
    }

    /**
     * Text version, used for text answers and for subject, other-field and product values. = and
     * != ignore case. EMPTY and NOTBLANK or NOTEMPTY treat null and empty alike. A null value
     * fails both = and !=. Ordering conditions such as < are not handled here and are never met.
     */
    private boolean isCriteriaMet(String checkCondition, String originalValue, String answerInCondition) {

        Log.e("original : ", "original answer" + originalValue);
        Log.e("answerInCondition", "answerInCondition :" + answerInCondition);

        switch (checkCondition) {
            // A non-null but empty value fails.
            case "=":
                if (originalValue != null) {

                    if (originalValue != null && !originalValue.isEmpty()) {
                        if (originalValue.equalsIgnoreCase(answerInCondition)) {
                            return true;
                        } else {
                            return false;
                        }
                    }


                } else {
                    return false;
                }
                return false;
            case "EMPTY":
                if (originalValue == null || originalValue.isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            case "NOTEMPTY":
                if (originalValue == null || originalValue.isEmpty()) {
                    return false;
                } else {
                    return true;
                }

            case "!=":

                if (originalValue != null) {
                    if (originalValue != null && !originalValue.isEmpty()) {
                        if (originalValue.equalsIgnoreCase(answerInCondition)) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                    // an empty value counts as not equal
                    return true;
                } else {
                    return false;
                }
            case "NOTBLANK":
                if (originalValue == null || originalValue.isEmpty()) {
                    return false;
                } else {
                    return true;
                }
            default:
                break;
        }
        return false;
    }

    protected void onFinalNext() {
        // Transfer the answers that were collected with this activity to the global answer store
        petitionAnswers.overwriteAnswers(answers.values());
        getGlobalData().setPetitionAnswers(petitionAnswers);
        startActivity(getNextActivity());
    }

    /**
     * Starts the camera writing a full-size image to a new file from createImageFile(), keeping
     * the path in photoPath for the result. Up to SDK 29 the file is passed as a file URI, above
     * that as a content URI from the FileProvider.
     */
    protected void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File photoFile = createImageFile();
            photoPath = photoFile.getAbsolutePath();
            Uri photoUri;
            int sdk = Build.VERSION.SDK_INT;
            if (sdk <= 29) {
                photoUri = Uri.fromFile(photoFile);
            } else {
                photoUri = FileProvider.getUriForFile(this, "com.lanromex.gruapp.fileprovider", photoFile);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(takePictureIntent, PHOTO_ACTION_CODE);
        } catch (Exception e) {
            // Any failure, including creating the file, is logged and reported to the user, and no
            // camera starts.
            LOGGER.error("Unable to initiate camera", e);
            try {
                notifyUser("Unable to initiate camera");
            } catch (Exception e1) {
                LOGGER.error("Unable to notify user of camera failure", e1);
            }
        }
    }

    /**
     * Handles Spreedly results only on RESULT_OK. A cancel does nothing here, an error or no
     * connection is shown and leaves the subject on the question, and success saves the held
     * answer and advances.
     */
    public void onActivityResultSpreedly(int requestCode, int resultCode, Intent data) {


        // Check which request we're responding to
        if (resultCode == RESULT_OK) {
            if (requestCode == SPREEDLY_REQUEST) {
                // The outcome is an int extra; a value matching none of the codes falls to the
                // default case and is ignored.
                int result = data.getIntExtra(SPREEDLY_RESULT, 0);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                switch (result) {

                    case SpreedlyPaymentActivity.SPREEDLY_CANCEL_CODE:
                        break;


                    case SpreedlyPaymentActivity.SPREEDLY_ERROR_CODE:
                        //show message that payment failed
                        builder.setTitle("Oops");
                        builder.setMessage("An error encountered while processing the payment. Please try again or select another payment method");
                        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                        break;

                    case SpreedlyPaymentActivity.SPREEDLY_SUCCESS_CODE:
                        // Success completes the donation route of onNext(): subjectAnswer is saved
                        // for the current question in both stores, and the flow advances along its
                        // branch.
                        InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm1.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        Question activeQuestion = getCurrentQuestion();

                        petitionAnswers.overwriteAnswer(subjectAnswer);
                        answers.put(activeQuestion, subjectAnswer);
                        nextQuestion(activeQuestion.getAnswerWithId(this.subjectAnswer == null ? -1 : this.subjectAnswer.getAnswerId()));

                        break;

                    case SpreedlyPaymentActivity.SPREEDLY_NO_CONNECTION_CODE:
                        //this means that the network is not available to process the payment, so lets show message
                        builder.setTitle("Oops");
                        builder.setMessage("Cannot process card payment without internet. Please, try  again when a connection has been established, or use another payment method");
                        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                        break;

                    default:
                        break;

                }

            }
        }
    }


    /**
     * Handles PayPal results. For a future payment authorization the code is sent to the server
     * for a local token, and the answer is saved only later in tokenSuccess(); a single payment
     * confirmation is only logged. Cancelled and invalid-extras results are logged.
     */
    public void onActivityResultPaypal(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PAYMENT) {
                PaymentConfirmation confirm = data.getParcelableExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        Log.i("paymentExample", confirm.toJSONObject().toString(4));
                    } catch (JSONException e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (requestCode == REQUEST_CODE_FUTURE_PAYMENT) {
                PayPalAuthorization auth = data.getParcelableExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION);


                if (auth != null) {
                    try {
                        auth.getAuthorizationCode();
                        Log.i("FuturePaymentExample", "Authorization received");

                        sendAuthorizationToServer(auth);


                    } catch (Exception e) {
                        Log.e("FuturePaymentExample", "an extremely unlikely failure occurred: ", e);
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("paymentExample", "The user canceled.");
        } else if (resultCode == PayPalFuturePaymentActivity.RESULT_EXTRAS_INVALID) {
            Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("FuturePaymentExample", "The user canceled.");
        } else if (resultCode == PayPalFuturePaymentActivity.RESULT_EXTRAS_INVALID) {
            Log.i("FuturePaymentExample", "Probably the attempt to previously start the PayPalService had an invalid PayPalConfiguration. Please see the docs.");
        }

    }

    /**
     * Exchanges the authorization code, sent with the device IMEI and the stored OAuth token, for
     * a local PayPal token. The call runs on a new thread, and its result is delivered on the main
     * thread to tokenSuccess() or tokenFail(), so those methods may touch views.
     */
    private void sendAuthorizationToServer(PayPalAuthorization authorization) {

        lanromexApiService.getPaypalToken(DeviceInfoUtils.getImei(this), oAuthTokenPreference.get(),
                        authorization.getAuthorizationCode())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::tokenSuccess, error -> tokenFail(error));
    }


    /**
     * Only logs the error; the subject stays on the donation question and may pick another method.
     */
    public void tokenFail(Throwable e) {
        Log.d("Token", "Fail!");

        e.printStackTrace();
    }

    /**
     * Stores the local token and the SDK's client metadata id on the cart, then saves the pending
     * donation answer and advances. With no cart or an empty cart it only shows a message and
     * stays on the question.
     */
    public void tokenSuccess(LocalTokenPaypal paypalToken) {


        Log.d("Token", "Success!");
        Log.d("Token", "Payment token received");


        // Get the Client Metadata ID from the SDK
        String metadataId = PayPalConfiguration.getClientMetadataId(this);

        Log.i("Future Payment Example", "Client Metadata Id is " + metadataId);
        Cart cart = getCart();
        if (cart == null || cart.getItems().size() == 0) {
            notifyUser(getString(R.string.NO_PRODUCT_WAS_SELECTED_MESSAGE));
        } else {
            cart.setLocalPayPalToken(paypalToken.getLocalToken());
            cart.setPayPalClientMetadataId(metadataId);

            // Hide keyboard if it was previously visible
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            Question activeQuestion = getCurrentQuestion();

            petitionAnswers.overwriteAnswer(subjectAnswer);
            answers.put(activeQuestion, subjectAnswer);
            nextQuestion(activeQuestion.getAnswerWithId(this.subjectAnswer == null ? -1 : this.subjectAnswer.getAnswerId()));
        }
    }

    /**
     * Reads and logs the client metadata id; nothing else happens.
     */
    public void onFuturePaymentPurchasePressed(View pressed) {

        // Get the Client Metadata ID from the SDK
        String metadataId = PayPalConfiguration.getClientMetadataId(this);

        Log.i("Future Payment Example", "Client Metadata Id is " + metadataId);
    }


    /**
     * Dispatches results by request code. Spreedly and PayPal results are handled only on
     * RESULT_OK; for the other known codes any result but RESULT_OK is ignored and the subject
     * stays on the question. Photos are downscaled in place and shown, calendar and donation
     * results save subjectAnswer and advance, new-activity and kicker results advance with no
     * answer, and a barcode becomes the current answer before the question is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("on activity result", "on activity result" + requestCode);
        LOGGER.debug("QUESTION : RESULT");
        //overlay pop up result check
        if (resultCode == RESULT_OK && requestCode == SPREEDLY_REQUEST) {
            onActivityResultSpreedly(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_FUTURE_PAYMENT) {
            onActivityResultPaypal(requestCode, resultCode, data);
        }
        //end paypal/spreedly code

        else if (requestCode == PHOTO_ACTION_CODE || requestCode == CALENDAR_REQUEST || requestCode == DONATION_REQUEST || requestCode == NEW_ACTIVITY_REQUEST || requestCode == BARCODE_REQUEST || requestCode == KICKER_INTENT) {
            if (resultCode != RESULT_OK) {
                LOGGER.debug("Received null result");
                return;
            }
            // This is a photo action, so we have a valid path to the (now) selected photo
            if (Strings.isNotEmpty(photoPath) && requestCode == PHOTO_ACTION_CODE) {
                try {
                    Bitmap bm;
                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                    bm = BitmapFactory.decodeFile(photoPath, btmapOptions);
                    int targetValue = 1024;
                    int width = bm.getWidth();
                    int height = bm.getHeight();
                    int newWidth = width;
                    int newHeight = height;
                    if (width > height) {
                        float ratio = (float) width / targetValue;
                        newHeight = (int) (height / ratio);
                        newWidth = targetValue;
                    } else if (height > width) {
                        float ratio = (float) height / targetValue;
                        newWidth = (int) (width / ratio);
                        newHeight = targetValue;
                    } else {
                        newHeight = targetValue;
                        newWidth = targetValue;
                    }
                    bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
                    //creating new Bitmap For Low Quality Image
                    saveBitmapToLocation(bm, photoPath);
                } catch (Exception e) {
                    LOGGER.debug("could not downsize image");
                    e.printStackTrace();
                }
                // Runs even when downscaling failed, so the view still receives a photo read from
                // photoPath.
                Bitmap photo = readScaledPhoto(photoPath);
                view.setPhoto(photo, photoPath);
            } else if (requestCode == CALENDAR_REQUEST && resultCode == Activity.RESULT_OK) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The calendar answer's text must be the numeric calendar id; it is parsed and
                // stored on the appointment before the answer is saved.
                getAppointment().setCalendarId(Integer.parseInt(subjectAnswer.getStringAnswer()));
                petitionAnswers.overwriteAnswer(subjectAnswer);
                Question activeQuestion = getCurrentQuestion();
                answers.put(activeQuestion, subjectAnswer);
                nextQuestion(activeQuestion.getAnswerWithId(subjectAnswer == null ? -1 : subjectAnswer.getAnswerId()));

            } else if (requestCode == DONATION_REQUEST && resultCode == Activity.RESULT_OK) {
                LOGGER.debug("Activity QUESTION TEXT: ugh");

                // Hide keyboard if it was previously visible
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                Question activeQuestion = getCurrentQuestion();
                petitionAnswers.overwriteAnswer(subjectAnswer);
                answers.put(activeQuestion, subjectAnswer);
                nextQuestion(activeQuestion.getAnswerWithId(subjectAnswer == null ? -1 : this.subjectAnswer.getAnswerId()));
            } else if (requestCode == NEW_ACTIVITY_REQUEST) {
                // Advances with no chosen answer, so the current question's own branch or the next
                // position decides.
                nextQuestion(null);
            } else if (requestCode == KICKER_INTENT) {
                nextQuestion(null);
            } else if (requestCode == BARCODE_REQUEST) {

                // The scanned text is stored as the current question's string answer, and
                // redrawing the question lets the view show it.
                SubjectAnswer answer = new SubjectAnswer();
                answer.setQuestionId(getCurrentQuestion().getId());
                answer.setStringAnswer(data.getStringExtra("BARCODE_KEY"));
                petitionAnswers.overwriteAnswer(answer);
                setQuestionOnView(getCurrentQuestion());
            }
        } else {
            LOGGER.debug("Received result for unknown code: " + requestCode);

        }
    }

    /**
     * Marks the final back, so onBackPressed() clears all answers and leaves instead of stepping
     * back through questions.
     */
    protected void onFinalBack() {
        finalBack = true;
        this.onBackPressed();
    }

    /**
     * Applies the static flags: goBack steps back one question and fromSubmit redraws the current
     * one, each cleared before acting so it runs once. The shared web view is resumed as well.
     */
    @Override
    public void onResume() {
        super.onResume();
        LOGGER.debug("ON QUESTION: onResume()" + getCurrentQuestion().getType() + ", " + getCurrentQuestion().getName() + ", Go back? " + goBack + ", curr pos: " + currentQuestionPosition);
        if (goBack) {
            goBack = false;
            previousQuestion();
        }
        if (fromSubmit) {
            fromSubmit = false;
            setQuestionOnView(getCurrentQuestion());
        }
        LOGGER.debug("QuestionsActivity webview onResume()");
        webview.onResume();
    }

    /**
     * Bridges the questions view to the activity. onNext stops a required question with no answer
     * with a toast before calling the activity's onNext(). onBack steps back in the web view when
     * its container and the view are visible, the view is focused and it has history, and
     * otherwise goes to the previous question.
     */
    private QuestionsView.ViewListener viewListener = new QuestionsView.ViewListener() {
        @Override
        public void onBack() {
            WebBackForwardList mWebBackForwardList = webview.copyBackForwardList();
            int size = mWebBackForwardList.getSize();
            String historyUrl = null;
            LOGGER.debug("onBack() WebBackForwardList size: " + size);
            Log.e("sizee", "sizeee" + size);
            if (mWebBackForwardList.getCurrentIndex() > 0)
                historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
            Log.e("historyUrl", "historyUrl" + historyUrl);
            if (webViewParent.getVisibility() == View.VISIBLE && webview.getVisibility() == View.VISIBLE && webview.canGoBack() && webview.isFocused()) {
                LOGGER.debug("WEBVIEW CAN GO BACK webview.goback and webview.reload");
                webview.goBack();
                webview.reload();
            } else {
                QuestionsActivity.this.previousQuestion();
            }
        }

        @Override
        public void onMarketing() {
            QuestionsActivity.this.onMarketing();
        }

        @Override
        public void onNext(SubjectAnswer answer) {
            if (answer != null) {
                LOGGER.debug("QuestionsActivity onNext(SubjectAnswer answer) SubjectAnswer answer: " + answer.toJson());
            } else {
                LOGGER.debug("QuestionsActivity onNext(SubjectAnswer answer) SubjectAnswer answer: null");
            }

            if (requiredQuestionIsNotAnswered(answer)) {
                toastRequired();
            } else {
                QuestionsActivity.this.onNext(answer);
            }
        }

        @Override
        public void onTally() {
            LOGGER.debug("QuestionsActivity onTally");
            QuestionsActivity.this.onTally();
        }

        @Override
        public void onClear() {
            ((SignatureCanvas) findViewById(R.id.signature_canvas)).clearSignature();
        }
    };
    /**
     * The camera button on a picture question starts takePicture().
     */
    private PictureQuestionView.ViewListener pictureViewListener = new PictureQuestionView.ViewListener() {
        @Override
        public void onTakePicture() {
            takePicture();
        }
    };

    /**
     * Opens PayPal's future payment screen with the same configuration the service was started
     * with; it needs paypalConfig, which onCreate() builds only when the petition has a processor
     * client id.
     */
    public void onPayPalButtonRecurringPressed() {
        /*
         * PayPalFuturePaymentActivity: Pass in a PayPalConfiguration object configured for future payments.
         */
        Intent intent = new Intent(this, PayPalFuturePaymentActivity.class);

        // send the same configuration for restart resiliency
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfig);

        startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);
    }

    /**
     * Saves the current question, the list position of the question on top of the shown stack, and
     * the default language, so onCreate() can restore all three after recreation, such as the
     * recreate() that follows a language answer.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("currentQuestion", getCurrentQuestion());
        if (idsToQuestions.get(questionTrackIds.lastElement()) != null) {
            outState.putInt("currentQuestionPosition", questionIds.indexOf(idsToQuestions.get(questionTrackIds.lastElement()).getId()));
        }
        outState.putString("currentLanguage", Locale.getDefault().getLanguage());
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets up in a fixed order: injection before anything reads the injected preferences, the
     * optional PayPal service, then the question lists, stack and view, and only then the first
     * question, because setQuestionOnView() needs the view, lists and stack in place. With saved
     * state the stored question, position and language are restored; without it the first question
     * is shown, or skipped if its restrictions fail.
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        GlobalData application = (GlobalData) getApplication();
        application.getApplicationComponent().inject(this);
        ShowPaymentResultPopup();

        if (getPetition().getPaymentProcessorClientId() != null) {

            // Uses the sandbox environment, with the client id, merchant name and policy links
            // taken from the petition.
            paypalConfig = new PayPalConfiguration()
                    .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
                    .clientId(getPetition().getPaymentProcessorClientId())
                    .merchantName(getPetition().getPaymentProcessorMerchantName())
                    .merchantPrivacyPolicyUri(Uri.parse(getPetition().getPaymentProcessorPrivacyPolicyUrl()))
                    .merchantUserAgreementUri(Uri.parse(getPetition().getPaymentProcessorUserAgreementUrl()));


            Intent intent = new Intent(this, PayPalService.class);

            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfig);

            startService(intent);


        }

        LOGGER.debug("CREATED: QuestionsActivity");
        pd = new ProgressDialog(this);
        answers = new HashMap<Question, SubjectAnswer>();
        photoPath = null;
        view = (QuestionsView) View.inflate(this, R.layout.questions, null);
        // Ids come from the petition's non-magic question mapping, whose key order fixes the
        // question order for this activity.
        idsToQuestions = getPetition().getNonMagicQuestionMapping();
        questionIds = new ArrayList<Integer>(idsToQuestions.keySet());
        questionTrackIds = new Stack<>();
        view.setPetitionAnswers(petitionAnswers);
        view.setViewListener(viewListener);
        view.setPhotoViewListener(pictureViewListener);
        setContentView(view);
        // setup view

        subject = getSubject();
        // With borders on, the border takes the subject's color, which is stored without the #
        // that is prefixed here; otherwise a transparent stroke of the same width is drawn.
        if (getGlobalData().isBordersEnabled() && subject.getColor() != null) {
            int color = Color.parseColor("#" + subject.getColor());
            ((GradientDrawable) view.getBackground()).setStroke(5, color);
        } else {
            int color = getResources().getColor(R.color.transparent);
            ((GradientDrawable) view.getBackground()).setStroke(5, color);
        }

        Question currentQuestion;
        if (b == null) {
            currentQuestion = getCurrentQuestion();
            currentQuestion.setText(currentQuestion.getText());
        } else {
            currentQuestion = b.getParcelable("currentQuestion");
            if (currentQuestion == null) {
                currentQuestion = getCurrentQuestion();
            }
            // getInt() gives 0 when the key was not saved, which restarts from the first position.
            currentQuestionPosition = b.getInt("currentQuestionPosition");
            changeLang(this, b.getString("currentLanguage"));
            currentQuestion.setText(currentQuestion.getText());
        }
        // The restored question is drawn directly, but if its restrictions fail, nextQuestion()
        // works from the restored position.
        if(isQuestionRestrictionCheckPassed(currentQuestion)) {
            Log.e("curent qn pos","current qn pos : " + currentQuestionPosition);
            setQuestionOnView(currentQuestion);
        } else {
                LOGGER.debug(" restriction not met dont show, proceed to next");
                nextQuestion(new QuestionAnswer()); //restriction not met
        }
        questionSubject = getSubject();

        hideMarketingIfHasNoMaterials();

        //tracker logging
        String firstName = "";
        String lastName = "";

        Subject subject = getSubject();
        if (subject != null) {
            lastName = getSubject().getLastName() == null ? "" : getSubject().getLastName();
            firstName = getSubject().getFirstName() == null ? "" : getSubject().getFirstName();
        }

        Tracker.appendLog("Subject Name: " + lastName + ", " + firstName);

        QuestionAnswersView qav = view.findViewById(R.id.question_answers);

        // webview logic
        webViewParent = (LinearLayout) view.findViewById(R.id.webviewParent);
        // The web view is assigned only after the first question is drawn; onResume() and the back
        // handler use it, and both run after onCreate().
        webview = getGlobalData().getWebview();

        // show the top navigation bar here
        getSupportActionBar().show();

        // The title is parsed as HTML, falling back to the raw text if parsing throws.
        if (getCurrentQuestion().getName() != null && !getCurrentQuestion().getName().isEmpty()) {
            try {
                Spanned spannedText = Html.fromHtml(getCurrentQuestion().getName());
                getSupportActionBar().setTitle(spannedText);
            } catch (Exception e) {
                e.printStackTrace();
                getSupportActionBar().setTitle(getCurrentQuestion().getName());
            }
        } else {
            getSupportActionBar().setTitle(getCurrentQuestion().getName());
        }
    }

    /**
     * Restarts the flow from the first question with an empty answer map, a fresh shown stack and
     * new question mappings. petitionAnswers is passed to the view again, not replaced here.
     */
    @Override
    public void onReload() {
        super.onReload();
        LOGGER.debug("ON QUESTION: onReload()");

        goBack = false;
        // Reset the answers held by the question view and this activity
        view.setPetitionAnswers(petitionAnswers);
        answers = new HashMap<Question, SubjectAnswer>();
        // Clear path to the photo, in case one was taken
        photoPath = null;

        // Remake the question mappings
        idsToQuestions = getPetition().getNonMagicQuestionMapping();
        questionIds = new ArrayList<Integer>(idsToQuestions.keySet());
        questionTrackIds = new Stack<>();
        currentQuestionPosition = 0;
        // Now move to the first question
        setQuestionOnView(getCurrentQuestion());

        hideMarketingIfHasNoMaterials();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Clamps the position to the last index before reading, so a position past the end returns the
     * last question and also rewrites currentQuestionPosition. Every caller therefore sees a
     * position inside the list after this call.
     */
    public Question getCurrentQuestion() {
        if (questionIds.size() <= currentQuestionPosition) {
            currentQuestionPosition = questionIds.size() - 1;
        } else if (questionIds.size() < 0) {
            currentQuestionPosition = 0;
        }
        return idsToQuestions.get(questionIds.get(currentQuestionPosition));
    }

    // Shows the question, or starts the activity that handles its type
    void setQuestionOnView(Question question) {
        // The title comes first: an inline color style is pulled out of the raw HTML and applied
        // again as a font tag around the plain text, so the action bar keeps the color.
        LOGGER.debug("ON QUESTION: in setQuestionOnView()");

        if (question.getName() != null && !question.getName().isEmpty()) {
            try {
                // check for color tags and separate out colors from the title alone while retaining html marketup for rest of the text
                if (question.getName().contains("\"color: #") || question.getName().contains("\"color:#")) {
                    try {
                        String title = question.getName();
                        String cleanTitle = title.replaceAll("\\s+", "");
                        // After whitespace is removed, the seven characters starting at the # are
                        // taken as the color, so style="color: #1a2b3c" yields #1a2b3c; an
                        // unexpected layout throws and the catch shows the HTML as it is.
                        String color = cleanTitle.substring(cleanTitle.indexOf("\"color:#") + 7, cleanTitle.indexOf("\"color:#") + 7 + 7);
                        // retain html spans in the title.
                        Spanned spannedText = Html.fromHtml(question.getName());

                        // add the color to span
                        String Textname = "<font color='" + color + "'>" + spannedText.toString() + "</font>";

                        getSupportActionBar().setTitle(Html.fromHtml(Textname));
                    } catch (Exception e) {
                        Spanned spannedText = Html.fromHtml(question.getName());
                        getSupportActionBar().setTitle(spannedText);
                    }

                } else {
                    Spanned spannedText = Html.fromHtml(question.getName());
                    getSupportActionBar().setTitle(spannedText);
                }

            } catch (Exception e) {
                e.printStackTrace();
                getSupportActionBar().setTitle(question.getName());
            }

        } else {
            getSupportActionBar().setTitle(question.getName());
        }

        // code to handle question protection
        EditText editText = (EditText) findViewById(R.id.answer_single_line);

        if (question.isProtected()) {
            setProtected(editText, question);
        } else {
            removeProtection(editText, question);
        }

        // For CELL, HOME and PHONE questions, leaving a non-empty field while online strips
        // dashes, brackets and spaces and sends the digits to ValidatePhoneTask, whose result
        // arrives in phoneValidationFinished(). Any other character clears the field. phoneField
        // records which kind of field is shown.
        if (getCurrentQuestion().getVarNameNo$().equals("CELL") || getCurrentQuestion().getVarNameNo$().equals("HOME") || getCurrentQuestion().getVarNameNo$().equals("PHONE")) {
            phoneField = getCurrentQuestion().getVarNameNo$();
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText editText = (EditText) v;

                        if(!editText.getText().toString().isEmpty()) {
                            if(isNetworkAvailable()) {
                                String phone = editText.getText().toString();
                                phone = phone.replace("-", "").replace("(", "").replace(")", "").replace(" ", "");
                                if(phone.matches("[0-9]+")) {
                                    ValidatePhoneTask validatePhoneTask = new ValidatePhoneTask(QuestionsActivity.this, phone,QuestionsActivity.this);
                                    validatePhoneTask.execute();
                                }else{
                                    notifyUser("Invalid characters in phone number");
                                    editText.setText("");
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        } else {
            editText.setOnFocusChangeListener(null);
        }

        // Each id is pushed once. The stack is the back path used by previousQuestion().
        if (!questionTrackIds.contains(question.getId())) {
            questionTrackIds.push(question.getId());
        }

        // Don't reload the UI when just returning from questions
        if (goBack) {
            return;
        }


        activityResult = false;

        Tracker.appendLogLn("On " + question.getType() + " Question. Order " + question.getOrder() + ". Name: " + question.getName());
        // Hide skip button by default
        Button skipButton = (Button) view.findViewById(R.id.skip_button);
        skipButton.setVisibility(View.GONE);

        TextView headerTitle = view.findViewById(R.id.header_title);
        headerTitle.setVisibility(View.GONE);

        LinearLayout headerColor = view.findViewById(R.id.header_color_bar);
        headerColor.setVisibility(View.VISIBLE);

        BoundedScrollView qScrollView = view.findViewById(R.id.question_scrollview);
        qScrollView.setVisibility(View.VISIBLE);

        Button refreshButton = view.findViewById(R.id.refresh_button);
        refreshButton.setVisibility(View.GONE);

        Button queuecardAutofillButton = view.findViewById(R.id.autofill_button_queuecard);
        if (queuecardAutofillButton != null) {
            queuecardAutofillButton.setVisibility(View.GONE);
        }

        QuestionAnswersView qav = (QuestionAnswersView) view.findViewById(R.id.question_answers);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        qav.setLayoutParams(param);
        // Signature questions take the final else; all other questions are routed by type below.
        if (question != null && !question.is(Question.Type.SIGNATURE)) {

            // PDF, nearest location, contact info and screen questions each open their own
            // activity. The orientation is set first so it can be passed on, and the result
            // returns as NEW_ACTIVITY_REQUEST, which advances.
            if (question.isPDF()) {
                int customOrientation = getCustomOrientation(question);
                // -1 means no custom orientation; large and extra-large screens then use landscape
                // here and smaller ones portrait.
                if (customOrientation == -1) {
                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL) {// Check to see if it's on a tablet device
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            Log.d("orientation changecheck", "setOrientation QuestionsActivity.java:" + String.valueOf(getRequestedOrientation()));
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// If on tablet then orient landscape (like kindle)
                            Log.d("orientation change set", "setOrientation QuestionsActivity.java:" + String.valueOf(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                        }
                    } else {// If its not on a tablet device, orient portrait (like phone)
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            Log.d("orientation changecheck", "setOrientation QuestionsActivity.java:" + String.valueOf(getRequestedOrientation()));
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            Log.d("orientation change set", "setOrientation QuestionsActivity.java:" + String.valueOf(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                        }
                    }
                } else {
                    if (getRequestedOrientation() != customOrientation) {
                        Log.d("orientation changecheck", "setOrientation QuestionsActivity.java:" + String.valueOf(getRequestedOrientation()));
                        setRequestedOrientation(
                                customOrientation);
                        Log.d("orientation change set", "setOrientation QuestionsActivity.java:" + String.valueOf(customOrientation));
                    }
                }

                customAnswer(question);
                activityResult = true;
                Global.Init(this);
                Intent intent = new Intent(this, PDFViewerActivity.class);
                intent.putExtra("orientation", getRequestedOrientation());
                // The file name comes from the first answer's value, or the petition's PDF URL
                // when that is null, keeping only the part after the last slash, and is looked up
                // in the pdf folder under TMP_DIRECTORY. Example: a value ending in /docs/form.pdf
                // opens form.pdf there.
                String PDFURL =question.getAnswers().get(0).getValue();
                PDFURL=PDFURL==null?getPetition().getPDFURL():PDFURL;
                PDFURL=PDFURL.substring(PDFURL.lastIndexOf("/")+1);
                intent.putExtra("PDFPath", new File(GlobalData.TMP_DIRECTORY + File.separator + "pdf/"+ PDFURL).getAbsolutePath());
                if (currentQuestionPosition == 0) {
                    intent.putExtra("isFirst", true);
                }
                startActivityForResult(intent, NEW_ACTIVITY_REQUEST);
                return;
            } else if (question.isNearestLocation()) {
                int customOrientation = getCustomOrientation(question);
                if (customOrientation == -1) {
                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL) {// Check to see if it's on a tablet device
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            Log.d("orientation changecheck", "setOrientation QuestionsActivity.java:" + String.valueOf(getRequestedOrientation()));
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// If on tablet then orient landscape (like kindle)
                            Log.d("orientation change set", "setOrientation QuestionsActivity.java:" + String.valueOf(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                        }
                    } else {// If its not on a tablet device, orient portrait (like phone)
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            Log.d("orientation changecheck", "setOrientation QuestionsActivity.java:" + String.valueOf(getRequestedOrientation()));
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            Log.d("orientation change set", "setOrientation QuestionsActivity.java:" + String.valueOf(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                        }
                    }
                } else {
                    if (getRequestedOrientation() != customOrientation) {
                        Log.d("orientation changecheck", "setOrientation QuestionsActivity.java:" + String.valueOf(getRequestedOrientation()));
                        setRequestedOrientation(
                                customOrientation);
                        Log.d("orientation change set", "setOrientation QuestionsActivity.java:" + String.valueOf(customOrientation));
                    }
                }

                activityResult = true;
                Intent intent;
                intent = new Intent(this, NearestLocationsActivity.class);
                intent.putExtra("requestCode", true);
                intent.putExtra("questionid", question.getId());
                intent.putExtra("questionvarname", question.getVarNameNo$());
                intent.putExtra("orientation", getRequestedOrientation());
                if (currentQuestionPosition == 0) {
                    intent.putExtra("isFirst", true);
                }
                startActivityForResult(intent, NEW_ACTIVITY_REQUEST);
                return;
            } else if (question.isContactInfo()) {
                int customOrientation = getCustomOrientation(question);
                if (customOrientation == -1) {
                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL) {// Check to see if it's on a tablet device
                        setMasterOrientation();// If on tablet then orient from master setting
                    } else {// If its not on a tablet device, orient portrait (like phone)
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            Log.d("orientation changecheck", "setOrientation QuestionsActivity.java:" + String.valueOf(getRequestedOrientation()));
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            Log.d("orientation change set", "setOrientation QuestionsActivity.java:" + String.valueOf(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                        }
                    }
                } else {
                    if (getRequestedOrientation() != customOrientation) {
                        Log.d("orientation changecheck", "setOrientation QuestionsActivity.java:" + String.valueOf(getRequestedOrientation()));
                        setRequestedOrientation(
                                customOrientation);
                        Log.d("orientation change set", "setOrientation QuestionsActivity.java:" + String.valueOf(customOrientation));
                    }
                }

                customAnswer(question);
                activityResult = true;
                Intent intent;
                Class<?> cls = ClassRetriever.getSubjectInformationActivity(this);
                intent = new Intent(this, cls);
                intent.putExtra("orientation", getRequestedOrientation());
                intent.putExtra("requestCode", true);
                intent.putExtra("headerTitle", question.getName());
                // customAnswer() above runs customQuestion(), which fills subjectInfoSpanishTitle,
                // so that call has to stay before this extra.
                intent.putExtra("headerTitleSpanish", subjectInfoSpanishTitle);
                if (currentQuestionPosition == 0) {
                    intent.putExtra("isFirst", true);
                }
                startActivityForResult(intent, NEW_ACTIVITY_REQUEST);
                return;
            } else if (question.isScreen()) {
                int customOrientation = getCustomOrientation(question);
                if (customOrientation == -1) {
                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL) {// Check to see if it's on a tablet device
                        setMasterOrientation();// If on tablet then orient from master setting
                    } else {// If its not on a tablet device, orient portrait (like phone)
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            Log.d("orientation changecheck", "setOrientation QuestionsActivity.java:" + String.valueOf(getRequestedOrientation()));
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            Log.d("orientation change set", "setOrientation QuestionsActivity.java:" + String.valueOf(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                        }
                    }
                } else {
                    if (getRequestedOrientation() != customOrientation) {
                        Log.d("orientation changecheck", "setOrientation QuestionsActivity.java:" + String.valueOf(getRequestedOrientation()));
                        setRequestedOrientation(
                                customOrientation);
                        Log.d("orientation change set", "setOrientation QuestionsActivity.java:" + String.valueOf(customOrientation));
                    }
                }

                activityResult = true;
                Intent intent;
                intent = new Intent(this, MultiQuestionActivity.class);
                intent.putExtra("orientation", getRequestedOrientation());
                intent.putExtra("title", question.getName());
                intent.putExtra("text", question.getText());
                intent.putExtra("name", question.getVarNameNo$());
                intent.putExtra("currentQuestionPosition", currentQuestionPosition);
                if (currentQuestionPosition == 0) {
                    intent.putExtra("isFirst", true);
                }
                startActivityForResult(intent, NEW_ACTIVITY_REQUEST);
                return;
            } else if (question.isRandomizer()) {
                // Picks one answer uniformly and submits it through onNext() at once, so the
                // question is never shown and the picked answer's branch decides where to go. It
                // needs at least one answer, since nextInt(0) throws.
                Random randomizer = new Random();
                int randomnum = randomizer.nextInt(question.getAnswers().size());
                QuestionAnswer randomizerQuestion = question.getAnswers().get(randomnum);
                SubjectAnswer random = new SubjectAnswer();
                random.setQuestionId(question.getId());
                random.setAnswerId(randomizerQuestion.getId());
                onNext(random);
            }
            else if (question.isKickerQuestion()) {
                // The kicker result returns under KICKER_INTENT and advances with no answer.
                Intent intent;
                intent = new Intent(this, KickerActivity.class);

                startActivityForResult(intent, KICKER_INTENT);

            }
            else {

                int customOrientation = getCustomOrientation(question);
                if (customOrientation == -1) {
                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL) {// Check to see if it's on a tablet device
                        setMasterOrientation();// If on tablet then orient from master setting
                    } else {// If its not on a tablet device, orient portrait (like phone)
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            Log.d("orientation changecheck", "setOrientation QuestionsActivity.java:" + String.valueOf(getRequestedOrientation()));
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            Log.d("orientation change set", "setOrientation QuestionsActivity.java:" + String.valueOf(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                        }
                    }
                } else {
                    if (getRequestedOrientation() != customOrientation) {
                        Log.d("orientation changecheck", "setOrientation QuestionsActivity.java:" + String.valueOf(getRequestedOrientation()));
                        setRequestedOrientation(
                                customOrientation);
                        Log.d("orientation change set", "setOrientation QuestionsActivity.java:" + String.valueOf(customOrientation));
                    }
                }

                // These branches exclude each other: a question with text only shows its text
                // view, and the donation, queuecard and date picker setups run only for questions
                // without text.
                if (!StringUtils.isNullOrEmpty(question.getText())) {
                    view.getQuestionView().showQuestionView();
                } else if (question.isDonation()) {
                    if (qav != null) {
                        if (StringUtils.isNullOrEmpty(question.getText())) {
                            view.getQuestionView().hideQuestionView();
                        }
                        if (PetitionUtils.getBooleanScriptProperty("EnableDonationBranding", getPetition().getPetitionJSON())) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            view.getQuestionView().setLayoutParams(layoutParams);
                        }

                        // show PayPal only for its processor
                        try {
                            Log.d("PAYPAL", "Processor id was ");

                            // The PayPal option is shown only when the petition has a client id
                            // and its processor id is 4.
                            if (getPetition().getPaymentProcessorClientId() == null || getPetition().getPaymentProcessorId() != 4) {
                                qav.setShowPaypal(false);
                            } else {
                                qav.setShowPaypal(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    //then check to show only american express
                    try {
                        if (PetitionUtils.getBooleanScriptProperty("EnableAmexIcon", getPetition().getPetitionJSON())) {
                            ImageView amexIcon = (ImageView) findViewById(R.id.imageview_amex);
                            if (amexIcon != null) {
                                amexIcon.setVisibility(View.VISIBLE);
                            } else {
                                amexIcon.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    disablePaymentMethods();


                    // Skip clears the cart and every stored donation answer, marks the ACH fund
                    // picture with an empty placeholder, clears the sale token in the preference
                    // and in global data, and advances with no answer.
                    skipButton.setVisibility(View.VISIBLE);
                    skipButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Cart cart = getCart();
                            cart.clearPaymentData();
                            cart.removeAllProducts(); // cart clear
                            cart.setCash(false);
                            cart.setPaperCheck(false);

                            //empty the answers
                            Question donationAnswer = getPetition().getQuestionWithVarName("GRU_DONATION_AMOUNT");
                            if (donationAnswer != null) {
                                petitionAnswers.removeAnswer(donationAnswer);
                            }

                            Question paymentTypeAnswer = getPetition().getQuestionWithVarName("GRU_DONATION_RECURRING");
                            if (paymentTypeAnswer != null) {
                                petitionAnswers.removeAnswer(paymentTypeAnswer);
                            }

                            Question GRU_DONATION_PAYMENTTYPE = getPetition().getQuestionWithVarName("GRU_DONATION_PAYMENTTYPE");
                            if (GRU_DONATION_PAYMENTTYPE != null) {
                                petitionAnswers.removeAnswer(GRU_DONATION_PAYMENTTYPE);
                            }

                            //clear the fund picture
                            Question DELETE_FUND_PICTURE_ACH = getPetition().getQuestionWithVarName("DELETE_FUND_PICTURE_ACH");

                            if (DELETE_FUND_PICTURE_ACH != null) {
                                SubjectAnswer deleteFundImage = new SubjectAnswer();
                                deleteFundImage.setQuestionId(DELETE_FUND_PICTURE_ACH.getId());
                                deleteFundImage.setPictureAnswerPlaceholder(null);
                                petitionAnswers.overwriteAnswer(deleteFundImage);
                            }

                            // clear the Global Salestoken preference
                            saleTokenPreference.set(null);
                            getGlobalData().setSaleTokenPrefGlobalData(saleTokenPreference.get());

                            // The current donation answer has its text cleared and is saved before
                            // being removed.
                            SubjectAnswer answerDonationAmount = petitionAnswers.getAnswerTo(question);

                            if (answerDonationAmount != null) {
                                answerDonationAmount.setStringAnswer(null);
                            }
                            petitionAnswers.overwriteAnswer(answerDonationAmount);

                            petitionAnswers.removeAnswer(question);

                            if (subjectAnswer != null) {
                                subjectAnswer.setStringAnswer(null);
                            }

                            nextQuestion(null);
                        }
                    });

                } else if (question.isQueueCard()) {
                    // Queuecards hide the scroll view and let their answers view fill the screen;
                    // the refresh button redraws the same question.
                    LOGGER.debug("isQueueCard setOnQuestionView");
                    // set the header visibility
                    headerTitle.setVisibility(View.GONE);
                    qScrollView.setVisibility(View.GONE);
                    headerColor.setVisibility(View.VISIBLE);

                    // set the refresh button functionality here
                    refreshButton.setVisibility(View.VISIBLE);
                    refreshButton.setOnClickListener(v -> {
                        setQuestionOnView(getCurrentQuestion());
                    });
                    QuestionAnswersView qAnswer = (QuestionAnswersView) view.findViewById(R.id.question_answers);
                    LinearLayout.LayoutParams qavparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    qAnswer.setLayoutParams(qavparam);
                } else if (question.is(Question.Type.DATEPICKER)) {
                    try {
                        DatePicker datePicker = QuestionsActivity.this.findViewById(R.id.dp);
                        if (datePicker != null) {
                            if (question.isProtected())
                                datePicker.setEnabled(false);
                            else
                                datePicker.setEnabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Turns signature mode off and hides the clear button, then draws the question
                // through customAnswer() and hooks the radio buttons for auto-advance.
                issignature = false;
                Button clearButton = view.findViewById(R.id.clear_button);
                clearButton.setVisibility(View.GONE);
                customAnswer(question);
                addRadioButtonListeners();
            }
        } else {
            // Signatures always use landscape and show the clear button; issignature makes
            // onNext() copy the drawn signature.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                Log.d("orientation changecheck", "setOrientation QuestionsActivity.java:" + String.valueOf(getRequestedOrientation()));
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Log.d("orientation change set", "setOrientation QuestionsActivity.java:" + String.valueOf(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
            }
            issignature = true;
            view.setSignatureQuestion(question);
            Button clearButton = view.findViewById(R.id.clear_button);
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides each payment radio button from the DisableCreditCard, DisableEcheck,
     * DisableCash and DisablePaperCheck script properties, turning a button back on when its
     * property is off; buttons missing from the layout are left alone.
     */
    private void disablePaymentMethods() {

        if (PetitionUtils.getBooleanScriptProperty("DisableCreditCard", getPetition().getPetitionJSON())) {
            RadioButton radioButton = (RadioButton) findViewById(R.id.radiobutton_payment_method_card);
            if (radioButton != null) {
                radioButton.setVisibility(View.GONE);
            }
        } else {
            RadioButton radioButton = (RadioButton) findViewById(R.id.radiobutton_payment_method_card);
            if (radioButton != null) {
                radioButton.setVisibility(View.VISIBLE);
            }
        }
        if (getPetition() != null) {
            getPetition().getPaymentProcessorId();
        }


        if (PetitionUtils.getBooleanScriptProperty("DisableEcheck", getPetition().getPetitionJSON())) {
            RadioButton radioButton = (RadioButton) findViewById(R.id.radiobutton_payment_method_checking);
            if (radioButton != null) {
                radioButton.setVisibility(View.GONE);
            }
        } else {
            RadioButton radioButton = (RadioButton) findViewById(R.id.radiobutton_payment_method_checking);
            if (radioButton != null) {
                radioButton.setVisibility(View.VISIBLE);
            }
        }

        if (PetitionUtils.getBooleanScriptProperty("DisableCash", getPetition().getPetitionJSON())) {
            RadioButton radioButton = (RadioButton) findViewById(R.id.radiobutton_payment_method_cash);
            if (radioButton != null) {
                radioButton.setVisibility(View.GONE);
            }
        } else {
            RadioButton radioButton = (RadioButton) findViewById(R.id.radiobutton_payment_method_cash);
            if (radioButton != null) {
                radioButton.setVisibility(View.VISIBLE);
            }
        }

        if (PetitionUtils.getBooleanScriptProperty("DisablePaperCheck", getPetition().getPetitionJSON())) {
            RadioButton radioButton = (RadioButton) findViewById(R.id.radiobutton_payment_method_paper_check);
            if (radioButton != null) {
                radioButton.setVisibility(View.GONE);
            }
        } else {
            RadioButton radioButton = (RadioButton) findViewById(R.id.radiobutton_payment_method_paper_check);
            if (radioButton != null) {
                radioButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes the three radio groups act as one choice: clicking a button in one column clears the
     * other two. When QuestionAutoAdvance is true for the current question, the view's answer is
     * submitted at once by calling the activity's onNext() directly, so the view listener's
     * required-answer check is not part of that path.
     */
    private void addRadioButtonListeners() {

        Log.e("add radio called", "radio check clear called");
        final RadioGroup multipleChoiceColumn1 = (RadioGroup) findViewById(R.id.multiple_choice_1);
        final RadioGroup multipleChoiceColumn2 = (RadioGroup) findViewById(R.id.multiple_choice_2);
        final RadioGroup multipleChoiceColumn3 = (RadioGroup) findViewById(R.id.multiple_choice_3);

        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multipleChoiceColumn2.clearCheck();
                multipleChoiceColumn3.clearCheck();
                if (CheckAutoAdvance()) {
                    QuestionView questionview = QuestionsActivity.this.findViewById(R.id.question);
                    QuestionsActivity.this.onNext(questionview.getAnswer());
                }

            }
        };
        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multipleChoiceColumn1.clearCheck();
                multipleChoiceColumn3.clearCheck();
                if (CheckAutoAdvance()) {
                    QuestionView questionview = QuestionsActivity.this.findViewById(R.id.question);
                    QuestionsActivity.this.onNext(questionview.getAnswer());
                }

            }
        };
        View.OnClickListener listener3 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multipleChoiceColumn1.clearCheck();
                multipleChoiceColumn2.clearCheck();
                if (CheckAutoAdvance()) {
                    QuestionView questionview = QuestionsActivity.this.findViewById(R.id.question);
                    QuestionsActivity.this.onNext(questionview.getAnswer());
                }

            }
        };
        addListener(multipleChoiceColumn1, listener1);
        addListener(multipleChoiceColumn2, listener2);
        addListener(multipleChoiceColumn3, listener3);
    }

    /**
     * Only direct children that are RadioButtons get the listener.
     */
    private void addListener(RadioGroup rg, View.OnClickListener listener) {
        int count = rg.getChildCount();
        for (int i = 0; i < count; i++) {
            View o = rg.getChildAt(i);
            if (o instanceof RadioButton) {
                Log.e("listener", " radio listener +" + i);
                ((RadioButton) o).setOnClickListener(listener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webview.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * System back follows the same path as the on-screen back, unless onFinalBack() set finalBack,
     * in which case all answers are cleared and the activity is left.
     */
    @Override
    public void onBackPressed() {
        if (finalBack) {
            clearAllAnswers();
            super.onBackPressed();
        } else {
            viewListener.onBack();
        }
    }

    /**
     * Receives the ValidateEmailTask response text. A status other than failure saves the held
     * email answer and advances. A failure status, a result without a status, or a parse error
     * asks whether to continue, where yes saves and advances and no leaves the subject on the
     * question. A failure message from the service replaces the default dialog title.
     */
    @Override
    public void emailValidationFinished(String result, Activity activity) {

        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        Log.d("email validation result", "sk email validation result : " + result);
        try {

            EmailValidation emailValidation;
            emailValidation = JsonParser.getParser().toEmailValidation(result);

            Log.d("email validation result status", "sk email validation getStatus :" + emailValidation.getStatus());

            if (emailValidation == null || emailValidation.getStatus() == null) {
                new AlertDialog.Builder(this)
                        .setTitle("Email validation api call failed")
                        .setMessage("Email validation failed. Continue anyway?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveAnswerAndGoToNextQn();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else if (emailValidation.getStatus().equalsIgnoreCase("failure")) {

                String errorMessage = emailValidation.getMessage();
                String errorTitle = "Email validation api call failed. Please try again later.";
                if (errorMessage != null && !errorMessage.isEmpty()) {
                    errorTitle = errorMessage;
                }


                new AlertDialog.Builder(this)
                        .setTitle(errorTitle)
                        .setMessage("Email validation failed. Continue anyway?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveAnswerAndGoToNextQn();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            } else {
                saveAnswerAndGoToNextQn();
            }

        } catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setTitle("Email validation failed")
                    .setMessage("Email validation failed. Continue anyway?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveAnswerAndGoToNextQn();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }


    }

    /**
     * Warns, as the contact screen does, when the number's type does not fit the phone field.
     */
    @Override
    public void phoneValidationFinished(String result, Activity activity) {
        // The result is checked by substring: null, or text naming neither mobile nor landline, is
        // reported as not validated. A type that does not fit the field only warns and does not
        // clear it.
        if (result == null || !(result.contains("mobile") || result.contains("landline"))) {
            notifyUser("Unable to validate phone number.");
        } else if (result.contains("mobile") && phoneField.equals("HOME")) {
            notifyUser("(WARNING) Entered a cellphone number in landline field.");
        } else if (result.contains("landline") && phoneField.equals("CELL")) {
            notifyUser("(WARNING) Entered a landline number in a cellphone field.");
        }
    }

    /**
     * True only when there is an active network that reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Applies the petition's QuestionProperties to a question. CustomFormatting entries overwrite
     * the title and description on the question itself when they are non-empty. Translations, when
     * the supported languages text contains True, go to the copy q for es or fr only, and the copy
     * is returned for those locales. The copy is made before CustomFormatting runs, so for es and
     * fr only translations change the returned title and text; other locales get the original.
     */
    public Question customQuestion(Question question) {

        String originalName = question.getName();
        String originalText = question.getText();
        JSONObject obj = getPetition().getPetitionJSON();
        JSONArray petitonFormatting = new JSONArray();
        Question q = new Question();
        q.setText(question.getText());
        q.setName(question.getName());
        q.setVarName(question.getVarName());
        q.setOrder(question.getOrder());
        q.setBranch(question.getBranch());
        q.setRestrictions(question.getRestrictions());
        q.setType(question.getType());
        // The copy gets its own answer list, so replacements made by customAnswer() do not change
        // the original question's list when the copy is returned.
        q.setAnswers(new ArrayList<>(question.getAnswers()));
        q.setId(question.getId());
        List<Question> temp = new ArrayList<>();
        temp.add(question);
        try {
            // A missing QuestionProperties array or a malformed entry throws, and the catch leaves
            // the title and text as they were when it stopped.
            petitonFormatting = obj.getJSONArray("QuestionProperties");
            for (int y = 0; y < petitonFormatting.length(); y++) {
                if (question.getId() == petitonFormatting.getJSONObject(y).getInt("QuestionId")) {

                    if (petitonFormatting.getJSONObject(y).get("Name").equals("CustomFormatting")) {

                        JSONObject customFormat = new JSONObject(petitonFormatting.getJSONObject(y).getString("Value"));

                        if (customFormat.getString("Title").length() == 0 || customFormat.getString("Title").equals("")) {
                            question.setName(originalName);
                        } else {
                            question.setName(customFormat.getString("Title"));
                        }
                        if (customFormat.getString("Description").length() == 0 || customFormat.getString("Description").equals("")) {
                            question.setText(originalText);
                        } else {
                            question.setText(customFormat.getString("Description"));
                        }

                    }

                    // translations are applied to the copy, which is returned for es/fr locales
                    if (petitonFormatting.getJSONObject(y).get("Name").equals("Translations")) {
                        if (getSupportedLanguages().contains("True")) {
                            JSONArray customFormat2 = new JSONArray(petitonFormatting.getJSONObject(y).getString("Value"));
                            for (int z = 0; z < customFormat2.length(); z++) {
                                JSONObject customFormat3 = customFormat2.getJSONObject(z);
                                if (customFormat3.getString("Language").equals(Question.Language.es.name()) && Locale.getDefault().getLanguage().equals("es")) {
                                    JSONObject customFormat4 = new JSONObject(customFormat3.getString("Formatting"));

                                    if (customFormat4.getString("Title").length() == 0 || customFormat4.getString("Title").equals("null") || customFormat4.getString("Title").isEmpty() || customFormat4.getString("Title").equals("")) {
                                        q.setName(originalName);
                                    } else {
                                        if (question.is(Question.Type.CONTACTINFO)) {
                                            // translated title for the contact info screen
                                            subjectInfoSpanishTitle = customFormat4.getString("Title");
                                        }
                                        q.setName(customFormat4.getString("Title"));
                                    }
                                    if (customFormat4.getString("Description").length() == 0 || customFormat4.getString("Description").equals("null") || customFormat4.getString("Description").isEmpty() || customFormat4.getString("Description").equals("")) {
                                        q.setText(originalText);
                                    } else {
                                        q.setText(customFormat4.getString("Description"));
                                    }
                                } else if (customFormat3.getString("Language").equals(Question.Language.fr.name()) && Locale.getDefault().getLanguage().equals("fr")) {
                                    JSONObject customFormat4 = new JSONObject(customFormat3.getString("Formatting"));

                                    if (customFormat4.getString("Title").length() == 0 || customFormat4.getString("Title").equals("null") || customFormat4.getString("Title").isEmpty() || customFormat4.getString("Title").equals("")) {
                                        q.setName(originalName);
                                    } else {
                                        if (question.is(Question.Type.CONTACTINFO)) {
                                            // translated title for the contact info screen
                                            subjectInfoSpanishTitle = customFormat4.getString("Title");
                                        }
                                        q.setName(customFormat4.getString("Title"));
                                    }
                                    if (customFormat4.getString("Description").length() == 0 || customFormat4.getString("Description").equals("null") || customFormat4.getString("Description").isEmpty() || customFormat4.getString("Description").equals("")) {
                                        q.setText(originalText);
                                    } else {
                                        q.setText(customFormat4.getString("Description"));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Locale.getDefault().getLanguage().equals("es") || Locale.getDefault().getLanguage().equals("fr")) {
            return q;
        }

        return question;

    }

    /**
     * Builds the question to display: customQuestion() fixes the title and text, then
     * AnswerProperties entries matched by answer id rewrite answer values, and the result goes to
     * the view. CustomFormatting sets a new value in place except for queuecard and PDF questions.
     * For es and fr a translation replaces the answer with a new one carrying the translated
     * value, id, name, branch and question id; for queuecard and PDF it is inserted ahead of the
     * original instead. A missing translation yields an answer prefixed translation_error: that
     * keeps only the id.
     */
    public void customAnswer(Question question) {

        //Changes question Title and description
        Question modifiedQuestion = customQuestion(question);

        //Changes answer Values
        List<QuestionAnswer> originalAnswer = modifiedQuestion.getAnswers();
        JSONObject obj = getPetition().getPetitionJSON();
        JSONArray petitonFormatting = new JSONArray();
        try {
            petitonFormatting = obj.getJSONArray("AnswerProperties");

            // Loops over a snapshot, since matching entries replace or insert elements of
            // originalAnswer during the loop; indexOf() finds each answer's current position in
            // the live list.
            for (QuestionAnswer answer : new ArrayList<>(originalAnswer)) {
                for (int y = 0; y < petitonFormatting.length(); y++) {

                    if (petitonFormatting.getJSONObject(y).getInt("AnswerId") == answer.getId()) {
                        if (petitonFormatting.getJSONObject(y).get("Name").equals("CustomFormatting")) {
                            Log.i("Answer stuff", petitonFormatting.getJSONObject(y).getString("Value"));
                            JSONObject customFormat = new JSONObject(petitonFormatting.getJSONObject(y).getString("Value"));

                            if (!(customFormat.getString("Value").equals("null")) && customFormat.getString("Value").length() != 0 && !(customFormat.getString("Value").equals(""))) {
                                if (!modifiedQuestion.is(Question.Type.QUEUECARD) && !modifiedQuestion.is(Question.Type.PDF))
                                    answer.setValue(customFormat.getString("Value"));
                            }
                        }

                        if (petitonFormatting.getJSONObject(y).get("Name").equals("Translations")) {
                            if (getSupportedLanguages().contains("True") && !Locale.getDefault().getLanguage().equals("en")) {
                                JSONArray customFormat2 = new JSONArray(petitonFormatting.getJSONObject(y).getString("Value"));
                                for (int z = 0; z < customFormat2.length(); z++) {
                                    JSONObject customFormat3 = customFormat2.getJSONObject(z);
                                    if (customFormat3.getString("Language").equals(Question.Language.es.name()) && petitonFormatting.getJSONObject(y).getInt("AnswerId") == answer.getId() && Locale.getDefault().getLanguage().equals("es")) {
                                        JSONObject customFormat4 = new JSONObject(customFormat3.getString("Formatting"));
                                        if (customFormat4.getString("Value").equals("null") || customFormat4.getString("Value").length() == 0 || customFormat4.getString("Value").equals("")) {
                                            QuestionAnswer answerCasted = new QuestionAnswer();
                                            answerCasted.setValue("translation_error:" + answer.getValue());
                                            answerCasted.setId(answer.getId());

                                            originalAnswer.set(originalAnswer.indexOf(answer), answerCasted);
                                        } else {
                                            if (modifiedQuestion.is(Question.Type.QUEUECARD) || modifiedQuestion.is(Question.Type.PDF)) {
                                                QuestionAnswer answerCasted = new QuestionAnswer();

                                                answerCasted.setValue(customFormat4.getString("Value"));
                                                answerCasted.setId(answer.getId());
                                                answerCasted.setName(answer.getName());
                                                answerCasted.setBranch(answer.getBranch());
                                                answerCasted.setQuestionId(modifiedQuestion.getId());
                                                originalAnswer.add(originalAnswer.indexOf(answer), answerCasted);
                                            } else {
                                                QuestionAnswer answerCasted = new QuestionAnswer();

                                                answerCasted.setValue(customFormat4.getString("Value"));
                                                answerCasted.setId(answer.getId());
                                                answerCasted.setName(answer.getName());
                                                answerCasted.setBranch(answer.getBranch());
                                                answerCasted.setQuestionId(modifiedQuestion.getId());
                                                originalAnswer.set(originalAnswer.indexOf(answer), answerCasted);
                                            }
                                        }
                                    } else if (customFormat3.getString("Language").equals(Question.Language.fr.name()) && petitonFormatting.getJSONObject(y).getInt("AnswerId") == answer.getId() && Locale.getDefault().getLanguage().equals("fr")) {
                                        JSONObject customFormat4 = new JSONObject(customFormat3.getString("Formatting"));
                                        if (customFormat4.getString("Value").equals("null") || customFormat4.getString("Value").length() == 0 || customFormat4.getString("Value").equals("")) {
                                            QuestionAnswer answerCasted = new QuestionAnswer();
                                            answerCasted.setValue("translation_error:" + answer.getValue());
                                            answerCasted.setId(answer.getId());

                                            originalAnswer.set(originalAnswer.indexOf(answer), answerCasted);
                                        } else {
                                            if (modifiedQuestion.is(Question.Type.QUEUECARD) || modifiedQuestion.is(Question.Type.PDF)) {
                                                QuestionAnswer answerCasted = new QuestionAnswer();

                                                answerCasted.setValue(customFormat4.getString("Value"));
                                                answerCasted.setId(answer.getId());
                                                answerCasted.setName(answer.getName());
                                                answerCasted.setBranch(answer.getBranch());
                                                answerCasted.setQuestionId(modifiedQuestion.getId());
                                                originalAnswer.add(originalAnswer.indexOf(answer), answerCasted);
                                            } else {
                                                QuestionAnswer answerCasted = new QuestionAnswer();

                                                answerCasted.setValue(customFormat4.getString("Value"));
                                                answerCasted.setId(answer.getId());
                                                answerCasted.setName(answer.getName());
                                                answerCasted.setBranch(answer.getBranch());
                                                answerCasted.setQuestionId(modifiedQuestion.getId());

                                                originalAnswer.set(originalAnswer.indexOf(answer), answerCasted);
                                            }
                                        }
                                    }
                                }
                            }

                            if (petitonFormatting.getJSONObject(y).get("Name").equals("Translations") && !getSupportedLanguages().contains("True") && !Locale.getDefault().getLanguage().equals("en")) {
                                QuestionAnswer answerCasted = new QuestionAnswer();
                                answerCasted.setValue("translation_error:" + answer.getValue());
                                answerCasted.setId(answer.getId());

                                originalAnswer.set(originalAnswer.indexOf(answer), answerCasted);
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
            // A missing AnswerProperties array or a malformed entry stops further edits; whatever
            // was changed before that is still shown.
            e.printStackTrace();
            LOGGER.error("customAnswer error: " + e.getMessage());
        }
        //Set customized values to Question
        modifiedQuestion.setAnswers(originalAnswer);

        //Set customized question to view
        view.setQuestion(modifiedQuestion);
    }

    /**
     * Writes the product back into the petition's product list at the index where indexOf() finds
     * it, then stores the list on the petition; the product must already be in that list.
     */
    public void customProducts(Product product) {
        List<Product> originalProduct = getPetition().getProducts();
        JSONObject obj = getPetition().getPetitionJSON();
        JSONArray petitonFormatting = new JSONArray();

        product.setRecurring("Test recur");
        originalProduct.set(originalProduct.indexOf(product), product);

        getPetition().setProducts(originalProduct);
    }

    /**
     * True only when QuestionProperties has a QuestionAutoAdvance entry for the current question
     * whose value is true, with name and value compared ignoring case; a missing array or
     * malformed entry gives false.
     */
    private boolean CheckAutoAdvance() {

        JSONObject obj = getPetition().getPetitionJSON();
        JSONArray petitonFormatting = new JSONArray();
        try {
            petitonFormatting = obj.getJSONArray("QuestionProperties");

            for (int y = 0; y < petitonFormatting.length(); y++) {
                if (petitonFormatting.getJSONObject(y).getString("Name").equalsIgnoreCase("QuestionAutoAdvance") && petitonFormatting.getJSONObject(y).getInt("QuestionId") == getCurrentQuestion().getId() && petitonFormatting.getJSONObject(y).getString("Value").equalsIgnoreCase("true"))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * True only when QuestionProperties has a QuestionProtect entry for this question whose value
     * is true, with name and value compared ignoring case; a missing array or malformed entry
     * gives false.
     */
    public boolean checkIfProtected(Question question) {
        try {

            JSONObject obj = getPetition().getPetitionJSON();
            JSONArray petitionFormatting = new JSONArray();
            petitionFormatting = obj.getJSONArray("QuestionProperties");
            for (int y = 0; y < petitionFormatting.length(); y++) {
                if (petitionFormatting.getJSONObject(y).getString("Name").equalsIgnoreCase("QuestionProtect") && petitionFormatting.getJSONObject(y).getInt("QuestionId") == question.getId() && petitionFormatting.getJSONObject(y).getString("Value").equalsIgnoreCase("true")) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Locks the single-line field: dimmed to 0.4 alpha and not focusable, with a long press
     * opening a password prompt. A matching, non-empty protect password counts the unlock in the
     * GRU_REMOVE_PROTECTION answer and then unlocks the field. Example: a stored 2 becomes 3, and
     * a missing or non-numeric value becomes 1. A wrong or unset password only shows a toast.
     */
    public void setProtected(EditText view, Question q) {
        if (view != null) {
            view.setCursorVisible(false);
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            view.setAlpha(0.4f);
            view.setLongClickable(true);
            view.setClickable(false);
            view.setOnClickListener(null);
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final EditText edittext = new EditText(QuestionsActivity.this);

                    AlertDialog dialog = new AlertDialog.Builder(QuestionsActivity.this).create();

                    dialog.setTitle("Enter Password");

                    dialog.setView(edittext);

                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // unlock the field when the protect password matches
                            String inputText = edittext.getText().toString();
                            if (!StringUtils.isNullOrEmpty(protectPassword.get())) {
                                if (inputText.equalsIgnoreCase(protectPassword.get())) {
                                    Question protectionQuestion = getPetition().getQuestionWithVarName("GRU_REMOVE_PROTECTION");
                                    if (protectionQuestion != null) {
                                        SubjectAnswer answer = petitionAnswers.getAnswerTo(protectionQuestion);

                                        if (answer != null && answer.hasStringAnswer()) {
                                            try {
                                                int value = Integer.parseInt(answer.getStringAnswer());
                                                ++value;
                                                answer = new SubjectAnswer(protectionQuestion.getId(), String.valueOf(value));
                                                petitionAnswers.overwriteAnswer(answer);
                                            } catch (Exception e) {
                                                answer = new SubjectAnswer(protectionQuestion.getId(), "1");
                                                petitionAnswers.overwriteAnswer(answer);
                                            }
                                        } else {
                                            answer = new SubjectAnswer(protectionQuestion.getId(), "1");
                                            petitionAnswers.overwriteAnswer(answer);
                                        }
                                    }
                                    removeProtection(view, q);
                                } else {
                                    Toast.makeText(QuestionsActivity.this, "Incorrect Password", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(QuestionsActivity.this, "Password Unavailable", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }

                    });
                    dialog.show();

                    return true;
                }
            });
        }
    }

    /**
     * Unlocks only a field that is still dimmed, using an alpha of 1 as the unlocked marker.
     */
    public void removeProtection(EditText view, Question q) {
        if (view != null) {
            if (view.getAlpha() != 1) {
                view.setFocusable(true);
                view.setAlpha(1f);
                view.setFocusableInTouchMode(true);
                view.setClickable(true);
                view.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Writes the bitmap as PNG over the file at photoPath; any error is only printed, and the
     * caller goes on to read the file either way.
     */
    private void saveBitmapToLocation(Bitmap bitmap, String photoPath) {

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(photoPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
