/*
 * Static helpers for device identity, a readable device name and a check that the native barcode
 * scanner library works. getIMEI asks TelephonyManager for the device ID, then falls back to
 * ANDROID_ID, then to a fixed fifteen-character string, so it does not return null.
 * getImeiOrUniqueId wraps getIMEI with the same fallback order. getDeviceName builds the label
 * that the barcode check writes to both the log4j logger and Tracker when the scanner library
 * fails to load.
 */
package com.lanromex.petition.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.manateeworks.BarcodeScanner;

import org.apache.log4j.Logger;

public class DeviceInfoUtils {
    public static final String TAG = DeviceInfoUtils.class.getName();

    private static final Logger LOGGER = Logger
            .getLogger(DeviceInfoUtils.class.getName());

    public static String getIMEI(Context context) {
        String imei = null;
        final TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        imei = telephonyManager.getDeviceId();

        if (imei == null) {
            if (getUniqueId(context) != null) {
                imei = getUniqueId(context);
                Log.e("Device ID:" + imei,
                    "IMEI was null. IMEI is now set to Device Unique ID");
            }

            if (imei == null) {
                // A fixed fallback, so callers always receive a fifteen-character string.
                imei = "000000000000000";
                Log.e("No IMEI or Unique ID", "IMEI set to " + imei);
            }
        }
        Log.e("imei", "imei : " + imei);
        return imei;
    }

    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID
        );
    }

    public static String getImeiOrUniqueId(Context context) {
        String deviceId = getIMEI(context);

        if (deviceId == null) {
            deviceId = getUniqueId(context);

            if (deviceId == null) {
                deviceId = "000000000000000";
            }
        }
        return deviceId;
    }

    public static String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Avoids repeating the maker when the model already includes it, e.g. "acme" with
            // "acme X1" gives "Acme X1", and "acme" with "Z2" gives "Acme Z2".
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        } catch (Exception e) {
            // Any failure yields this fixed text, so the method never returns null.
            return "Error retrieving device name";
        }
    }


    private static String capitalize(String str) {
        // Null or empty input gives "", and only the first character is ever changed.
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    public static boolean checkForBarcodeFailure() {
        boolean failure = false;
        try {
            // Calling a native method forces the library to load; the returned version is
            // discarded, and only whether the call fails matters.
            BarcodeScanner.MWBgetLibVersion();
        } catch (UnsatisfiedLinkError ue) {
            failure = true;
            LOGGER.error("Barcode initialization error UnsatisfiedLinkError with device: " + getDeviceName());
            Tracker.appendLog("Barcode initialization error UnsatisfiedLinkError with device: " + getDeviceName());
            ue.printStackTrace();
        } catch (Exception e) {
            failure = true;
            LOGGER.error("Barcode initialization error with device: " + getDeviceName() + " with exception: " + e.getMessage());
            Tracker.appendLog("Barcode initialization error with device: " + getDeviceName() + " with exception: " + e.getMessage());
            e.printStackTrace();

        } catch (NoClassDefFoundError ce) {
            failure = true;
            LOGGER.error("Barcode NoClassDefFoundError error with device: " + getDeviceName() + " with exception: " + ce.getMessage());
            Tracker.appendLog("Barcode NoClassDefFoundError error with device: " + getDeviceName() + " with exception: " + ce.getMessage());
            ce.printStackTrace();
        }

        // True if any of the three catch clauses ran.
        return failure;
    }


}
