/*
 * Started service that, on each start command, obtains the RPSUnsentNotificationProcessor instance
 * for the application context and then posts notifications for the last known unsent requests.
 */
package com.lanromex.petition.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanromex.petition.utils.RPSUnsentNotificationProcessor;

import org.apache.log4j.Logger;

public class RPSUnsentNotificationService extends Service {
	private static final Logger LOGGER = Logger.getLogger(RPSUnsentNotificationService.class.getName());
	private final static String TAG = RPSUnsentNotificationService.class.getCanonicalName();
	
	@Override
	public void onCreate() {
		super.onCreate();
		LOGGER.debug("RPSUnsentNotificationService, onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent it, int flags, int Id) {
		// The returned instance is discarded, and this call always runs before the static
		// notification call that follows.
		RPSUnsentNotificationProcessor.getInstance(getApplicationContext());
		RPSUnsentNotificationProcessor.notifyRemainingRequests(RPSUnsentNotificationProcessor.getLastKnownUnsentStatic());
		return super.onStartCommand(it, flags, Id);
	}
}
