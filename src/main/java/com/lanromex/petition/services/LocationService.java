/*
 * Started service that asks LocationProcessor for one accurate fix and catches the result through
 * a receiver it registers just before asking. A found location is uploaded through
 * LanromexRestClient, throttled by the "gpslast" timestamp in the "LanromexPetition" preferences.
 * The receiver removes itself after each broadcast, so every start command re-registers it.
 */
package com.lanromex.petition.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.lanromex.petition.R;
import com.lanromex.petition.models.GpsLocation;
import com.lanromex.petition.utils.LocationProcessor;

import java.util.Date;

import org.apache.log4j.Logger;

public class LocationService extends Service {
	private static final Logger LOGGER = Logger.getLogger(LocationService.class.getName());
	private final static String TAG = LocationService.class.getCanonicalName();
	
	/*
	 * Initialize the new intent 
	 * receiver: set gps location value
	 */
	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		// Runs on the main thread for the LOCATION_INTENT broadcast that LocationProcessor sends
		// back.
		public void onReceive(Context c, Intent intent) {
			LOGGER.debug("LocationService.locationReceiver, onReceive");
			String action = intent.getAction();
			if ( "com.lanromex.petition.LOCATION_INTENT".equals(action) )
			{
				Location location = (Location)intent.getParcelableExtra("com.lanromex.petition.LOCATION_BODY");
				LocationProcessor.LocationStatus status = (LocationProcessor.LocationStatus)intent.getSerializableExtra("com.lanromex.petition.LOCATION_STATUS");				
				// Any status other than FOUND, or a missing location, skips the upload but still
				// reaches the unregister step below.
				if ( LocationProcessor.LocationStatus.FOUND.equals(status) && location != null) {
					GpsLocation loc = new GpsLocation(location);
					
					try{
						SharedPreferences preferences = getSharedPreferences("LanromexPetition", Context.MODE_PRIVATE);
						// With no stored time the default 0 makes delta equal the current epoch
						// time, so the first fix is always sent.
						long lastSent = preferences.getLong("gpslast", 0);
						long current = new Date().getTime();
						long delta = current - lastSent;
						
						// Send one gps location each 10 minutes.
						if (delta >= (15 * 40 * 1000)) {
							// The threshold is 600,000 ms; a fix arriving 9 minutes after the last
							// upload (540,000 ms) is dropped.
							LanromexRestClient.getClient(c).saveGpsLocation(loc);
							SharedPreferences.Editor editor = preferences.edit();
							// The timestamp is written only after saveGpsLocation returns, so a
							// thrown exception leaves it unchanged and the next fix tries again.
							editor.putLong("gpslast", current);
							editor.commit();
						}
						
					} catch (Exception e) {
						String message = getResources().getString(R.string.unable_to_start_rps);
						LOGGER.error(message + " error: " + e.getMessage());
					}
				}
			}
			try{
				// Unregistering after any broadcast, found or not, means one registration serves
				// one result.
				unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				LOGGER.error("Error unregisteringreceiver in LocationService: " + e.getMessage());
				Log.e(TAG, e.toString());
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		LOGGER.debug("LocationService, onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent it, int flags, int Id) {
		// Registering before the request ensures the receiver is in place when the result
		// broadcast arrives.
		registerReceiver(locationReceiver, new IntentFilter("com.lanromex.petition.LOCATION_INTENT"));
		LocationProcessor.getInstance(getApplicationContext()).findAccurateLocation("com.lanromex.petition.LOCATION_INTENT");
		return super.onStartCommand(it, flags, Id);
	}
}
