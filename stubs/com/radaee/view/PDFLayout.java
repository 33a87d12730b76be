// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
package com.radaee.view;

/**
 * The reader's page layout, passed to tap callbacks. The stand-in view lays out no pages and
 * reports no taps.
 */
public class PDFLayout {
}
