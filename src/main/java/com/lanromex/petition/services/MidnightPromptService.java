/*
 * Schedules, cancels and handles a once-a-day alarm that opens the logout prompt activity.
 * startManager sets an exact wakeup alarm for 23:59:59 today, and stopManager cancels it by
 * rebuilding the same PendingIntent. When the alarm's broadcast arrives, onReceive starts the
 * activity that ClassRetriever resolves for this context.
 */
package com.lanromex.petition.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanromex.petition.utils.ClassRetriever;

import java.util.Calendar;

import org.apache.log4j.Logger;

public class MidnightPromptService extends BroadcastReceiver {
	public static final String LOGOUT_PROMT_ACTION = "MidnightPromptServiceAction";
	private final static String TAG = MidnightPromptService.class.getCanonicalName();
	private static final Logger LOGGER = Logger.getLogger(MidnightPromptService.class.getName());

	@Override
	public void onReceive(Context context, Intent intent) {
		LOGGER.debug("Received Midnight alarm action");
		String action = intent.getAction();
		if (LOGOUT_PROMT_ACTION.equals(action)) {
			Intent in = new Intent();
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver's
			// context rather than from an activity.
			in.setClassName(context, ClassRetriever.getLogoutPromtActivity(context).getName());
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		}
	}

	public static void startManager(Context context) {
		LOGGER.debug("Setting midnight alarm");
		// The time is today in the local zone; called at 09:00, the alarm fires at 23:59:59 the
		// same day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		PendingIntent sender = PendingIntent.getBroadcast(
				context, 0, new Intent(LOGOUT_PROMT_ACTION), 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// This is a one-shot alarm, so another call to startManager is needed for each later
		// night.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

	public static void stopManager(Context context) {
		LOGGER.debug("Stopping midnight alarm");
		// Must match the intent used in startManager for the alarm to be cancelled
		Intent intent = new Intent(LOGOUT_PROMT_ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);
	}
}
