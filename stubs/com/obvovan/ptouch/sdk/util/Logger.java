// Stand-in for the Brother-style printer SDK com.obvovan.ptouch.sdk (not on Maven Central): only the members this app calls.
package com.obvovan.ptouch.sdk.util;

import android.util.Log;

public class Logger {
    public static void f_d(String tag, String message) {
        Log.d(tag, message);
    }
}
