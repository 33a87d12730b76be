package com.lanromex.petition;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.activities.CaptureSignatureActivity;
import com.lanromex.petition.models.Subject;
import com.libs.ui.activties.PDFViewerActivity;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.backend.Backend;

/** The PDF form of the petition's PDF question (PDFViewerActivity) on the form the backend serves. */
@RunWith(RobolectricTestRunner.class)
public class PdfFormTest {
    private final GlobalData app = (GlobalData) RuntimeEnvironment.getApplication();
    private BaseLoginActivity login;
    private PDFViewerActivity pdf;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        login = TestSupport.openLogin();
        assertNotNull(TestSupport.login(login, TestSupport.USER, TestSupport.PASSWORD));
        TestSupport.waitFor(() -> !app.isPDFDownloadInProgress()); // the petition's forms, fetched at login
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Chooses the walklist subject (as the walklist screen does), then opens the form as the PDF question does. */
    private void open(String hid) {
        for (Subject s : app.getWalkListFromDatabase().getSubjects())
            if (s.getHid().equals(hid)) {
                app.getPetitionAnswers().setSubject(s);
                app.getPetitionAnswers().mergeInAnswersAndSetIdFields(app.getPetition().getSubjectInformationQuestions(), s);
            }
        Intent intent = new Intent(login, PDFViewerActivity.class)
                .putExtra("PDFPath", new File(GlobalData.TMP_DIRECTORY + File.separator + "pdf/consent.pdf").getAbsolutePath());
        pdf = Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> field("$FIRST_NAME") != null && !field("$FIRST_NAME").GetEditText().isEmpty());
    }

    private Page.Annotation field(String name) {
        PDFLayoutView view = pdf.findViewById(R.id.pdf_view);
        return view.PDFGetDoc() == null ? null : view.PDFGetDoc().GetPage(0).GetAnnotByName(name);
    }

    private void next() {
        ShadowToast.reset();
        pdf.findViewById(R.id.next_button).performClick();
        TestSupport.waitFor(() -> pdf.isFinishing() || ShadowToast.getLatestToast() != null || ShadowDialog.getLatestDialog()
                instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void formIsPrefilledFromSubjectAndSavesAnswers() {
        open("1001");
        assertEquals("Maria", field("$FIRST_NAME").GetEditText());
        assertEquals("12 Maple Street", field("$ADDRESS").GetEditText());
        assertEquals("62701", field("$ZIP").GetEditText());
        field("$LAST_NAME").SetEditText("Lopez-Diaz");
        next();
        assertEquals(Activity.RESULT_OK, shadowOf(pdf).getResultCode());
        assertEquals("Lopez-Diaz", app.getPetitionAnswers().getSubject().getLastName());
        assertEquals("Lopez-Diaz", app.getPetitionAnswers().getAnswerTo(app.getPetition().getQuestionWithId(12)).getStringAnswer());
    }

    @Test
    public void emptyRequiredFieldBlocksNext() {
        open("1001");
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
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Continue
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(pdf).getResultCode());
    }

    @Test
    public void signatureGoesIntoItsField() {
        open("1001");
        pdf.OnPDFAnnotTapped(null, field("$SIGNATURE")); // the reader view's tap on the field
        Intent capture = shadowOf(pdf).getNextStartedActivityForResult().intent;
        CaptureSignatureActivity sign = Robolectric.buildActivity(CaptureSignatureActivity.class, capture).setup().get();
        View canvas = sign.findViewById(R.id.signature_canvas);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 40, 0));
        shadowOf(sign).setCallingActivity(pdf.getComponentName());
        sign.findViewById(R.id.next_button).performClick();
        shadowOf(pdf).receiveResult(capture, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        assertEquals(9, pdf.<PDFLayoutView>findViewById(R.id.pdf_view).PDFGetDoc().GetPage(0).GetAnnotCount()); // the stamp
        next();
        assertEquals(Activity.RESULT_OK, shadowOf(pdf).getResultCode());
        assertFalse(app.getPetitionAnswers().getAnswerTo(app.getPetition().getQuestionWithId(7)).getStringAnswer().isEmpty());
    }

    @Test
    public void printReachesThePrinter() {
        open("1001");
        pdf.findViewById(R.id.print_button).performClick();
        TestSupport.waitFor(() -> "Done printing.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(GlobalData.TMP_DIRECTORY + File.separator + "pdf/consent.pdf").exists()); // the form stays for the next subject
    }
}
