// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
package com.radaee.view;

/**
 * A page as laid out by the reader view. The stand-in view lays out no pages, so it hands out none.
 */
public class VPage {

    private int m_pageno;

    /** The number of the document page this is, 0 for the first. */
    public int GetPageNo() {
        // m_pageno is never set here, so this always gives 0, unlike the SDK page, which reports
        // its own page.
        return m_pageno;
    }
}
