/*
 * On any broadcast it receives, shows a short toast and sends a fresh broadcast with the action
 * "302error" for other receivers to act on.
 */
package com.lanromex.petition.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.apache.log4j.Logger;

public class RPSBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = RPSBroadcastReceiver.class.getCanonicalName();
	private static final Logger LOGGER = Logger.getLogger(RPSBroadcastReceiver.class.getName());
	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "Data Received from RPS", Toast.LENGTH_SHORT).show();
		LOGGER.debug("onReceive Broadcast 302error sending");
		// The incoming intent is replaced rather than reused, so none of its extras reach the
		// "302error" listeners.
		intent = new Intent("302error");
		context.sendBroadcast(intent);
	}

}
