// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
package com.radaee.view;

import android.view.View;

/**
 * The older reader's drawing surface. Nothing is rendered; asking for a page to be rendered
 * redraws the host view.
 */
public class PDFView {

    private final View m_host;

    public PDFView(View host) {
        m_host = host;
    }

    public void vRenderAsync(PDFVPage page) {
        m_host.postInvalidate();
    }
}
