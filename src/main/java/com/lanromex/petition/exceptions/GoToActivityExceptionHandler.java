package com.lanromex.petition.exceptions;

import android.app.Activity;
import android.content.Intent;

import com.lanromex.petition.utils.ClassRetriever;
import com.lanromex.petition.utils.Tracker;

import org.apache.log4j.Logger;

/**
 * Default handler for uncaught exceptions: logs the crash, then ends the broken process and goes
 * back to the login screen in a fresh task.
 */
public class GoToActivityExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final Logger LOGGER = Logger.getLogger(GoToActivityExceptionHandler.class.getName());
    private final Activity activity;

    public GoToActivityExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logging comes first, because nothing after killProcess runs.
        LOGGER.error("Uncaught exception in " + activity.getClass().getName() + " on thread " + thread.getName(), ex);
        Tracker.appendLogLn("[CRASH] " + activity.getClass().getName() + ": " + ex);

        Intent intent = new Intent(activity, ClassRetriever.getLoginActivity(activity));
        // The login screen starts in a fresh task, and the back stack of the crashed screens is
        // dropped.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        // Ends the crashed process, so the login screen runs without any of its state.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
