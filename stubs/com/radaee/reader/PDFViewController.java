// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
package com.radaee.reader;

import android.widget.RelativeLayout;

import com.radaee.pdf.Page;

/**
 * The reader's toolbars (page number, search, annotation menu) laid over the view. The stand-in
 * shows no toolbar, so nothing is searched and the notices change nothing.
 */
public class PDFViewController {

    private final String m_find_query = "";

    public PDFViewController(RelativeLayout parent, PDFLayoutView view) {
    }

    public void OnPageChanged(int pageno) {
    }

    public void OnAnnotTapped(Page.Annotation annot) {
    }

    public void OnBlankTapped() {
    }

    public void OnSelectEnd() {
    }

    public String getFindQuery() {
        return m_find_query;
    }
}
