/*
 * Keeps one ongoing notification with a 0–100 progress bar under a fixed id. createNotification
 * must run first, because progressUpdate reuses the builder it stores. Each notify with the same
 * id replaces the shown notice instead of adding another. completed removes it.
 */
package com.lanromex.petition.utils;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.lanromex.petition.R;

/**
 * Shows the progress of a media download in the notification area.
 */
public class NotificationHelper {
    /**
     * Every call uses this id, which is what lets an update replace the notice and completed
     * remove it.
     */
    private static final int NOTIFICATION_ID = 4321;
    private final Context context;
    private final NotificationManager notificationManager;
    /**
     * Stays null until createNotification runs, so calling progressUpdate first throws a
     * NullPointerException.
     */
    private NotificationCompat.Builder builder;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void createNotification(String mediaType) {
        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Downloading " + mediaType)
                .setOngoing(true)
                .setProgress(100, 0, false);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void progressUpdate(int percent) {
        // The percent is the bar's value out of 100 and is not clamped here; for example, 40 fills
        // the bar to 40% and shows "40% complete".
        builder.setProgress(100, percent, false).setContentText(percent + "% complete");
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void completed() {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
