package com.lanromex.petition.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanromex.glibs.api.LanromexApiService;
import com.lanromex.glibs.models.AddressFromZipResponse;
import com.lanromex.glibs.models.AddressValidation.ValidatedAddress;
import com.lanromex.glibs.models.EmailValidationResponse;
import com.lanromex.glibs.models.PhoneValidationResponse;
import com.lanromex.glibs.preferences.BooleanPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AddressValidation;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.AutoCityStateFill;
import com.lanromex.glibs.qualifiers.OAuthTokenPreference;
import com.lanromex.glibs.qualifiers.ProtectPassword;
import com.lanromex.glibs.qualifiers.SubjectInfoPortrait;
import com.lanromex.glibs.qualifiers.SubjectInfoQuestionHtmlPreference;
import com.lanromex.glibs.qualifiers.SubjectInfoTitleHtmlPreference;
import com.lanromex.glibs.utils.DeviceInfoUtils;
import com.lanromex.glibs.utils.DeviceStateUtils;
import com.lanromex.glibs.utils.StringUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.db.helper.WalklistDataSource;
import com.lanromex.petition.fragments.DatePickerDialogFragment;
import com.lanromex.petition.interfaces.EmailValidationInterface;
import com.lanromex.petition.interfaces.PhoneValidationInterface;
import com.lanromex.petition.models.GpsLocation;
import com.lanromex.petition.models.KnockEvent;
import com.lanromex.petition.models.KnockStatus;
import com.lanromex.petition.models.Knocks;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.QuestionAnswer;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.utils.AAMVA;
import com.lanromex.petition.utils.ClassRetriever;
import com.lanromex.petition.utils.LocationProcessor;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.utils.Tracker;
import com.lanromex.petition.views.ConfirmCancelDialogBuilder;
import com.lanromex.petition.views.HomeStatusView;
import com.lanromex.petition.views.SubjectInfoViewWithButtonsInterface;
import com.lanromex.petition.views.SubjectInformationButtons;
import com.jakewharton.rxbinding2.widget.RxAdapterView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.manateeworks.cameraDemo.ActivityCapture;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the email and phone validation callbacks and the date picker's chosen date. Subclasses
 * can change the layout, the name translation map, the Next and end-interview paths, field
 * validation and licence parsing by overriding the protected methods.
 */
public class BaseSubjectInfoActivity extends BasePetitionActivityWithMenu implements EmailValidationInterface, PhoneValidationInterface, DatePickerDialogFragment.OnSetDateListener {

    /**
     * Request code for the mailing screen; when it comes back with anything but RESULT_CANCELED,
     * onActivityResult finishes this screen as well.
     */
    private static final int MAILING_ACTION_CODE = 10;
    /**
     * OAuth token passed with every address, zip, phone and email request made through
     * lanromexApiService.
     */
    @Inject
    @OAuthTokenPreference
    StringPreference oAuthTokenPref;
    @Inject
    @AuthenticationHeaderPreference
    StringPreference authorizationHeaderPref;
    /**
     * When false on a tablet (and the versionType string is not "emu"), the orientation comes from
     * the intent's "orientation" extra; in every other case the screen is forced to portrait.
     */
    @Inject
    @SubjectInfoPortrait
    BooleanPreference subjectInfoPortraitPreference;
    @Inject
    LanromexApiService lanromexApiService;
    /**
     * A non-empty value is handed to the view as its default protect password.
     */
    @Inject
    @ProtectPassword
    StringPreference protectPassword;
    /**
     * A non-empty HTML value replaces the header title with a JavaScript-enabled WebView and hides
     * the action bar.
     */
    @Inject
    @SubjectInfoTitleHtmlPreference
    StringPreference subjectInfoTitleHtmlPreference;
    /**
     * A non-empty HTML value is shown in the question WebView; the header logo and the action bar
     * are hidden.
     */
    @Inject
    @SubjectInfoQuestionHtmlPreference
    StringPreference subjectInfoQuestionHtmlPreference;
    /**
     * Together with autoCityStateFill, chooses which of four stream setups onCreate builds; it
     * also gates populateAddress and the address check in goToNext.
     */
    @Inject
    @AddressValidation
    BooleanPreference addressValidation;
    /**
     * Turns on the zip lookup that fills city and state once five characters are typed into the
     * zip field.
     */
    @Inject
    @AutoCityStateFill
    BooleanPreference autoCityStateFill;
    /**
     * At most one validation dialog is held here; each new dialog dismisses the previous one
     * first, and onPause dismisses it and clears the reference.
     */
    AlertDialog addressDialog;
    /**
     * Log tag for country and address validation messages.
     */
    public static final String TAGG = "AddressVal";
    private static final String TAG = BaseSubjectInfoActivity.class.getCanonicalName();
    private static final Logger LOGGER = Logger.getLogger(BaseSubjectInfoActivity.class.getName());
    /**
     * Request code for the in-app camera capture, which returns the raw licence barcode text under
     * "BARCODE_KEY".
     */
    private static final int PHOTO_ACTION_CODE = 9;
    /**
     * Request code for the subject search, which returns a Subject under "SUBJECT_KEY" and an
     * optional numeric id under "SUBJECT_KEY_HID".
     */
    private static final int VOTER_ACTION_CODE = 3;
    /**
     * Extra names sent to the external scanner application launched from the assist dialog.
     */
    private static final String PREF_SCANNER_LICENSE = "SCANNER_LICENSE";
    private static final String PREF_ZIP_CODE = "ZIP_CODE";
    private static final String PREF_ENROLLMENT_GUID = "ENROLLMENT_GUID";
    private static final String PREF_DEBUG_MODE = "DEBUG_MODE";
    private Button knockButton;
    /**
     * States of the selected country; its values fill the state spinner, and populateCityState
     * looks for a key whose value matches the looked-up state.
     */
    private LinkedHashMap<String, String> stateMapings;
    /**
     * Country display name to country code, for example a spinner item maps to the code that
     * getCountryCode compares with "CA". A null or empty map means no country configuration: the
     * country spinner is hidden and no state list is built.
     */
    private LinkedHashMap<String, String> countryMapings;
    /**
     * Country code to that country's state map; a country with no entry gets the free-text state
     * field instead of the spinner.
     */
    private LinkedHashMap<String, LinkedHashMap<String, String>> countryStateMapings;
    /**
     * Items of the state spinner; index 0 holds the prompt text, so real states start at index 1.
     */
    private ArrayList<String> stateArray;
    private Spinner stateSpinner;
    private Spinner countrySpinner;
    /**
     * Progress dialog shared by geocoding and phone and email validation; each call creates a new
     * one and its result and error handlers dismiss it.
     */
    private ProgressDialog pd;
    /**
     * Warnings gathered across the email and phone chain; shown once the iterator is exhausted and
     * then reset to "".
     */
    private String validationMsg = "";
    /**
     * Field whose validation result is awaited; phoneValidationFinished reads its id to choose
     * which warning to add.
     */
    private EditText validatingView;
    /**
     * Assigned in validateThenGoToNext; each finished check calls preValidateEmailAndPhone, which
     * advances it by one field.
     */
    private Iterator<View> validationListIterator;
    protected Subject subject;
    private SubjectInfoViewWithButtonsInterface view;
    /**
     * The petition's subject information questions, minus Location when the device has no location
     * and plus the magic email question when there is one; required checks and checkIfProtected
     * both use this list.
     */
    protected List<Question> questionstoBeSet = null;
    boolean emailValid = true;
    /**
     * True when the user may pass the address gate in goToNext: the address validated, the user
     * chose Continue or Cancel on a suggestion, or validation is off.
     */
    public boolean addressValidationOk = false;
    /**
     * True only after the address service confirmed the address as typed; any country change or
     * non-US result clears it.
     */
    public boolean isAddressValid = false;

    /**
     * Lets getCountryCode skip opening the state spinner on its first run and open it on later
     * country changes.
     */
    boolean onCreated = false;

    /**
     * From the "isFirst" extra; onBackPressed shows the logout dialog instead of leaving when this
     * is set and the petition is neither a walklist nor a location list.
     */
    boolean isFirst = false;
    /**
     * Reassigned in onCreate; network calls started later (geocoding, phone, email) add to it too,
     * and onDestroy disposes every entry.
     */
    List<Disposable> disposables = new ArrayList<>();

    EditText age_edit, dob_edit;
    /**
     * Resized in onCreate to the number of "emailDropdown" script properties, so each configured
     * value gets one suggestion slot.
     */
    String[] emailSuggestions = new String[3];

    /**
     * Maps radio button IDs to QuestionAnswer objects
     */
    HashMap<Integer, QuestionAnswer> yesNoButtonIdsToAnswers = new HashMap<Integer, QuestionAnswer>();

    /**
     * Magic questions whose var name starts with this prefix plus "_", compared
     * case-insensitively, are drawn in the additional question list.
     */
    private String contactCheckBoxPrefix = "ContactInfo";

    /**
     * The DATEPICKER field built last in setAdditionalQuestions; onSetDate writes the chosen date
     * only into this field.
     */
    EditText dateAnswer;

    EditText zipEdit = null;
    EditText stateEdit = null;
    EditText address1 = null;
    EditText address2 = null;
    EditText cityEdit = null;
    WebView webViewTitle = null;
    WebView webViewQuestion = null;
    TextView headerTitle = null;
    ImageView headerLogo = null;

    AutoCompleteTextView email_edit = null;
    private boolean validatePhone = true, validateCell = true, validateEmail = true, validateHome = true;
    /**
     * Starts as "US"; setCountryCode and getCountryCode change it. performAddressValidation checks
     * the address only when it is empty or US, and createValidZip shortens the zip to 5 characters
     * only for US.
     */
    private String countryCode = "US";
    /**
     * True while the selected country has a state list; then leaving the state text field empty
     * swaps it back for the spinner.
     */
    private boolean shouldShowStateSpinner = false;
    /**
     * Forwards the view's button events to this activity; the assist button goes straight to
     * reverse geocoding, while more options opens the assist dialog.
     */
    private SubjectInformationButtons.ViewListener viewListener = new SubjectInformationButtons.ViewListener() {
        @Override
        public void onEndInterview(Subject subject) {
            BaseSubjectInfoActivity.this.onEndInterview(subject);
        }

        @Override
        public void onMarketing() {
            BaseSubjectInfoActivity.this.onMarketing();
        }

        @Override
        public void onAssist() {
            reverseGeocode();
        }

        @Override
        public void onNext(Subject subject) {
            goToNext(subject);
        }

        @Override
        public void onMoreOptionsSelected() {
            showAssistDialog();
        }

        @Override
        public void onTally() {
            BaseSubjectInfoActivity.this.onTally();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isSubjectInfo is true only while the superclass onCreate runs and is set back to false
        // right after it.
        isSubjectInfo = true;
        super.onCreate(savedInstanceState);

        ((GlobalData) getApplication()).getApplicationComponent().inject(this);
        // The survey start time is recorded only once, so recreating this screen keeps the first
        // start time.
        if (petitionAnswers.getSurveyStart() == null) {
            setStartSurveyTime(petitionAnswers);
        }

        if (!subjectInfoPortraitPreference.get() && DeviceInfoUtils.isTablet(this) && !getResources().getString(R.string.versionType).equals("emu")) {
            Log.d("orientation changecheck",
                    "setRequestedOrientation BaseSubjectInfoActivity.java:" + String.valueOf(getRequestedOrientation()));
            // The requested orientation is changed only when it differs from the extra; the log
            // lines record both the check and the change.
            if (getRequestedOrientation() != getIntent().getIntExtra("orientation", 0)) {
                Log.d("orientation change set",
                        "setRequestedOrientation BaseSubjectInfoActivity.java:"
                                + String.valueOf(getIntent().getIntExtra("orientation", 0)));
                this.setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
            }
        } else {
            Log.d("orientation changecheck",
                    "setRequestedOrientation BaseSubjectInfoActivity.java:" + String.valueOf(getRequestedOrientation()));
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                Log.d("orientation change set",
                        "setRequestedOrientation BaseSubjectInfoActivity.java:"
                                + String.valueOf(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                LOGGER.debug("subjectInfoPortraitPreference Orientation set to Portrait");
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        isSubjectInfo = false;
        Intent intent = getIntent();
        if (intent != null) {
            isFirst = intent.getBooleanExtra("isFirst", false);

        }
        QuestionsActivity.activityResult = true;
        // Loaded before the view is inflated because view.setSubject below needs it.
        subject = getSubject();
        questionstoBeSet = getPetition().getSubjectInformationQuestions();


        view = (SubjectInfoViewWithButtonsInterface) View.inflate(this, getLayout(), null);
        if (!StringUtils.isNullOrEmpty(protectPassword.get())) {
            view.setPasswordProtectDefault(protectPassword.get());
        }
        subject.setOccupation(" ");
        view.setSubject(subject);
        view.setQuestionNameTranslationMap(getTranslateMap());
        {
            // remove the location question if the device has no location
            Iterator<Question> questionIterator = questionstoBeSet.iterator();
            // Removing through the iterator is what allows deleting while looping over the list; a
            // plain for-each with remove would throw ConcurrentModificationException.
            while (questionIterator.hasNext()) {
                Question question = questionIterator.next();
                if (question.getVarNameNo$().equalsIgnoreCase("Location")) {
                    if (getGlobalData().getLocation() == null) {
                        questionIterator.remove();
                    }
                }
            }
        }
        // Add the magic email question if there is one
        Question emailQuestionIfMagic = getPetition().getEmailQuestionIfMagic();
        // Added after the Location filter, so the magic email question also takes part in the
        // required-field checks.
        if (emailQuestionIfMagic != null) {
            questionstoBeSet.add(emailQuestionIfMagic);
        }
        // The view must have its final question list before it becomes the content view.
        view.setSubjectInformationQuestions(questionstoBeSet);
        view.setViewListener(viewListener);
        setContentView((View) view);
        // Both helpers look up buttons in the inflated view, so they must run after
        // setContentView.
        hideMarketingIfHasNoMaterials();
        hideTerminateIfNoTermQuestions();


        webViewTitle = ((View) view).findViewById(R.id.webView_title);
        webViewQuestion = ((View) view).findViewById(R.id.webView_question);
        headerTitle = ((View) view).findViewById(R.id.header_title);
        headerLogo = ((View) view).findViewById(R.id.header_logo);

        // English locales read the "headerTitle" extra and Spanish locales "headerTitleSpanish";
        // other languages keep the layout's own title text.
        if (headerTitle != null && Locale.getDefault().getLanguage().equals("en")) {

            if (intent.getStringExtra("headerTitle") != null) {
                headerTitle.setText(Html.fromHtml(intent.getStringExtra("headerTitle")));
            }
        } else if (headerTitle != null && Locale.getDefault().getLanguage().equals("es") && intent.getStringExtra("headerTitleSpanish") != null) {
            headerTitle.setText(Html.fromHtml(intent.getStringExtra("headerTitleSpanish")));
        }


        knockButton = ((View) view).findViewById(R.id.knock_button);
        updateKnockIfBidirectional();
        updateNearestNeighborIfPresent();

        if (!StringUtils.isNullOrEmpty(subjectInfoTitleHtmlPreference.get())) {
            LOGGER.debug("subjectInfoTitleHtmlPreference.get(): " + subjectInfoTitleHtmlPreference.get());
            // Both HTML branches look the WebViews up again by other ids, so the ones found above
            // are replaced when a preference is set.
            webViewTitle = findViewById(R.id.contact_webview_title);
            webViewTitle.setVisibility(View.VISIBLE);
            webViewTitle.getSettings().setJavaScriptEnabled(true);
            webViewTitle.loadData(subjectInfoTitleHtmlPreference.get(), "text/html", "UTF-8");
            headerTitle.setVisibility(View.GONE);
            getSupportActionBar().hide();
        }
        if (!StringUtils.isNullOrEmpty(subjectInfoQuestionHtmlPreference.get())) {
            LOGGER.debug("subjectInfoQuestionHtmlPreference.get(): " + subjectInfoQuestionHtmlPreference.get());
            webViewQuestion = findViewById(R.id.contact_webview_text);
            webViewQuestion.setVisibility(View.VISIBLE);
            webViewQuestion.getSettings().setJavaScriptEnabled(true);
            webViewQuestion.loadData(subjectInfoQuestionHtmlPreference.get(), "text/html", "UTF-8");
            headerLogo.setVisibility(View.GONE);
            getSupportActionBar().hide();
        }

        stateSpinner = findViewById(R.id.state_spinner);

        // Hidden at start; populateStateDropdowns shows it when the selected country has a state
        // list.
        stateSpinner.setVisibility(View.GONE);
        // When the state text field loses focus while empty and the country has a state list, the
        // field is hidden and the spinner returns at its prompt, index 0.
        findViewById(R.id.state_edit).setOnFocusChangeListener((view1, b) -> {
            if ((!b) && ((EditText) view1).getText().toString().isEmpty()) {
                if (shouldShowStateSpinner) {
                    stateSpinner.setVisibility(View.VISIBLE);
                    stateSpinner.setSelection(0);
                    view1.setVisibility(View.GONE);
                }
            }
        });

        countrySpinner = findViewById(R.id.country_spinner);


        // Everything country-related below is gated by hasCountryConfig, which reads this map.
        countryMapings = getGlobalData().getCountryMap();
        countryStateMapings = getGlobalData().populateCountryCodeStateMap();

        zipEdit = ((View) view).findViewById(R.id.zip_edit);
        stateEdit = ((View) view).findViewById(R.id.state_edit);
        cityEdit = ((View) view).findViewById(R.id.city_edit);
        address1 = ((View) view).findViewById(R.id.street_address_edit);
        address2 = ((View) view).findViewById(R.id.address_2_edit);
        email_edit = ((View) view).findViewById(R.id.email_edit);


        if (hasCountryConfig()) {

            // The country spinner must be filled first because populateStateDropdowns reads its
            // selected item to find the country code.
            populateCountrySpinners(new ArrayList<>(countryMapings.keySet()));
        }

        if (hasCountryConfig()) {
            populateStateDropdowns();
        }

        // Reads the validatePhone, validateCell, validateEmail and validateHome script properties
        // before Next can be pressed.
        populateShouldValidate();
        if (hasCountryConfig()) {
            zipEdit.setVisibility(View.GONE);
            countrySpinner.setVisibility(View.VISIBLE);
            zipEdit.setVisibility(View.VISIBLE);
        } else {
            countrySpinner.setVisibility(View.GONE);
        }

        // Created here so pd is non-null before any handler that dismisses it runs.
        pd = new ProgressDialog(this);


        // Returning false lets the keyboard's default handling of the action run as well.
        cityEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_GO && countrySpinner.getVisibility() == View.VISIBLE) {
                countrySpinner.performClick();
            }
            return false;
        });

        // One slot per configured domain value; afterTextChanged fills the slots.
        emailSuggestions = new String[getEmailList().size()];

        // The watcher is attached on a later main-thread message, after onCreate has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                email_edit.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        email_edit.dismissDropDown();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The dropdown depends on the count of '@': exactly one builds
                        // suggestions, none hides the list, two or more leave it as it is.
                        String enteredText = s.toString();
                        char[] enteredTextArray = enteredText.toCharArray();
                        int counter = 0;
                        for (char aChar : enteredTextArray) {
                            if (aChar == '@') {
                                counter++;
                            }
                        }
                        if (counter == 1) {
                            // Only the text before '@' is kept and each configured value is
                            // appended as it stands; for example "ann@q" with one value V gives
                            // the single suggestion "ann" followed by V.
                            enteredText = enteredText.substring(0, enteredText.indexOf("@"));

                            for (int i = 0; i < emailSuggestions.length; i++) {
                                emailSuggestions[i] = enteredText + getEmailList().get(i);

                            }
                            ArrayAdapter<String> eAdapter = new ArrayAdapter<String>(
                                    BaseSubjectInfoActivity.this,
                                    android.R.layout.select_dialog_item, emailSuggestions);
                            email_edit.setAdapter(eAdapter);
                            eAdapter.notifyDataSetChanged();

                            // A threshold of 1 lets the suggestion list show after one typed
                            // character.
                            email_edit.setThreshold(1);
                            email_edit.showDropDown();
                        } else if (counter == 0) {
                            email_edit.dismissDropDown();
                        }
                    }
                });


            }
        });


        Question questionWithVarName = getPetition().getQuestionWithVarName("DATE_OF_BIRTH");
        // The date of birth picker is attached only when the question exists, is not protected and
        // the layout has a dob_edit field.
        if (questionWithVarName != null && !questionWithVarName.isProtected()) {
            //show the dob picker
            final DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
            EditText dob_edit1 = findViewById(R.id.dob_edit);
            if (dob_edit1 != null) {
                dob_edit1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
                    }
                });
            }
        }

        // The extra question views are built before the saved country and state answers are
        // restored.
        setAdditionalQuestions();

        getSupportActionBar().setTitle("Contact Info");
        getZipHint();

        // Country is restored before state because setCountryFromString can hide the state
        // spinner, and the state restore runs only while the spinner is visible.
        if (countrySpinner.getVisibility() == View.VISIBLE) {
            Question question = petition.getQuestionWithVarName("COUNTRY");
            if (question != null) {
                String countryAnswer = getPetitionAnswers().getStringAnswerTo(question);

                Log.d(TAGG, String.format("Country answer was %s", countryAnswer));
                if (!StringUtils.isNullOrEmpty(countryAnswer)) {
                    setCountryFromString(countryAnswer);
                }
            }
        }

        if (stateSpinner.getVisibility() == View.VISIBLE) {
            Question question = petition.getQuestionWithVarName("STATE");
            if (question != null) {
                String stateAnswer = getPetitionAnswers().getStringAnswerTo(question);
                if (!StringUtils.isNullOrEmpty(stateAnswer)) {
                    setStateFromString(stateAnswer);
                }
            }
        }


        disposables = new ArrayList<>();
        // Each field stream drops values of 0 or 1 characters, and combineLatest emits only after
        // every stream has emitted once, so validation starts only when address line, city and
        // state have at least 2 characters and the zip stream has produced a value.
        Observable<String> address1Flowable = RxTextView.textChanges(address1).map(CharSequence::toString).filter(s -> s.length() > 1);
        Observable<String> cityFlowable = RxTextView.textChanges(cityEdit).map(CharSequence::toString).filter(s -> s.length() > 1);
        // When the state spinner is used, its selection handler writes the state into this text
        // field, so spinner choices also feed this stream.
        Observable<String> stateFlowable = RxTextView.textChanges(stateEdit).map(CharSequence::toString).filter(s -> s.length() > 1);

        // skipInitialValue ignores the selection reported on subscription; getCountryCode rebuilds
        // the state list and stores the country answer, setCountryCode records the code, and only
        // "US" passes the filter.
        Observable<String> countryFlowable = RxAdapterView.itemSelections(countrySpinner)
                .skipInitialValue()
                .map(this::getCountryCode)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap(this::setCountryCode)
                .filter(s -> s != null && !s.equals("") && s.equalsIgnoreCase("US"));


        if (hasCountryConfig()) {
            // Subscribed without a consumer; only the side effects of getCountryCode and
            // setCountryCode matter here.
            disposables.add(countryFlowable.subscribe());
        } else {
            countrySpinner.setVisibility(View.GONE);
        }

        // Four cases by the two preferences: both on, the zip lookup fills city and state and its
        // zip joins full validation; validation only, the raw 5-character zip joins; autofill
        // only, the lookup runs without validation; neither, nothing is wired and the address gate
        // is open.
        if (addressValidation.get() && autoCityStateFill.get()) {

            // Only exactly 5 characters pass, so "12345" goes through while "12345-6789" does not.
            // Debounce waits 300 ms, switchMap drops an older lookup when a newer zip arrives, and
            // populateCityState returns "" on any failure, which the final filter drops, so
            // validation waits for a zip that resolved.
            Observable<String> zipFlowable = RxTextView.textChanges(zipEdit)
                    .skipInitialValue()
                    .map(CharSequence::toString)
                    .filter(s -> s.length() == 5)
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .switchMap(this::getAddressFromZip)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .switchMap(this::populateCityState)
                    .filter(s -> s != null && s.length() == 5);

            if (hasCountryConfig()) {
                // Debounce waits 1000 ms after the last change, and switchMap drops a pending
                // validation when newer input arrives. Results reach populateAddress on the main
                // thread. In RxJava onError ends a subscription, so after displayError this chain
                // receives no further edits.
                disposables.add(Observable.combineLatest(address1Flowable, cityFlowable, stateFlowable, zipFlowable, (address1, city, state, zip) -> getAddressValidator(address1, city, state, zip))
                        .distinctUntilChanged()
                        .debounce(1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .switchMap(this::performAddressValidation)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::populateAddress,
                                e -> displayError(e, "Address Validation error")));
            } else {
                // Same chain as the country-configuration branch above.
                disposables.add(Observable.combineLatest(address1Flowable, cityFlowable, stateFlowable, zipFlowable, (address1, city, state, zip) -> getAddressValidator(address1, city, state, zip))
                        .distinctUntilChanged()
                        .debounce(1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .switchMap(this::performAddressValidation)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::populateAddress,
                                e -> displayError(e, "Address Validation error")));
            }

        } else if (addressValidation.get() && !autoCityStateFill.get()) {

            // Without autofill the zip stream has no lookup and no skipInitialValue; any
            // 5-character text joins the combined stream directly.
            Observable<String> zipFlowable = RxTextView.textChanges(zipEdit)
                    .map(CharSequence::toString)
                    .filter(s -> s.length() == 5);

            if (hasCountryConfig()) {
                disposables.add(Observable.combineLatest(address1Flowable, cityFlowable, stateFlowable, zipFlowable, (address1, city, state, zip) -> getAddressValidator(address1, city, state, zip))
                        .distinctUntilChanged()
                        .debounce(1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .switchMap(this::performAddressValidation)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::populateAddress,
                                e -> displayError(e, "Failed to Validate Address")));
            } else {
                disposables.add(Observable.combineLatest(address1Flowable, cityFlowable, stateFlowable, zipFlowable, (address1, city, state, zip) -> getAddressValidator(address1, city, state, zip))
                        .distinctUntilChanged()
                        .debounce(1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .switchMap(this::performAddressValidation)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::populateAddress,
                                e -> displayError(e, "Failed to Validate Address")));
            }


        } else if (!addressValidation.get() && autoCityStateFill.get()) {
            // Validation is off, so the address gate is opened at once; the zip lookup below only
            // fills city and state.
            addressValidationOk = true;

            if (hasCountryConfig()) {
                // The subscriber discards the value; populateCityState's changes to the fields are
                // the whole effect.
                Disposable disposable = RxTextView.textChanges(zipEdit)
                        .map(CharSequence::toString)
                        .filter(s -> s.length() == 5)
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .switchMap(this::getAddressFromZip)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .switchMap(this::populateCityState)
                        .filter(s -> s != null && s.length() == 5)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(textValue -> textValue.toString(), e -> displayError(e, "Failed to Auto Populate from Zip"));

                disposables.add(disposable);
            } else {
                Disposable disposable = RxTextView.textChanges(zipEdit)
                        .map(CharSequence::toString)
                        .filter(s -> s.length() == 5)
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .switchMap(this::getAddressFromZip)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .switchMap(this::populateCityState)
                        .filter(s -> s != null && s.length() == 5)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(textValue -> textValue.toString(), e -> displayError(e, "Failed to Auto Populate from Zip"));
                disposables.add(disposable);
            }


        } else if (!addressValidation.get() && !autoCityStateFill.get()) {
            // Neither feature is on, so only the flag is set and no address streams exist.
            addressValidationOk = true;
        }

    }

    // Add additional questions to the screen
    public void setAdditionalQuestions() {
        final LinearLayout additionalQuestions = findViewById(R.id.additional_question_list);

        additionalQuestions.setVisibility(View.VISIBLE);

        List<Question> questionsOfTypeV = petition.getMagicQuestions();
        {

            for (Question question : questionsOfTypeV) {

                // Both sides are lowered with Locale.US, so "CONTACTINFO_X" and "ContactInfo_x"
                // both match.
                if (question.getVarNameNo$().toLowerCase(Locale.US).startsWith(contactCheckBoxPrefix.toLowerCase(Locale.US) + "_")) {

                    Log.i("Test Check", question.getType().toString());
                    switch (question.getType()) {
                        case CHECKBOX:
                            CheckBox checkBox = new CheckBox(this);
                            checkBox.setText(question.getText());
                            checkBox.setId(question.getId());
                            additionalQuestions.addView(checkBox);
                            additionalQuestions.setVisibility(View.VISIBLE);

                            SubjectAnswer subjectAnswer = petitionAnswers.getAnswerTo(question);
                            if (subjectAnswer != null) {
                                try {
                                    int checkedAnswerId = subjectAnswer.getAnswerId();
                                    // The first answer means checked and the second means
                                    // unchecked; an answer list shorter than the one needed
                                    // throws, and the catch only prints the trace.
                                    if (question.getAnswers().get(0).getId() == checkedAnswerId) {
                                        checkBox.setChecked(true);
                                    } else if (question.getAnswers().get(1).getId() == checkedAnswerId) {
                                        checkBox.setChecked(false);
                                    }
                                } catch (Exception E) {
                                    E.printStackTrace();
                                }
                            }
                            break;


                        case YESNO:

                            TextView textView6 = new TextView(this);
                            textView6.setPadding(10, 20, 10, 10);
                            HashMap<Integer, QuestionAnswer> yesNoButtonIdsToAnswers = new HashMap<>();
                            textView6.setText(question.getText());
                            additionalQuestions.addView(textView6);
                            List<QuestionAnswer> questionAnswers = question.getAnswers();
                            final RadioGroup radioGroup = new RadioGroup(this);
                            radioGroup.setId(question.getId());

                            radioGroup.setVisibility(View.VISIBLE);
                            yesNoButtonIdsToAnswers.clear();
                            for (int i = 0; i < questionAnswers.size(); i++) {
                                QuestionAnswer questionAnswer = questionAnswers.get(i);

                                // dynamically add each radio button
                                RadioButton radioButton = new RadioButton(this);

                                // Each radio button takes its answer's id, so the checked button
                                // id saved later is the answer id itself.
                                radioButton.setId(questionAnswers.get(i).getId());
                                radioButton.setText(questionAnswer.getValue());
                                radioGroup.addView(radioButton);
                                yesNoButtonIdsToAnswers.put(radioButton.getId(), questionAnswer);
                                // A button starts checked only when its answer id is -1.
                                if (questionAnswer.getId() == -1) {
                                    radioButton.setChecked(true);
                                } else
                                    radioButton.setChecked(false);
                            }
                            additionalQuestions.addView(radioGroup);
                            additionalQuestions.setVisibility(View.VISIBLE);

                            break;


                        case TEXT:
                            SubjectAnswer textAnswer = null;
                            final TextView textView = new TextView(this);
                            final EditText textBox = new EditText(this);
                            textBox.setId(question.getId());

                            textView.setPadding(10, 20, 10, 0);
                            if (question != null) {
                                textAnswer = petitionAnswers.getAnswerTo(question);
                                textView.setText(question.getText());
                            }
                            if (textAnswer != null)
                                textBox.setText(textAnswer.getStringAnswer());
                            if(textBox.getText().toString().length()!=0)
                                textAnswer.setStringAnswer(textBox.getText().toString());

                            additionalQuestions.addView(textView);
                            additionalQuestions.addView(textBox);

                            break;

                        case MULTILINE_TEXT:
                            SubjectAnswer textAnswer2 = null;
                            final TextView textView2 = new TextView(this);
                            final EditText multiLine = new EditText(this);
                            // The multi-line box also takes the question id so
                            // saveAdditionalQuestions can find it.
                            multiLine.setId(question.getId());
                            multiLine.setSingleLine(false);
                            multiLine.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                            textView2.setPadding(10, 20, 10, 0);
                            if (question != null) {
                                textAnswer2 = petitionAnswers.getAnswerTo(question);
                                textView2.setText(question.getText());
                            }
                            if (textAnswer2 != null)
                                multiLine.setText(textAnswer2.getStringAnswer());
                            if(multiLine.getText().toString().length()!=0)
                                textAnswer2.setStringAnswer(multiLine.getText().toString());
                            additionalQuestions.addView(textView2);
                            additionalQuestions.addView(multiLine);
                            break;

                        case DATEPICKER:

                            final TextView textView4 = new TextView(this);
                            dateAnswer = new EditText(this);

                            dateAnswer.setId(question.getId());

                            textView4.setText(question.getText());
                            additionalQuestions.addView(textView4);
                            textView4.setPadding(10, 10, 10, 0);
                            // Not focusable, so a tap opens the picker instead of the keyboard;
                            // the chosen date arrives through onSetDate as yyyy-MM-dd.
                            dateAnswer.setFocusable(false);
                            dateAnswer.setWidth(100);
                            dateAnswer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
                                    newFragment.show(getSupportFragmentManager(), "DATE_PICKER_FRAGMENT_TAG");
                                }
                            });
                            additionalQuestions.addView(dateAnswer);

                            break;
                    }
                }
            }
        }

    }

    /**
     * Reads every view built by setAdditionalQuestions and overwrites its answer. Empty text is
     * stored as "", so a cleared field replaces an earlier value. goToNext calls this before any
     * check, so answers are kept even when validation stops the user.
     */
    public void saveAdditionalQuestions() {
        final LinearLayout additionalQuestions = findViewById(R.id.additional_question_list);
        List<Question> questionsOfTypeV = petition.getMagicQuestions();
        {

            for (Question question : questionsOfTypeV) {

                if (question.getVarNameNo$().toLowerCase(Locale.US).startsWith(contactCheckBoxPrefix.toLowerCase(Locale.US) + "_")) {

                    if (question.is(Question.Type.TEXT)) {

                        EditText textBox = additionalQuestions.findViewById(question.getId());
                        if (textBox != null) {
                            if (textBox.getText().toString().length() > 0) {
                                getPetitionAnswers().overwriteAnswer(new SubjectAnswer(question.getId(), textBox.getText().toString()));
                            } else {
                                getPetitionAnswers().overwriteAnswer(new SubjectAnswer(question.getId(), ""));
                            }
                        }
                    } else if (question.is(Question.Type.MULTILINE_TEXT)) {

                        EditText textBox = additionalQuestions.findViewById(question.getId());
                        if (textBox != null) {
                            if (textBox.getText().toString().length() > 0) {
                                getPetitionAnswers().overwriteAnswer(new SubjectAnswer(question.getId(), textBox.getText().toString()));
                            } else {
                                getPetitionAnswers().overwriteAnswer(new SubjectAnswer(question.getId(), ""));
                            }
                        }
                    } else if (question.is(Question.Type.DATEPICKER)) {

                        EditText dateField = additionalQuestions.findViewById(question.getId());
                        if (dateField != null) {
                            if (dateField.getText().toString().length() > 0) {
                                getPetitionAnswers().overwriteAnswer(new SubjectAnswer(question.getId(), dateField.getText().toString()));
                            } else {
                                getPetitionAnswers().overwriteAnswer(new SubjectAnswer(question.getId(), ""));
                            }
                        }
                    } else if (question.is(Question.Type.CHECKBOX)) {

                        CheckBox checkBox = additionalQuestions.findViewById(question.getId());
                        SubjectAnswer subjectAnswers = new SubjectAnswer();
                        subjectAnswers.setQuestionId(question.getId());
                        if (checkBox != null) {
                            // Answer 0 when checked, 1 when not; the view keeps the question id,
                            // so a Next stopped by a check and pressed again still finds it.
                            subjectAnswers.setAnswerId(question.getAnswers().get(checkBox.isChecked() ? 0 : 1).getId());
                            getPetitionAnswers().overwriteAnswer(subjectAnswers);
                        }
                    } else if (question.is(Question.Type.YESNO)) {

                        RadioGroup radioGroup1 = additionalQuestions.findViewById(question.getId());
                        if (radioGroup1 != null) {
                            // With no button checked, getCheckedRadioButtonId gives -1, no view is
                            // found and no answer is written.
                            RadioButton selectedButton = radioGroup1.findViewById(radioGroup1.getCheckedRadioButtonId());
                            if (selectedButton != null) {
                                SubjectAnswer answer = new SubjectAnswer();
                                answer.setAnswerId(selectedButton.getId());
                                answer.setQuestionId(question.getId());
                                getPetitionAnswers().overwriteAnswer(answer);
                            }
                        }
                    }
                }
            }
        }

    }
    /**
     * Collects, in order, the "Value" of every "ScriptProperties" entry named "emailDropdown" in
     * any case. A missing array or an entry lacking "Name" throws, and whatever was collected
     * before that, possibly nothing, is returned.
     */
    public List<String> getEmailList() {
        List<String> emails = new ArrayList<>();
        JSONObject json = petition.getPetitionJSON();
        JSONArray scriptcheck = new JSONArray();
        try {
            scriptcheck = json.getJSONArray("ScriptProperties");
            for (int i = 0; i < scriptcheck.length(); i++) {
                if (scriptcheck.getJSONObject(i).getString("Name").equalsIgnoreCase("emailDropdown")) {
                    String emailValue = scriptcheck.getJSONObject(i).getString("Value");
                    emails.add(emailValue);
                }
            }
        } catch (JSONException e) {
            Log.d("Email Autocomplete :", "Cannot get JSON");
            e.printStackTrace();
        }

        return emails;
    }

    public boolean hasCountryConfig() {
        // Both null and empty count as no country configuration.
        return countryMapings != null && countryMapings.size() != 0;
    }

    @Override
    public void onResume() {
        // The knock button's visibility and click handler are set again on every resume.
        updateKnockIfBidirectional();
        super.onResume();
        Log.e("ERROR", "OnResume base sub act");
    }

    /**
     * Every matching item is selected in turn, so the last match wins. The state spinner is hidden
     * unless the name is "United States" in any case or exactly "Canada".
     */
    private void setCountryFromString(String countryName) {
        for (int i = 0; i < countrySpinner.getAdapter().getCount(); i++) {
            String itemAtPosition = (String) countrySpinner.getItemAtPosition(i);
            Log.d(TAGG, String.format("Country dropdowns had %s", itemAtPosition));
            if (itemAtPosition.equalsIgnoreCase(countryName)) {
                countrySpinner.setSelection(i);
            }
        }
        if (!countryName.equalsIgnoreCase("United States") && !countryName.equals("Canada")) {
            stateSpinner.setVisibility(View.GONE);
        }
    }

    private void setStateFromString(String stateName) {
        // Matches spinner items case-insensitively; a name not in the list leaves the selection
        // unchanged.
        for (int i = 0; i < stateSpinner.getAdapter().getCount(); i++) {
            String itemAtPosition = (String) stateSpinner.getItemAtPosition(i);
            if (itemAtPosition.equalsIgnoreCase(stateName)) {
                stateSpinner.setSelection(i);
            }
        }
    }

    /**
     * A non-empty code is stored, and a code other than "US" clears isAddressValid; an empty code
     * clears the flag but keeps the previous code. The code is returned unchanged for switchMap,
     * and the country stream's filter drops it unless it is "US".
     */
    public Observable<String> setCountryCode(String countryCode) {
        if (!StringUtils.isNullOrEmpty(countryCode)) {
            this.countryCode = countryCode;
            if (!countryCode.equalsIgnoreCase("US")) {
                isAddressValid = false;
            }
        } else {
            isAddressValid = false;
        }
        return Observable.just(countryCode);
    }


    /**
     * Turns one validation result into the two gate flags. "Cannot validate non US countries."
     * opens the gate silently; any other error shows a warning and a Continue or Cancel dialog; a
     * valid suggestion offers to use it; invalid without a message offers Continue; a valid exact
     * match sets both flags and shows a success toast. Exceptions are printed and leave the flags
     * as they were.
     */
    public void populateAddress(com.lanromex.glibs.models.AddressValidation addressValidationData) {
        try {
            if (!addressValidation.get()) {
                return;
            }
            if (!StringUtils.isNullOrEmpty(addressValidationData.getErrorMessage())) {
                // Matched case-insensitively against the exact text performAddressValidation sets
                // for non-US countries.
                if (addressValidationData.getErrorMessage().equalsIgnoreCase("Cannot validate non US countries.")) {
                    addressValidationOk = true;
                    isAddressValid = false;
                    return;
                }
                displayWarningMessage(addressValidationData.getErrorMessage());
                if (addressDialog != null) {
                    try {
                        addressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    addressDialog = null;
                }
                addressDialog = new AlertDialog.Builder(this)
                        .setTitle("Address Validation Results")
                        .setMessage(addressValidationData.getErrorMessage() + "\n\n\n Continue anyway?")
                        .setPositiveButton("Continue", (dialog, which) -> {
                            addressValidationOk = true;
                            isAddressValid = false;
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            addressValidationOk = false;
                            isAddressValid = false;
                        })
                        .show();
                return;
            }
            if (addressValidationData.isValid() && addressValidationData.isSuggestion()) {
                ValidatedAddress validatedAddress = addressValidationData.getAddress();
                String.format("Address Suggestion: %s\n %s, %s, %s", validatedAddress.getAddress1(), validatedAddress.getCity(), validatedAddress.getState(), validatedAddress.getZipCode5());

                if (addressDialog != null) {
                    try {
                        addressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    addressDialog = null;
                }
                addressDialog = new AlertDialog.Builder(this)
                        .setTitle("Address Validation Results")
                        .setMessage(String.format("Address Suggestion:\n\n%s\n%s, %s, %s\n", validatedAddress.getAddress1(), validatedAddress.getCity(), validatedAddress.getStateAbbreviation(), validatedAddress.getZipCode5()))
                        .setPositiveButton("Use Suggestion", (dialog, which) -> {
                            addressValidationOk = true;
                            populateSuggestion(addressValidationData);

                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            // Cancel here still opens the gate, so the typed address is kept and
                            // Next proceeds.
                            addressValidationOk = true;
                            isAddressValid = false;
                        })
                        .show();
            } else if (!addressValidationData.isValid()) {
                ValidatedAddress validatedAddress = addressValidationData.getAddress();
                if (addressDialog != null) {
                    try {
                        addressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    addressDialog = null;
                }
                addressDialog = new AlertDialog.Builder(this)
                        .setTitle("Address Validation Results")
                        .setMessage("Invalid Address. No suggestions found")
                        .setPositiveButton("Continue Anyway", (dialog, which) -> {
                            addressValidationOk = true;
                            isAddressValid = false;
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            addressValidationOk = false;
                            isAddressValid = false;

                        })
                        .show();
            } else if (addressValidationData.isValid() && !addressValidationData.isSuggestion()) {
                addressValidationOk = true;
                isAddressValid = true;
                Toasty.success(this, "Address successfully validated!").show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog shows getStateAbbreviation, but the state field receives getState.
     */
    public void populateSuggestion(com.lanromex.glibs.models.AddressValidation addressValidationData) {
        if (addressValidationData.isValid() && addressValidationData.isSuggestion()) {

            address1.setText(addressValidationData.getAddress().getAddress1());
            cityEdit.setText(addressValidationData.getAddress().getCity());
            zipEdit.setText(addressValidationData.getAddress().getZipCode5());
            stateEdit.setText(addressValidationData.getAddress().getState());
        }

    }

    /**
     * Runs on the io scheduler. For US, or when no country is set, it checks address line, city,
     * state, zip and network in that order, and the first gap becomes the error; for example an
     * address line with an empty city yields "Please enter city.". Only a complete address with
     * network is sent to the service. The US test reads this activity's countryCode, while the
     * request sends the code copied into validatedAddress.
     */
    Observable<com.lanromex.glibs.models.AddressValidation> performAddressValidation(ValidatedAddress validatedAddress) {

        com.lanromex.glibs.models.AddressValidation addressValidationData = new com.lanromex.glibs.models.AddressValidation();

        String address1Text = validatedAddress.getAddress1();
        String city = validatedAddress.getCity();
        String countryCode = validatedAddress.getCountryCode();
        String state = validatedAddress.getState();
        String zip5 = validatedAddress.getZipCode5();

        try {
            if (StringUtils.isNullOrEmpty(this.countryCode) || this.countryCode.equalsIgnoreCase("US")) {
                if (StringUtils.isNullOrEmpty(address1Text)) {
                    addressValidationData.setValid(false);
                    addressValidationData.setErrorMessage("Could not validate address. Please enter Address Line 1.");
                } else if (StringUtils.isNullOrEmpty(city)) {
                    addressValidationData.setValid(false);
                    addressValidationData.setErrorMessage("Could not validate address. Please enter city.");
                } else if (StringUtils.isNullOrEmpty(state)) {
                    addressValidationData.setValid(false);
                    addressValidationData.setErrorMessage("Could not validate address. Please select a state");
                } else if (StringUtils.isNullOrEmpty(zip5)) {
                    addressValidationData.setValid(false);
                    addressValidationData.setErrorMessage("Could not validate address. Please enter a valid zip.");
                } else if (DeviceStateUtils.isNetworkAvailable(this)) {
                    return lanromexApiService.getAddressValidation(DeviceInfoUtils.getImei(this), oAuthTokenPref.get(),
                            city, state, address1Text, "", countryCode, false);
                } else {
                    addressValidationData.setValid(false);
                    addressValidationData.setErrorMessage("Could not validate address. No network connection.");
                }
            } else {
                addressValidationData.setValid(false);
                addressValidationData.setErrorMessage("Cannot validate non US countries.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes an error message, which populateAddress shows in its Continue
            // or Cancel dialog.
            addressValidationData.setErrorMessage(e.getMessage());
            addressValidationData.setValid(false);
        }
        return Observable.just(addressValidationData);
    }

    /**
     * Combines the latest text from the four streams with the countryCode held at that moment.
     */
    public ValidatedAddress getAddressValidator(String addr1, String city, String state, String zip) {
        ValidatedAddress val = new ValidatedAddress();
        val.setAddress1(addr1);
        val.setCity(city);
        val.setCountryCode(countryCode);
        val.setState(state);
        val.setZipCode5(zip);
        return val;
    }

    /**
     * The subscriptions are made in onCreate, so they live until onDestroy (a pause, such as the
     * scanner or the subject search, must not stop the address streams).
     */
    @Override
    public void onDestroy() {
        // Disposing also stops pending phone, email and geocoding calls, so their results are not
        // delivered to a destroyed activity.
        super.onDestroy();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here means a choice not yet made in that dialog is lost, and the gate flags
        // keep their previous values.
        if (addressDialog != null) {
            try {
                addressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            addressDialog = null;
        }
    }

    public void displayError(Throwable e, String error) {
        Toast.makeText(this, String.format("Error: %s", error), Toast.LENGTH_LONG).show();
        e.printStackTrace();
    }

    /**
     * Offline gives a response whose error message populateCityState shows as a warning; an
     * exception gives a blank response, which also ends in "" from populateCityState.
     */
    Observable<AddressFromZipResponse> getAddressFromZip(String input) {
        try {
            if (DeviceStateUtils.isNetworkAvailable(this)) {
                return lanromexApiService.getAddressFromZip(DeviceInfoUtils.getImei(this), oAuthTokenPref.get(), input);
            } else {
                AddressFromZipResponse response = new AddressFromZipResponse();
                response.setErrorMessage("No Internet Connection. Cannot auto-populate city/state.");
                return Observable.just(response);
            }
        } catch (Exception e) {
            return Observable.just(new AddressFromZipResponse());
        }

    }

    /**
     * Returns the looked-up zip5 so the zip stream can join validation, or "" when the lookup
     * failed or had no city or state. With the state spinner shown, the matching item is selected
     * and the city filled only when autoCityStateFill is on; a state missing from the list changes
     * nothing, but the zip is still returned. Without the spinner, city and state go into the text
     * fields.
     */
    private Observable<String> populateCityState(AddressFromZipResponse addressFromZipResponse) {
        String zip = "";
        try {
            if (!StringUtils.isNullOrEmpty(addressFromZipResponse.getErrorMessage())) {
                displayWarningMessage(addressFromZipResponse.getErrorMessage());
                return Observable.just("");
            }

            if (StringUtils.isNullOrEmpty(addressFromZipResponse.getCityState().getCity()) ||
                    StringUtils.isNullOrEmpty(addressFromZipResponse.getCityState().getState())) {
                displayWarningMessage(String.format("No matching city/state found for zip %s", zipEdit.getText().toString()));
                return Observable.just("");
            }
            if (stateSpinner.getVisibility() == View.VISIBLE) {
                String fullStateName = "";
                if (stateMapings.containsValue(addressFromZipResponse.getCityState().getState())) {
                    for (Map.Entry<String, String> entry : stateMapings.entrySet()) {

                        if (entry.getValue().equalsIgnoreCase(addressFromZipResponse.getCityState().getState())) {
                            fullStateName = entry.getKey();
                        }
                    }
                }
                // Spinner items are compared case-insensitively with the state in the response;
                // the first match is taken.
                for (int i = 0; i < stateSpinner.getAdapter().getCount(); i++) {
                    String itemAtPosition = (String) stateSpinner.getItemAtPosition(i);
                    Log.d("STATE", itemAtPosition);
                    if (itemAtPosition.equalsIgnoreCase(addressFromZipResponse.getCityState().getState())) {
                        if (autoCityStateFill.get()) {
                            stateSpinner.setSelection(i);
                            EditText cityEdit = this.findViewById(R.id.city_edit);
                            if (cityEdit != null)
                                cityEdit.setText(addressFromZipResponse.getCityState().getCity());
                        }
                        break;
                    }
                }
            } else {
                cityEdit.setText(addressFromZipResponse.getCityState().getCity());
                stateEdit.setText(addressFromZipResponse.getCityState().getState());
            }
            return Observable.just(addressFromZipResponse.getCityState().getZip5());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just("");
    }

    void displayWarningMessage(String error) {
        Toasty.warning(this, error, Toast.LENGTH_SHORT, true).show();
    }

    void showSuccess(String msg) {
        Toasty.success(this, "Success!", Toast.LENGTH_SHORT, true).show();
    }

    private void hideTerminateIfNoTermQuestions() {
        // The end interview button is hidden when the petition has no termination questions.
        List<Question> terminateQuestions = getPetition().getTerminatedQuestions();
        if (terminateQuestions.size() == 0) {
            Button endInterviewButton = ((View) view).findViewById(R.id.end_interview_button);
            endInterviewButton.setVisibility(View.GONE);
        }
    }

    private void updateKnockIfBidirectional() {
        // Shown only for a bidirectional petition that is also a walklist or location list.
        if (getPetition().isBidirectional() && (this.petition.isWalklist() || this.petition.isLocationList())) {
            knockButton.setVisibility(View.VISIBLE);
        } else {
            knockButton.setVisibility(View.GONE);
        }

        knockButton.setOnClickListener(v -> {
            // The typed subject is stored first, and the checks below then read
            // getPetitionAnswers. With the "AllowEmptyKnocks" script property only the address
            // questions must be filled; otherwise every required question must be.
            setSubject(view.getSubject());
            if (PetitionUtils.getBooleanScriptProperty("AllowEmptyKnocks", petition.getPetitionJSON())) {
                if (validateOnlyAddressFields()) {
                    showStatusSelectionDialog();
                }
            } else {
                if (validateFields())
                    showStatusSelectionDialog();
            }
        });

    }

    /**
     * Stops at the first empty address question with a "Please enter <name>" toast. An empty STATE
     * is skipped when the country spinner is shown and the state spinner is hidden, that is, for a
     * country without a state list.
     */
    private boolean validateOnlyAddressFields() {
        List<Question> questionsToValidate = petition.getAddressQuestions();
        for (Question question : questionsToValidate) {
            if (TextUtils.isEmpty(getPetitionAnswers().getStringAnswerTo(question))) {
                if (question.getVarNameNo$().equalsIgnoreCase("STATE") && (countrySpinner != null && countrySpinner.getVisibility() == View.VISIBLE)) {
                    if (stateSpinner.getVisibility() == View.GONE) {
                        continue;
                    } else {
                        showToast("Please enter " + question.getName());
                        return false;
                    }

                }
                showToast("Please enter " + question.getName());
                return false;
            }
        }

        return true;
    }

    private void updateNearestNeighborIfPresent() {
        // The nearest neighbor button stays as the layout has it unless the petition has nearest
        // neighbor data.
        if (petition.hasNearestNeighborInfo()) {
            Button button = ((View) view).findViewById(R.id.nearestneighbor_button);
            button.setVisibility(View.VISIBLE);

            button.setOnClickListener(view -> {
                Intent intent = new Intent(this, NearestNeighborActivity.class);
                startActivity(intent);
            });
        }
    }

    @Override
    public void onReload() {
        super.onReload();
        subject = getSubject();
        view.setSubject(subject);

        // The subject color is hex without '#', for example "FF0000" becomes "#FF0000", drawn as a
        // 5 px border. The layout's background must be a GradientDrawable, or the cast throws.
        if (getGlobalData().isBordersEnabled() && subject.getColor() != null) {
            int color = Color.parseColor("#" + subject.getColor());
            ((GradientDrawable) ((View) view).getBackground()).setStroke(5, color);
        } else {
            int color = getResources().getColor(R.color.transparent);
            ((GradientDrawable) ((View) view).getBackground()).setStroke(5, color);
        }
    }

    @Override
    public void onBackPressed() {
        // On the first screen of a petition that is neither a walklist nor a location list, back
        // asks to log out instead of leaving.
        if (isFirst && !petition.isWalklist() && !petition.isLocationList()) {
            showLogoutDialog();
            return;
        }
        // The goBack flag and RESULT_CANCELED are set before super finishes the activity, so the
        // caller sees the cancel.
        QuestionsActivity.goBack = true;
        setResult(RESULT_CANCELED);

        super.onBackPressed();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored for every request code, including the scanners and the
        // mailing screen.
        if (resultCode == Activity.RESULT_CANCELED) {
            // this could be anything being cancelled
            LOGGER.debug("Was cancelled");
            return;
        }
        switch (requestCode) {
            case VOTER_ACTION_CODE:
                Subject votedata = (Subject) data.getParcelableExtra("SUBJECT_KEY");

                // A positive "SUBJECT_KEY_HID" replaces the returned subject's hid; 0 or no extra
                // keeps the hid it came with.
                int voterId = data.getIntExtra("SUBJECT_KEY_HID", 0);
                if (voterId > 0) {
                    votedata.setHid(String.valueOf(voterId));
                }

                view.setSubject(votedata);
                hideActiveDialog();
                break;
            case PHOTO_ACTION_CODE:
                String dlData = data.getStringExtra("BARCODE_KEY");
                // Barcode text shorter than 19 characters is rejected before parsing.
                if (dlData.length() < 19) {
                    notifyUser("Unable to read license barcode.");
                    return;
                }
                // Merged like the scanner app's result, so fields the licence lacks stay as typed.
                addSubjectInfo(AAMVA.parsePDF417ToSubject(dlData));
                hideActiveDialog();
                break;
            case MAILING_ACTION_CODE:
                // Returning from the mailing screen completes this screen too, the same way as
                // when no mailing is needed.
                finishWithResultOk();
                break;
            // License scanner application
            case 124:
                if (resultCode == RESULT_OK) {
                    Subject subjectFromDl = handleDLData(data);
                    addSubjectInfo(subjectFromDl);
                    hideActiveDialog();

                } else {
                    notifyUser("Unable to read license barcode.");
                }
                break;
        }
    }

    /**
     * Each extra is trimmed, and a missing or blank extra becomes "". The zip keeps at most its
     * first 5 characters, so "12345-6789" gives "12345". Street, city and names are camel-cased;
     * state and middle name are kept as given.
     */
    protected Subject handleDLData(Intent intent) {

        String address1 = "";
        if (intent.hasExtra("AddressStreet") && !intent.getStringExtra("AddressStreet").trim().equals("")) {
            address1 = intent.getStringExtra("AddressStreet").trim();
        }


        String address2 = "";
        if (intent.hasExtra("AddressStreet2") && !intent.getStringExtra("AddressStreet2").trim().equals("")) {
            address2 = intent.getStringExtra("AddressStreet2").trim();
        }


        String state = "";
        if (intent.hasExtra("AddressJurisdictionCode") && !intent.getStringExtra("AddressJurisdictionCode").trim().equals("")) {
            state = intent.getStringExtra("AddressJurisdictionCode").trim();
        }


        String zip = "";
        if (intent.hasExtra("AddressPostalCode") && !intent.getStringExtra("AddressPostalCode").trim().equals("")) {
            zip = intent.getStringExtra("AddressPostalCode").trim();
            zip = zip.substring(0, Math.min(zip.length(), 5));
        }

        String city1 = "";
        if (intent.hasExtra("AddressCity") && !intent.getStringExtra("AddressCity").trim().equals("")) {
            city1 = intent.getStringExtra("AddressCity").trim();
        }


        String firstname = "";
        if (intent.hasExtra("CustomerFirstName") && !intent.getStringExtra("CustomerFirstName").trim().equals("")) {
            firstname = intent.getStringExtra("CustomerFirstName").trim();
        }

        String surname = "";
        if (intent.hasExtra("CustomerFamilyName") && !intent.getStringExtra("CustomerFamilyName").trim().equals("")) {
            surname = intent.getStringExtra("CustomerFamilyName").trim();
        }

        String middlename = "";
        if (intent.hasExtra("CustomerMiddleName") && !intent.getStringExtra("CustomerMiddleName").trim().equals("")) {
            middlename = intent.getStringExtra("CustomerMiddleName").trim();
        }

        return new Subject(StringUtils.toCamelCase(address1),
                StringUtils.toCamelCase(address2),
                StringUtils.toCamelCase(city1),
                state,
                zip,
                StringUtils.toCamelCase(surname),
                StringUtils.toCamelCase(firstname),
                middlename,
                "",
                "");
    }

    /**
     * Opened by a question for its result, the question gets RESULT_OK; opened by the screen order
     * (start survey), the next screen of the order follows.
     */
    private void finishWithResultOk() {
        // A null calling activity means this screen was opened with startActivity rather than for
        // a result, so the next screen is started here.
        if (getCallingActivity() == null) {
            startActivity(getNextActivity());
        }
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    protected void onEndInterview(Subject subject) {
        setSubject(subject); // the submit screen sends the contact data typed so far
        Intent intent = new Intent(this, ClassRetriever.getSubmitActivity(getApplicationContext()));
        startActivity(intent);
    }

    /**
     * Runs the address gate before the field checks. Validation off, no network or a confirmed
     * address proceed at once; an open gate proceeds too. Otherwise a dialog appears whose
     * Continue only opens the gate, so the user presses Next again to go on.
     */
    protected void goToNext(Subject subject) {
        saveAdditionalQuestions();

        if (!addressValidation.get()) {
            validateThenGoToNext(subject);
        } else {
            if (!DeviceStateUtils.isNetworkAvailable(this)) {
                validateThenGoToNext(subject);
            } else if (isAddressValid) {
                validateThenGoToNext(subject);
            } else if (!addressValidationOk) {
                if (addressDialog != null) {
                    addressDialog.dismiss();
                    addressDialog = null;
                }
                addressDialog = new AlertDialog.Builder(this)
                        .setTitle("Invalid Address")
                        .setMessage("Cannot validate address.\n\n\n Continue anyway?")
                        .setPositiveButton("Continue", (dialog, which) -> {
                            addressValidationOk = true;
                            isAddressValid = false;
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            addressValidationOk = false;
                            isAddressValid = false;
                        })
                        .show();

            } else if (addressValidationOk) {
                validateThenGoToNext(subject);
            }
        }


    }

    /**
     * Strips double quotes from the zip field, shortens it to 5 characters for US (for example
     * "12345-6789" becomes "12345") and overwrites the ZIP answer. Returns null when the petition
     * has no ZIP question or anything throws.
     */
    String createValidZip() {
        try {
            // store the zip answer, truncated to the first 5 digits if we are in the US
            Question zipQuestion = petition.getQuestionWithVarName("ZIP");
            if (zipQuestion != null) {
                String zip = zipEdit.getText().toString().replace("\"", "");
                if (!StringUtils.isNullOrEmpty(countryCode) && countryCode.equals("US") && zip.length() > 5) {
                    zip = zip.substring(0, 5);
                }
                petitionAnswers.overwriteAnswer(new SubjectAnswer(zipQuestion.getId(), zip));
                setPetitionAnswers(petitionAnswers);
                return zip;
            }
        } catch (Exception e) {
            LOGGER.error(e);
            LOGGER.debug("Problem truncating zip");
        }
        return null;
    }

    protected void validateThenGoToNext(Subject subject) {

        // Only a real state is copied; index 0 is the prompt.
        if (stateSpinner.getVisibility() == View.VISIBLE && (stateSpinner.getSelectedItemPosition() != 0)) {
            subject.setState(stateSpinner.getSelectedItem().toString());
        }

        String valZip = createValidZip();
        if (!StringUtils.isNullOrEmpty(valZip)) {
            subject.setZip(valZip);
        }
        setSubject(subject);
        String zip = createValidZip();

        // With "RequireOnlyOneContactNumber" set, at least one of home or cell must be filled
        // before the required-field checks run.
        if (PetitionUtils.getBooleanScriptProperty("RequireOnlyOneContactNumber", petition.getPetitionJSON())) {
            if (!enforceUserToEnterOneContactNumber())
                return;
        }

        if (!validateFields())
            return;


        // Only non-empty fields whose validation is enabled are queued, in the order email, home,
        // cell, phone; with none queued the screen moves on at once.
        List<EditText> editTextList = new ArrayList<>();

        if (((EditText) findViewById(R.id.email_edit)).getText().length() > 0) {
            if (validateEmail) {
                editTextList.add((EditText) findViewById(R.id.email_edit));
            }
        }
        if (((EditText) findViewById(R.id.home_edit)).getText().length() > 0) {
            if (validateHome) {
                editTextList.add((EditText) findViewById(R.id.home_edit));
            }
        }
        if (((EditText) findViewById(R.id.cell_edit)).getText().length() > 0) {
            if (validateCell) {
                editTextList.add((EditText) findViewById(R.id.cell_edit));
            }
        }
        if (((EditText) findViewById(R.id.phone_edit)).getText().length() > 0) {
            if (validatePhone) {
                editTextList.add((EditText) findViewById(R.id.phone_edit));
            }
        }

        if (!editTextList.isEmpty()) {
            this.validationListIterator = (Iterator) editTextList.iterator();

            preValidateEmailAndPhone();
        } else {
            checkIfProtected(questionstoBeSet);
            // Go to either the mailing activity, or the next respondent
            if (petition.hasShippingQuestions()) {

                Intent goToMailingIntent = new Intent(this, ClassRetriever.getMailingActivity(this));
                startActivityForResult(goToMailingIntent, MAILING_ACTION_CODE);

            } else {
                // Go to the next respondent (the trigger is the "setResult" call)
                finishWithResultOk();
            }
        }
    }


    /**
     * Fails only when both home and cell exist in the layout and both are empty; if either field
     * is absent the check passes.
     */
    private boolean enforceUserToEnterOneContactNumber() {
        EditText editText = findViewById(R.id.home_edit);
        EditText editText1 = findViewById(R.id.cell_edit);
        if (editText != null && editText1 != null) {
            if (editText.getText().toString().isEmpty() && editText1.getText().toString().isEmpty()) {
                Toasty.error(this, "Please enter a home or cell number").show();
                return false;
            }
        }
        return true;
    }

    /**
     * @return true if fields valid
     */
    protected boolean validateFields() {

        // Stops at the first empty required answer, with the same STATE exception as
        // validateOnlyAddressFields.
        List<Question> questionsToValidate = getRequiredQuestions();
        for (Question question : questionsToValidate) {
            if (TextUtils.isEmpty(getPetitionAnswers().getStringAnswerTo(question))) {
                if (question.getVarNameNo$().equalsIgnoreCase("STATE") && (countrySpinner != null && countrySpinner.getVisibility() == View.VISIBLE)) {
                    if (stateSpinner.getVisibility() == View.GONE) {
                        continue;
                    } else {
                        showToast("Please enter " + question.getName());
                        return false;
                    }

                }
                showToast("Please enter " + question.getName());
                return false;
            }
        }

        // With a current location set, a last name is required even when its question is not
        // marked required.
        if (getGlobalData().getLocation() != null) {
            if (TextUtils.isEmpty(getPetitionAnswers().getStringAnswerTo(petition.getQuestionWithVarName("LAST_NAME")))) {
                showToast("Please enter lastname");
                return false;

            }
        }

        Question dobQuestion = petition.getQuestionWithVarName("DATE_OF_BIRTH");
        if (dobQuestion != null) {
            // The "MinimumAgeRequirement" script property gives a whole number of years; empty or
            // missing skips the check.
            String minimumAgeRequirement = PetitionUtils.getStringScriptProperty("MinimumAgeRequirement", petition.getPetitionJSON());
            if (!(minimumAgeRequirement == null || minimumAgeRequirement.isEmpty())) {
                try {
                    int requiredAge = Integer.parseInt(minimumAgeRequirement);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    String dob = getPetitionAnswers().getStringAnswerTo(dobQuestion);
                    if (dob != null) {
                        Date dobDate = sdf.parse(dob);
                        Calendar today = Calendar.getInstance();
                        Calendar dobCal = Calendar.getInstance();
                        dobCal.setTime(dobDate);
                        // Age is the year difference less one when today's day-of-year is earlier
                        // than the birthday's; for example a birthday on day 167 checked on day
                        // 61, 24 years later, gives 24 - 1 = 23. A birth date not in yyyy-MM-dd or
                        // a non-numeric requirement throws, is printed, and the check passes.
                        int age = today.get(Calendar.YEAR) - dobCal.get(Calendar.YEAR);
                        if (today.get(Calendar.DAY_OF_YEAR) < dobCal.get(Calendar.DAY_OF_YEAR)) {
                            age -= 1;
                        }
                        if (age < requiredAge) {
                            showToast("Minimum age requirement has not been met");
                            return false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    protected void showAssistDialog() {

        // Choice indexes follow the order of the three strings passed at the end: 0 fills the
        // current address by GPS, 1 scans a licence, 2 searches for a subject.
        this.activeDialog = ConfirmCancelDialogBuilder.createSingleChoiceDialog(this, getString(R.string.SEARCH_FOR_SUBJECT_DIALOG_TITLE), new ConfirmCancelDialogBuilder.ViewListener<Integer>() {
            @Override
            public void onConfirm(Integer value) {
                switch (value) {
                    // Scan license barcode
                    case 1:
                        // When this check returns true the external scanner application is used
                        // (result code 124); otherwise the in-app camera capture runs with
                        // PHOTO_ACTION_CODE.
                        if (com.lanromex.petition.utils.DeviceInfoUtils.checkForBarcodeFailure()) {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.tlp.dlscanner");
                            if (launchIntent == null) {
                                notifyUser("Please verify that the scanner application is installed.");
                                return;
                            }
                            try {
                                String mobile_survey_id = BaseSubjectInfoActivity.this.petitionAnswers.getMobileSurveyId();
                                launchIntent.setAction(Intent.ACTION_SEND);
                                launchIntent.setFlags(0);
                                launchIntent.putExtra(PREF_SCANNER_LICENSE, BaseSubjectInfoActivity.this.getGlobalData().getApplicationContext().getString(R.string.blink));
                                launchIntent.putExtra(PREF_ZIP_CODE, "12345");
                                launchIntent.putExtra("REQUIRE_PHOTO", false);
                                launchIntent.putExtra(PREF_ENROLLMENT_GUID, mobile_survey_id);
                                launchIntent.putExtra(PREF_DEBUG_MODE, false);
                                startActivityForResult(launchIntent, 124);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LOGGER.error("Unable to initiate scanner application.", e);
                                notifyUser("Unable to initiate scanner application.");
                            }
                            return;
                        }

                        Intent cameraScan = new Intent(BaseSubjectInfoActivity.this, ActivityCapture.class);
                        cameraScan.putExtra("LicenseScan", true);
                        startActivityForResult(cameraScan, PHOTO_ACTION_CODE);
                        return;

                    // Search for Individual
                    case 2:
                        Intent searchForSubjectIntent = new Intent(BaseSubjectInfoActivity.this, SubjectsSearchActivity.class);
                        startActivityForResult(searchForSubjectIntent, VOTER_ACTION_CODE);
                        return;

                    // Fill Current Address
                    case 0:
                        reverseGeocode();
                        break;
                }
            }

            @Override
            public void onCancel() {
                hideActiveDialog();
            }
        }, getString(R.string.SEARCH_FOR_SUBJECT_USING_GPS), getString(R.string.SEARCH_FOR_SUBJECT_USING_LICENSE_BARCODE), getString(R.string.SEARCH_FOR_SUBJECT_USING_INFO_LOOKUP));

        activeDialog.show();

    }

    private void reverseGeocode() {
        final Location currentLocation = LocationProcessor.getLastKnownLocation(getApplicationContext());
        if (currentLocation == null) {
            notifyUser(getString(R.string.UNABLE_TO_DETERMINE_CURRENT_LOCATION_MESSAGE));
            return;
        }

        // The query is "latitude,longitude", for example 40.0 and -75.0 give "40.0,-75.0".
        final String lnglat = Double.toString(currentLocation.getLatitude())
                + "," + Double.toString(currentLocation.getLongitude());
        String url = getString(R.string.geocode_url) + "?latlng=" + lnglat + "&sensor=true";

        LOGGER.debug("attempting geocode:" + url);

        try {
            String apiKey = getGlobalData().getApplicationContext().getString(R.string.geoCodeApiKey);
            url += "&key=" + apiKey;

            pd = new ProgressDialog(this);
            pd.setMessage("Geocoding address... Please wait... ");
            pd.show();
            // subscribe returns without waiting on newThread, so the finally block below dismisses
            // the progress dialog as soon as the request is scheduled; onReverseGeocodeResult
            // dismisses it again inside its own try.
            disposables.add(lanromexApiService.getReverseGeocode(url)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onReverseGeocodeResult, this::reverseGeocodeError)

            );
        } catch (Exception e) {
            LOGGER.error("geoCodeApiKey retrieval error!", e);
        } finally {
            try {
                if (pd != null)
                    pd.dismiss();
            } catch (Exception e) {
                // Might have an error dismissing dialog if we dont get here fast enough
            }
        }
    }


    /**
     * Takes the first result that has address data plus city, state and zip, and stops there, so
     * the set holds at most one address. Any parse failure shows the contact-service message, no
     * match shows the no-addresses message, and a result arriving after the activity stopped is
     * dropped.
     */
    public void onReverseGeocodeResult(ResponseBody response) {
        Subject info = null;
        try {
            pd.dismiss();
        } catch (Exception e) {
            LOGGER.error("Error dismissing geocode box");
        }
        Set<Subject> addresses = new HashSet<>();
        try {
            JSONObject jsonObject = new JSONObject(response.string());
            JSONArray results = jsonObject.optJSONArray("results");
            if (!(null == results) && !(results.length() == 0)) {
                for (int ii = 0; ii < results.length(); ii++) {
                    JSONObject result = results.getJSONObject(ii);
                    Subject address = new Subject();
                    if (result != null) {
                        JSONArray components = result.optJSONArray("address_components");
                        {
                            String streetNumber = null;
                            String streetName = null;

                            for (int i = 0; i < components.length(); i++) {
                                JSONObject component = components.getJSONObject(i);
                                if (component != null) {
                                    if (isType(component, "street_number")) {
                                        streetNumber = component.optString("long_name", "");
                                        // A street number containing '-' is discarded, so such a
                                        // result gets no address line.
                                        if (streetNumber.contains("-")) {
                                            streetNumber = null;
                                        }
                                    } else if (isType(component, "route")) {
                                        streetName = component.optString("long_name", "");
                                        // The line is built when the route arrives, so a street
                                        // number listed after the route in the components is not
                                        // used.
                                        if (streetNumber != null && streetName != null) {
                                            address.setAddressLine1(streetNumber + " " + streetName);
                                        }
                                    } else if (isType(component, "locality")) {
                                        address.setCity(component.optString("long_name"));
                                    } else if (isType(component, "postal_code")) {
                                        address.setZip(component.optString("long_name"));
                                    } else if (isType(component, "administrative_area_level_1")) {
                                        // The state uses short_name while the other parts use
                                        // long_name.
                                        address.setState(component.optString("short_name"));
                                    }
                                }
                            }
                        }
                        if (address.hasAddressData() && address.getCity() != null & address.getState() != null & address.getZip() != null) {
                            addresses.add(address);
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            notifyUser(getString(R.string.UNABLE_TO_CONTACT_GEOCODING_SERVICE_MESSAGE));
            LOGGER.error("Error parsing geocode response", e);
            return;
        }

        if (addresses.isEmpty()) {
            LOGGER.error("No addresses found geocode");
            notifyUser(getString(R.string.NO_NEARBY_ADDRESSES_FOUND_MESSAGE));
            return;
        }

        if (isNotRunning(this)) {
            LOGGER.error("Reverse geocoding took too long, activity has already stopped running");
            return;
        }

        try {
            for (Subject address : addresses) {
                info = address;
            }


            addSubjectInfo(info);

        } catch (Exception e) {
            LOGGER.error("Error displaying geocoding results", e);
        }
    }

    /**
     * True only when the component's "types" array holds exactly typeName; a missing array gives
     * false.
     */
    private boolean isType(JSONObject component, String typeName) throws JSONException {
        JSONArray typesArray = component.optJSONArray("types");
        if (typesArray == null) {
            return false;
        }

        for (int i = 0; i < typesArray.length(); i++) {
            if (typeName.equals(typesArray.getString(i))) {
                return true;
            }
        }
        return false;
    }


    public void reverseGeocodeError(Throwable error) {
        try {
            if (error != null)
                LOGGER.error("Error in geocode api call: " + error.getMessage());
            // Dismissing and the message share the try, so an error while dismissing also skips
            // the message.
            pd.dismiss();
            notifyUser(getString(R.string.UNABLE_TO_CONTACT_GEOCODING_SERVICE_MESSAGE));
        } catch (Exception e) {
            LOGGER.error("Error in geocode api call", e);
        }
    }


    /**
     * The incoming subject is stored as the current subject, while the view shows the typed
     * subject merged with it. With the state spinner shown, the incoming state is selected by its
     * index in stateArray and, when non-empty, added as the STATE answer.
     */
    protected void addSubjectInfo(Subject subjectInfo) {
        Subject mergedInfo = view.getSubject();
        setSubject(subjectInfo);

        if (mergedInfo == null) {
            view.setSubject(subjectInfo);
        } else {
            mergedInfo.merge(subjectInfo);
            view.setSubject(mergedInfo);
            if (stateSpinner.getVisibility() == View.VISIBLE) {
                Log.e("state geocoded", "sk state geocoded :" + subjectInfo.getState());
                stateSpinner.setSelection(stateArray.indexOf(subjectInfo.getState()));
                Question question = petition.getQuestionWithVarName("STATE");
                if (subjectInfo.getState().length() > 0 && question != null) {
                    petitionAnswers.addAnswer(new SubjectAnswer(question.getId(), subjectInfo.getState()));
                    setPetitionAnswers(petitionAnswers);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // onOptionsItemSelected matches items by title text, so these titles must differ from each
        // other and from end_button.
        menu.add(R.string.autofill_fields_button_title).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(R.string.more_options_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        if (getPetition().isBidirectional()) {
            menu.add(R.string.knock_button_title).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Resources resources = getResources();
        if (item.getTitle().toString().equals(resources.getString(R.string.end_button))) {
            onEndInterview(view.getSubject());
            return true;
        } else if (item.getTitle().toString().equals(resources.getString(R.string.autofill_fields_button_title))) {
            reverseGeocode();
            return true;
        } else if (item.getTitle().toString().equals(resources.getString(R.string.more_options_button))) {
            showAssistDialog();
            return true;
        } else if (item.getTitle().toString().equals(resources.getString(R.string.knock_button_title))) {
            setSubject(view.getSubject());
            if (validateFields())
                showStatusSelectionDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A null status keeps the dialog open with a prompt. A subject without hid produces an event
     * built from the typed contact fields and the global location; a subject with hid uses its
     * stored coordinates, and coordinates that fail to parse keep the GPS fix. The local walklist
     * row is updated, the knocks are sent, and the screen goes back; any exception logs out with
     * an error.
     */
    protected void showStatusSelectionDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.home_status);
        HomeStatusView view = (HomeStatusView) View.inflate(this, R.layout.home_status, null);
        view.setViewListener(new HomeStatusView.ViewListener() {
            @Override
            public void onStatusSelected(KnockStatus knockStatus) {
                if (knockStatus == null) {
                    BaseSubjectInfoActivity.this.notifyUser("Please select a knock status");
                    return;
                }
                GpsLocation gpsLocation = LocationProcessor.getLastKnownGpsLocation(getApplicationContext());

                KnockEvent knockEvent;
                if (subject.getHid() == null) {
                    subject = getSubject();
                    knockEvent = new KnockEvent(knockStatus, gpsLocation, subject.getFirstName(),
                            subject.getLastName(), subject.getAddressLine1(),
                            subject.getAddressLine2(), subject.getCity(), subject.getState(),
                            subject.getZip(), subject.getPhone(),
                            subject.getEmail(), getGlobalData().getLocation());
                } else {
                    try {
                        gpsLocation.setLatitude(Double.parseDouble(subject.getLatitude()));
                        gpsLocation.setLongitude(Double.parseDouble(subject.getLongitude()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    knockEvent = new KnockEvent(Integer.parseInt(subject.getHid()), knockStatus, gpsLocation);
                }

                Knocks knocks = new Knocks();
                knocks.addKnockEvent(addBatteryInfoToKnock(knockEvent));

                try {
                    WalklistDataSource datasource = new WalklistDataSource(BaseSubjectInfoActivity.this);

                    List<Subject> updateOne = new ArrayList<>();
                    subject.setKnockedStatus(knockStatus);
                    subject.setLatitude(Double.toString(gpsLocation.getLatitude()));
                    subject.setLongitude(Double.toString(gpsLocation.getLongitude()));

                    updateOne.add(subject);
                    datasource.insertWalklist(updateOne, subject.getLocation());
                    setSubject(subject);
                    restoreAuthHeaderCheck(true);
                    LanromexRestClient.getClient().saveKnocks(knocks);
                    onBackPressed();

                } catch (Exception e) {
                    logoutWithError(getString(R.string.error_unable_to_send_knock_status), e);
                }
                dialog.cancel();
            }

            @Override
            public void onCancel() {
                dialog.cancel();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Subclasses may return another layout; its root must implement
     * SubjectInfoViewWithButtonsInterface and contain every id looked up in onCreate, such as
     * state_spinner, country_spinner and zip_edit.
     */
    protected int getLayout() {
        return R.layout.default_subject_info;
    }

    /**
     * @return Map from question names to the corresponding names for display, or null for none.
     */
    protected Map<String, String> getTranslateMap() {
        return null;
    }

    /**
     * Keeps the order of questionstoBeSet, so the first missing required question is reported
     * first.
     */
    private List<Question> getRequiredQuestions() {
        List<Question> reqQuestions = new ArrayList<>();
        for (Question question : questionstoBeSet) {
            if (question.isRequired()) {
                reqQuestions.add(question);
            }
        }
        return reqQuestions;
    }

    /**
     * Boolean.valueOf gives true only for "true" in any case, so any other value, such as "yes",
     * turns that check off; a missing property keeps the default true.
     */
    private void populateShouldValidate() {
        JSONObject json = petition.getPetitionJSON();
        JSONArray scriptcheck = new JSONArray();
        Log.d("Validation", "Entered the function");
        try {
            scriptcheck = json.getJSONArray("ScriptProperties");
            for (int i = 0; i < scriptcheck.length(); i++) {
                if (scriptcheck.getJSONObject(i).getString("Name").equalsIgnoreCase("validatePhone")) {
                    validatePhone = Boolean.valueOf(scriptcheck.getJSONObject(i).getString("Value"));
                }

                if (scriptcheck.getJSONObject(i).getString("Name").equalsIgnoreCase("validateCell")) {
                    validateCell = Boolean.valueOf(scriptcheck.getJSONObject(i).getString("Value"));
                }
                if (scriptcheck.getJSONObject(i).getString("Name").equalsIgnoreCase("validateEmail")) {
                    validateEmail = Boolean.valueOf(scriptcheck.getJSONObject(i).getString("Value"));
                }
                if (scriptcheck.getJSONObject(i).getString("Name").equalsIgnoreCase("validateHome")) {
                    validateHome = Boolean.valueOf(scriptcheck.getJSONObject(i).getString("Value"));
                }
            }
        } catch (JSONException e) {
            Log.d("Validation", "Hit an error");
            e.printStackTrace();
        }
    }

    private void populateCountrySpinners(ArrayList<String> countries) {
        countrySpinner.setPrompt("Country");

        // Countries appear in the map's insertion order, and the first one is selected.
        countrySpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_layout, countries));
        countrySpinner.setSelection(0);
    }

    public void setStateSpinnerPrompt() {
        if (stateSpinner != null) {
            Question stateQuestion = getPetition().getQuestionWithVarName("STATE");
            if (stateQuestion != null) {
                String name = stateQuestion.getName();
                stateSpinner.setPrompt(name);
            } else {
                stateSpinner.setPrompt("State");
            }
        }
    }

    /**
     * Uses the spinner's current item rather than the position. A country with a state list
     * rebuilds the state spinner and sets a numeric zip field, or a text one for "CA"; a country
     * without one hides the spinner, sets a text zip field and leaves the STATE answer as "".
     * Returns the country code, or null when the name is not in the map.
     */
    public String getCountryCode(int position) {

        String selectedCountry = countrySpinner.getSelectedItem().toString();
        String countryFromMap = countryMapings.get(selectedCountry);

        Question countryQuestion = petition.getQuestionWithVarName("Country");

        if (selectedCountry.length() > 0 && countryQuestion != null) {
            countryCode = countryFromMap;
            petitionAnswers.overwriteAnswer(new SubjectAnswer(countryQuestion.getId(), selectedCountry));
        }
        this.stateMapings = countryStateMapings.get(countryFromMap);
        if (countryStateMapings.containsKey(countryFromMap)) {
            populateStateDropdowns();
            isAddressValid = false;
            zipEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (countryFromMap.equalsIgnoreCase("CA")) {
                zipEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // The first run comes from restoring state in onCreate, so the spinner is not opened
            // then; later country changes open it for the user.
            if (onCreated) {
                stateSpinner.performClick();
            } else {
                onCreated = true;

            }

        } else {
            stateSpinner.setVisibility(View.GONE);
            zipEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            isAddressValid = false;
            Question stateQuestion = petition.getQuestionWithVarName("STATE");
            if (stateQuestion != null) {
                // The second overwrite wins, so the STATE answer ends as "".
                this.petitionAnswers.overwriteAnswer(new SubjectAnswer(stateQuestion.getId(), "n/a"));
                this.petitionAnswers.overwriteAnswer(new SubjectAnswer(stateQuestion.getId(), ""));

            }
        }

        return countryFromMap;
    }

    /**
     * Sets the prompt, then builds the state list for the code of the selected country.
     */
    private void populateStateDropdowns() {
        setStateSpinnerPrompt();
        populateStateDropdowns(countryMapings.get(countrySpinner.getSelectedItem().toString()));
    }

    private void populateStateSpinner() {

        // The prompt is inserted at index 0 so real states start at index 1, which the selection
        // handler relies on.
        stateArray = new ArrayList<>(stateMapings.values());
        Question question = getPetition().getQuestionWithVarName("STATE");
        String stateDefault = "State";
        if (question != null) {
            stateDefault = question.getName();
        }
        stateArray.add(0, stateDefault);

        stateSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_layout, stateArray));

        // Assumes the petition has a STATE question whenever the subject already has a state,
        // since its id is read without a null check.
        if (subject.getState() != null) {
            stateSpinner.setSelection(stateArray.indexOf(subject.getState()));

            Question questionWithVarName = petition.getQuestionWithVarName("STATE");

            petitionAnswers.addAnswer(new SubjectAnswer(questionWithVarName.getId(), subject.getState()));
            setPetitionAnswers(petitionAnswers);
            LOGGER.debug(String.format("Adding state answer from subject: " + subject.getState()));
        }

        // Setting the listener replaces the one from an earlier rebuild. A real selection is
        // stored as the STATE answer (added or overwritten), set on the subject, and written into
        // the state text field, which also feeds the address stream.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a real state hides the text field. The spinner shows the state codes
                // (populateStateSpinner), so the selection is the code the answer keeps.
                if (position != 0) {
                    stateSpinner.setVisibility(View.VISIBLE);
                    findViewById(R.id.state_edit).setVisibility(View.GONE);
                    String selected = stateSpinner.getSelectedItem().toString();
                    String selectedCode = selected;

                    Question stateQuestion = petition.getQuestionWithVarName("STATE");
                    LOGGER.debug(String.format("Adding state code from selection: " + selectedCode));
                    LOGGER.debug(String.format("Adding state from selection: " + selected));

                    if (selected.length() > 0 && stateQuestion != null) {

                        LOGGER.debug(String.format("Adding state from selection: " + selected));
                        SubjectAnswer subjectAnswer = petitionAnswers.getAnswerTo(stateQuestion);
                        if (subjectAnswer == null) {
                            LOGGER.debug(String.format("Adding new state answer from selection: " + selected));
                            petitionAnswers.addAnswer(new SubjectAnswer(stateQuestion.getId(), selected));
                        } else {
                            LOGGER.debug(String.format("Overwriting state answer from selection: " + selected));
                            petitionAnswers.overwriteAnswer(new SubjectAnswer(stateQuestion.getId(), selected));


                        }
                        setPetitionAnswers(petitionAnswers);
                        subject.setState(selected);
                        LOGGER.debug(String.format("Setting subject state: " + selected));
                        setSubject(subject);
                        EditText edit = findViewById(R.id.state_edit);
                        edit.setText(selected);

                        getPetitionAnswers()
                                .overwriteAnswer(new SubjectAnswer(stateQuestion.getId(), selectedCode));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Shows the spinner and hides the text field only when this country code has a state map;
     * otherwise the reverse.
     */
    private void populateStateDropdowns(String countryCode) {
        if (countryStateMapings != null && countryStateMapings.containsKey(countryCode)) {
            shouldShowStateSpinner = true;
            stateSpinner.setVisibility(View.VISIBLE);
            findViewById(R.id.state_edit).setVisibility(View.GONE);
            stateMapings = countryStateMapings.get(countryCode);
            populateStateSpinner();
        } else {
            shouldShowStateSpinner = false;
            findViewById(R.id.state_edit).setVisibility(View.VISIBLE);
            stateSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void phoneValidationFinished(String result, Activity activity) {
        // "mobile" is checked first, so a result containing both words counts as mobile. A mobile
        // result in the home field or a landline result in the cell field adds a warning; the
        // phone field gets none.
        if (result != null && (result.contains("mobile") || result.contains("landline"))) {
            if (result.contains("mobile")) {
                if (this.validatingView.getId() == R.id.home_edit) {
                    validationMsg += "* (WARNING) Entered a cellphone number in landline field.\n\n";
                }
            } else if (result.contains("landline")) {
                if (this.validatingView.getId() == R.id.cell_edit) {
                    validationMsg += "* (WARNING) Entered a landline number in a cellphone field.\n\n";
                }
            }
        } else {
            if (this.validatingView.getId() == R.id.home_edit) {
                validationMsg += "* Unable to validate home phone number.\n\n";
            } else if (this.validatingView.getId() == R.id.cell_edit) {
                validationMsg += "* Unable to validate cellphone number.\n\n";
            }
        }
        // Hands control back to the chain for the next queued field.
        preValidateEmailAndPhone();
    }

    @Override
    public void emailValidationFinished(String result, Activity activity) {
        emailValid = true;
        // Any result without "Success", compared case-sensitively, or a null result counts as a
        // failed email.
        if (result == null || !result.contains("Success")) {
            LOGGER.debug("Email validation failed: " + result);
            Tracker.appendLog("Email validation failed: " + result);
            validationMsg += "* Email validation failed.\n\n";
        }
        preValidateEmailAndPhone();
    }

    private void getZipHint() {
        Question questionWithVarName = petition.getQuestionWithVarName("ZIP");
        if (questionWithVarName != null) {
            String name = questionWithVarName.getName();
            zipEdit.setHint(name);
            // " *" is appended once when the ZIP question is required; the ends-with check keeps
            // it from doubling.
            if (questionWithVarName.isRequired()) {

                try {
                    if (!zipEdit.getHint().toString().endsWith(" *")) {
                        zipEdit.setHint(zipEdit.getHint() + " *");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A malformed email counts as a failure without a network call. Offline, the dialog's Continue
     * skips the remaining checks and leaves the screen, while Cancel leaves the chain stopped
     * until Next is pressed again.
     */
    private void validateEmailAndPhone(View v) {
        if (v.getId() == R.id.email_edit && ((EditText) v).getText().length() > 0) {
            if (DeviceStateUtils.isNetworkAvailable(this)) {
                EditText e_mail = (EditText) v;
                String email = e_mail.getText().toString();
                if (email != null && StringUtils.isValidEmail(email)) {

                    performEmailValidation(email);
                } else {
                    emailValidationFinished(null, this);
                }
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("Validation Results")
                        .setMessage("No network connectivity\n\n\n Continue anyway?")
                        .setPositiveButton("Continue", (dialog, which) -> {
                            checkIfProtected(questionstoBeSet);
                            if (petition.hasShippingQuestions()) {

                                Intent goToMailingIntent = new Intent(this, ClassRetriever.getMailingActivity(this));
                                startActivityForResult(goToMailingIntent, MAILING_ACTION_CODE);

                            } else {
                                // Go to the next respondent (the trigger is the "setResult" call)
                                finishWithResultOk();
                            }
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {

                        })
                        .show();
            }
        } else if ((v.getId() == R.id.cell_edit && ((EditText) v).getText().length() > 0) ||
                (v.getId() == R.id.phone_edit && ((EditText) v).getText().length() > 0) ||
                (v.getId() == R.id.home_edit && ((EditText) v).getText().length() > 0)) {

            if (DeviceStateUtils.isNetworkAvailable(this)) {
                EditText editVal_edit = (EditText) v;
                String phoneValue = editVal_edit.getText().toString();
                // Strips dashes, parentheses, spaces and '+', so "(12) 345-678" becomes
                // "12345678".
                phoneValue = phoneValue.replace("-", "").
                        replace("(", "").
                        replace(")", "").
                        replace(" ", "").replace("+", "");
                // Any other character clears the field and returns without advancing the chain, so
                // the user must press Next again.
                if (!phoneValue.matches("[0-9]+")) {
                    notifyUser("Invalid characters in phone number");
                    editVal_edit.setText("");
                    return;
                }

                // Fewer than 7 digits are reported as not validated without a network call.
                if (phoneValue.length() >= 7) {
                    performPhoneValidation(phoneValue);
                } else {
                    phoneValidationFinished(null, this);
                }
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("Validation Results")
                        .setMessage("No network connectivity\n\n\n Continue anyway?")
                        .setPositiveButton("Continue", (dialog, which) -> {
                            checkIfProtected(questionstoBeSet);
                            if (petition.hasShippingQuestions()) {

                                Intent goToMailingIntent = new Intent(this, ClassRetriever.getMailingActivity(this));
                                startActivityForResult(goToMailingIntent, MAILING_ACTION_CODE);

                            } else {
                                // Go to the next respondent (the trigger is the "setResult" call)
                                finishWithResultOk();
                            }
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {

                        })
                        .show();
            }
        }
    }


    /**
     * Both the result and the error handler dismiss pd and call phoneValidationFinished, so the
     * chain continues either way; an error counts as a null result.
     */
    void performPhoneValidation(String number) {
        pd = new ProgressDialog(this);
        pd.setMessage("Validating phone number. Please wait... ");
        pd.show();
        disposables.add(lanromexApiService.getPhoneValidation(DeviceInfoUtils.getImei(this), oAuthTokenPref.get(), number)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPhoneValidationResult, this::phoneValidationError));
    }

    void performEmailValidation(String email) {
        pd = new ProgressDialog(this);
        pd.setMessage("Validating email. Please wait... ");
        pd.show();
        try {
            // The address is URL-encoded before sending, so "a+b@c" becomes "a%2Bb%40c".
            email = URLEncoder.encode(email, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        disposables.add(lanromexApiService.getEmailValidation(DeviceInfoUtils.getImei(this), oAuthTokenPref.get(), email)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEmailValidationResult, this::emailValidationError));
    }


    public void onPhoneValidationResult(PhoneValidationResponse response) {
        pd.dismiss();
        phoneValidationFinished(response.getResult(), this);
    }

    public void phoneValidationError(Throwable error) {
        pd.dismiss();
        phoneValidationFinished(null, this);
    }

    public void onEmailValidationResult(EmailValidationResponse response) {
        pd.dismiss();
        emailValidationFinished(response.getStatus(), this);
    }

    public void emailValidationError(Throwable error) {
        pd.dismiss();
        emailValidationFinished(null, this);
    }

    /**
     * Validates one field at a time; each asynchronous result calls back here, so validatingView
     * is the field whose result arrives. When the queue is empty, gathered warnings show a dialog,
     * with Continue removed by "DisablePhoneEmailVerifyContinue"; with no warnings the screen
     * moves on.
     */
    private void preValidateEmailAndPhone() {

        // validationListIterator must be set before the first call. validateThenGoToNext assigns it
        // just before starting this chain.
        if (this.validationListIterator.hasNext()) {
            EditText view = (EditText) this.validationListIterator.next();
            validatingView = view;

            validateEmailAndPhone(view);

        } else {
            if (!validationMsg.isEmpty()) {
                if (PetitionUtils.getBooleanScriptProperty("DisablePhoneEmailVerifyContinue", petition.getPetitionJSON())) {
                    new AlertDialog.Builder(this)
                            .setTitle("Validation Results")
                            .setMessage(validationMsg + "\n\n\n Continuing has been disabled. Please try again.")
                            .setNegativeButton("Cancel", (dialog, which) -> {

                            })
                            .show();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle("Validation Results")
                            .setMessage(validationMsg + "\n\n\n Continue anyway?")
                            .setPositiveButton("Continue", (dialog, which) -> {

                                checkIfProtected(questionstoBeSet);
                                if (petition.hasShippingQuestions()) {

                                    Intent goToMailingIntent = new Intent(this, ClassRetriever.getMailingActivity(this));
                                    startActivityForResult(goToMailingIntent, MAILING_ACTION_CODE);

                                } else {
                                    // Go to the next respondent (the trigger is the "setResult" call)
                                    finishWithResultOk();
                                }
                            })
                            .setNegativeButton("Cancel", (dialog, which) -> {

                            })
                            .show();
                }
            } else {
                checkIfProtected(questionstoBeSet);
                if (petition.hasShippingQuestions()) {

                    Intent goToMailingIntent = new Intent(this, ClassRetriever.getMailingActivity(this));
                    startActivityForResult(goToMailingIntent, MAILING_ACTION_CODE);

                } else {
                    // Go to the next respondent (the trigger is the "setResult" call)
                    finishWithResultOk();
                }
            }
            // Cleared after the dialog has taken its text, so the next Next starts with no
            // warnings.
            validationMsg = "";
        }

    }

    /**
     * Uses the same yyyy-MM-dd format that validateFields parses for the date of birth.
     */
    @Override
    public void onSetDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        if (dateAnswer != null)
            dateAnswer.setText(simpleDateFormat.format(date));
    }


    /**
     * For each answered question, looks through "QuestionProperties" for a "QuestionProtect" entry
     * with the same QuestionId and Value "true" in any case, and marks the question protected.
     * Unanswered questions are left alone, and nothing here unmarks a question. A missing array
     * throws, is printed, and leaves the remaining questions unchanged.
     */
    public void checkIfProtected(List<Question> questions) {
        JSONObject json = getPetition().getPetitionJSON();
        JSONArray scriptcheck = new JSONArray();
        try {
            for (Question question : questions) {
                SubjectAnswer subjectAnswer = petitionAnswers.getAnswerTo(question);
                if (subjectAnswer != null) {
                    scriptcheck = json.getJSONArray("QuestionProperties");
                    for (int i = 0; i < scriptcheck.length(); i++) {
                        if (scriptcheck.getJSONObject(i).getString("Name").equalsIgnoreCase("QuestionProtect")) {
                            if (scriptcheck.getJSONObject(i).getInt("QuestionId") == question.getId()) {
                                if (scriptcheck.getJSONObject(i).getString("Value").equalsIgnoreCase("true")) {
                                    question.setProtected(true);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
