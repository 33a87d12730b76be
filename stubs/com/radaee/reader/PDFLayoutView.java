// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls, with
// this app's additions to the SDK's reader view (email list, country and state pickers).
package com.radaee.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The reader view. It draws no pages and reports no taps or text selections; once a document is
 * opened every page counts as rendered, so the listener's per-page work (e.g. filling the form)
 * runs.
 */
public class PDFLayoutView extends View {

    public interface PDFLayoutListener {
        void OnPDFPageModified(int pageno);

        void OnPDFPageChanged(int pageno);

        void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot);

        void OnPDFBlankTapped();

        void OnPDFSelectEnd(String text);

        void OnPDFOpenURI(String uri);

        void OnPDFOpenJS(String js);

        void OnPDFOpenMovie(String path);

        void OnPDFOpenSound(int[] paras, String path);

        void OnPDFOpenAttachment(String path);

        void OnPDFOpen3D(String path);

        void onPDFPageRendered(int pageno);

        void onPDFCacheRendered(int pageno);

        void onPDFSearchFinished(boolean found);

        boolean OnPDFDoubleTapped(PDFLayout layout, float x, float y);

        void OnPDFLongPressed(PDFLayout layout, float x, float y);

        void OnPDFZoomEnd();

        void OnPDFZoomStart();

        void onPDFPageDisplayed(Canvas canvas, VPage vpage);
    }

    private static final String CURRENT_PAGE_KEY = "com.radaee.reader.PDFLayoutView.page";

    private Document m_doc;
    private PDFLayoutListener m_listener;
    private int m_cur_page;
    private List<String> m_emails;
    private LinkedHashMap<String, String> m_countries;
    private LinkedHashMap<String, String> m_states;
    private String m_country = "";
    private String m_state = "";

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void PDFOpen(final Document doc, PDFLayoutListener listener) {
        m_doc = doc;
        m_listener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                for (int page = 0; m_doc == doc && page < doc.GetPageCount(); page++) {
                    m_listener.onPDFPageRendered(page);
                }
            }
        });
    }

    public void PDFClose() {
        m_doc = null;
        m_listener = null;
    }

    public Document PDFGetDoc() {
        return m_doc;
    }

    /** Pages are not rendered into bitmaps, so the format does not matter. */
    public void PDFSetBmpFormat(Bitmap.Config format) {
    }

    /**
     * Marks up the selected text. Nothing can be selected in this view, so it fails.
     */
    public boolean PDFSetSelMarkup(int type) {
        return false;
    }

    /** Ends editing of a field: the view is redrawn with the document's values. */
    public void PDFEndAnnot() {
        invalidate();
    }

    public void refreshCurrentPage() {
        invalidate();
    }

    public int PDFGetCurrPage() {
        return m_cur_page;
    }

    public void BundleSavePos(Bundle bundle) {
        bundle.putInt(CURRENT_PAGE_KEY, m_cur_page);
    }

    public void BundleRestorePos(Bundle bundle) {
        m_cur_page = bundle.getInt(CURRENT_PAGE_KEY);
    }

    /** Addresses offered when an email field is edited. */
    public void setEmailList(List<String> emails) {
        m_emails = emails;
    }

    /** Country name to code, offered for the $Country field. */
    public void PDFsetCountries(LinkedHashMap<String, String> countries) {
        m_countries = countries;
    }

    public String PDFgetCountryString() {
        return m_country;
    }

    public void PDFsetCountryString(String country) {
        m_country = country;
    }

    /** State name to abbreviation, offered for the $STATE field. */
    public void PDFsetStates(LinkedHashMap<String, String> states) {
        m_states = states;
    }

    public String PDFgetStateString() {
        return m_state;
    }

    public void PDFsetStateString(String state) {
        m_state = state;
    }
}
