// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
package com.radaee.pdf.adv;

import org.apache.pdfbox.cos.COSBase;

/**
 * A reference to a PDF object of the document (as read by Apache PDFBox).
 */
public class Ref {
    public final COSBase obj;

    public Ref(COSBase obj) {
        this.obj = obj;
    }
}
