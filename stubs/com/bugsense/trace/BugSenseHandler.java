// Stand-in for the BugSense crash reporting SDK (defunct, not on Maven Central): only the members
// this app calls. It sends nothing; it logs the session, the extra data and the exceptions.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class BugSenseHandler {
    private static final String TAG = "BugSenseHandler";

    private static final Map<String, String> crashExtraData = new LinkedHashMap<>();

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "Session started for " + context.getPackageName());
    }

    /** Kept and logged with every later exception. */
    public static void addCrashExtraData(String key, String value) {
        crashExtraData.put(key, value);
    }

    public static void sendException(Exception exception) {
        Log.e(TAG, "Exception reported, extra data " + crashExtraData, exception);
    }
}
