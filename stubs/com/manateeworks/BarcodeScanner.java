// Stand-in for the Manatee Works barcode scanner SDK (not on Maven Central): only the members this app calls.
package com.manateeworks;

/**
 * The SDK's entry points are native; this build ships no native library, so calling one throws
 * UnsatisfiedLinkError, which the app reads as "no built-in scanner on this device".
 */
public class BarcodeScanner {

    public static native int MWBgetLibVersion();
}
