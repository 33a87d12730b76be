// Stand-in for the Splunk MINT crash reporting SDK (commercial, not on Maven Central): only the
// members this app calls. It sends nothing; it logs what would have been reported.
package com.splunk.mint;

import android.util.Log;

public class Mint {
    private static final String TAG = "Mint";

    /** Logs the exception with its key/value description. */
    public static void logException(String key, String value, Exception exception) {
        Log.e(TAG, key + ": " + value, exception);
    }
}
