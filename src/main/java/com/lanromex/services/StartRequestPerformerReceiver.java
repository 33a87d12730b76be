package com.lanromex.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import org.apache.log4j.Logger;

/**
 * This class starts the RequestPerformerService when it receives a broadcast,
 * and sets or removes the repeating alarm from {@link #setAlarm(Context)}
 * depending on connectivity.
 */
public class StartRequestPerformerReceiver extends BroadcastReceiver {

    private static final String TAG = "StartRequestPerformerReceiver";

    private static final Logger LOGGER = Logger.getLogger(TAG);

    /**
     * 60,000 ms, which is one minute.
     */
    private static final long INTERVAL_BETWEEN_RUNS = 1000 * 60;

    /**
     * While false, a roaming network counts as not connected.
     */
    private static final boolean shouldWorkInRoaming = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        LOGGER.debug("Received intent");

        boolean isConnected = isConnectionAvailable(context);

        // If the intent carries the service action, we perform the sync, otherwise we start the alarm
        String action = intent.getAction();
        // The service action forwards all of the incoming extras. When offline, it also flags the
        // intent as notification-only.
        if (action != null && action.equals(RequestPerformerService.ACTION)) {
            Intent serviceIntent = new Intent(context,
                    RequestPerformerService.class);
            serviceIntent.putExtras(intent);
            if (!isConnected) {
                serviceIntent.putExtra(RequestPerformerService.UPDATE_NOTIFICATION_KEY, true);
            }
            context.startService(serviceIntent);
        } else {
            // Any other broadcast is treated as a connectivity change: run now and schedule
            // repeats, or cancel them.
            if (isConnected) {
                context.startService(new Intent(context,
                        RequestPerformerService.class));
                setAlarm(context);
            } else {
                removeAlarm(context);
            }
        }
    }

    private boolean isConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        boolean connected = activeNetwork != null &&
                activeNetwork.isConnected() &&
                (!activeNetwork.isRoaming() || shouldWorkInRoaming);

        return connected;
    }

    /**
     * Sets the next run for the RequestPerformerService.
     * It will now run repeatedly
     *
     * @param context The application context
     */
    public static void setAlarm(Context context) {
        AlarmManager alrMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This intent has no action or extras, so alarm runs always try a full send.
        Intent intent = new Intent(context, RequestPerformerService.class);

        // removeAlarm must build an identical PendingIntent (same component and request code 0),
        // or cancel will not match this alarm.
        PendingIntent pIntent = PendingIntent.getService(
                context,
                0,  // integer constant used to identify the service
                intent,
                0);  // no flags
        // The first run comes one interval from now. The alarm wakes the device, and inexact
        // timing lets the system batch it with other alarms.
        alrMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + INTERVAL_BETWEEN_RUNS,
                INTERVAL_BETWEEN_RUNS, pIntent);
    }

    public static void removeAlarm(Context context) {
        AlarmManager alrMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, RequestPerformerService.class);
        PendingIntent pIntent = PendingIntent.getService(
                context,
                0,  // integer constant used to identify the service
                intent,
                0);  // no flags
        alrMgr.cancel(pIntent);
    }
}
