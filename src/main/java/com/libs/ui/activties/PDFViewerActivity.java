/*
 * Displays a fillable PDF form, prefills its "$"-named fields from stored petition answers and the
 * subject, and on Next copies the field values back. It then runs address, email and phone checks
 * and finishes with RESULT_OK. The PDF view reports edits through the listener callbacks, and
 * updateObservables turns them into RxJava emissions that drive a zip lookup and a debounced
 * address validation. goToNext reads the outcome from addressValidationOk and isAddressValid.
 * onCreate and OpenTask open the document, each page's fields are filled on its first render, and
 * the address streams live from resume or first render until onPause.
 */
package com.libs.ui.activties;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.lanromex.glibs.api.LanromexApiService;
import com.lanromex.glibs.models.AddressFromZipResponse;
import com.lanromex.glibs.models.EmailValidationResponse;
import com.lanromex.glibs.models.PhoneValidationResponse;
import com.lanromex.glibs.preferences.BooleanPreference;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AddressValidation;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.AutoCityStateFill;
import com.lanromex.glibs.qualifiers.OAuthTokenPreference;
import com.lanromex.glibs.utils.DeviceInfoUtils;
import com.lanromex.glibs.utils.DeviceStateUtils;
import com.lanromex.glibs.utils.StringUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.activities.BasePetitionActivity;
import com.lanromex.petition.activities.CaptureSignatureActivity;
import com.lanromex.petition.activities.QuestionsActivity;
import com.lanromex.petition.activities.SubjectsSearchActivity;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.QuestionAnswer;
import com.lanromex.petition.models.Response;
import com.lanromex.petition.models.Signature;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.utils.AAMVA;
import com.lanromex.petition.utils.LocationProcessor;
import com.lanromex.petition.utils.Tracker;
import com.lanromex.petition.views.ConfirmCancelDialogBuilder;
import com.lanromex.petition.views.SubjectInfoViewWithButtonsInterface;
import com.libs.ui.activties.constants.PDF;
import com.libs.utils.PDFUtils;
import com.manateeworks.cameraDemo.ActivityCapture;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.reader.PDFViewController;
import com.radaee.util.PDFAssetStream;
import com.radaee.util.PDFHttpStream;
import com.radaee.util.RadaeePluginCallback;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;
import com.radaee.viewlib.R;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the view's listener when OpenTask or onRestoreInstanceState calls PDFOpen, so the
 * view calls back here for field taps, page edits, renders, text selection and link actions. Most
 * form logic starts from OnPDFAnnotTapped, OnPDFPageModified and the two render callbacks.
 */
public class PDFViewerActivity extends BasePetitionActivity implements PDFLayoutView.PDFLayoutListener {
    private static final Logger LOGGER = Logger.getLogger(PDFViewerActivity.class.getName());
    private static final String TAG = "com.libs.ui.activties.PDFViewerActivity";
    public static final String PDF_TAG = "PDF";

    // Constants for file state
    public static final int NOT_MODIFIED = 0;
    public static final int MODIFIED_NOT_SAVED = 1;
    public static final int MODIFIED_AND_SAVED = 2;
    /**
     * Static, so one value is shared by every instance and can be read through getFileState
     * without an activity. OpenTask.onPostExecute sets it to NOT_MODIFIED each time a document
     * finishes opening.
     */
    private static int mFileState = NOT_MODIFIED;

    private ProgressDialog pd;
    /**
     * Request codes checked in onActivityResult. Signature capture uses the literal 1 and the
     * external license scanner the literal 124, so a new code must avoid 1, 3, 9, 10 and 124 or
     * its result will be routed to the wrong branch.
     */
    private static final int MAILING_ACTION_CODE = 10;
    private static final int VOTER_ACTION_CODE = 3;
    private static final int PHOTO_ACTION_CODE = 9;

    /**
     * Keys of the extras put on the intent that launches the external scanner app in
     * showAssistDialog. The values travel under these exact strings.
     */
    private static final String PREF_ZIP_CODE = "ZIP_CODE";
    private static final String PREF_SCANNER_LICENSE = "SCANNER_LICENSE";
    private static final String PREF_ENROLLMENT_GUID = "ENROLLMENT_GUID";
    private static final String PREF_DEBUG_MODE = "DEBUG_MODE";

    /**
     * Last search term passed to didSearchTerm. onPDFSearchFinished reports a finished search only
     * when the controller's query differs from it, so repeating the same search reports once.
     */
    private String mFindQuery = "";
    /**
     * Guards didShowReader so it fires once, on whichever of the two render callbacks comes first.
     */
    private boolean mDidShowReader = false;

    private SubjectInfoViewWithButtonsInterface view;

    /**
     * Static hand-off slot for an already opened Document. Whoever starts this activity may place
     * one here; onCreate takes it and sets the slot back to null, so a later launch cannot pick up
     * the same document.
     */
    public static Document ms_tran_doc;
    /**
     * Static counter that gives each opened document its own cache file under Global.tmp_path. The
     * number is formatted as eight hex digits, so index 0 gives temp00000000.dat and index 10
     * gives temp0000000a.dat. It is shared by all instances and only grows.
     */
    private static int m_tmp_index = 0;

    private Button nextButton;
    private Button autofill;

    /**
     * Page numbers whose fields initializeAnswers has already filled. Both render callbacks check
     * it, so a page drawn again after scrolling is not refilled from stored answers and keeps what
     * the user typed.
     */
    private HashSet<Integer> renderedPages;

    /**
     * Set to true by populateStateDropdowns once the chosen country has a state list; nothing here
     * sets it back to false.
     */
    boolean shouldShowStateSpinner;

    /**
     * Fields rather than locals because the print thread's posted Toast runnables read them. Each
     * runnable reads the values current when it runs on the UI thread, not the values at the
     * moment it was posted.
     */
    private int totalPages;
    private int pageNum;

    /**
     * Injected in onCreate. Its value is sent with every zip, address, email and phone request
     * made to the API service.
     */
    @OAuthTokenPreference
    @Inject
    StringPreference oAuthTokenPref;

    @AuthenticationHeaderPreference
    @Inject
    StringPreference authorizationHeaderPref;

    /**
     * API service behind the zip lookup, the address validation and the email and phone checks.
     * Each call returns an Observable that is subscribed in this class.
     */
    @Inject
    LanromexApiService lanromexApiService;

    private Spinner stateSpinner;
    private Spinner countrySpinner;

    /**
     * Remembered when a signature field is tapped, so onActivityResult can find the page and, if
     * m_annot is null by then, the rectangle for the signature stamp.
     */
    private Page.Annotation signature_annotation = null;
    private int signature_pageno = 0;

    /**
     * Injected switches. validateAddress picks one of four stream setups from this pair, goToNext
     * skips every address check when addressValidation is false, and populateAddress then ignores
     * results too.
     */
    @AddressValidation
    @Inject
    BooleanPreference addressValidation;

    @AutoCityStateFill
    @Inject
    BooleanPreference autoCityStateFill;

    private boolean mstartUp = true;
    /**
     * Subscriptions that onPause disposes. validateAddress replaces the list with a new one each
     * time it builds streams, and the email and phone checks add their requests to whichever list
     * is current.
     */
    List<Disposable> disposables = new ArrayList<>();
    /**
     * Guard for validateAddress, which is called from onResume and from both render callbacks.
     * Only the first call after creation, or after each onPause, builds the streams; onPause
     * clears the flag again.
     */
    private boolean addressStreamsSubscribed = false;

    protected Subject subject;

    /**
     * At most one address dialog is kept. Each path that shows a new one dismisses and drops the
     * previous one first, and onPause dismisses it so no dialog outlives the visible activity.
     */
    AlertDialog addressDialog;

    int currentcountryselection = 0;
    int currentstateselection = 0;


    /**
     * Last country and state names read from the PDF view's combo values. OnPDFPageModified
     * compares the view's current strings with them to detect a new selection. updateObservables
     * falls back to them when a $State or $Country field has no edit text, and
     * saveAnnotationAnswers does the same for state.
     */
    String currentcountrystring = "";
    String currentstatestring = "";

    boolean onCreated = false;
    ArrayList<String> annotNameCity = new ArrayList<>(Arrays.asList("$CITY"));

    /**
     * mState holds the last state written by setAnnotValue or taken from the stored STATE answer
     * in initializeAnswers.
     */
    private String mZip;
    private String mState;
    private String mCountry;
    private String mCity;



    /**
     * Last text seen in the address, city, state, country, zip and email fields. updateObservables
     * pushes address, city and zip into their subjects only when the text differs ignoring case,
     * so repeated modification events do not re-emit. zipEdit is also the source that
     * createValidZip normalises into the ZIP answer.
     */
    String zipEdit = "";
    String stateEdit = "";
    String countryEdit = "";
    String address1 = "";
    String cityEdit = "";
    String email_edit = "";


    /**
     * Hot subjects fed by updateObservables, setAnnotValue and the zip lookup. Values pushed
     * before validateAddress subscribes are not replayed, and combineLatest emits nothing until
     * address, city, state and zip have each emitted at least once after it subscribed.
     */
    PublishSubject<String> address1Linerx = PublishSubject.create();
    PublishSubject<String> cityLinerx = PublishSubject.create();
    PublishSubject<String> stateLinerx = PublishSubject.create();
    PublishSubject<String> zipLinerx = PublishSubject.create();
    PublishSubject<String> countryLinerx = PublishSubject.create();


    /**
     * addressValidationOk means the user may proceed past the address check. It is set when
     * validation is off, when the country cannot be validated, on a clean result, when the user
     * chose Continue, or on Cancel of a suggestion. isAddressValid becomes true only after the
     * service reports a valid address with no suggestion, and a country change clears it.
     */
    public boolean addressValidationOk = false;
    public boolean isAddressValid = false;
    /**
     * Subject-information questions from the petition. Location is removed when no location is
     * known, and the email question is appended when present; getRequiredQuestions filters this
     * list for validateFields.
     */
    protected List<Question> questionstoBeSet = null;


    /**
     * Accumulates one line per warning while the email and phone checks run one after another.
     * preValidateEmailAndPhone shows it at the end and empties it.
     */
    private String validationMsg = "";

    /**
     * Closes the document and nulls the field before finishing. onDestroy only closes m_doc when
     * it is non-null, so the document is not closed a second time.
     */
    private void onFail(String msg) {
        m_doc.Close();
        m_doc = null;
        Toast.makeText(PDFViewerActivity.this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Maps the library's open result. 0 means success and starts OpenTask with need_save false,
     * because a document opened from an intent extra can be reopened from the same extra after
     * recreation. Each other listed code shows its own message and finishes, for example -1 for a
     * wrong password; any unlisted code shows the generic failure.
     */
    private final void ProcessOpenResult(int res) {
        switch (res) {
            case 0:
                new OpenTask(false).execute();
                break;
            case -1:
                onFail(getString(R.string.failed_invalid_password));
                break;
            case -2:
                onFail(getString(R.string.failed_encryption));
                break;
            case -3:
                onFail(getString(R.string.failed_invalid_format));
                break;
            case -10:
                onFail(getString(R.string.failed_invalid_path));
                break;
            default:
                onFail(getString(R.string.failed_unknown));
                break;
        }
    }

    /**
     * The document reads its bytes through whichever stream opened it. These streams therefore
     * stay open for the document's life, and onDestroy closes them only after closing the
     * document.
     */
    private PDFAssetStream m_asset_stream = null;
    private PDFHttpStream m_http_stream = null;
    private Document m_doc = null;
    private RelativeLayout m_layout = null;
    private PDFLayoutView m_view = null;
    private PDFViewController m_controller = null;
    /**
     * m_modified is set by every page-modification event. need_save_doc decides whether
     * onSaveInstanceState bundles the document; it is true only for a handed-over or restored
     * document, which the intent alone cannot reopen.
     */
    private boolean m_modified = false;
    private boolean need_save_doc = false;

    /**
     * One flag covers all signature fields. After the first successful capture, checkRequirements
     * no longer rejects a required SIGNATURE field for lack of a capture.
     */
    private boolean isSignatureCaptured = false;

    private boolean fromSign = false;

    private Page.Annotation bitmapannot = null;

    /**
     * Last annotation reported by OnPDFAnnotTapped, possibly null. onActivityResult reads its name
     * and rectangle when stamping a captured signature.
     */
    private Page.Annotation m_annot = null;

    boolean emailValid = true;


    /**
     * Two-letter country code for the current form; it starts as US. performAddressValidation
     * refuses any other non-empty code, and createValidZip truncates zips only when the code is
     * US.
     */
    private String countryCode = "US";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GlobalData) this.getApplication()).getApplicationComponent().inject(this);

        // Initialises the PDF library, including Global.tmp_path used for the cache file names,
        // before any Document or the view is touched.
        Global.Init(this);
        m_layout = (RelativeLayout) LayoutInflater.from(this).inflate(com.lanromex.petition.R.layout.pdf_layout, null);
        m_view = (PDFLayoutView) m_layout.findViewById(com.lanromex.petition.R.id.pdf_view);

        // renderedPages and bitmaplist are created before the view can deliver render callbacks,
        // which read renderedPages.
        renderedPages = new HashSet<>();

        bitmaplist =  new HashMap<>();

        RadaeePluginCallback.getInstance().willShowReader();
        // Gives the view every emailDropdown value found among the petition's script properties.
        m_view.setEmailList(getEmailList());

        Intent it = getIntent();

        // Drops the Location question when no location is known, so it never becomes a required
        // field. Iterator.remove is used because removing through the list during the loop would
        // throw ConcurrentModificationException.
        questionstoBeSet = getPetition().getSubjectInformationQuestions();
        Iterator<Question> questionIterator = questionstoBeSet.iterator();
        while (questionIterator.hasNext()) {
            Question question = questionIterator.next();
            if (question.getVarNameNo$().equalsIgnoreCase("Location")) {
                if (getGlobalData().getLocation() == null)
                    questionIterator.remove();
            }
        }
        // Appended only when the petition returns an email question here.
        Question emailQuestion = getPetition().getEmailQuestionIfMagic();
        if(emailQuestion != null) {
            questionstoBeSet.add(emailQuestion);
        }

        // Optional bitmap format for page rendering. Only RGB_565 and ARGB_4444 are recognised;
        // anything else keeps the view's default.
        String bmpFmt = it.getStringExtra("BMPFormat");
        if (bmpFmt != null) {
            if (bmpFmt.compareTo("RGB_565") == 0) {
                m_view.PDFSetBmpFormat(Bitmap.Config.RGB_565);
            } else if (bmpFmt.compareTo("ARGB_4444") == 0) {
                m_view.PDFSetBmpFormat(Bitmap.Config.ARGB_4444);
            }
        }

        // Source order is a handed-over document first, then an HTTP URL, an asset name, and
        // finally a file path. If none is given, nothing is opened here and onResume later asks
        // the view for its document.
        if (ms_tran_doc != null) {
            m_doc = ms_tran_doc;
            ms_tran_doc = null;
            // The handed-over document is already open, so OpenTask only finishes loading it.
            // need_save is true because the intent cannot recreate this document.
            m_doc.SetCache(String.format("%s/temp%08x.dat", Global.tmp_path, m_tmp_index));
            m_tmp_index++;
            new OpenTask(true).execute();
        } else {
            String asset = it.getStringExtra("PDFAsset");
            String path = it.getStringExtra("PDFPath");
            String pswd = it.getStringExtra("PDFPswd");
            String http = it.getStringExtra("PDFHttp");
            // The HTTP stream is kept in a field because the document keeps reading through it
            // after OpenStream returns.
            if (http != null && http != "") {
                m_http_stream = new PDFHttpStream();
                m_http_stream.open(http);
                m_doc = new Document();
                ProcessOpenResult(m_doc.OpenStream(m_http_stream, pswd));
            } else if (asset != null && asset != "") {
                m_asset_stream = new PDFAssetStream();
                m_asset_stream.open(getAssets(), asset);
                m_doc = new Document();
                ProcessOpenResult(m_doc.OpenStream(m_asset_stream, pswd));
            } else if (path != null && path != "") {
                m_doc = new Document();
                // The cache file is set after Open and before the result is processed. It is
                // therefore set even when the open failed, in which case onFail then closes the
                // document.
                int ret = m_doc.Open(path, pswd);
                m_doc.SetCache(String.format("%s/temp%08x.dat", Global.tmp_path, m_tmp_index));
                m_tmp_index++;
                ProcessOpenResult(ret);
            }
        }
        // Placeholder dialog; performPhoneValidation and performEmailValidation each replace it
        // with a new one.
        pd = new ProgressDialog(this);
        subject = getSubject();
        setContentView(m_layout);

        nextButton = (Button) m_layout.findViewById(com.lanromex.petition.R.id.next_button);
        autofill = (Button) m_layout.findViewById(com.lanromex.petition.R.id.autofill_options);

        // The country map and the per-country state maps come from global data.
        // populateShouldValidate must run before the autofill check because it sets autofillButton
        // from the petition's script properties.
        countryMapings = getGlobalData().getCountryMap();
        countryStateMapings = getGlobalData().populateCountryCodeStateMap();
        populateShouldValidate();

        if (autofillButton){
            configureAutoFillButton();
        } else {
            autofill.setVisibility(View.GONE);
        }
        // The Next, print and back buttons are wired whatever the autofill setting is.
        configureNextButton();
        configurePrintButton();
        configureBackButton();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When onCreate opened nothing, the document is taken from the view.
        if (m_doc == null)
            m_doc = m_view.PDFGetDoc();

        // Rebuilds the address streams that onPause disposed; the guard makes this a no-op when
        // they already exist.
        validateAddress();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        m_view.BundleSavePos(savedInstanceState);
        // Only handed-over or restored documents are bundled. Nulling m_doc afterwards keeps
        // onDestroy from closing the document now held in the bundle.
        if (need_save_doc && m_doc != null) {
            Document.BundleSave(savedInstanceState, m_doc);
            m_doc = null;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A new instance whose onCreate opened nothing reaches here with m_doc null. The document
        // is then taken from the bundle and opened directly, bypassing OpenTask, and need_save_doc
        // is set so it is bundled again next time.
        if (m_doc == null) {
            m_doc = Document.BundleRestore(savedInstanceState);
            m_view.PDFOpen(m_doc, this);
            m_controller = new PDFViewController(m_layout, m_view);
            need_save_doc = true;
        }
        // Runs on both paths, so the scroll position is restored whether or not the document came
        // from the bundle.
        m_view.BundleRestorePos(savedInstanceState);
    }


    /**
     * Saves the current document to TMP_DIRECTORY/pdf/userDoc.pdf on the UI thread, then prints it
     * page by page over Bluetooth on a new thread and deletes the saved copy. Progress and errors
     * reach the user only through Toasts posted with runOnUiThread, because the print thread
     * cannot touch views.
     */
    public void configurePrintButton() {
        Button cmdPrint = (Button) findViewById(com.lanromex.petition.R.id.print_button);
        cmdPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Saving happens before the thread starts, so the printer thread reads a
                    // finished file. If SaveAs throws, the catch below skips starting the thread.
                    m_doc.SaveAs(GlobalData.TMP_DIRECTORY + File.separator + "pdf/userDoc.pdf", false);
                    Log.d("configurePrintButton", "PDF: saved");

                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PDFViewerActivity.this, "Printing started...", Toast.LENGTH_LONG).show();
                                }
                            });

                            String printFile = GlobalData.TMP_DIRECTORY + File.separator + "pdf/userDoc.pdf";
                            Log.d("configurePrintButton", "PRINTER: printing");

                            Printer myPrinter = new Printer();
                            PrinterInfo myPrintSettings = new PrinterInfo();
                            myPrinter.setBluetooth(BluetoothAdapter.getDefaultAdapter());

                            // The printer's current settings are read, changed to a fixed model,
                            // A4 portrait and one copy, and written back before communication
                            // starts.
                            PrinterInfo settings = myPrinter.getPrinterInfo();
                            settings.printerModel = PrinterInfo.Model.PJ_663;
                            settings.paperSize = PrinterInfo.PaperSize.A4;
                            settings.orientation = PrinterInfo.Orientation.PORTRAIT;
                            settings.numberOfCopies = 1;

                            myPrinter.setPrinterInfo(settings);

                            // A failed connection returns before any page is printed or the saved
                            // copy is deleted.
                            Boolean startComm = myPrinter.startCommunication();
                            Log.d("configurePrintButton", "PRINTER: start comm " + startComm);

                            if (!startComm) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PDFViewerActivity.this, "Unable to print.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return ;
                            }

                            File d = new File(GlobalData.TMP_DIRECTORY + File.separator + "pdf");
                            // Lists the pdf directory. The first entry is only logged; the same
                            // listing drives the deletion of userDoc.pdf below.
                            String[] s = d.list();
                            Log.d("configurePrintButton", "PRINTER: file-- " + new File(d, s[0]).getAbsolutePath());

                            PrinterStatus status = new PrinterStatus();
                            if (printFile != null) {
                                // Pages are numbered from 1, so a three-page file gives printPDF
                                // calls for pages 1, 2 and 3. status keeps only the last page's
                                // result, which is logged after communication ends.
                                totalPages = myPrinter.getPDFPages(printFile);
                                pageNum = 1;

                                while (pageNum <= totalPages) {
                                    Log.d("configurePrintButton", "PRINTER: printing page " + pageNum);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(PDFViewerActivity.this, "Printing page " + pageNum + " of " + totalPages, Toast.LENGTH_LONG).show();
                                        }
                                    });

                                    status = myPrinter.printPDF(printFile, pageNum);
                                    pageNum++;
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PDFViewerActivity.this, "Done printing.", Toast.LENGTH_LONG).show();
                                }
                            });

                            myPrinter.endCommunication();
                            Log.d("configurePrintButton", "PRINTER: " + status.errorCode.toString());

                            // Afterwards the saved document is deleted; the downloaded forms stay
                            // for the next PDF question.
                            if (s != null) {
                                for (String file : s) {
                                    if (file.equals("userDoc.pdf")) new File(d, file).delete();
                                }
                            }
                            Log.d("configurePrintButton", "PDF: deleted");
                        }
                    })).start();

                } catch (Exception ex) {
                    // Catches only failures while saving or starting the thread; exceptions inside
                    // the print thread are not caught here.
                    ex.printStackTrace();
                    Log.d("configurePrintButton", "PDF: " + ex.toString());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sets the static goBack flag on QuestionsActivity before leaving. configureBackButton
        // routes the on-screen back button through here as well.
        QuestionsActivity.goBack = true;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Teardown order matters. The view is closed before the document it draws, and the
        // document before the streams it reads from; RemoveTmp then deletes the temporary cache
        // files.
        RadaeePluginCallback.getInstance().willCloseReader();
        if (m_doc != null) {
            m_view.PDFClose();
            m_doc.Close();
            m_doc = null;
        }
        if (m_asset_stream != null) {
            m_asset_stream.close();
            m_asset_stream = null;
        }
        if (m_http_stream != null) {
            m_http_stream.close();
            m_http_stream = null;
        }
        Global.RemoveTmp();
        super.onDestroy();
        RadaeePluginCallback.getInstance().didCloseReader();
    }

    /**
     * Captured signature bitmaps keyed by the field's variable name without "$", for example
     * SIGNATURE. onActivityResult fills it and saveAnnotationAnswers reads it.
     */
    private HashMap<String, Bitmap> bitmaplist;

    @Override
    public void OnPDFPageModified(int pageno) {
        Log.e("OnPDFPageModified", "OnPDFPageModified");
        try {
            if (hasCountryConfig()) {
                // A new combo choice is detected by comparing the view's current country and state
                // with the cached names, ignoring case. For example, choosing Canada after United
                // States rewrites the $Country fields, and getCountryCode switches countryCode and
                // the state map. When Canada has a state list, $STATE is then reset to its hint if
                // the old state is not in the new list.
                if (!(currentcountrystring.equalsIgnoreCase(m_view.PDFgetCountryString())) || !(currentstatestring.equalsIgnoreCase(m_view.PDFgetStateString()))) {
                    currentcountrystring = m_view.PDFgetCountryString();
                    currentstatestring = m_view.PDFgetStateString();
                    populateCountrySpinners(null);
                    getCountryCode(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            updateObservables(pageno);
        } catch (Exception e) {
            e.printStackTrace();
        }

        m_modified = true;
    }

    @Override
    public void OnPDFPageChanged(int pageno) {
        Log.e("OnPDFPageChanged", "OnPDFPageChanged");
        if (m_controller != null) {
            Log.e("OnPDFPageChanged", "OnPDFPageChanged m_controller");
            m_controller.OnPageChanged(pageno);
        }
        RadaeePluginCallback.getInstance().didChangePage(pageno);
    }

    @Override
    public void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot) {
        m_annot = annot;
        if (annot != null && m_annot != null && m_annot.GetType() == PDF.ANNOTATION_TYPE_LINK) {
            String uri = m_annot.GetURI();
            if (uri != null) OnPDFOpenURI(uri);
            return;
        }

        // && binds tighter than ||, so this reads as: the field name starts with $SIGNATURE, or
        // the annotation name does, each side with its own null checks.
        if (m_annot != null && m_annot.GetFieldName() != null && m_annot.GetFieldName().startsWith("$SIGNATURE")
                || m_annot != null && m_annot.GetName() != null && m_annot.GetName().startsWith("$SIGNATURE")) {
            String annotName = "";
            if (m_annot.GetFieldName() != null) {
                // The field name wins over the annotation name. Only the first "$" is removed, so
                // $SIGNATURE1 becomes SIGNATURE1.
                annotName = m_annot.GetFieldName().replaceFirst("\\$", "");
            } else if (m_annot.GetName() != null) {
                annotName = m_annot.GetName().replaceFirst("\\$", "");
            }
            if (!annotName.equalsIgnoreCase("")) {
                Question question = petition.getQuestionWithVarName(annotName);
                // A $SIGNATURE field without a matching SIGNATURE question falls through to the
                // controller like any other field.
                if (question != null && question.getType() == Question.Type.SIGNATURE) {
                    this.m_annot.SetEditTextColor(0x00000000);
                    this.m_annot.SetStrokeColor(0x00000000);
                    this.m_annot.SetFillColor(0x00000000);
                    signature_annotation = m_annot;
                    // Kept for onActivityResult; a tap reported without a page records page 0.
                    signature_pageno = vpage != null ? vpage.GetPageNo() : 0;
                    Intent signatureIntent = new Intent(this, CaptureSignatureActivity.class);
                    startActivityForResult(signatureIntent, 1);
                    return;
                }
            }
        }
        if (m_controller != null) m_controller.OnAnnotTapped(annot);
    }


    /**
     * The streams are chosen by the two preferences. combineLatest emits only after address, city,
     * state and zip have each emitted once, then on any change. Distinct values wait for 3 s of
     * quiet before one validation runs, and switchMap drops a pending request when newer input
     * arrives. The streams are subscribed once until onPause disposes them, so a page rendered
     * later adds no second set and the values already pushed stay in the first.
     */
    void validateAddress() {
        // Set at once; onPause is the only place that clears it.
        if (addressStreamsSubscribed) return;
        addressStreamsSubscribed = true;
        // A fresh list, because onPause disposed everything in the old one.
        disposables = new ArrayList<>();
        // The four branches cover every combination of the two preferences. Only the validation
        // branches add a combineLatest pipeline, and only the auto-fill branches add the zip
        // lookup.
        if (addressValidation.get() && autoCityStateFill.get()) {
            // Zip lookup pipeline. Only five-character values pass, a 500 ms debounce waits for
            // typing to pause, and switchMap drops an older lookup when a newer zip arrives. For
            // example, typing 9021 then 90210 quickly sends only 90210. populateCityState then
            // runs on the main thread because it writes to the PDF and the view.
            disposables.add(zipLinerx.map(CharSequence::toString)
                    .filter(s -> s.length() == 5)
                    .debounce(500L, TimeUnit.MILLISECONDS)
                    .switchMap(this::getAddressFromZip)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .switchMap(this::populateCityState)
                    .filter(s -> s != null && s.length() == 5)
                    .subscribe(s -> s.toString(), s -> displayError(s, "Failed to Auto Populate from Zip")));

            // These three subscriptions only log; the validation itself comes from the
            // combineLatest pipeline below.
            cityLinerx.map(CharSequence::toString)
                    .filter(s -> s.length() > 1)
                    .subscribe(s -> Log.d("cityLinerx", "cityLinerx"));

            address1Linerx.map(CharSequence::toString)
                    .filter(s -> s.length() > 1)
                    .subscribe(s -> Log.d("address1Linerx", "address1Linerx"));

            stateLinerx.map(CharSequence::toString)
                    .filter(s -> s.length() > 1)
                    .subscribe(s -> Log.d("stateLinerx", "stateLinerx"));


            // getAddressValidator turns the four latest values into one address and reads
            // countryCode at that moment. The validation call runs on an io thread and
            // populateAddress on the main thread, where it may show dialogs. For example, editing
            // zip and then city within 3 s produces one request, 3 s after the city edit.
            disposables.add(Observable.combineLatest(
                    address1Linerx,
                    cityLinerx,
                    stateLinerx,
                    zipLinerx,
                    this::getAddressValidator)
                    .distinctUntilChanged()
                    .debounce(3000L, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .switchMap(this::performAddressValidation)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::populateAddress, s -> displayError(s, "Address Validation error")));

        } else if (addressValidation.get() && !autoCityStateFill.get()) {
            zipLinerx.map(CharSequence::toString)
                    .filter(s -> s.length() == 5)
                    .subscribe(s -> Log.d("zipLine", "zipLine"));

            cityLinerx.map(CharSequence::toString)
                    .filter(s -> s.length() > 1)
                    .subscribe(s -> Log.d("cityLinerx", "cityLinerx"));

            address1Linerx.map(CharSequence::toString)
                    .filter(s -> s.length() > 1)
                    .subscribe(s -> Log.d("address1Linerx", "address1Linerx"));

            stateLinerx.map(CharSequence::toString)
                    .filter(s -> s.length() > 1)
                    .subscribe(s -> Log.d("stateLinerx", "stateLinerx"));

            // Both branches build the same pipeline with the same error text.
            if (hasCountryConfig()) {

                disposables.add(Observable.combineLatest(
                        address1Linerx,
                        cityLinerx,
                        stateLinerx,
                        zipLinerx,
                        this::getAddressValidator)
                        .distinctUntilChanged()
                        .debounce(3000L, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .switchMap(this::performAddressValidation)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::populateAddress, s -> displayError(s, "Failed to Validate Address")));
            } else {

                disposables.add(Observable.combineLatest(
                        address1Linerx,
                        cityLinerx,
                        stateLinerx,
                        zipLinerx,
                        this::getAddressValidator)
                        .distinctUntilChanged()
                        .debounce(3000L, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .switchMap(this::performAddressValidation)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::populateAddress, s -> displayError(s, "Failed to Validate Address")));
            }
        } else if (!addressValidation.get() && autoCityStateFill.get()) {
            // With validation off, the address counts as accepted at once.
            addressValidationOk = true;

            disposables.add(zipLinerx.map(CharSequence::toString)
                    .filter(s -> s.length() == 5)
                    .debounce(500L, TimeUnit.MILLISECONDS)
                    .switchMap(this::getAddressFromZip)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .switchMap(this::populateCityState)
                    .filter(s -> s != null && s.length() == 5)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> s.toString(), s -> displayError(s, "Failed to Auto Populate from Zip")));

        } else if (!addressValidation.get() && !autoCityStateFill.get()) {
            addressValidationOk = true;
        }
    }

    /**
     * Reads every field on the modified page and pushes changed address values into the subjects.
     * Address, city and zip emit only when their text differs from the cached value ignoring case.
     * A $State field emits on every event, falling back to the last combo name when the field has
     * no text. Any exception is printed and the rest of the page is skipped.
     */
    private void updateObservables(int pageno) {
        try {
            Page pg = m_doc.GetPage(pageno);
            for (int i = 0; i < pg.GetAnnotCount(); i++) {
                Page.Annotation annotation = pg.GetAnnot(i);

                if (annotation != null && annotation.GetFieldName() != null && annotation.GetFieldName().equalsIgnoreCase("$ADDRESS")) {
                    if (!(address1.equalsIgnoreCase(annotation.GetEditText()))) {
                        address1 = annotation.GetEditText();
                        address1Linerx.onNext(address1);
                    }
                }

                if (annotation != null && annotation.GetFieldName() != null && annotation.GetFieldName().equalsIgnoreCase("$CITY")) {
                    if (!(cityEdit.equalsIgnoreCase(annotation.GetEditText()))) {
                        cityEdit = annotation.GetEditText();
                        cityLinerx.onNext(cityEdit);
                    }
                }

                if (annotation != null && annotation.GetFieldName() != null && annotation.GetFieldName().equalsIgnoreCase("$ZIP")) {
                    if (!(zipEdit.equalsIgnoreCase(annotation.GetEditText()))) {
                        zipEdit = annotation.GetEditText();
                        zipLinerx.onNext(zipEdit);
                    }
                }

                if (annotation != null && annotation.GetFieldName() != null && annotation.GetFieldName().equalsIgnoreCase("$HOME")) {
                    if (!(address1.equalsIgnoreCase(annotation.GetEditText()))) {
                    }
                }


                if (annotation != null && annotation.GetFieldName() != null && annotation.GetFieldName().equalsIgnoreCase("$EMAIL")) {
                    if (!(email_edit.equalsIgnoreCase(annotation.GetEditText()))) {
                        email_edit = annotation.GetEditText();
                    }
                }

                if (annotation != null && annotation.GetFieldName() != null && annotation.GetFieldName().equalsIgnoreCase("$State")) {
                    Log.e("stateedit", "stateedit before:" + stateEdit);

                    if (annotation.GetEditText() != null) {
                        stateEdit = annotation.GetEditText();
                    } else {
                        if (currentstatestring != null && !currentstatestring.equalsIgnoreCase("")) {
                            stateEdit = currentstatestring;
                        } else {
                            stateEdit = "";
                        }
                    }

                    stateLinerx.onNext(stateEdit);
                    Log.e("stateedit", "stateedit after:" + stateEdit);
                }

                // Country text falls back to the last combo name, then to "", when the field has
                // no text.
                if (annotation != null && annotation.GetFieldName() != null && annotation.GetFieldName().equalsIgnoreCase("$Country")) if (!(countryEdit.equalsIgnoreCase(annotation.GetEditText()))) {
                    if (annotation.GetEditText() != null) {
                        countryEdit = annotation.GetEditText();
                    } else {
                        if (currentcountrystring != null && !currentcountrystring.equalsIgnoreCase("")) {
                            countryEdit = currentcountrystring;
                        } else {
                            countryEdit = "";
                        }
                    }
                    if(hasCountryConfig()) {
                        countryLinerx.onNext("CA");
                    }
                }


            }
            // Annotations belong to the page, so the page is closed only after all of them have
            // been read.
            pg.Close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a zip lookup's city and state into the $CITY and $STATE fields of page 0 only. It
     * also caches and pushes both values, so address validation sees the filled text, and stores
     * the state on the subject.
     */
    private void setAnnotValue(ArrayList<String> annotNames, String cities, String state, String country) {
        try {
            Page pg = m_doc.GetPage(0);
            String city = "";

            for (int i = 0; i < pg.GetAnnotCount(); i++) {
                Page.Annotation annot = pg.GetAnnot(i);

                if (i < annotNames.size()) {
                    city = annotNames.get(0);
                }

                if (annot != null && annot.GetFieldName() != null && annot.GetFieldName().equalsIgnoreCase("$CITY")) {
                    annot.SetEditText(cities);
                    this.cityEdit = cities;
                    cityLinerx.onNext(cities);
                }

                if (annot != null && annot.GetFieldName() != null && annot.GetFieldName().equalsIgnoreCase("$STATE")) {
                    getSubject().setState(state);
                    annot.SetEditText(state);
                    this.stateEdit = state;
                    stateLinerx.onNext(state);
                    mState = state;
                }
            }
            // The refresh, invalidate and PDFEndAnnot sequence that follows each bulk field write
            // in this class, so the view shows the new field text.
            m_view.refreshCurrentPage();
            m_view.invalidate();
            m_view.PDFEndAnnot();
            pg.Close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the combo item equal to state, ignoring case, and returns its index; with no match it
     * returns 1. For items Select, AL, AK and the state "ak", the result is 2.
     */
    private int getStateComboIndex(Page.Annotation annot, String state) {
        for (int i = 0; i < annot.GetComboItemCount(); i++) {
            String stateAnnot = annot.GetComboItem(i);
            if (stateAnnot.equalsIgnoreCase(state)) {
                Log.d("STATEname", state);
                return i;
            }
        }
        return 1;
    }

    /**
     * Reverse lookup in stateMapings, whose keys are full names and whose values are
     * abbreviations. The containsValue gate is case-sensitive while the loop ignores case, so with
     * Ohio→OH the input OH gives Ohio but oh gives "". If two names share an abbreviation, the
     * later one in map order wins.
     */
    private String getStateFullName(String stateAbbrev) {
        String fullName = "";
        if (stateMapings != null && stateMapings.containsValue(stateAbbrev)) {
            for (Map.Entry<String, String> entry : stateMapings.entrySet()) {
                if (entry.getValue().equalsIgnoreCase(stateAbbrev)) {
                    fullName = entry.getKey();
                }
            }
        }
        return fullName;
    }




    /**
     * Works like getStateComboIndex but falls back to index 0 when no item matches.
     */
    private int getCountryComboIndex(Page.Annotation annot, String country) {
        for (int i = 0; i < annot.GetComboItemCount(); i++) {
            String countryAnnot = annot.GetComboItem(i);
            Log.d("Country", countryAnnot);
            if (countryAnnot.equalsIgnoreCase(country)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Called from the zip pipeline. Offline, it returns a response carrying an error message
     * instead of failing, so populateCityState shows a warning and the stream stays alive. Any
     * exception yields an empty response.
     */
    Observable<AddressFromZipResponse> getAddressFromZip(String zipCode) {
        try {

            if (!DeviceStateUtils.isNetworkAvailable(this)) {
                AddressFromZipResponse addressFromZipResponse = new AddressFromZipResponse();

                addressFromZipResponse.setErrorMessage("No Internet Connection. Cannot auto-populate city/state.");
                return Observable.just(addressFromZipResponse);
            }

            return lanromexApiService.getAddressFromZip(DeviceInfoUtils.getImei(this), oAuthTokenPref.get(), zipCode);
        } catch (Exception e) {

            return Observable.just(new AddressFromZipResponse());
        }
    }

    /**
     * Turns a lookup response into field values. An error message becomes a warning, and a
     * response without both city and state warns that nothing matched; both of these emit "",
     * which the next filter drops. On success, the returned zip5 is what passes the filter.
     */
    private Observable<String> populateCityState(AddressFromZipResponse addressFromZipResponse) {
        try {
            if (!StringUtils.isNullOrEmpty(addressFromZipResponse.getErrorMessage())) {
                displayWarningMessage(addressFromZipResponse.getErrorMessage());
                return Observable.just("");
            }

            String city = "";
            String state = "";
            // City and state must both be non-empty; a city alone is not written.
            if (!StringUtils.isNullOrEmpty(addressFromZipResponse.getCityState().getCity()) && !StringUtils.isNullOrEmpty(addressFromZipResponse.getCityState().getState())) {
                city = addressFromZipResponse.getCityState().getCity();
                state = addressFromZipResponse.getCityState().getState();

                if ((stateMapings != null) && stateMapings.containsValue(state)) {
                    for (Map.Entry<String, String> entry : stateMapings.entrySet()) {
                        if (entry.getValue().equalsIgnoreCase(addressFromZipResponse.getCityState().getState())) {
                            state = entry.getValue();
                        }
                    }
                }

                if (autoCityStateFill.get()) {
                    setAnnotValue(annotNameCity, city, state, mCountry);
                }
                // Downstream only filters and discards this value; the fields were already written
                // by setAnnotValue above.
                return Observable.just(addressFromZipResponse.getCityState().getZip5());
            } else {
                displayWarningMessage(String.format("No matching city/state found for zip %s", zipEdit));
                return Observable.just("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.just("");
    }

    /**
     * Standalone phone check: it strips formatting, rejects non-digits, and otherwise sends the
     * number to the service. Its callbacks dismiss pd and call phoneValidationFinished, which
     * continues the chain in preValidateEmailAndPhone. For example, "+1 (555) 123-4567" is sent as
     * 15551234567.
     */
    void performPhoneValidation(String phone) {
        this.pd = new ProgressDialog(this);
        this.pd.setMessage("Validating phone number. Please wait... ");
        this.pd.show();


        phone = phone.replace("-", "");
        phone = phone.replace("(", "");
        phone = phone.replace(")", "");
        phone = phone.replace(" ", "");
        phone = phone.replace("+", "");


        // An empty string also fails this pattern, since + needs at least one digit.
        if (!phone.matches("[0-9]+")) {
            notifyUser("Invalid characters in phone number...please enter only 0-9");
            return;
        }
        // Added to disposables so that onPause cancels a request still in flight.
        disposables.add(lanromexApiService
                .getPhoneValidation(DeviceInfoUtils.getImei(this), oAuthTokenPref.get(), phone)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPhoneValidationResult, this::phoneValidationError));
    }

    void performEmailValidation(String email) {
        this.pd = new ProgressDialog(this);
        this.pd.setMessage("Validating email. Please wait... ");
        this.pd.show();
        try {
            email = URLEncoder.encode(email, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        disposables.add(lanromexApiService
                .getEmailValidation(DeviceInfoUtils.getImei(this), oAuthTokenPref.get(), email)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEmailValidationResult, this::emailValidationError));

    }

    /**
     * Both the result path and the error path dismiss the progress dialog before continuing, so
     * the dialog closes however the request ends.
     */
    public void onPhoneValidationResult(PhoneValidationResponse result) {
        pd.dismiss();

        phoneValidationFinished(result.getResult(), this);
    }

    /**
     * A network or parsing error is treated like an unknown line type: phoneValidationFinished
     * receives null.
     */
    public void phoneValidationError(Throwable t) {
        pd.dismiss();
        phoneValidationFinished(null, this);
    }

    public void onEmailValidationResult(EmailValidationResponse result) {
        pd.dismiss();

        emailValidationFinished(result.getStatus(), this);
    }

    public void emailValidationError(Throwable t) {
        pd.dismiss();
        emailValidationFinished(null, this);
    }

    /**
     * Any status that does not contain "Success" (case-sensitive), and null, adds a failure line.
     * Either way the chain moves on to the next field.
     */
    public void emailValidationFinished(String result, Activity activity) {
        emailValid = true;

        if (result == null || !result.contains("Success")) {
            LOGGER.debug("Email validation failed: " + result);

            Tracker.appendLog("Email validation failed: " + result);

            validationMsg += "* Email validation failed.\n\n";
        }
        preValidateEmailAndPhone();
    }


    /**
     * Collects the Value of every script property named emailDropdown, in order. A missing
     * ScriptProperties array, or an entry without Name or Value, throws JSONException; that ends
     * the loop and returns whatever was collected so far.
     */
    public List<String> getEmailList() {
        ArrayList<String> emailList = new ArrayList<>();

        JSONObject petitionJSON = petition.getPetitionJSON();
        JSONArray scriptProperties = new JSONArray();
        try {
            scriptProperties = petitionJSON.getJSONArray("ScriptProperties");
            for (int i = 0; i < scriptProperties.length(); i++) {
                if (scriptProperties.getJSONObject(i).getString("Name").equalsIgnoreCase("emailDropdown")) {
                    emailList.add(scriptProperties.getJSONObject(i).getString("Value"));
                }
            }
        } catch (JSONException e) {
            Log.d("Email Autocomplete :", "Cannot get JSON");
            e.printStackTrace();

        }
        return emailList;

    }

    /**
     * Shared state of the email/phone chain. The iterator holds the fields still to check, and
     * validatingView holds the one being checked, which phoneValidationFinished reads to choose
     * its message. A second chain started while one runs replaces both.
     */
    private Page.Annotation validatingView;

    private Iterator<Page.Annotation> validationListIterator;

    /**
     * Checks one field. Every path that does not stop the chain ends in emailValidationFinished or
     * phoneValidationFinished, possibly after a network round trip. The stopping paths are the
     * offline dialog and a phone number with invalid characters; after either, Next must be
     * pressed again.
     */
    private void validateEmailAndPhone(Page.Annotation validatingView1) {

        if (validatingView1 != null && validatingView1.GetFieldName() != null && validatingView1.GetFieldName().equalsIgnoreCase("$email") && ((validatingView1.GetEditText().length() > 0))) {
            Log.e("validateEmailAndPhone", "validateEmailAndPhone: " + validatingView1.GetFieldName() + " value: " + validatingView1.GetEditText());

            // Offline, the user may finish with RESULT_OK anyway; Cancel leaves the chain stopped.
            if (!DeviceStateUtils.isNetworkAvailable(this))  {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("Validation Results")
                        .setMessage("No network connectivity" + "\n\n\n Continue anyway?")
                        .setPositiveButton("Continue", (dialog1, which) -> {
                            setResult(RESULT_OK, getIntent());
                            finish();
                        })
                        .setNegativeButton("Cancel", (dialog1, which) -> {

                        })
                        .show();
                return;
            }

            // A locally malformed address skips the network call and counts as a failed
            // validation.
            String emailEditText = validatingView1.GetEditText();
            if (emailEditText != null && StringUtils.isValidEmail(emailEditText)) {
                performEmailValidation(emailEditText);
            } else {
                emailValidationFinished(null, this);
            }
        } else if (validatingView1 != null && validatingView1.GetFieldName() != null && ((validatingView1.GetFieldName().equalsIgnoreCase("$cell") && (validatingView1.GetEditText().length() > 0)) || (validatingView1.GetFieldName().equalsIgnoreCase("$phone") && (validatingView1.GetEditText().length() > 0)) || (validatingView1.GetFieldName().equalsIgnoreCase("$home") && (validatingView1.GetEditText().length() > 0)))) {
            Log.e("validateEmailAndPhone", "validateEmailAndPhone: " + validatingView1.GetFieldName() + " value: " + validatingView1.GetEditText());

            if (!DeviceStateUtils.isNetworkAvailable(this))  {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("Validation Results")
                        .setMessage("No network connectivity" + "\n\n\n Continue anyway?")
                        .setPositiveButton("Continue", (dialog1, which) -> {
                            setResult(RESULT_OK, getIntent());
                            finish();
                        })
                        .setNegativeButton("Cancel", (dialog1, which) -> {

                        })
                        .show();
                return;
            }

            // For example, (555) 123-4567 becomes 5551234567, ten digits.
            String phoneNumberEditText = validatingView1.GetEditText().toString();

            // remove characters
            phoneNumberEditText = phoneNumberEditText.replace("-", "");
            phoneNumberEditText = phoneNumberEditText.replace("(", "");
            phoneNumberEditText = phoneNumberEditText.replace(")", "");
            phoneNumberEditText = phoneNumberEditText.replace(" ", "");
            phoneNumberEditText = phoneNumberEditText.replace("+", "");

            // now all should contain numbers only
            if (phoneNumberEditText != null && !phoneNumberEditText.matches("[0-9]+")) {
                // The field is cleared and the chain stops here, so the user must re-enter the
                // number and press Next again.
                notifyUser("Invalid characters in phone number");
                validatingView1.SetEditText("");
                return;
            }

            // Fewer than seven digits skips the service. phoneValidationFinished(null) then adds
            // an "unable to validate" line for $home or $cell fields, and nothing for $phone.
            if ((phoneNumberEditText != null) && (phoneNumberEditText.length() >= 7)) {
                performPhoneValidation(phoneNumberEditText);
            } else {
                phoneValidationFinished(null, this);
            }
        }
    }

    /**
     * Interprets the line type the service returned for validatingView. A mobile number in $home,
     * or a landline in $cell, adds a warning; if the result mentions both types, only the mobile
     * rule is applied. A null result, or one naming neither type, adds an "unable" line for $home
     * and $cell only. The method then advances the chain.
     */
    public void phoneValidationFinished(String result, Activity activity) {

        if (validatingView != null) {
            Log.e("validatingview not null", "validatingview not null");
            if (validatingView.GetFieldName() != null) {
                Log.e("validatingView GetFieldName not null", "validatingView GetFieldName not null: " + validatingView.GetFieldName());
            }
            if (validatingView.GetName() != null) {
                Log.e("validatingView GetName not null", "validatingView GetName not null: " + validatingView.GetName());
            }
        }

        if ((result != null) && (result.contains("mobile") || result.contains("landline"))) {
            if ((result.contains("mobile") && validatingView != null && validatingView.GetFieldName() != null)) {
                if (validatingView.GetFieldName().equalsIgnoreCase("$home")) {
                    validationMsg += "* (WARNING) Entered a cellphone number in landline field.\n\n";
                }
            } else if (result.contains("landline") && validatingView != null && validatingView.GetFieldName() != null) {
                if (validatingView.GetFieldName().equalsIgnoreCase("$cell")) {
                    validationMsg += "* (WARNING) Entered a landline number in a cellphone field.\n\n";
                }
            }
        } else {
            if ((validatingView != null) && (validatingView.GetFieldName() != null)) {
                if (validatingView.GetFieldName().equalsIgnoreCase("$home")) {
                    validationMsg += "* Unable to validate home phone number.\n\n";
                }
                if (validatingView.GetFieldName().equalsIgnoreCase("$cell")) {
                    validationMsg += "* Unable to validate cellphone number.\n\n";
                }
            }
        }

        preValidateEmailAndPhone();

    }

    /**
     * This walks the list built in validateThenGoToNext one field at a time, because each field's
     * async result calls back here. When the list runs out, any collected messages are shown with a
     * Continue option; otherwise the activity finishes at once with RESULT_OK. The message is then
     * reset so the next attempt starts empty.
     */
    private void preValidateEmailAndPhone() {
        // Each call handles one field, and the async callbacks call back here, so fields are
        // validated strictly one after another.
        if (validationListIterator.hasNext()) {
            validatingView = validationListIterator.next();
            if (validatingView != null) {
                Log.e("validatingView", "not null");
                if (validatingView.GetFieldName() != null)
                    Log.e("validatingView", "field name not null:" + validatingView.GetFieldName());
                if (validatingView.GetEditText() != null)
                    Log.e("validatingView", "GetEditText not null" + validatingView.GetEditText());
            }
            validateEmailAndPhone(validatingView);
        } else {
            if (!validationMsg.isEmpty()) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("Validation Results")
                        .setMessage(validationMsg + "\n\n\n Continue anyway?")
                        .setPositiveButton("Continue", (dialog1, which) -> {
                            setResult(RESULT_OK, getIntent());
                            finish();
                        })
                        .setNegativeButton("Cancel", (dialog1, which) -> {

                        })
                        .show();
            } else {
                setResult(RESULT_OK, getIntent());
                finish();
            }
            // Cleared right after the dialog is shown, before the user answers, so a later Next
            // starts with no stale lines.
            validationMsg = "";
        }
    }

    /**
     * Selects the spinner item equal to state, ignoring case. The loop does not stop at a match,
     * so the last match wins; no match leaves the selection unchanged.
     */
    private void setStateFromString (String state){
        for (int i = 0; i < stateSpinner.getAdapter().getCount(); i++) {
            if (((String) stateSpinner.getItemAtPosition(i)).equalsIgnoreCase(state)) {
                stateSpinner.setSelection(i);
            }
        }
    }


    /**
     * Walks every page for $Country fields, gives the view the country map, and sets each field
     * from the view's current country. When that is empty, the field gets the map's first key
     * instead; LinkedHashMap keeps insertion order, so this default is the first country
     * configured. The last such field found is kept in countrySpinnerAnnot.
     */
    private void populateCountrySpinners (ArrayList<String> countries){
        try {
            Log.e("populateCountrySpinners", "populateCountrySpinners");
            for (int i = 0; i < m_doc.GetPageCount(); i++) {
                Page pg = m_doc.GetPage(i);
                for (int j = 0; j < pg.GetAnnotCount(); j++) {
                    Page.Annotation annot = pg.GetAnnot(j);
                    if (annot != null && annot.GetFieldName() != null && annot.GetFieldName().equalsIgnoreCase("$Country")) {

                        m_view.PDFsetCountries(countryMapings);

                        if (m_view.PDFgetCountryString().length() > 0) {
                            annot.SetEditText(m_view.PDFgetCountryString());
                            currentcountrystring = m_view.PDFgetCountryString();
                        } else {

                            String defaultCountry = countryMapings.entrySet().iterator().next().getKey();
                            annot.SetEditText(defaultCountry);
                            m_view.PDFsetCountryString(defaultCountry);
                            currentcountrystring = defaultCountry;
                        }

                        countrySpinnerAnnot = annot;
                    }
                }
                m_view.refreshCurrentPage();
                m_view.invalidate();
                m_view.PDFEndAnnot();
                pg.Close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the STATE question's name as the spinner prompt, or "State" when the petition has no
     * such question.
     */
    public void setStateSpinnerPrompt () {
        if (stateSpinner != null) {
            Question stateQuestion = getPetition().getQuestionWithVarName("STATE");
            if (stateQuestion != null) {
                String stateHint = stateQuestion.getName();
                stateSpinner.setPrompt(stateHint);
            } else {
                stateSpinner.setPrompt("State");
            }
        }
    }


    private void populateStateDropdowns () {
        populateStateDropdowns(countryCode);
    }

    /**
     * countryStateMapings is keyed by country code; an unknown code leaves stateMapings and the
     * flag unchanged.
     */
    private void populateStateDropdowns (String countryCode){
        if (countryStateMapings != null && countryStateMapings.containsKey(countryCode)) {
            shouldShowStateSpinner = true;
            stateMapings = countryStateMapings.get(countryCode);
            populateStateSpinner();
        }
    }

    /**
     * Fills the $STATE annotations from the state mappings.
     */
    private void populateStateSpinner () {
        try {
            Log.e("populateStateSpinner", "populateStateSpinner");
            for (int i = 0; i < m_doc.GetPageCount(); i++) {
                Page pg = m_doc.GetPage(i);
                for (int j = 0; j < pg.GetAnnotCount(); j++) {
                    Page.Annotation annot = pg.GetAnnot(j);
                    if (annot != null && annot.GetFieldName() != null && annot.GetFieldName().equalsIgnoreCase("$STATE")) {
                        stateArray = new ArrayList<>(stateMapings.values());
                        String stateHint = "State";
                        Question stateAnswer = getPetition().getQuestionWithVarName("STATE");
                        if (stateAnswer != null) {
                            stateHint = stateAnswer.getName();
                        }

                        m_view.PDFsetStates(stateMapings);
                        // The view's current state is kept only when it is one of the new map's
                        // values. Otherwise the field shows the hint, which is the STATE
                        // question's name or "State". For example, switching to a country whose
                        // list lacks TX resets a TX field to the hint, and a hint of exactly
                        // "State" then fails the required-STATE check in checkRequirements.
                        if (m_view.PDFgetStateString().length() > 0) {
                            if ((stateMapings.containsValue(m_view.PDFgetStateString()))) {
                                annot.SetEditText(m_view.PDFgetStateString());
                                currentstatestring = m_view.PDFgetStateString();
                            } else {
                                annot.SetEditText(stateHint);
                                currentstatestring = stateHint;
                                m_view.PDFsetStateString(stateHint);
                            }
                        } else {
                            annot.SetEditText(stateHint);
                            currentstatestring = stateHint;
                            m_view.PDFsetStateString(stateHint);
                        }

                        stateSpinnerAnnot = annot;
                    }
                }
                m_view.refreshCurrentPage();
                m_view.invalidate();
                m_view.PDFEndAnnot();
                pg.Close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only to the last $Country field that populateCountrySpinners found, and does nothing
     * before that has run.
     */
    private void setCountrySpinnerAnnot (String countryName){
        if (countrySpinnerAnnot != null) {
            countrySpinnerAnnot.SetEditText(countryName);

        }
    }

    /**
     * Derives the country code from currentcountrystring through countryMapings (full name to
     * code), stores the full name as the COUNTRY answer, and switches stateMapings. With a state
     * list it refills $STATE; without one, the STATE answer is overwritten with "n/a" and then "",
     * leaving it empty. Both paths clear isAddressValid, so goToNext no longer treats the address
     * as validated. It returns null when the name is not in the map.
     */
    public String getCountryCode ( int selectedPosition){

        String fullCountryName = currentcountrystring;


        String result = countryMapings.get(fullCountryName);

        Question countryQuestion = null;
        try {
            countryQuestion = petition.getQuestionWithVarName("COUNTRY");
            // countryCode changes here only when a name is set and a COUNTRY question exists;
            // otherwise it changes below only if the code has a state list.
            if (fullCountryName.length() > 0) {
                if (countryQuestion != null) {
                    countryCode = result;
                    petitionAnswers.overwriteAnswer(new SubjectAnswer(countryQuestion.getId(), fullCountryName));
                }

            }

            stateMapings = countryStateMapings.get(result);
            if (countryStateMapings.containsKey(result)) {
                countryCode = result;
                populateStateDropdowns();
                isAddressValid = false;



            } else {
                isAddressValid = false;
                Question stateQuestion = petition.getQuestionWithVarName("STATE");
                if (stateQuestion != null) {
                    petitionAnswers.overwriteAnswer(new SubjectAnswer(stateQuestion.getId(), "n/a"));
                    petitionAnswers.overwriteAnswer(new SubjectAnswer(stateQuestion.getId(), ""));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * True when at least one country is configured; most country and state handling is skipped
     * otherwise.
     */
    public boolean hasCountryConfig(){
        return (countryMapings != null && countryMapings.size() != 0);
    }

    /**
     * Records code as countryCode when it is non-empty. Any code other than US, or an empty one,
     * clears isAddressValid. The code is passed on unchanged.
     */
    public Observable<String> setCountryCode(String code){
        if(!StringUtils.isNullOrEmpty(code)) {
            countryCode = code;
            if(!countryCode.equalsIgnoreCase("US")) {
                isAddressValid = false;
            }
        } else {
            isAddressValid = false;
        }

        return Observable.just(code);
    }

    /**
     * Returns the text of the first $Country field in page order, or "" when none exists or an
     * error occurs.
     */
    public String getCountryFromAnnot(){
        try {
            for (int i = 0; i < m_doc.GetPageCount(); i++) {
                Page pg = m_doc.GetPage(i);
                for (int j = 0; j < pg.GetAnnotCount(); j++) {
                    Page.Annotation annot = pg.GetAnnot(j);
                    if (annot != null && annot.GetFieldName() != null && annot.GetFieldName().equalsIgnoreCase("$Country")) {
                        return annot.GetEditText();
                    }
                }
                pg.Close();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void OnPDFBlankTapped () {
        if (m_controller != null) m_controller.OnBlankTapped();
    }

    @Override
    public void OnPDFSelectEnd (final String text){
        final LinearLayout dlg_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dlg_text, null);
        final RadioGroup rad_group = (RadioGroup) dlg_layout.findViewById(R.id.rad_group);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (rad_group.getCheckedRadioButtonId() == R.id.rad_copy) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Radaee", text);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(PDFViewerActivity.this, getString(R.string.copy_text, text), Toast.LENGTH_SHORT).show();
                } else if (!(m_doc.CanSave())) {
                    Toast.makeText(PDFViewerActivity.this, R.string.cannot_write_or_encrypted, Toast.LENGTH_SHORT).show();
                } else {
                    boolean res_val = true;
                    if (rad_group.getCheckedRadioButtonId() == R.id.rad_highlight) {
                        res_val = m_view.PDFSetSelMarkup(0);
                    } else if (rad_group.getCheckedRadioButtonId() == R.id.rad_underline) {
                        res_val = m_view.PDFSetSelMarkup(1);
                    } else if (rad_group.getCheckedRadioButtonId() == R.id.rad_strikeout) {
                        res_val = m_view.PDFSetSelMarkup(2);
                    } else if (rad_group.getCheckedRadioButtonId() == R.id.rad_squiggly) {
                        res_val = m_view.PDFSetSelMarkup(4);
                    }
                    if (!res_val) Toast.makeText(PDFViewerActivity.this, R.string.annotation_failed, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
                if (m_controller != null) m_controller.OnSelectEnd();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(R.string.process_selected_text);
        builder.setCancelable(false);
        builder.setView(dlg_layout);
        builder.create().show();
    }

    @Override
    public void OnPDFOpenURI (String uri){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(PDFViewerActivity.this, getString(R.string.todo_open_url) + uri, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void OnPDFOpenJS (String script){
        Toast.makeText(PDFViewerActivity.this, R.string.todo_java_script, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnPDFOpenMovie (String path){
        Toast.makeText(PDFViewerActivity.this, R.string.todo_play_movie, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnPDFOpenSound(int[] snd, String fname) {
        Toast.makeText(PDFViewerActivity.this, R.string.todo_play_sound, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnPDFOpenAttachment(String path) {
        Toast.makeText(PDFViewerActivity.this, R.string.todo_attachment, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnPDFOpen3D(String path) {
        Toast.makeText(PDFViewerActivity.this, R.string.todo_3d, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPDFPageRendered(int pageno) {
        Log.e("Annot", String.format("Page Rendered called on page: %d", pageno));
        if (!renderedPages.contains(pageno)) {
            Log.e("Annot", String.format("Rendering page (initAnswers): %d", pageno));
            renderedPages.add(pageno);

            if(hasCountryConfig()) {
                Log.e("onPDFPageRendered hasCountryConfig populateCountrySpinners", "onPDFPageRendered hasCountryConfig populateCountrySpinners");
                populateCountrySpinners(null);
                getCountryCode(0);
            }

            initializeAnswers(pageno);
            validateAddress();

        } else {
            Log.e("Annot", String.format("Skipping Already Rendered (init answers) page: %d", pageno));
        }

        if (!mDidShowReader) {
            RadaeePluginCallback.getInstance().didShowReader();
            mDidShowReader = true;
        }

    }

    @Override
    public void onPDFCacheRendered(int pageno) {
        Log.e("Annot", String.format("Page Rendered called on page: %d", pageno));
        if (!renderedPages.contains(pageno)) {
            Log.e("Annot", String.format("Rendering page (initAnswers): %d", pageno));
            renderedPages.add(pageno);

            if(hasCountryConfig()) {
                Log.e("onPDFCacheRendered hasCountryConfig populateCountrySpinners", "onPDFCacheRendered hasCountryConfig populateCountrySpinners");
                populateCountrySpinners(null);
                getCountryCode(0);
            }

            initializeAnswers(pageno);
            validateAddress();

        } else {
            Log.e("Annot", String.format("Skipping Already Rendered (init answers) page: %d", pageno));
        }

        if (!mDidShowReader) {
            RadaeePluginCallback.getInstance().didShowReader();
            mDidShowReader = true;
        }
    }

    @Override
    public void onPDFSearchFinished(boolean result) {
        if (!mFindQuery.equals(this.m_controller.getFindQuery())) {
            mFindQuery = this.m_controller.getFindQuery();
            RadaeePluginCallback.getInstance().didSearchTerm(mFindQuery, result);
        }
    }

    public static int getFileState() {
        return mFileState;
    }

    /**
     * Returns -1 before the view exists.
     */
    public int getCurrentPage () {
        if (m_view != null) {
            return m_view.PDFGetCurrPage();
        }
        return -1;
    }

    /**
     * Checks that the annotation of a required question has been filled in.
     *
     * @return false if the requirement has not been satisfied, true otherwise
     */
    public boolean checkRequirements (Page.Annotation annot){
        // A field whose variable name comes back null, or whose question is absent or not
        // required, always passes.
        String annotVarName = PDFUtils.getAnnotationVariableName(annot);
        Log.d("Annot", String.format("Annotation variable name was %s", annotVarName));
        Log.d("Annot", String.format("Annotation GetType(): %d",annot.GetType()));
        Log.d("Annot", String.format("Annotation GetFieldType(): %d", annot.GetFieldType()));

        if(annot.GetType() == PDF.ANNOTATION_TYPE_CHECKBOX) {
            Log.d("Annot", "Annotation was a checkbox");
        } else {
            Log.d("Annot", "Annotation was not a checkbox");
        }

        if (annotVarName == null) return true;
        Question question = petition.getQuestionWithVarName(annotVarName);
        if (question != null) {
            if (question != null && question.isRequired()) {
                // Checks run in order and the first that applies decides. Checkbox fields of field
                // type 1 pass; SIGNATURE fields fail until a capture has happened; empty text
                // fails; null text only logs and passes. The placeholder checks below run only for
                // non-empty text: for example, a required LAST_NAME holding "last" fails because
                // the comparison ignores case.
                if(annot.GetFieldType() == 1 && annot.GetType() == PDF.ANNOTATION_TYPE_CHECKBOX) {
                    Log.d("Annot", "Annotation was a checkbox");
                    return true;
                } else if (annotVarName.contains("SIGNATURE") && !isSignatureCaptured) {
                    Toast.makeText(this, String.format("Field: %s, is required.", annotVarName), Toast.LENGTH_LONG).show();
                    return false;
                } else if (annot.GetEditText() != null && annot.GetEditText().isEmpty()) {
                    Toast.makeText(this, String.format("Field: %s, is required.", annotVarName), Toast.LENGTH_LONG).show();
                    return false;
                } else if (annot.GetEditText() == null) {
                    Log.d("Annotation", "Annotation's edit text was null! " + annot.GetFieldName());
                } else if (annot.GetEditText().isEmpty()) {
                    Log.d("Annotation", "Annotation's edit text was empty! " + annot.GetFieldName());
                } else if (annotVarName.equalsIgnoreCase("FIRST_NAME")) {
                    if (annot.GetEditText() != null && (annot.GetEditText().isEmpty() || annot.GetEditText().equalsIgnoreCase("First"))) {
                        notifyUser(String.format("Field: %s, is required.", annotVarName));
                        return false;
                    }
                } else if (annotVarName.equalsIgnoreCase("LAST_NAME")) {
                    if (annot.GetEditText() != null && (annot.GetEditText().isEmpty() || annot.GetEditText().equalsIgnoreCase("Last"))) {
                        notifyUser(String.format("Field: %s, is required.", annotVarName));
                        return false;
                    }
                } else if (annotVarName.equalsIgnoreCase("ADDRESS")) {
                    if (annot.GetEditText() != null && (annot.GetEditText().isEmpty() || annot.GetEditText().equalsIgnoreCase("Address"))) {
                        notifyUser(String.format("Field: %s, is required.", annotVarName));
                        return false;
                    }
                } else if (annotVarName.equalsIgnoreCase("CITY")) {
                    if (annot.GetEditText() != null && (annot.GetEditText().isEmpty() || annot.GetEditText().equalsIgnoreCase("City"))) {
                        notifyUser(String.format("Field: %s, is required.", annotVarName));
                        return false;
                    }
                } else if (annotVarName.equalsIgnoreCase("STATE")) {
                    if (annot.GetEditText() != null && (annot.GetEditText().isEmpty() || annot.GetEditText().equalsIgnoreCase("State"))) {
                        notifyUser(String.format("Field: %s, is required.", annotVarName));
                        return false;
                    }
                } else if (annotVarName.equalsIgnoreCase("ZIP")) {
                    if (annot.GetEditText() != null && (annot.GetEditText().isEmpty()|| annot.GetEditText().equalsIgnoreCase("Zip"))) {
                        notifyUser(String.format("Field: %s, is required.", annotVarName));
                        return false;
                    }
                } else if (annotVarName.equalsIgnoreCase("EMAIL")) {
                    if (annot.GetEditText() != null && (annot.GetEditText().isEmpty() || annot.GetEditText().equalsIgnoreCase("Email"))) {
                        notifyUser(String.format("Field: %s, is required.", annotVarName));
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Saves a checkbox as the question's first answer when checked and its second answer
     * otherwise. A question with fewer than two answers throws here; the exception is caught and
     * false is returned, so the caller then stores the field as plain text.
     */
    public boolean checkAndSaveCheckboxAnswer(Page.Annotation annot, Question question) {
        try {
            if(annot.GetFieldType() == 1 && annot.GetType() == PDF.ANNOTATION_TYPE_CHECKBOX) {
                SubjectAnswer answer = new SubjectAnswer();
                answer.setQuestionId(question.getId());
                if (annot.GetCheckStatus() == PDF.ANNOTATION_CHECK_STATUS_CHECKED) {
                    answer.setAnswerId(question.getAnswers().get(0).getId());
                } else if (annot.GetCheckStatus() == PDF.ANNOTATION_CHECK_STATUS_NOT_CHECKED) {
                    answer.setAnswerId(question.getAnswers().get(1).getId());
                } else {
                    answer.setAnswerId(question.getAnswers().get(1).getId());
                }
                petitionAnswers.overwriteAnswer(answer);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Fills page pageno's fields from stored answers. Only fields whose question already has an
     * answer are touched. The stored text is written first and then, for city, zip, names and
     * address, replaced with the subject's value, so subject data reaches $CITY only when the CITY
     * question already has an answer.
     */
    public void initializeAnswers (int pageno){
        Log.e("annot", "Entering initialize answers");
        Page pg;
        if (m_doc == null) {
            Log.e("pdf", "java.lang.NullPointerException: Attempt to invoke virtual method 'com.radaee.pdf.Page com.radaee.pdf.Document.GetPage(" +
                    "int)' on a null object reference");
            pg = null;
        } else {
            pg = m_doc.GetPage(pageno);
            if (pg != null) {
                for (int i = 0; i < pg.GetAnnotCount(); i++) {
                    try {
                        Page.Annotation annot = pg.GetAnnot(i);

                        try {
                            Page.Annotation annotation = pg.GetAnnot(i);
                            // replace removes every "$". A field without a name throws here and is
                            // skipped by the inner catch.
                            String annotVarName = annotation.GetFieldName().replace("$", "");
                            Question question = petition.getQuestionWithVarName(annotVarName);

                            if (question != null && petitionAnswers.getAnswerTo(question) != null) {
                                annotation.SetEditText(petitionAnswers.getAnswerTo(question).getStringAnswer());

                                if (annotation != null && annot.GetFieldName() != null && annotation.GetFieldName().equalsIgnoreCase("$CITY")) {
                                    annotation.SetEditText(getSubject().getCity());
                                } else if (annotation != null && annotation.GetFieldName() != null && annotation.GetFieldName().equalsIgnoreCase("$STATE")) {
                                    mState = petitionAnswers.getAnswerTo(question).getStringAnswer();

                                    Log.e("state GetType()", "state annotation.GetType():" + annotation.GetType());
                                    Log.e("state GetFieldType()", "state annotation.GetFieldType():" + annotation.GetFieldType());
                                    if (mState != null && hasCountryConfig() && stateMapings.containsValue(mState)) {
                                        annotation.SetEditText(mState);
                                        currentstatestring = mState;
                                        m_view.PDFsetStateString(mState);
                                    } else {
                                        annotation.SetEditText(getSubject().getState());
                                    }
                                } else if (annotation != null && annotation.GetFieldName() != null && annotation.GetFieldName().equalsIgnoreCase("$Zip")) {
                                    annotation.SetEditText(getSubject().getZip());
                                } else if (annotation != null && annot.GetFieldName() != null && annotation.GetFieldName().equalsIgnoreCase("$Country")) {
                                    // NOOP
                                } else if (annotation != null && annot.GetFieldName() != null && annotation.GetFieldName().equalsIgnoreCase("$FIRST_NAME")) {
                                    annotation.SetEditText(getSubject().getFirstName());
                                } else if (annotation != null && annot.GetFieldName() != null && annotation.GetFieldName().equalsIgnoreCase("$LAST_NAME")) {
                                    annotation.SetEditText(getSubject().getLastName());
                                } else if (annotation != null && annot.GetFieldName() != null && annotation.GetFieldName().equalsIgnoreCase("$ADDRESS")) {
                                    annotation.SetEditText(getSubject().getAddressLine1());
                                } else {
                                    annotation.SetEditText(petitionAnswers.getAnswerTo(question).getStringAnswer());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs even when m_doc is null, so the view is refreshed in every case.
        m_view.refreshCurrentPage();
        m_view.invalidate();
        m_view.PDFEndAnnot();
        if (pg != null) {
            pg.Close();
        }
    }


    /**
     * Walks every field on every page and returns false at the first that fails checkRequirements,
     * so nothing after it is saved. Fields without a matching question are skipped, and checkboxes
     * are saved by checkAndSaveCheckboxAnswer. Other fields copy their text into the subject by
     * name and then into answers, using a combo field's selected item and, for a $State field
     * without text, currentstatestring.
     */
    public boolean saveAnnotationAnswers () {
        for (int i = 0; i < m_doc.GetPageCount(); i++) {
            Page pg = m_doc.GetPage(i);
            for (int j = 0; j < pg.GetAnnotCount(); j++) {
                Page.Annotation annot = pg.GetAnnot(j);

                if (!checkRequirements(annot)) {
                    return false;
                }

                String annotVarName = annot.GetFieldName();
                if (annotVarName != null) {
                    annotVarName = annotVarName.replace("$", "");
                    Question question = petition.getQuestionWithVarName(annotVarName);
                    if (question == null) continue;
                    if (checkAndSaveCheckboxAnswer(annot, question)) continue;

                    if (annotVarName.equalsIgnoreCase("FIRST_NAME")) {
                        getSubject().setFirstName(annot.GetEditText());
                    } else if (annotVarName.equalsIgnoreCase("LAST_NAME")) {
                        getSubject().setLastName(annot.GetEditText());
                    } else if (annotVarName.equalsIgnoreCase("ADDRESS")) {
                        getSubject().setAddressLine1(annot.GetEditText());
                    } else if (annotVarName.equalsIgnoreCase("CITY")) {
                        getSubject().setCity(annot.GetEditText());
                    } else if (annotVarName.equalsIgnoreCase("State")) {
                        if (annot.GetEditText() != null) {
                            getSubject().setState(annot.GetEditText());
                        } else if (annot.GetComboItemCount() > 0) {
                            getSubject().setState(annot.GetComboItem(annot.GetComboItemSel()));
                        } else {
                            getSubject().setState(currentstatestring);
                        }
                    } else if (annotVarName.equalsIgnoreCase("Country")) {
                    } else if (annotVarName.equalsIgnoreCase("ZIP")) {
                        Log.e("Zip", "Zip annotation.GetEditText():" + annot.GetEditText());
                        getSubject().setZip(annot.GetEditText());
                        zipEdit = annot.GetEditText();
                    } else if (annotVarName.equalsIgnoreCase("APARTMENT")) {
                        getSubject().setAddressLine2(annot.GetEditText());
                    } else if (annotVarName.equalsIgnoreCase("HOME")) {
                        getSubject().setPhone(annot.GetEditText());
                    } else if (annotVarName.equalsIgnoreCase("EMAIL")) {
                        getSubject().setEmail(annot.GetEditText());
                    } else if (annotVarName.equalsIgnoreCase("CELL")) {
                        getSubject().setCellPhone(annot.GetEditText());
                    }

                    SubjectAnswer subjectAnswer = new SubjectAnswer();
                    subjectAnswer.setQuestionId(question.getId());
                    // The question id set on subjectAnswer just above is used only by the
                    // signature branch; the other answers are written as new SubjectAnswer
                    // objects.
                    if (annotVarName.equalsIgnoreCase("State") && annot.GetEditText() == null) {
                        petitionAnswers.overwriteAnswer(new SubjectAnswer(question.getId(), currentstatestring));
                    } else if (annot.GetComboItemCount() > 0) {
                        petitionAnswers.overwriteAnswer(new SubjectAnswer(question.getId(), annot.GetComboItem(annot.GetComboItemSel())));
                    } else {
                        petitionAnswers.overwriteAnswer(new SubjectAnswer(question.getId(), annot.GetEditText()));
                    }

                    // For a SIGNATURE field, a captured bitmap replaces the answer with the
                    // signature's base64 string. Without a bitmap, existing signatures for the
                    // question get an empty path and the answer written above is removed.
                    if (annotVarName.contains("SIGNATURE")) {
                        Log.e("contains sig field", "contains sig field format: " + annot.GetFieldFormat() + "file link :" + annot.GetFileLink());

                        Bitmap sigbit = bitmaplist.get(annotVarName);

                        // The mask is a single segment from the origin to (1,1), a non-empty path,
                        // whereas the branch below resets it to an empty one.
                        if (sigbit != null) {
                            Path signatureMask = new Path();
                            signatureMask.lineTo(1.0f, 1.0f);
                            Signature signature = new Signature(sigbit, signatureMask, question.getId());

                            petitionAnswers.setSignature(signature);

                            subjectAnswer.setStringAnswer(signature.asBase64EncodedString());
                            petitionAnswers.overwriteAnswer(subjectAnswer);
                        } else {

                            Path signatureMask = new Path();
                            signatureMask.reset();
                            signatureMask.close();

                            List<Signature> signatures = petitionAnswers.getSignatures();
                            for (int k = 0; k < signatures.size(); k++) {
                                if (signatures.get(k).getQuestionID() == question.getId()) {
                                    signatures.get(k).setsignaturePath(signatureMask);
                                    petitionAnswers.setSignature(signatures.get(k));

                                }
                            }
                            petitionAnswers.removeAnswer(question);
                        }
                    }
                }
            }
            pg.Close();
        }
        return true;
    }


    /**
     * Next saves first and continues only when every field passed, passing on the subject captured
     * in onCreate.
     */
    public void configureNextButton() {
        Button button = nextButton;
        configureViewTheme(button);

        if (button != null) {
            button.setOnClickListener(view -> {
                if (saveAnnotationAnswers()) {
                    goToNext(subject);
                }
            });
        }
    }


    /**
     * Order of checks: validation off, offline, or an address already validated go straight on. An
     * address the user has not accepted shows a dialog whose buttons only set the flags, so Next
     * must be pressed again; once accepted, Next proceeds. For example, after Cancel on a
     * suggestion addressValidationOk is true, and the next press continues.
     */
    protected void goToNext(Subject subject) {

        if (!addressValidation.get()) {
            validateThenGoToNext(subject);
            return;
        } else if (!DeviceStateUtils.isNetworkAvailable(this)) {
            validateThenGoToNext(subject);
            return;
        } else if (isAddressValid) {
            validateThenGoToNext(subject);
            return;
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
            return;
        } else if (addressValidationOk) {
            validateThenGoToNext(subject);
        }
    }

    /**
     * Writes the normalised zip, then collects the $email, $cell, $home and $phone fields that
     * have text and whose script-property switch is on. If any are found, the email/phone chain
     * starts; otherwise the activity finishes with RESULT_OK at once.
     */
    protected void validateThenGoToNext(Subject subject) {
        String validZip = createValidZip();
        if (!StringUtils.isNullOrEmpty(validZip)) {
            subject.setZip(validZip);
        }
        setSubject(subject);

        createValidZip();
        List<Page.Annotation> annotationList = new ArrayList<>();

        try {
            for (int i = 0; i < m_doc.GetPageCount(); i++) {
                Page pg = m_doc.GetPage(i);
                for (int j = 0; j < pg.GetAnnotCount(); j++) {
                    Page.Annotation annot = pg.GetAnnot(j);

                    if (annot != null && annot.GetFieldName() != null && annot.GetFieldName().equalsIgnoreCase("$email")) {
                        if (validateEmail) {
                            if (annot.GetEditText() != null && ((annot.GetEditText().length()) > 0)) {
                                annotationList.add(annot);
                            }
                        }
                    } else if (annot != null && annot.GetFieldName() != null && annot.GetFieldName().equalsIgnoreCase("$cell")) {
                        if (validateCell) {
                            if (annot.GetEditText() != null && ((annot.GetEditText().length()) > 0)) {
                                annotationList.add(annot);
                            }
                        }
                    } else if (annot != null && annot.GetFieldName() != null && annot.GetFieldName().equalsIgnoreCase("$home")) {
                        if (validateHome) {
                            if (annot.GetEditText() != null && ((annot.GetEditText().length()) > 0)) {
                                annotationList.add(annot);
                            }
                        }
                    } else if (annot != null && annot.GetFieldName() != null && annot.GetFieldName().equalsIgnoreCase("$phone")) {
                        if (validatePhone) {
                            if (annot.GetEditText() != null && ((annot.GetEditText().length()) > 0)) {
                                annotationList.add(annot);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!annotationList.isEmpty()) {
            validationListIterator = annotationList.iterator();
            preValidateEmailAndPhone();
        } else {
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    public void configureAutoFillButton() {
        Button button = autofill;
        configureViewTheme(button);

        if (button != null) {
            button.setOnClickListener(view -> {
                showAssistDialog();
            });
        }
    }

    /**
     * Routes through onBackPressed, so the goBack flag is set just as for the system back key.
     */
    public void configureBackButton() {
        Button button = (Button) findViewById(com.lanromex.petition.R.id.back_button);
        configureViewTheme(button);
        button.setOnClickListener(view -> {
            onBackPressed();
        });
    }


    /**
     * The theme color is stored without "#", so 1E88E5 becomes #1E88E5; a string that parseColor
     * rejects throws IllegalArgumentException. Disabled views turn grey. Without a petition, a
     * theme color or a view, nothing changes.
     */
    private void configureViewTheme(View view) {

        if (petition == null) return;
        if (petition.getAppThemeColor() == null) return;
        if (view == null) return;

        if (view.isEnabled()) {
            view.setBackgroundColor(Color.parseColor("#" + petition.getAppThemeColor()));
        } else {
            view.setBackgroundColor(Color.GRAY);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            LOGGER.debug("Was cancelled");
        } else {
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        fromSign = true;
                        Bundle extras = data.getExtras();
                        String status = extras.getString("status");
                        // Only the status "done", ignoring case, counts as a capture.
                        if (status.equalsIgnoreCase("done")) {
                            isSignatureCaptured = true;

                            Toast toast = Toast.makeText(this, "Signature capture successful!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP, 105, 50);
                            toast.show();

                            // Takes the field name first, then the annotation name, then
                            // $SIGNATURE as a default. The "$" is dropped so the key matches what
                            // saveAnnotationAnswers looks up.
                            String annotationName = (m_annot != null) ? m_annot.GetFieldName() : "$SIGNATURE";
                            if (annotationName == null) {
                                annotationName = m_annot.GetName();
                            }
                            annotationName = (annotationName != null ? annotationName : "$SIGNATURE").replace("$", "");

                            String qrcPath = GlobalData.TMP_DIRECTORY + File.separator + "pdf/signature.png";
                            File qrcFile = new File(qrcPath);
                            Bitmap imgPng = BitmapFactory.decodeFile(qrcFile.getAbsolutePath());
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The PNG is encoded and decoded again; PNG ignores the quality
                            // argument.
                            imgPng.compress(Bitmap.CompressFormat.PNG, 0, baos);
                            byte[] imageBytes = baos.toByteArray();
                            imgPng = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                            // Scales to 400 pixels wide and keeps the aspect ratio: 800×200 gives
                            // scale 0.5 and a 400×100 bitmap.
                            float scale = 400f / imgPng.getWidth();

                            imgPng = Bitmap.createScaledBitmap(imgPng, (int) (imgPng.getWidth() * scale), (int) (imgPng.getHeight() * scale), false);
                            bitmaplist.put(annotationName, imgPng);

                            // The stamp goes on the page of the last signature field tapped. It
                            // uses the rectangle of the tapped field, or of the last signature
                            // field tapped when m_annot is null. With neither, nothing is added.
                            Page page = m_doc.GetPage(signature_pageno);

                            String cache = Global.tmp_path + "/temp.dat";
                            m_doc.SetCache(cache);

                            float[] rect = null;

                            if (m_annot != null) {
                                rect = m_annot.GetRect();
                            } else if (signature_annotation != null) {
                                rect = signature_annotation.GetRect();
                            }

                            Document.DocImage image = m_doc.NewImage(imgPng, true);

                            int annotCount = page.GetAnnotCount();
                            Log.e("annotcount", "annotcount before add:" + String.valueOf(annotCount));

                            boolean added = false;

                            if (rect != null) {
                                added = page.AddAnnotBitmap(image, rect);

                            }

                            annotCount = page.GetAnnotCount();
                            Log.e("annotcount", "annotcount after add:" + String.valueOf(annotCount));
                            Log.e("added annot", "added annot" + added);
                            if (added) {
                                // The count read after the add is used to fetch the newest
                                // annotation, taken to be the stamp. Naming it "$" plus the key
                                // gives it the same name as the field.
                                bitmapannot = page.GetAnnot(annotCount - 1);
                                if (bitmapannot != null) {
                                    bitmapannot.SetName("$" + annotationName);
                                    bitmapannot.SetLocked(true);

                                    try {
                                        m_view.refreshCurrentPage();
                                        m_view.invalidate();
                                        m_view.PDFEndAnnot();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                            page.Close();

                        }
                    }

                    break;
                case PHOTO_ACTION_CODE:

                    String barcode = data.getStringExtra("BARCODE_KEY");
                    // Barcode text shorter than 19 characters is rejected before parsing.
                    if (barcode.length() < 19) {
                        notifyUser("Unable to read license barcode.");
                        return;
                    }

                    // Parsed as PDF417 license data into a subject, which addSubjectInfo merges.
                    Subject parsedSubject = AAMVA.parsePDF417ToSubject(barcode);
                    addSubjectInfo(parsedSubject);

                    hideActiveDialog();
                    break;
                case VOTER_ACTION_CODE:
                    // The search screen returns the chosen subject as a Parcelable extra.
                    Subject votersSubjectSelected = data.getParcelableExtra("SUBJECT_KEY");

                    addSubjectInfo(votersSubjectSelected);

                    hideActiveDialog();

                    break;
                // Returning from the mailing step finishes this screen with RESULT_OK.
                case MAILING_ACTION_CODE:
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                    break;
                // Only RESULT_OK is read; any other non-cancel result is reported as an unreadable
                // barcode.
                case 124:
                    if (resultCode == RESULT_OK) {
                        Subject subject = handleDLData(data);
                        addSubjectInfo(subject);
                        hideActiveDialog();
                        break;
                    } else {
                        notifyUser("Unable to read license barcode.");
                        return;
                    }

            }
        }
    }

    /**
     * Each extra is trimmed and becomes "" when missing or blank. The zip keeps at most five
     * characters, so 902101234 becomes 90210. Address, city and the first and last names are
     * camel-cased; state and middle name are kept as given, and sex and email stay empty.
     */
    protected Subject handleDLData(Intent data) {
        String address = (data.hasExtra("AddressStreet") && !data.getStringExtra("AddressStreet").trim().equals("")) ? data.getStringExtra("AddressStreet").trim() : "";
        String address2 = (data.hasExtra("AddressStreet2") && !data.getStringExtra("AddressStreet2").trim().equals("")) ? data.getStringExtra("AddressStreet2").trim() : "";
        String state = (data.hasExtra("AddressJurisdictionCode") && !data.getStringExtra("AddressJurisdictionCode").trim().equals("")) ? data.getStringExtra("AddressJurisdictionCode").trim() : "";
        String zip = (data.hasExtra("AddressPostalCode") && !data.getStringExtra("AddressPostalCode").trim().equals("")) ? data.getStringExtra("AddressPostalCode").trim() : "";
        if (!zip.equals("")) zip = zip.substring(0, Math.min(zip.length(), 5));
        String city = (data.hasExtra("AddressCity") && !data.getStringExtra("AddressCity").trim().equals("")) ? data.getStringExtra("AddressCity").trim() : "";
        String firstName = (data.hasExtra("CustomerFirstName") && !data.getStringExtra("CustomerFirstName").trim().equals("")) ? data.getStringExtra("CustomerFirstName").trim() : "";
        String lastName = (data.hasExtra("CustomerFamilyName") && !data.getStringExtra("CustomerFamilyName").trim().equals("")) ? data.getStringExtra("CustomerFamilyName").trim() : "";
        String middle = (data.hasExtra("CustomerMiddleName") && !data.getStringExtra("CustomerMiddleName").trim().equals("")) ? data.getStringExtra("CustomerMiddleName").trim() : "";
        String sex = "";
        String email = "";
        Subject subject = new Subject(StringUtils.toCamelCase(address), StringUtils.toCamelCase(address2),
                StringUtils.toCamelCase(city), state, zip, StringUtils.toCamelCase(lastName),
                StringUtils.toCamelCase(firstName), middle, sex, email);

        return subject;
    }


    /**
     * Handles one validation result on the main thread and does nothing when the preference is
     * off. The exact non-US message from performAddressValidation silently accepts the address.
     * Any other error shows a warning and a Continue/Cancel dialog. A valid suggestion offers Use
     * Suggestion, an invalid address offers Continue Anyway, and a valid address without a
     * suggestion sets both flags.
     */
    public void populateAddress(com.lanromex.glibs.models.AddressValidation addressValidationAddress) {
        try {

            if (!addressValidation.get()) return;

            if (!StringUtils.isNullOrEmpty(addressValidationAddress.getErrorMessage())) {
                // Must match the message performAddressValidation sets, apart from case.
                if (addressValidationAddress.getErrorMessage().equalsIgnoreCase("Cannot validate non US countries.")) {
                    addressValidationOk = true;
                    isAddressValid = false;

                    return;
                }
                displayWarningMessage(addressValidationAddress.getErrorMessage());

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
                        .setMessage(addressValidationAddress.getErrorMessage() + "\n\n\n Continue anyway?")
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

            // Use Suggestion and Cancel both set addressValidationOk, so either lets Next through;
            // only Use Suggestion rewrites the fields.
            if (addressValidationAddress.isValid() && addressValidationAddress.isSuggestion()) {

                com.lanromex.glibs.models.AddressValidation.ValidatedAddress validatedAddress = addressValidationAddress.getAddress();
                String message = String.format("Address Suggestion: %s\n %s, %s, %s", validatedAddress.getAddress1(), validatedAddress.getCity(), validatedAddress.getState(), validatedAddress.getZipCode5());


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
                            populateSuggestion(addressValidationAddress);
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            addressValidationOk = true;
                            isAddressValid = false;
                        })
                        .show();

            } else if (!addressValidationAddress.isValid()) {
                com.lanromex.glibs.models.AddressValidation.ValidatedAddress validatedAddress = addressValidationAddress.getAddress();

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

            } else if (addressValidationAddress.isValid() && !addressValidationAddress.isSuggestion()) {
                addressValidationOk = true;
                isAddressValid = true;

                Toasty.success(this, "Address successfully validated!").show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the suggested address into the $address, $city, $state and $zip fields on every page,
     * using the state abbreviation. The cached edits are updated without pushing into the
     * subjects, so the next page modification sees no change for address, city and zip and does
     * not push them again.
     */
    public void populateSuggestion(com.lanromex.glibs.models.AddressValidation addressValidationAddress) {
        if (addressValidationAddress.isValid() && addressValidationAddress.isSuggestion()) {
            try {
                for (int i = 0; i < m_doc.GetPageCount(); i++) {
                    Page pg = m_doc.GetPage(i);
                    for (int j = 0; j < pg.GetAnnotCount(); j++) {
                        Page.Annotation annot = pg.GetAnnot(j);

                        if (annot != null && annot.GetFieldName() != null && annot.GetFieldName().equalsIgnoreCase("$address")) {
                            annot.SetEditText(addressValidationAddress.getAddress().getAddress1());
                        } else if (annot != null && annot.GetFieldName() != null && annot.GetFieldName().equalsIgnoreCase("$city")) {
                            annot.SetEditText(addressValidationAddress.getAddress().getCity());
                        } else if (annot != null && annot.GetFieldName() != null && annot.GetFieldName().equalsIgnoreCase("$state")) {
                            annot.SetEditText(addressValidationAddress.getAddress().getStateAbbreviation());
                        } else if (annot != null && annot.GetFieldName() != null && annot.GetFieldName().equalsIgnoreCase("$zip")) {
                            annot.SetEditText(addressValidationAddress.getAddress().getZipCode5());
                        }
                    }
                    m_view.refreshCurrentPage();
                    m_view.invalidate();
                    m_view.PDFEndAnnot();
                    pg.Close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.address1 =  addressValidationAddress.getAddress().getAddress1();
            this.cityEdit =  addressValidationAddress.getAddress().getCity();
            this.zipEdit =  addressValidationAddress.getAddress().getZipCode5();
            this.stateEdit =  addressValidationAddress.getAddress().getState();
        }
    }


    /**
     * Offers three ways to fill the subject, in the order of the strings passed at the end: option
     * 0 reverse-geocodes the location, 1 scans a license barcode, and 2 opens a subject search.
     */
    protected void showAssistDialog() {
        this.activeDialog = ConfirmCancelDialogBuilder.createSingleChoiceDialog(this, getString(com.lanromex.petition.R.string.SEARCH_FOR_SUBJECT_DIALOG_TITLE),
                new ConfirmCancelDialogBuilder.ViewListener<Integer>() {
                    @Override
                    public void onConfirm(Integer option) {
                        switch (option) {
                            case 0:
                                reverseGeocode();
                                break;
                            case 1:
                                // When checkForBarcodeFailure is true, an external scanner app
                                // found by package name is launched with request 124; otherwise
                                // the built-in capture screen runs with PHOTO_ACTION_CODE.
                                if (com.lanromex.petition.utils.DeviceInfoUtils.checkForBarcodeFailure()) {

                                    Intent barcodeIntent = getPackageManager().getLaunchIntentForPackage(
                                            "com.tlp.dlscanner"
                                    );

                                    // getLaunchIntentForPackage returns null when the app is not
                                    // installed.
                                    if (barcodeIntent == null) {
                                        notifyUser("Please verify that the scanner application is installed.");
                                        return;
                                    }

                                    try {
                                        String guid = petitionAnswers.getMobileSurveyId();
                                        barcodeIntent.setAction(Intent.ACTION_SEND);
                                        barcodeIntent.setFlags(0);
                                        barcodeIntent.putExtra(PREF_SCANNER_LICENSE, getGlobalData().getApplicationContext().getString(com.lanromex.petition.R.string.blink));
                                        barcodeIntent.putExtra(PREF_ZIP_CODE, "12345");
                                        barcodeIntent.putExtra("REQUIRE_PHOTO", false);
                                        barcodeIntent.putExtra(PREF_ENROLLMENT_GUID, guid);
                                        barcodeIntent.putExtra(PREF_DEBUG_MODE, false);

                                        startActivityForResult(barcodeIntent, 124);
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        LOGGER.error("Unable to initiate scanner application.", e);
                                        notifyUser("Unable to initiate scanner application.");
                                    }


                                    break;
                                }
                                // The built-in capture screen is asked for a license scan, and its
                                // result arrives under PHOTO_ACTION_CODE.
                                Intent intent = new Intent(PDFViewerActivity.this, ActivityCapture.class);
                                intent.putExtra("LicenseScan", true);
                                startActivityForResult(intent, PHOTO_ACTION_CODE);
                                break;
                            case 2:
                                Intent votersPassIntent = new Intent(PDFViewerActivity.this,
                                        SubjectsSearchActivity.class);
                                startActivityForResult(votersPassIntent, VOTER_ACTION_CODE);
                                break;
                        }

                    }

                    @Override
                    public void onCancel() {
                        hideActiveDialog();
                    }
                }, getString(com.lanromex.petition.R.string.SEARCH_FOR_SUBJECT_USING_GPS),
                getString(com.lanromex.petition.R.string.SEARCH_FOR_SUBJECT_USING_LICENSE_BARCODE),
                getString(com.lanromex.petition.R.string.SEARCH_FOR_SUBJECT_USING_INFO_LOOKUP)
        );
        this.activeDialog.show();
    }

    /**
     * Looks up addresses near the last known location. Without a location fix, the user is told
     * and no request is sent.
     */
    private void reverseGeocode() {
        Location myLocation = LocationProcessor.getLastKnownLocation(getApplicationContext());

        if (myLocation == null) {
            notifyUser(getString(com.lanromex.petition.R.string.UNABLE_TO_DETERMINE_CURRENT_LOCATION_MESSAGE));
            return;
        }

        LanromexRestClient.getClient().reverseGeocodeLocation(myLocation,
                new LanromexRestClient.Callback<Set<Subject>>() {
                    @Override
                    public void onCompletion(Set<Subject> result) {

                        if (result == null || result.isEmpty()) {
                            notifyUser(getString(com.lanromex.petition.R.string.NO_NEARBY_ADDRESSES_FOUND_MESSAGE));
                            return;
                        }

                        // The reply may arrive after the activity has stopped; it is then only
                        // logged.
                        if (isNotRunning(PDFViewerActivity.this)) {
                            LOGGER.error("Reverse geocoding took too long, activity has already stopped running");
                            return;
                        }

                        // the last of the returned subjects is used
                        Subject subject = null;

                        Iterator<Subject> iterator = result.iterator();
                        while (iterator.hasNext()) {
                            subject = iterator.next();
                        }
                        addSubjectInfo(subject);

                    }

                    @Override
                    public void onError(Response response) {
                        notifyUser(getString(com.lanromex.petition.R.string.UNABLE_TO_CONTACT_GEOCODING_SERVICE_MESSAGE));
                    }
                });
    }

    /**
     * Merges subject into the existing one when there is one, otherwise adopts it. A non-empty
     * state from the new subject is added as the STATE answer, and page 0 is refilled. Other pages
     * were filled on their first render and are not refilled here.
     */
    protected void addSubjectInfo(Subject subject) {

        Subject existingSubject = getSubject();
        setSubject(subject);
        if (existingSubject == null) {
            setSubject(subject);
            return;
        }
        existingSubject.merge(subject);
        setSubject(existingSubject);

        Log.e("state geocoded", "sk state geocoded :" + subject.getState());
        Question stateQuestion = petition.getQuestionWithVarName("STATE");
        if (subject.getState().length() > 0) {
            if (stateQuestion != null) {
                petitionAnswers.addAnswer(new SubjectAnswer(stateQuestion.getId(), subject.getState()));
                setPetitionAnswers(petitionAnswers);
            }
        }

        initializeAnswers(0);
    }

    /**
     * Runs on an io thread from the combineLatest pipeline. The checks run in order: a non-empty
     * countryCode other than US, then a missing address line, city, state or zip, then
     * connectivity. The first failure returns a local result with its message, and only a complete
     * US address with a network reaches the service. For example, countryCode CA returns at once
     * without any network call.
     */
    Observable<com.lanromex.glibs.models.AddressValidation> performAddressValidation(com.lanromex.glibs.models.AddressValidation.ValidatedAddress address) {
        com.lanromex.glibs.models.AddressValidation addressValidation = new com.lanromex.glibs.models.AddressValidation();
        String addressLine1 = address.getAddress1();
        String city = address.getCity();
        String country = address.getCountryCode();
        String state = address.getState();
        String zip = address.getZipCode5();

        try {
            // The guard reads the current countryCode field, while the country sent to the service
            // comes from the address built when the values were combined.
            if (!StringUtils.isNullOrEmpty(countryCode) && !countryCode.equalsIgnoreCase("US")) {
                addressValidation.setValid(false);
                addressValidation.setErrorMessage("Cannot validate non US countries.");
                return Observable.just(addressValidation);
            }


            if (StringUtils.isNullOrEmpty(addressLine1)) {
                addressValidation.setValid(false);
                addressValidation.setErrorMessage("Could not validate address. Please enter Address Line 1.");
                return Observable.just(addressValidation);
            }

            if (StringUtils.isNullOrEmpty(city)) {
                addressValidation.setValid(false);
                addressValidation.setErrorMessage("Could not validate address. Please enter city.");
                return Observable.just(addressValidation);
            }

            if (StringUtils.isNullOrEmpty(state)) {
                addressValidation.setValid(false);
                addressValidation.setErrorMessage("Could not validate address. Please select a state");
                return Observable.just(addressValidation);
            }

            if (StringUtils.isNullOrEmpty(zip)) {
                addressValidation.setValid(false);
                addressValidation.setErrorMessage("Could not validate address. Please enter a valid zip.");
                return Observable.just(addressValidation);
            }

            if (DeviceStateUtils.isNetworkAvailable(this)) {
                return lanromexApiService.getAddressValidation(DeviceInfoUtils.getImei(this), oAuthTokenPref.get(), city, state, addressLine1, "", country, false);
            }

            addressValidation.setValid(false);
            addressValidation.setErrorMessage("Could not validate address. No network connection.");

        } catch (Exception e) {
            e.printStackTrace();
            addressValidation.setErrorMessage(e.getMessage());
            addressValidation.setValid(false);

        }
        return Observable.just(addressValidation);
    }


    /**
     * Combiner for combineLatest; it reads countryCode when the values combine, not when
     * validation runs.
     */
    public com.lanromex.glibs.models.AddressValidation.ValidatedAddress getAddressValidator(String address1, String city, String state, String zip) {
        com.lanromex.glibs.models.AddressValidation.ValidatedAddress addressValidator = new com.lanromex.glibs.models.AddressValidation.ValidatedAddress();
        addressValidator.setAddress1(address1);
        addressValidator.setCity(city);
        addressValidator.setCountryCode(countryCode);
        addressValidator.setState(state);
        addressValidator.setZipCode5(zip);
        return addressValidator;
    }

    @Override
    public void onPause() {
        super.onPause();
        for (Disposable d : disposables) {
            d.dispose();
        }
        addressStreamsSubscribed = false;
        if (addressDialog != null) {
            try {
                addressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            addressDialog = null;
        }
    }

    public void displayError(Throwable e, String string) {
        Toast.makeText(this, String.format("Error: %s", string), Toast.LENGTH_LONG).show();
        e.printStackTrace();
    }

    void displayWarningMessage(String string) {
        Toasty.warning(this, string, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * Per-field switches read from the petition's script properties by populateShouldValidate.
     * validateThenGoToNext checks a field only when its switch is true, and autofillButton decides
     * whether onCreate shows the autofill button.
     */
    private boolean validatePhone = false;
    private boolean validateCell = false;
    private boolean validateEmail = false;
    private boolean validateHome = false;
    private boolean validaddres = false;
    private boolean autoCityState = false;
    private boolean autofillButton = false;

    /**
     * Boolean.valueOf is true only for "true", ignoring case, so any other value or a missing
     * property leaves the switch false. A later entry with the same name overrides an earlier one,
     * and a JSONException ends the loop while keeping what was read.
     */
    private void populateShouldValidate() {
        JSONObject petitionJSON = petition.getPetitionJSON();
        JSONArray scriptProperties = new JSONArray();
        Log.d("Validation", "Entered the function");
        try {
            scriptProperties = petitionJSON.getJSONArray("ScriptProperties");
            for (int i = 0; i < scriptProperties.length(); i++) {
                if (scriptProperties.getJSONObject(i).getString("Name").equalsIgnoreCase("validatePhone")) {
                    validatePhone = Boolean.valueOf(scriptProperties.getJSONObject(i).getString("Value"));
                }
                if (scriptProperties.getJSONObject(i).getString("Name").equalsIgnoreCase("validateCell")) {
                    validateCell = Boolean.valueOf(scriptProperties.getJSONObject(i).getString("Value"));
                }
                if (scriptProperties.getJSONObject(i).getString("Name").equalsIgnoreCase("validateEmail")) {
                    validateEmail = Boolean.valueOf(scriptProperties.getJSONObject(i).getString("Value"));
                }
                if (scriptProperties.getJSONObject(i).getString("Name").equalsIgnoreCase("validateHome")) {
                    validateHome = Boolean.valueOf(scriptProperties.getJSONObject(i).getString("Value"));
                }
                if (scriptProperties.getJSONObject(i).getString("Name").equalsIgnoreCase("AddressValidation")) {
                    validaddres = Boolean.valueOf(scriptProperties.getJSONObject(i).getString("Value"));
                }
                if (scriptProperties.getJSONObject(i).getString("Name").equalsIgnoreCase("AutoCityStateFill")) {
                    autoCityState = Boolean.valueOf(scriptProperties.getJSONObject(i).getString("Value"));
                }
                if (scriptProperties.getJSONObject(i).getString("Name").equalsIgnoreCase("AutoFillOptionsPDF")) {
                    autofillButton = Boolean.valueOf(scriptProperties.getJSONObject(i).getString("Value"));
                }
            }
        } catch (JSONException e) {
            Log.d("Validation", "Hit an error");
            e.printStackTrace();

        }
    }

    /**
     * Strips double quotes from zipEdit and, for US, keeps five characters, so "90210-1234"
     * becomes 90210. The result overwrites the ZIP answer and is returned; null means there is no
     * ZIP question or the step failed.
     */
    String createValidZip() {

        try {
            Question zipQuestion = petition.getQuestionWithVarName("ZIP");
            if (zipQuestion == null) return null;

            String toSubmit = this.zipEdit.replace("\"", "");
            if (!StringUtils.isNullOrEmpty(countryCode) && countryCode.equals("US")) {
                if (toSubmit.length() > 5) {
                    toSubmit = toSubmit.substring(0, 5);
                }
            }

            petitionAnswers.overwriteAnswer(new SubjectAnswer(zipQuestion.getId(), toSubmit));
            setPetitionAnswers(petitionAnswers);

            return toSubmit;
        } catch (Exception e) {
            LOGGER.error(e);
            LOGGER.debug("Problem truncating zip");
        }
        return null;
    }

    private void showToast(String message) {
        Toast.makeText(this,  message, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks each required question whose answer is empty. STATE fails only while the country
     * spinner is visible and the state spinner is not GONE. Any other question fails, since both
     * the hasAnswer check and the fall-through end in the same message. With a known location,
     * LAST_NAME is required as well.
     */
    protected boolean validateFields() {

        List<Question> required = getRequiredQuestions();
        for (Question question : required) {
            String answer = getPetitionAnswers().getStringAnswerTo(question);
            if (TextUtils.isEmpty(answer)) {
                if(question.getVarNameNo$().equalsIgnoreCase("STATE")){
                    if (countrySpinner != null && countrySpinner.getVisibility() == View.VISIBLE && stateSpinner.getVisibility() != View.GONE)
                    {
                        showToast("Please enter " + question.getName());
                        return false;
                    }
                } else {
                    try {
                        if (!getPetitionAnswers().getAnswerTo(question).hasAnswer()) {
                            showToast("Please enter " + question.getName());
                            return false;
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    showToast("Please enter " + question.getName());
                    return false;
                }

            }
        }
        if (getGlobalData().getLocation() != null) {
            if (TextUtils.isEmpty(
                    getPetitionAnswers().getStringAnswerTo(petition.getQuestionWithVarName("LAST_NAME")))) {
                showToast("Please enter lastname");
                return false;
            }
        }
        return true;
    }

    /**
     * Country code to that country's state map, in which the keys are full state names and the
     * values abbreviations.
     */
    private LinkedHashMap<String, LinkedHashMap<String, String>> countryStateMapings;
    /**
     * State map of the current country code; getCountryCode and populateStateDropdowns replace it.
     */
    private LinkedHashMap<String, String> stateMapings;
    /**
     * Full country name to country code, in configured order; its first key is the default
     * country.
     */
    private LinkedHashMap<String, String> countryMapings;
    /**
     * Last $Country and $STATE fields found by the populate methods.
     */
    private Page.Annotation countrySpinnerAnnot;
    private ArrayList<String> stateArray;
    private Page.Annotation stateSpinnerAnnot;

    /**
     * Required questions from questionstoBeSet, kept in their order.
     */
    private List<Question> getRequiredQuestions() {
        List<Question> required = new ArrayList<>();
        for (Question question : questionstoBeSet) {
            if (question.isRequired()) {
                required.add(question);
            }
        }
        return required;
    }

    /**
     * These gesture and display callbacks do nothing; a double tap returns false.
     */
    @Override
    public boolean OnPDFDoubleTapped(PDFLayout layout, float x, float y) {
        return false;
    }

    @Override
    public void OnPDFLongPressed(PDFLayout layout, float x, float y) {
    }

    @Override
    public void OnPDFZoomEnd() {
    }

    @Override
    public void OnPDFZoomStart() {
    }

    @Override
    public void onPDFPageDisplayed(Canvas canvas, VPage vpage) {
    }

    /**
     * Finishes loading an opened document off the UI thread, then opens it in the view on the UI
     * thread; need_save becomes need_save_doc.
     */
    class OpenTask extends AsyncTask<Void, Integer, Integer> {
        private ProgressDialog dlg;
        private Handler handler;
        private Runnable runable;
        private boolean need_save;

        OpenTask(boolean need_save) {
            this.need_save = need_save;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // loads the page sizes off the UI thread
            m_doc.GetPagesMaxSize();
            return null;
        }

        @Override
        protected void onPreExecute() {
            handler = new Handler();
            runable = new Runnable() {
                @Override
                public void run() {
                    dlg = ProgressDialog.show(PDFViewerActivity.this,
                            getString(R.string.please_wait),
                            getString(R.string.loading_pdf), true);
                }
            };
            // the progress dialog only appears if opening takes longer than a second
            handler.postDelayed(runable, 1000);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Runs on the UI thread. The view gets the document with this activity as listener,
            // and the controller is created only now, so earlier callbacks find m_controller null.
            mFileState = NOT_MODIFIED;
            m_view.PDFOpen(m_doc, PDFViewerActivity.this);
            m_controller = new PDFViewController(m_layout, m_view);
            need_save_doc = need_save;
            // If loading ended within the second, the dialog never appeared, so the delayed
            // runnable is cancelled instead.
            if (dlg != null) {
                dlg.dismiss();
            } else {
                handler.removeCallbacks(runable);
            }
        }
    }

    /**
     * Font delegate that logs each requested font name and returns null for every request.
     */
    class MyPDFFontDel implements Document.PDFFontDelegate {
        @Override
        public String GetExtFont(String family, String name, int flags, int[] weight) {
            Log.i("ExtFont", name);
            return null;
        }
    }

    private MyPDFFontDel m_font_del = new MyPDFFontDel();

}
