/*
 * Stores the battery level carried by each received broadcast in the shared
 * GlobalData.BATTERYLEVEL field, where other code can read it.
 */
package com.lanromex.petition.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.lanromex.petition.GlobalData;

public class BatteryInformationReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing EXTRA_LEVEL reads as 0, and the raw level is stored without scaling by
		// EXTRA_SCALE.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		GlobalData.BATTERYLEVEL=level;
		Log.e("battery level","here"+level);
	}
}
