// Stand-in for the Manatee Works barcode scanner SDK (not on Maven Central): only the members this app calls.
package com.manateeworks;

/**
 * The SDK's entry point the app uses to check that the scanner library is present. The stand-in
 * scanner (cameraDemo.ActivityCapture) needs no native code, so it is always present.
 */
public class BarcodeScanner {

    public static int MWBgetLibVersion() {
        return 1;
    }
}
