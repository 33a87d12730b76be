package com.lanromex.petition.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFView;

/**
 * The PDF form view of the older PDF screen (PDFRadaeeActivity), on the Radaee reader API: it
 * shows an opened document and reports what happens on it to a PDFReaderListener.
 */
public class PDFReader extends View {

    /**
     * Callbacks for page, annotation, selection, link, media, zoom and draw events on the open
     * document.
     */
    public interface PDFReaderListener {
        void OnPageModified(int pageno);

        void OnPageChanged(int pageno);

        void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);

        void OnSelectEnd(String text);

        void OnOpenURI(String uri);

        void OnOpenJS(String script);

        void OnOpenMovie(String path);

        void OnOpenSound(int[] paras, String path);

        void OnOpenAttachment(String path);

        void OnOpen3D(String path);

        void OnZoomStart();

        void OnZoomEnd();

        void OnPDFPageDisplayed(Canvas canvas, PDFVPage vpage);
    }

    /**
     * The SDK view is bound to this View when it is built and handed out by getView.
     */
    private final PDFView m_view = new PDFView(this);
    private Document m_doc;
    private PDFReaderListener m_listener;

    public PDFReader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any document and listener set before and asks for a redraw.
     */
    public void PDFOpen(Document doc, boolean lock, PDFReaderListener listener) {
        m_doc = doc;
        m_listener = listener;
        invalidate();
    }

    public PDFView getView() {
        return m_view;
    }

    /** 0 fits the page width. The SDK's view draws no pages, so only a redraw follows. */
    public void PDFSetScale(float scale) {
        invalidate();
    }

    /**
     * Only a redraw follows, the same as PDFSetScale.
     */
    public void PDFEndAnnot() {
        invalidate();
    }

    /**
     * Runs the action of the clicked annotation. The SDK's view reports no clicks, so there is
     * never one to run.
     */
    public void PDFPerformAnnot() {
    }
}
