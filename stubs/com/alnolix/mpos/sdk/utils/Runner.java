// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs SDK work. The stand-in has no native work to do in the background, so a task is queued on
 * the main thread: the call returns at once and the callbacks arrive on the UI thread, where the
 * app shows their results.
 */
public class Runner {

    private static final Runner INSTANCE = new Runner();

    public static Runner getInstance() {
        return INSTANCE;
    }

    public void run(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
