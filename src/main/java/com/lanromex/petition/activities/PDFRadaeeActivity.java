/*
 * Shows a petition PDF form from the temporary pdf folder, fills its fields from saved answers and
 * subject data, stamps a captured signature into it, and then either returns the entered values or
 * prints the document. On resume, LongOperation opens the file into m_doc and loadFunctions passes
 * a successful open to InitView. InitView attaches the reader, sets up the buttons and schedules
 * initViews to prefill the fields. Tapping the signature field starts CaptureSignatureActivity,
 * and onActivityResult adds the returned image to that page as a bitmap annotation. Next walks
 * every annotation, checks required fields and copies values into petitionAnswers and the subject
 * before finishing with RESULT_OK, while Print saves m_doc and sends its pages to a Bluetooth
 * printer on a worker thread. The shared flags m_opened, fromSign, m_fieldsFilled and
 * isSignatureCaptured keep the document from being reopened or refilled and gate the signature
 * check.
 */
package com.lanromex.petition.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.google.gson.Gson;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.QuestionAnswer;
import com.lanromex.petition.models.Signature;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.views.PDFReader;
import com.libs.utils.PDFUtils;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.pdf.adv.Obj;
import com.radaee.pdf.adv.Ref;
import com.radaee.util.PDFFileStream;
import com.radaee.view.PDFVPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Passes itself to PDFReader.PDFOpen in InitView, so the reader calls the On... methods below for
 * taps, links and page display.
 */
public class PDFRadaeeActivity extends BasePetitionActivity implements PDFReader.PDFReaderListener {

    /**
     * Looked up inside m_layout, which becomes the content view only in InitView after the
     * document opens.
     */
    private PDFReader m_reader = null;
    private RelativeLayout m_layout;
    /**
     * Replaced by a new Document each time onPostExecute opens the file; every button and callback
     * reads whichever instance is current when it runs.
     */
    private Document m_doc = new Document();
    private PDFFileStream m_stream = null;
    /**
     * Last annotation tapped in the reader; onActivityResult takes the signature rectangle from
     * it, and it survives recreation only as a JSON copy.
     */
    private Page.Annotation m_annot = null;
    /**
     * Bitmap annotation most recently added for a signature, renamed $SIGNATURE and locked once
     * added.
     */
    Page.Annotation bitmapannot = null;
    /**
     * Page view of the last tap; its page number selects the page that receives the signature,
     * with page 0 used while it is null.
     */
    private PDFVPage m_annot_vpage;
    /**
     * Set once a capture returns "done"; it lets an empty required SIGNATURE field pass Next and
     * makes Next store the signature image.
     */
    private boolean isSignatureCaptured = false;
    private boolean fromSign = false;
    /**
     * Optional intent extra; when it is null the petition's PDF URL is used instead, and in both
     * cases only the text after the last '/' is used as the file name.
     */
    private String pdfurl = null;
    private Page.Annotation signature_annotation = null;
    /**
     * Set in InitView after the reader opens m_doc; onResume and onActivityResult both depend on
     * it.
     */
    private boolean m_opened = false;
    /**
     * Guards initViews so fields are filled from stored data once per opened screen.
     */
    private boolean m_fieldsFilled = false;

    /**
     * Written by the print thread and read by the toasts it posts to the UI thread.
     */
    private int pageNum;
    private int totalPages;

    private static Logger LOGGER = Logger.getLogger(PDFRadaeeActivity.class);

    /**
     * Compared with Annotation.GetType and GetCheckStatus in OnAnnotClicked to choose between
     * following a link and toggling a box.
     */
    public static final int ANNOTATION_TYPE_CHECKBOX = 20;
    public static final int ANNOTATION_CHECK_STATUS_CHECKED = 1;
    public static final int ANNOTATION_CHECK_STATUS_NOT_CHECKED = 0;
    public static final int ANNOTATION_TYPE_LINK = 2;

    /**
     * Names for Obj.GetType codes by index, so code 5 reads as "name", the type that the /AS scan
     * in Next looks for.
     */
    private static String m_types[] = {"null", "boolean", "int", "real", "string", "name", "array", "dictionary", "reference", "stream"};
    /**
     * Bundle key under which m_annot is saved and restored as JSON.
     */
    private String ANNOTATION = "ANNOTATION";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the plain pdf layout is shown and the URL read here; opening the document is left
        // to onResume, which follows this and runs again on each return.
        super.onCreate(savedInstanceState);
        QuestionsActivity.activityResult = true;
        setContentView(R.layout.pdf);
        pdfurl = this.getIntent().getStringExtra("pdfurl");
    }

    private static String get_type_name(int type) {
        // Maps an Obj type code to its name; anything outside 0 to 9, such as -1 or 10, gives
        // "unknown".
        return type >=0 && type < m_types.length ? m_types[type] : "unknown";
    }

    /**
     * Called from onResume, onPostExecute and InitView; each call replaces the button's listener,
     * and if the current layout has no next_button nothing is attached.
     */
    public void configureNextButton() {
        Button button = (Button) this.findViewById(R.id.next_button);
        if (null != button) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // m_doc is read when the button is tapped, not when the listener is attached,
                    // so the document opened last is the one checked.
                    int pageCount = m_doc.GetPageCount();
                    for (int j = 0; j < pageCount; j++) {
                        Page page = m_doc.GetPage(j);
                        for (int i = 0; i < page.GetAnnotCount(); i++) {
                            // Each annotation has its own try, so one that throws is logged and
                            // skipped while the rest are still processed and the screen still
                            // finishes.
                            try {
                                Page.Annotation annot = page.GetAnnot(i);
                                String field_name = annot.GetFieldName();
                                Log.e("annot name", "annot field name: " + annot.GetFieldName());
                                Log.e("annot value", "annot type:" + annot.GetFieldType());
                                Log.e("annot value", "annot value:" + annot.GetEditText());
                                Log.e("annot value", "annot name : " + annot.GetName());
                                Log.e("annot check value", "annot checkvale : " + annot.GetCheckStatus());
                                Log.e("annot field flag", "annot field flag : " + annot.GetFieldFlag());
                                Log.e("annot field flag", "annot field edit format : " + annot.GetEditText());


                                Log.e("var before", "var before: " + field_name);


                                // A field flag with the required bit set marks a required field. An
                                // empty required field stops the whole Next action with a toast, and
                                // nothing is saved or returned. A signature field counts as filled
                                // once a signature has been captured, even though its edit text
                                // stays empty.
                                if (PDFUtils.isAnnotationRequired(annot)) {
                                    if (annot.GetEditText().isEmpty()) {
                                        String FIELD_NAME_FROM_PDF = annot.GetFieldName();
                                        // A required field with an empty name and empty text
                                        // matches neither branch and does not block Next.
                                        if(!FIELD_NAME_FROM_PDF.isEmpty() && FIELD_NAME_FROM_PDF.contains("SIGNATURE")){
                                            if(!isSignatureCaptured) {
                                                Toast.makeText(PDFRadaeeActivity.this, "The field " + FIELD_NAME_FROM_PDF + " is required", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }

                                        else if (!FIELD_NAME_FROM_PDF.isEmpty()) {
                                            String var = FIELD_NAME_FROM_PDF;
                                            var = var.replace("$", "");
                                            Toast.makeText(PDFRadaeeActivity.this, "The field " + var + " is required", Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                    }
                                }

                                // The annotation name is preferred over the field name, then every
                                // '$' is dropped: a field "$FIRST_NAME" gives "FIRST_NAME", and
                                // the signature bitmap renamed "$SIGNATURE" gives "SIGNATURE".
                                String var = (annot.GetName() != null && !annot.GetName().isEmpty()) ? annot.GetName() : annot.GetFieldName();
                                var = var.replace("$", "");

                                Log.e("var", "var : " + var);

                                // Annotations whose name matches no question are left out of the
                                // result entirely.
                                Question question = petition.getQuestionWithVarName(var);
                                if (question != null) {

                                    // A check status of -1 takes the text branch below, status 3
                                    // reads the selected state, and any other status stores
                                    // nothing for the question.
                                    if (annot.GetCheckStatus() != -1) {
                                        if (annot.GetCheckStatus() == 3) {
                                            annot.GetFieldFullName();
                                            String radioAs = null;
                                            // radio button: the selected state name is stored under the /AS key
                                            Ref ref = annot.Advance_GetRef();
                                            Obj obj = m_doc.Advance_GetObj(ref);
                                            // Scans the annotation's own dictionary; only entries
                                            // of type 5 ("name" in m_types) tagged AS are taken,
                                            // so radioAs stays null when there is none.
                                            int count = obj.DictGetItemCount();
                                            for (int k = 0; k < count; k++) {
                                                String tag = obj.DictGetItemTag(k);
                                                Obj item = obj.DictGetItem(k);
                                                if (item.GetType() == 5) {
                                                    Log.e("sk", "type 5, value = " + item.GetName());
                                                    Log.e("sk tag", "sk tag " + tag);
                                                    if (tag.equalsIgnoreCase("AS")) {
                                                        radioAs = item.GetName();
                                                    }
                                                }
                                            }
                                            Log.e("field name", "field name radio button" + radioAs);
                                            SubjectAnswer subjectAnswer = new SubjectAnswer();
                                            subjectAnswer.setQuestionId(question.getId());
                                            subjectAnswer.setStringAnswer(radioAs);
                                            // The answer id comes from the first listed answer
                                            // whose value equals the selected state ignoring case;
                                            // with no match only the string answer is stored.
                                            if (question.getAnswers().size() > 0) {
                                                for (QuestionAnswer ans : question.getAnswers()) {
                                                    if (ans.getValue().equalsIgnoreCase(radioAs)) {
                                                        subjectAnswer.setAnswerId(ans.getId());
                                                        break;
                                                    }
                                                }
                                            }
                                            petitionAnswers.overwriteAnswer(subjectAnswer);
                                        }
                                    } else {
                                        // Known variable names also copy the text into the
                                        // matching subject field; every text field, known or not,
                                        // is then saved as the question's string answer.
                                        if ((var.equals("FIRST_NAME"))) {
                                            getSubject().setFirstName(annot.GetEditText());
                                        } else if ((var.equals("LAST_NAME"))) {
                                            getSubject().setLastName(annot.GetEditText());

                                        } else if ((var.equals("ADDRESS"))) {
                                            getSubject().setAddressLine1(annot.GetEditText());
                                        } else if ((var.equals("CITY"))) {
                                            getSubject().setCity(annot.GetEditText());
                                        } else if ((var.equals("STATE"))) {

                                            getSubject().setState(annot.GetEditText());
                                        } else if ((var.equals("ZIP"))) {

                                            getSubject().setZip(annot.GetEditText());
                                        } else if ((var.equals("APARTMENT"))) {
                                            getSubject().setAddressLine2(annot.GetEditText());
                                        } else if ((var.equals("HOME"))) {
                                            getSubject().setPhone(annot.GetEditText());
                                        } else if ((var.equals("CELL"))) {

                                            getSubject().setCellPhone(annot.GetEditText());
                                        }
                                        new SubjectAnswer().setQuestionId(question.getId());
                                        petitionAnswers.overwriteAnswer(new SubjectAnswer(question.getId(), annot.GetEditText()));
                                    }

                                    Log.e("annot edittext", "annot edittext" + annot.GetEditText());
                                    Log.e("is recorded", "is recorded:?" + petitionAnswers.getAnswerTo(petition.getQuestionWithVarName("FIRST_NAME")));
                                    // Reads the same signature.png that onActivityResult placed on
                                    // the page, so the stored Signature matches the image the user
                                    // saw.
                                    if (var.contains("SIGNATURE") && isSignatureCaptured) {
                                        Log.e("contains sig field", "contains sig field format: " + annot.GetFieldFormat() + "file link :" + annot.GetFileLink());
                                        Bitmap bitmap = BitmapFactory.decodeFile(new File(GlobalData.TMP_DIRECTORY + File.separator + "pdf/signature.png").getAbsolutePath());
                                        Signature signature = new Signature(bitmap);
                                        petitionAnswers.setSignature(signature);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The intent this screen was started with is returned as the result, reached
                    // only after all annotations are visited with no required-field stop.
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            });
        }
    }

    /**
     * Routes through onBackPressed so the goBack flag on QuestionsActivity is set before the
     * screen closes.
     */
    public void configureBackButton(){
        Button back_button = (Button)this.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("back button", "back button");
                onBackPressed();
            }
        });
    }

    /**
     * Print saves the current document, including entered text and the stamped signature, then
     * hands the saved copy to the printer page by page off the UI thread.
     */
    public void configurePrintButton() {
        Button button = (Button) this.findViewById(R.id.print_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The save runs on the UI thread before the worker starts, so the printer
                    // reads the saved state; if SaveAs throws, the exception is logged and no
                    // thread starts.
                    m_doc.SaveAs(GlobalData.TMP_DIRECTORY + File.separator + "pdf/userDoc.pdf", false);
                    LOGGER.debug("PDF: saved");
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PDFRadaeeActivity.this, "Printing started...", Toast.LENGTH_LONG).show();
                                }
                            });
                            String filePath = GlobalData.TMP_DIRECTORY + File.separator + "pdf/userDoc.pdf";
                            Boolean result = false;
                            LOGGER.debug("PRINTER: printing");
                            // The printer is reached through the default Bluetooth adapter, with
                            // model, A4 portrait paper and one copy written into the info read
                            // back from it.
                            Printer myPrinter = new Printer();
                            PrinterInfo myPrinterInfo = new PrinterInfo();
                            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                            myPrinter.setBluetooth(btAdapter);
                            myPrinterInfo = myPrinter.getPrinterInfo();
                            myPrinterInfo.printerModel = PrinterInfo.Model.PJ_663;
                            myPrinterInfo.paperSize = PrinterInfo.PaperSize.A4;
                            myPrinterInfo.orientation = PrinterInfo.Orientation.PORTRAIT;
                            myPrinterInfo.numberOfCopies = 1;
                            myPrinter.setPrinterInfo(myPrinterInfo);

                            // If communication cannot start, the thread stops here with a toast,
                            // and nothing in the pdf folder is deleted.
                            result = myPrinter.startCommunication();
                            LOGGER.debug("PRINTER: start comm "+result);
                            if (!result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PDFRadaeeActivity.this, "Unable to print.", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                            File directory = new File(GlobalData.TMP_DIRECTORY + File.separator + "pdf");
                            String[] files = directory.list();
                            File file = new File(directory, files[0]);
                            LOGGER.debug("PRINTER: file-- " + file.getAbsolutePath());

                            PrinterStatus printResult = new PrinterStatus();
                            if (filePath != null) {
                                // Pages are printed one at a time from 1 to the count reported for
                                // the file, e.g. a 3-page file prints pages 1, 2 and 3;
                                // printResult keeps only the last page's status, which is what
                                // gets logged.
                                int nPages = myPrinter.getPDFPages(filePath);
                                totalPages = nPages;
                                for (pageNum = 1; pageNum <= nPages; pageNum++) {
                                    LOGGER.debug("PRINTER: printing page " + pageNum);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(PDFRadaeeActivity.this, "Printing page " + pageNum + " of " + totalPages, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    printResult = myPrinter.printPDF(filePath, pageNum);
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PDFRadaeeActivity.this, "Done printing.", Toast.LENGTH_LONG).show();
                                }
                            });
                            // Communication ends after all pages are sent and before the folder is
                            // cleaned up.
                            myPrinter.endCommunication();
                            LOGGER.debug("PRINTER: " + printResult.errorCode.toString());
                            // After printing, every file in the pdf folder except signature.png is
                            // deleted. This includes the saved userDoc.pdf and the source PDF, so
                            // they must be downloaded again before the next use.
                            if (files != null) {
                                for (String child : files) {
                                    File fileChild = new File(directory, child);
                                    if (!child.equals("signature.png")) fileChild.delete();
                                }
                            }
                            LOGGER.debug("PDF: deleted");
                        }
                    });
                    t.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    LOGGER.debug("PDF: " + e.toString());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sets QuestionsActivity.goBack before the default back handling closes this screen.
        Log.e("onBackPressed", "onBackPressed");
        QuestionsActivity.goBack = true;
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("on resume", "on resume");

        // Returning from CaptureSignatureActivity sets fromSign, and an already opened document is
        // kept, so this resume skips reopening the document. Reopening would rebuild m_doc from the
        // file and drop the signature bitmap and entered field values.
        if(fromSign || m_opened){
            // fromSign is cleared so it skips only the first resume after a capture; m_opened
            // alone keeps later resumes from reopening.
            fromSign = false;
            return;
        }

        // Init runs before a new layout is inflated and the reader found in it; LongOperation then
        // opens the file, and InitView makes this layout the content view.
        Global.Init(this);
        m_layout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.pdf, null);
        m_reader = (PDFReader)m_layout.findViewById(R.id.view);
        new LongOperation().execute();
        // The toast only reports the download flag; opening the file proceeds either way.
        if(getGlobalData().isPDFDownloadInProgress()) {
            Toast.makeText(this, "PDF file download in progress", Toast.LENGTH_LONG).show();
        }

        // These attach to the buttons of whichever layout is current at this point; InitView
        // attaches them again once m_layout is shown.
        configureNextButton();
        configurePrintButton();
        configureBackButton();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void OnPageModified(int pageno) {
        Log.e("on page modified", "on page modified" + pageno);
    }

    @Override
    public void OnPageChanged(int pageno) {
        Log.e(" OnPageChanged", " OnPageChanged" + pageno);
    }

    @Override
    public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot) {
        // Stored before any check, so even a link tap replaces the annotation and page that
        // onActivityResult will later use.
        m_annot_vpage = vpage;
        m_annot = annot;
        if (m_annot != null) {
            Log.e("annot type", "annot field" + annot.GetFieldType());
            Log.e("annot type", "annot field" + annot.GetFieldName());
            Log.e("annot type", "annot type" + annot.GetType());
            Log.e("annot type", "annot GetFieldFullName" + annot.GetFieldFullName());
            Log.e("annot type", "annot GetFieldFullName2" + annot.GetFieldFullName2());
            Log.e("annot type", "annot GetFieldNameWithNO" + annot.GetFieldNameWithNO());

            // check the annotation is a link annotation
            if (null != m_annot && annot.GetType() == ANNOTATION_TYPE_LINK) {
                m_reader.PDFPerformAnnot();
                return;
            } else if (null != m_annot && annot.GetType() == ANNOTATION_TYPE_CHECKBOX) {
                // Toggles only between the checked and unchecked statuses; any other status is
                // left as it is.
                if (this.m_annot.GetCheckStatus() == ANNOTATION_CHECK_STATUS_CHECKED) {
                    this.m_annot.SetCheckValue(false);
                } else if (this.m_annot.GetCheckStatus() == ANNOTATION_CHECK_STATUS_NOT_CHECKED) {
                    this.m_annot.SetCheckValue(true);
                }
            }
            if (null != m_annot && annot.GetFieldName() != null) {
                Log.e("annot check value", "annot check :" + this.m_annot.GetCheckStatus());
            }
            // Matches "$SIGNATURE" by field name or annotation name, ignoring case; a field named
            // "SIGNATURE_2" does not start capture here.
            if ((null != m_annot && annot.GetFieldName() != null && annot.GetFieldName().equalsIgnoreCase("$SIGNATURE")) || (null != m_annot && annot.GetName() != null && annot.GetName().equalsIgnoreCase("$SIGNATURE"))) {
                // Colours are set to 0 before capture starts, and request code 1 is the one
                // onActivityResult checks for.
                this.m_annot.SetEditTextColor(0);
                this.m_annot.SetStrokeColor(0);
                this.m_annot.SetFillColor(0);
                signature_annotation = this.m_annot;
                Intent captureIntent = new Intent(this, CaptureSignatureActivity.class);
                startActivityForResult(captureIntent, 1);
            }
        }
    }

    /**
     * The background step returns null and does no work; the file is opened in onPostExecute on
     * the UI thread after onResume returns.
     */
    private class LongOperation extends AsyncTask<Void, Void, InputStream> {

        @Override
        protected InputStream doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(InputStream ret) {
            // The text after the last '/' is the file name, e.g. "a/b/form.pdf" gives "form.pdf",
            // which is then opened inside the temporary pdf folder.
            String fileName = pdfurl != null ? pdfurl.substring(pdfurl.lastIndexOf('/') + 1) : petition.getPDFURL().substring(petition.getPDFURL().lastIndexOf('/') + 1);
            File file = new File(GlobalData.TMP_DIRECTORY + File.separator + "pdf/" + fileName);
            m_doc = new Document();
            m_stream = new PDFFileStream();
            // If the stream cannot open, the method returns with m_opened still false, so the next
            // onResume tries again.
            if (!m_stream.open(file.getAbsolutePath())) {
                Log.e("cannot be opend", "cannot open pdf stream");
                return;
            }
            // A result of 0 opens the view; any other code closes the screen through
            // loadFunctions.
            int r = m_doc.OpenStream(m_stream, null);
            loadFunctions(r);
            configureNextButton();
            try {
                m_reader.PDFSetScale(0.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        Gson gson = new Gson();
        // The clicked annotation is carried across recreation as JSON. The copy is not tied to the
        // reopened document, so onActivityResult places no signature with it.
        String json = gson.toJson(m_annot);
        // Gson writes a null m_annot as the JSON text "null", which restores as null.
        savedInstanceState.putString(ANNOTATION, json);

        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and before onResume, so m_annot holds the restored copy while the
        // document is reopened.
        super.onRestoreInstanceState(savedInstanceState);
        String json = savedInstanceState.getString(ANNOTATION);
        Gson gson = new Gson();
        m_annot = gson.fromJson(json, Page.Annotation.class);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK and status "done" places a signature, on the document
        // this screen opened. Any other result leaves the document unchanged; a screen recreated
        // while capture was open reopens its document in onResume, and the field is signed again.
        if (requestCode == 1 && resultCode == RESULT_OK && m_opened) {
            fromSign = true;
            String status;
            Bundle bundle = data.getExtras();
            status = bundle.getString("status");
            if (status.equalsIgnoreCase("done")) {
                isSignatureCaptured = true;
                boolean bitmapAdded = false;
                Toast toast = Toast.makeText(this, "Signature capture successful!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 105, 50);
                toast.show();

                // The file is decoded, compressed to PNG bytes and decoded again, so the image
                // given to NewImage is the PNG round trip of signature.png.
                Bitmap bitmap = BitmapFactory.decodeFile(new File(GlobalData.TMP_DIRECTORY + File.separator + "pdf/signature.png").getAbsolutePath());

                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, blob);
                byte[] bitmapdata = blob.toByteArray();

                Bitmap signatureBitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
                // The signature bitmap is added to the page of the clicked field, using the
                // rectangle of that field.
                Page page = m_doc.GetPage(m_annot_vpage != null ? m_annot_vpage.GetPageNo() : 0);
                // The cache path is set again on m_doc before NewImage creates the image object.
                String tempPath = Global.tmp_path + "/temp.dat";
                m_doc.SetCache(tempPath);
                float[] r = null;
                // The clicked annotation's rectangle is preferred. The stored signature field is
                // the fallback. With neither, no bitmap is added and bitmapAdded stays false.
                if (m_annot != null) {
                    r = m_annot.GetRect();
                } else if (signature_annotation != null) {
                    r = signature_annotation.GetRect();
                }

                Document.DocImage image = m_doc.NewImage(signatureBitmap,  /*soft_mask*/true);

                if (r != null) {
                    bitmapAdded = page.AddAnnotBitmap(image, r);
                }
                Log.e("added annot","added annot" + bitmapAdded);

                if (bitmapAdded) {
                    // The new bitmap annotation is taken as the last one on the page; its name
                    // "$SIGNATURE" lets Next map it to the SIGNATURE question and store the image.
                    bitmapannot = page.GetAnnot(page.GetAnnotCount() - 1);

                    if(bitmapannot != null) {
                        bitmapannot.SetName("$SIGNATURE");
                        bitmapannot.SetLocked(true);
                        try {
                            // Re-renders the tapped page and resets the view so the stamped image
                            // shows at once; failures are only logged.
                            m_reader.getView().vRenderAsync(m_annot_vpage);
                            m_reader.invalidate();
                            m_reader.PDFSetScale(0.0f);
                            m_reader.PDFEndAnnot();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void OnSelectEnd(String text) {

    }

    @Override
    public void OnZoomStart() {

    }

    @Override
    public void OnZoomEnd() {

    }

    @Override
    public void OnOpenURI(String uri) {
        // Any link URI goes to the system as an ACTION_VIEW intent; startActivity throws if no app
        // can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }

    @Override
    public void OnOpenSound(int[] paras, String path) {

    }

    @Override
    public void OnOpenJS(String script) {

    }

    @Override
    public void OnOpenMovie(String path) {

    }

    @Override
    public void OnOpen3D(String path) {

    }

    @Override
    public void OnOpenAttachment(String path) {

    }

    @Override
    public void OnPDFPageDisplayed(Canvas canvas, PDFVPage vpage) {
        // Every page display calls initViews, but m_fieldsFilled lets only the first call fill
        // fields.
        initViews();
    }





    private void loadFunctions(int ret) {
        // Only an open result of 0 builds the view; every other code closes the screen.
        switch (ret) {
            case 0:
                InitView();
                break;
            default:
                finish();
                break;
        }
    }
    private void InitView() {
        // The reader is opened on m_doc and m_opened set before the layout is shown, so any resume
        // from here on keeps this document.
        m_doc.SetCache(Global.tmp_path + "/temp.dat");
        m_reader.PDFOpen(m_doc, false, this);
        m_opened = true;
        setContentView(m_layout);
        if(getGlobalData().isPDFDownloadInProgress()){
            Toast.makeText(this, "PDF file download in progress", Toast.LENGTH_LONG);
        }
        configureBackButton();
        configureNextButton();
        configurePrintButton();
        // The theme colour is stored as hex digits without '#': "3F51B5" becomes "#3F51B5";
        // missing buttons are skipped and disabled ones turn gray.
        if(petition != null && petition.getAppThemeColor() != null){
            List<Button> buttons = new ArrayList<>();
            buttons.add((Button)this.findViewById(R.id.back_button));
            buttons.add((Button)this.findViewById(R.id.next_button));
            buttons.add((Button)this.findViewById(R.id.print_button));

            for (View button: buttons) {
                if(button == null) {
                    continue;
                }
                if(button.isEnabled()) {
                    button.setBackgroundColor(Color.parseColor("#" + petition.getAppThemeColor()));
                }else{
                    button.setBackgroundColor(Color.GRAY);
                }
            }
        }

        // Form values are filled 500 ms after opening, once the reader has laid out pages, or on
        // the first page display if that comes earlier. They are filled only once.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initViews();
            }
        }, 500);
    }



    private void initViews() {

        // The flag is set before filling, so a second call from the timer or a page display
        // returns at once even if this one throws.
        if (m_fieldsFilled) return;
        m_fieldsFilled = true;
        Log.e("init views","init views");

        m_doc.GetPage(0);
        int pageCount = m_doc.GetPageCount();

        for (int j = 0; j < pageCount; j++) {
            Page p = m_doc.GetPage(j);
            Log.e("annot count", "annot count" + p.GetAnnotCount());
            for (int i =0; i < p.GetAnnotCount(); i++) {
                try {
                    Page.Annotation annot = p.GetAnnot(i);
                    // Each field name with '$' removed is matched to a question, and only
                    // questions with a stored answer get their text set.
                    String var = annot.GetFieldName();
                    var = var.replace("$", "");
                    Question question = petition.getQuestionWithVarName(var);
                    if (question != null && petitionAnswers.getAnswerTo(question) != null) {
                        Log.e("question found", "question found" + annot.GetFieldName());
                        Log.e("answer found", "answer found" + petitionAnswers.getAnswerTo(question).getStringAnswer());
                        annot.SetEditText(petitionAnswers.getAnswerTo(question).getStringAnswer());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Subject values are written after the answer loop, so for these six names the subject
            // value replaces any answer text set above.
            if(p.GetAnnotByName("$FIRST_NAME") != null) {
                p.GetAnnotByName("$FIRST_NAME").SetEditText(getSubject().getFirstName());
                Log.e("setting first name","setting first name : " + getSubject().getFirstName());
            }
            if(p.GetAnnotByName("$LAST_NAME") != null) {
                p.GetAnnotByName("$LAST_NAME").SetEditText(getSubject().getLastName());
            }

            if(p.GetAnnotByName("$ADDRESS") != null) {
                p.GetAnnotByName("$ADDRESS").SetEditText(getSubject().getAddressLine1());
            }
            if(p.GetAnnotByName("$CITY") != null) {
                p.GetAnnotByName("$CITY").SetEditText(getSubject().getCity());
            }

            if(p.GetAnnotByName("$STATE") != null) {
                p.GetAnnotByName("$STATE").SetEditText(getSubject().getState());
            }
            if(p.GetAnnotByName("$ZIP") != null) {
                p.GetAnnotByName("$ZIP").SetEditText(getSubject().getZip());
            }

        }

        // Refreshes the view so the filled values appear; exceptions from the reader are logged
        // and ignored.
        try {
            m_reader.getView().vRenderAsync(m_annot_vpage);
            m_reader.invalidate();
            m_reader.PDFSetScale(0.0f);
            m_reader.PDFEndAnnot();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a Language submenu with one entry per language.
        SubMenu sub = menu.addSubMenu("Language");
        sub.add(BaseWalklistActivity.language.English.toString());
        sub.add(BaseWalklistActivity.language.Spanish.toString());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A Spanish or English pick switches the app locale to "es" or "en" and recreates the
        // screen, which saves and restores m_annot on the way; any other item is consumed too.
        if (item.getTitle().toString().equals(BaseWalklistActivity.language.Spanish.name())) {
            changeLang(getApplicationContext(), "es");
            recreate();
            return true;
        } else if (item.getTitle().toString().equals(BaseWalklistActivity.language.English.name())) {
            changeLang(getApplicationContext(),"en");
            recreate();
        }
        return true;
    }

}
