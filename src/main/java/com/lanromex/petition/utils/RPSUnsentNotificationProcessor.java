package com.lanromex.petition.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import androidx.core.app.NotificationCompat;

import com.lanromex.db.RequestsDBOpenHelper;
import com.lanromex.petition.R;

import org.apache.log4j.Logger;

/**
 * Reports how many queued requests the request performer service (RPS) has not sent yet, and
 * asks it to send them now.
 */
public class RPSUnsentNotificationProcessor {
    private static final Logger LOGGER = Logger.getLogger(RPSUnsentNotificationProcessor.class.getName());
    private static final int NOTIFICATION_ID = 5432;
    private static RPSUnsentNotificationProcessor instance;
    /**
     * -1 until a count succeeds. Static, so the last count outlives a failed or skipped query.
     */
    private static int lastKnownUnsent = -1;
    private final Context context;

    private RPSUnsentNotificationProcessor(Context context) {
        this.context = context;
    }

    public static synchronized RPSUnsentNotificationProcessor getInstance(Context context) {
        if (instance == null) {
            // Application context, so no Activity is kept by the static instance.
            instance = new RPSUnsentNotificationProcessor(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Counts the requests not yet synchronized (waiting or in progress); -1 when the queue cannot
     * be read.
     */
    public static int getLastKnownUnsentStatic() {
        // Before getInstance has run, no query is made and the stored value (initially -1) is
        // returned.
        if (instance != null) {
            try {
                // Counts rows whose sync flag is UNSYCHRONIZED or IN_PROGRESS. The row count is
                // cast to int.
                lastKnownUnsent = (int) DatabaseUtils.queryNumEntries(
                        RequestsDBOpenHelper.getInstance(instance.context).getReadableDatabase(),
                        RequestsDBOpenHelper.REQUEST_DATABASE_TABLE,
                        RequestsDBOpenHelper.KEY_REQUEST_SYNCHRONIZED + " IN (?, ?)",
                        new String[]{RequestsDBOpenHelper.UNSYCHRONIZED.toString(), RequestsDBOpenHelper.IN_PROGRESS.toString()});
            } catch (Exception e) {
                LOGGER.error("Unable to count unsent requests", e);
                lastKnownUnsent = -1;
            }
        }
        return lastKnownUnsent;
    }

    /** Shows the number of unsent surveys, or removes the notice when there are none. */
    public static void notifyRemainingRequests(int unsent) {
        // Does nothing before getInstance has run, since there is no context to notify with.
        if (instance == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) instance.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Zero and the unknown count -1 both remove the notice instead of showing a count.
        if (unsent <= 0) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(instance.context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(instance.context.getString(R.string.app_name))
                .setContentText("Unsent Surveys: " + unsent);
        // Fixed id 5432, so each call replaces the previous count.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /** Wakes the request performer service to send the queue now. */
    public void forceRunRPS() {
        Intent start = new Intent("com.lanromex.services.RequestPerformerService");
        // Sent only within this app's package; the forceRun extra asks for an immediate run.
        start.setPackage(context.getPackageName());
        start.putExtra("forceRun", true);
        context.sendBroadcast(start);
    }
}
