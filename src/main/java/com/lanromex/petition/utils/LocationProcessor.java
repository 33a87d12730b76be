package com.lanromex.petition.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.lanromex.petition.models.GpsLocation;

import org.apache.log4j.Logger;

/**
 * Access to the device position: the last known fix, and a fresh fix delivered as a broadcast
 * (extras LOCATION_BODY and LOCATION_STATUS) to whoever asked for it.
 */
public class LocationProcessor {
    private static final Logger LOGGER = Logger.getLogger(LocationProcessor.class.getName());
    public static final String LOCATION_BODY = "com.lanromex.petition.LOCATION_BODY";
    public static final String LOCATION_STATUS = "com.lanromex.petition.LOCATION_STATUS";

    public enum LocationStatus {
        FOUND, NOT_FOUND
    }

    private static LocationProcessor instance;
    private final Context context;

    private LocationProcessor(Context context) {
        this.context = context;
    }

    public static synchronized LocationProcessor getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so an Activity passed in is
            // never held by the static instance.
            instance = new LocationProcessor(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Asks the GPS provider (the network provider when GPS is off) for one fix and broadcasts it
     * with the given action; NOT_FOUND when no provider is enabled or access is denied.
     */
    public void findAccurateLocation(final String broadcastAction) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is preferred; the network provider is used only while GPS is off.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            sendLocation(broadcastAction, null, LocationStatus.NOT_FOUND);
            return;
        }
        try {
            // One fix, then the request ends. The broadcast waits for that fix; nothing here sends
            // NOT_FOUND if none ever arrives.
            manager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    sendLocation(broadcastAction, location, LocationStatus.FOUND);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            LOGGER.error("No permission to read the location", e);
            sendLocation(broadcastAction, null, LocationStatus.NOT_FOUND);
        }
    }

    private void sendLocation(String action, Location location, LocationStatus status) {
        Intent intent = new Intent(action);
        // Limits delivery to this app's receivers, so the position is not broadcast to other apps.
        intent.setPackage(context.getPackageName());
        // Null on NOT_FOUND, so receivers check the status before reading the body.
        intent.putExtra(LOCATION_BODY, location);
        intent.putExtra(LOCATION_STATUS, status);
        context.sendBroadcast(intent);
    }

    /**
     * @return the newest last known fix of the enabled providers, or null when there is none
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers; a disabled one's old fix is never returned.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Newest by fix time: a GPS fix at 1000 ms loses to a network fix at 1500 ms.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // A missing permission ends as null, the same as having no fix.
            LOGGER.error("No permission to read the location", e);
        }
        return best;
    }

    /**
     * @return the last known fix; a GpsLocation without a fix (0, 0) when there is none
     */
    public static GpsLocation getLastKnownGpsLocation(Context context) {
        Location location = getLastKnownLocation(context);
        return location == null ? new GpsLocation() : new GpsLocation(location);
    }

    public static boolean isGpsLocationProviderEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks GPS only; an enabled network provider still gives false.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
