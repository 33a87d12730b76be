// Stand-in for the ROAM reader unified API (not on Maven Central): only the members this app and the vendored adapter call.
package com.valnetia.roamreaderunifiedapi.utils;

import android.util.Log;

/**
 * Reader API logging, to the Android log.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void write(String tag, String message) {
        Log.d(tag, message);
    }

    public static void writeInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void writeError(String tag, String message) {
        Log.e(tag, message);
    }
}
