/*
 * Drives the PDF form screen against the backend stub. open logs in, waits for the petition's
 * forms to download, selects a walklist subject by its id and starts the viewer on the downloaded
 * form, then waits until the form is prefilled. Fields are read and written through the reader
 * view's page 0 annotations. next presses the next button and waits for one outcome: the screen
 * finishes, a toast appears, or a result dialog shows. Some tests set script properties or add a
 * question on the stub before open so the login picks them up.
 */
package com.lanromex.petition;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.activities.CaptureSignatureActivity;
import com.lanromex.petition.activities.SubjectsSearchActivity;
import com.lanromex.petition.models.Subject;
import com.libs.ui.activties.PDFViewerActivity;
import com.obvovan.ptouch.sdk.Printer;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.backend.Backend;

/** The PDF form of the petition's PDF question (PDFViewerActivity) on the form the backend serves. */
@RunWith(RobolectricTestRunner.class)
public class PdfFormTest {
    private final GlobalData app = (GlobalData) RuntimeEnvironment.getApplication();
    private BaseLoginActivity login;
    /**
     * Set by open; field and next read it, so they work only after open.
     */
    private PDFViewerActivity pdf;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Chooses the walklist subject (as the walklist screen does), then opens the form as the PDF question does. */
    private void open(String hid) {
        login = TestSupport.openLogin();
        assertNotNull(TestSupport.login(login, TestSupport.USER, TestSupport.PASSWORD));
        // Opening the viewer before the login's form download ends would find no file.
        TestSupport.waitFor(() -> !app.isPDFDownloadInProgress()); // the petition's forms, fetched at login
        // Selecting the subject and merging its answers is what the walklist screen does, and the
        // form's prefill reads from these answers.
        for (Subject s : app.getWalkListFromDatabase().getSubjects())
            if (s.getHid().equals(hid)) {
                app.getPetitionAnswers().setSubject(s);
                app.getPetitionAnswers().mergeInAnswersAndSetIdFields(app.getPetition().getSubjectInformationQuestions(), s);
            }
        Intent intent = new Intent(login, PDFViewerActivity.class)
                .putExtra("PDFPath", new File(GlobalData.TMP_DIRECTORY + File.separator + "pdf/consent.pdf").getAbsolutePath());
        pdf = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
        // Prefill runs after the document loads, so the test waits for a document with a non-empty
        // first name; field returns null until then.
        TestSupport.waitFor(() -> field("$FIRST_NAME") != null && !field("$FIRST_NAME").GetEditText().isEmpty());
    }

    private Page.Annotation field(String name) {
        PDFLayoutView view = pdf.findViewById(R.id.pdf_view);
        // Returns null while the view has no document yet.
        return view.PDFGetDoc() == null ? null : view.PDFGetDoc().GetPage(0).GetAnnotByName(name);
    }

    private void next() {
        // Clearing the last toast keeps an earlier one from satisfying the wait below.
        ShadowToast.reset();
        pdf.findViewById(R.id.next_button).performClick();
        // ProgressDialog is itself an AlertDialog, so it is excluded; only a showing alert, such
        // as the validation results, counts as an outcome.
        TestSupport.waitFor(() -> pdf.isFinishing() || ShadowToast.getLatestToast() != null || ShadowDialog.getLatestDialog()
                instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void formIsPrefilledFromSubjectAndSavesAnswers() {
        open("1001");
        assertEquals("Maria", field("$FIRST_NAME").GetEditText());
        assertEquals("12 Maple Street", field("$ADDRESS").GetEditText());
        assertEquals("62701", field("$ZIP").GetEditText());
        // The edited last name must reach both the subject and the answer to question 12 when next
        // is pressed.
        field("$LAST_NAME").SetEditText("Lopez-Diaz");
        next();
        assertEquals(Activity.RESULT_OK, shadowOf(pdf).getResultCode());
        assertEquals("Lopez-Diaz", app.getPetitionAnswers().getSubject().getLastName());
        assertEquals("Lopez-Diaz", app.getPetitionAnswers().getAnswerTo(app.getPetition().getQuestionWithId(12)).getStringAnswer());
    }

    @Test
    public void emptyRequiredFieldBlocksNext() {
        open("1001");
        // Emptying a required field makes next show a toast naming the field and keep the screen
        // open.
        field("$ZIP").SetEditText("");
        next();
        assertFalse(pdf.isFinishing());
        assertEquals("Field: ZIP, is required.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectedEmailAsksBeforeGoingOn() {
        open("2001"); // lena@mailinator.com
        next();
        assertFalse(pdf.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("* Email validation failed."));
        // The positive button continues despite the failed email check; idling runs its work
        // before the result is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Continue
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(pdf).getResultCode());
    }

    @Test
    public void signatureGoesIntoItsField() {
        open("1001");
        // The tap on the signature field starts the capture screen for a result.
        pdf.OnPDFAnnotTapped(null, field("$SIGNATURE")); // the reader view's tap on the field
        Intent capture = shadowOf(pdf).getNextStartedActivityForResult().intent;
        CaptureSignatureActivity sign = Robolectric.buildActivity(CaptureSignatureActivity.class, capture).setup().get();
        View canvas = sign.findViewById(R.id.signature_canvas);
        long t = SystemClock.uptimeMillis();
        // A down at (10, 10) and an up at (90, 40) leave a stroke on the canvas, so there is a
        // signature to save.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 40, 0));
        // Setting the calling activity lets the capture screen return a result, which is then
        // passed to the PDF screen by hand.
        shadowOf(sign).setCallingActivity(pdf.getComponentName());
        sign.findViewById(R.id.next_button).performClick();
        shadowOf(pdf).receiveResult(capture, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        // The signature is added as a stamp, which raises the page's annotation count to 11.
        assertEquals(11, pdf.<PDFLayoutView>findViewById(R.id.pdf_view).PDFGetDoc().GetPage(0).GetAnnotCount()); // the stamp
        next();
        assertEquals(Activity.RESULT_OK, shadowOf(pdf).getResultCode());
        // The saved signature answer to question 7 must not be empty.
        assertFalse(app.getPetitionAnswers().getAnswerTo(app.getPetition().getQuestionWithId(7)).getStringAnswer().isEmpty());
    }

    @Test
    public void printReachesThePrinter() throws Exception {
        // Clearing the printed bytes first ensures the document loaded below comes from this
        // test's print.
        Printer.printed = null;
        open("1001");
        field("$LAST_NAME").SetEditText("Lopez-Diaz");
        pdf.findViewById(R.id.print_button).performClick();
        TestSupport.waitFor(() -> "Done printing.".equals(ShadowToast.getTextOfLatestToast()));
        // PDFBox parses the printed bytes to check that both the prefilled value and the edit
        // reached the form fields.
        try (PDDocument printed = PDDocument.load(Printer.printed)) {
            assertEquals("Maria", printed.getDocumentCatalog().getAcroForm().getField("$FIRST_NAME").getValueAsString());
            assertEquals("Lopez-Diaz", printed.getDocumentCatalog().getAcroForm().getField("$LAST_NAME").getValueAsString());
        }
        // Printing must leave the downloaded form in place.
        assertTrue(new File(GlobalData.TMP_DIRECTORY + File.separator + "pdf/consent.pdf").exists()); // the form stays for the next subject
    }

    @Test
    public void zipAddressAndPhoneChecks() {
        // These script properties are set before open so the login that open performs loads them.
        TestSupport.scriptProperty("AddressValidation", "true");
        TestSupport.scriptProperty("validateCell", "true");
        TestSupport.scriptProperty("AutoCityStateFill", "true");
        open("1001"); // 12 Maple Street, Springfield
        field("$ZIP").SetEditText("53703");
        // Called by hand, as the reader view would after an edit; this starts the city and state
        // lookup for the new ZIP.
        pdf.OnPDFPageModified(0); // the reader view's call after an edit
        TestSupport.waitFor(() -> "Madison".equals(field("$CITY").GetEditText()));
        assertEquals("WI", field("$STATE").GetEditText());
        AlertDialog[] d = new AlertDialog[1];
        // With address validation on, a results dialog with this title appears, and its message
        // names the subject's city.
        TestSupport.waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
                && "Address Validation Results".equals(shadowOf(d[0]).getTitle().toString()));
        assertTrue(shadowOf(d[0]).getMessage().toString().contains("Springfield"));
        // Taking the suggestion restores the city and ZIP of the subject's street, undoing the ZIP
        // edit.
        TestSupport.click(d[0], DialogInterface.BUTTON_POSITIVE); // take the suggestion
        assertEquals("Springfield", field("$CITY").GetEditText());
        assertEquals("62701", field("$ZIP").GetEditText());
        // The number entered is a landline, so next puts a warning first in the results dialog.
        field("$CELL").SetEditText("217-555-0100"); // a landline
        next();
        AlertDialog results = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("* (WARNING) Entered a landline number in a cellphone field.", shadowOf(results).getMessage().toString().trim().split("\n")[0]);
        TestSupport.click(results, DialogInterface.BUTTON_POSITIVE); // Continue
        assertEquals(Activity.RESULT_OK, shadowOf(pdf).getResultCode());
    }

    @Test
    public void autofillFromGpsLicenceAndSubjectSearchAndCountryPicker() {
        TestSupport.scriptProperty("AutoFillOptionsPDF", "true");
        // The added question has two answers, which gives its field a country list. It is added
        // before open so the login's petition includes it.
        Backend.petition().getAsJsonArray("Questions").add(com.google.gson.JsonParser.parseString("{'Id':20,'Name':'Country','VarName':"
                + "'$COUNTRY','Type':'Text','Answers':[{'Id':201,'QuestionId':20,'Name':'United States','Value':'US'},"
                + "{'Id':202,'QuestionId':20,'Name':'Canada','Value':'CA'}]}"));
        open("1001");
        Location here = new Location(LocationManager.GPS_PROVIDER); // near 100 Main Street
        here.setLatitude(39.7991);
        here.setLongitude(-89.6441);
        // The simulated location lies near the street that the GPS option fills in.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = pdf.getComponentName();
        // The running task list is set to report the PDF screen as its base activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.List.of(task));
        autofill(0);
        TestSupport.waitFor(() -> "100 Main Street".equals(field("$ADDRESS").GetEditText()));

        autofill(1); // the built-in scanner's stand-in hands back the licence's PDF417 text
        // The scan option starts the capture activity for a result, and the barcode text is handed
        // back in the BARCODE_KEY extra.
        Intent scan = shadowOf(pdf).getNextStartedActivityForResult().intent;
        assertEquals("com.manateeworks.cameraDemo.ActivityCapture", scan.getComponent().getClassName());
        shadowOf(pdf).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("BARCODE_KEY",
                "@\n\u001e\rANSI 636000090002DL00410278\nDCSBAKER\nDACTOM\nDAG20 OAK AVENUE\nDAISPRINGFIELD\nDAJIL\nDAK62701\n"));
        assertEquals("TOM", field("$FIRST_NAME").GetEditText());
        assertEquals("20 OAK AVENUE", field("$ADDRESS").GetEditText());

        autofill(2);
        Intent lookup = shadowOf(pdf).getNextStartedActivityForResult().intent;
        SubjectsSearchActivity search = Robolectric.buildActivity(SubjectsSearchActivity.class, lookup).setup().get();
        ((EditText) search.findViewById(R.id.txtZip)).setText("62704");
        EditText last = search.findViewById(R.id.txtLastName);
        last.setText("Baker");
        last.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = search.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        shadowOf(pdf).receiveResult(lookup, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("Grace", field("$FIRST_NAME").GetEditText());
        assertEquals("10 Willow Lane", field("$ADDRESS").GetEditText());

        // Picking from the country list stores the answer's name, not its value, in both the field
        // and the answer.
        pdf.<PDFLayoutView>findViewById(R.id.pdf_view).PDFsetCountryString("Canada"); // picked from the field's country list
        pdf.OnPDFPageModified(0);
        assertEquals("Canada", field("$COUNTRY").GetEditText());
        assertEquals("Canada", app.getPetitionAnswers().getStringAnswerTo(app.getPetition().getQuestionWithVarName("COUNTRY")));
        // The state answer stays empty because, unlike the country, there is no state list to pick
        // from.
        assertEquals("", app.getPetitionAnswers().getStringAnswerTo(app.getPetition().getQuestionWithVarName("STATE"))); // no state list
    }

    /** Picks a choice of the autofill dialog. */
    private void autofill(int choice) {
        pdf.findViewById(R.id.autofill_options).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        TestSupport.waitFor(() -> true);
    }
}
