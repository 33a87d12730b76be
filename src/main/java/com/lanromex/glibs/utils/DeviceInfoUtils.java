package com.lanromex.glibs.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device and app facts for headers and support mails. The device id and name come from
 * com.lanromex.petition.utils.DeviceInfoUtils, so both classes give the same values.
 */
public class DeviceInfoUtils {

    public static String getImei(Context context) {
        return com.lanromex.petition.utils.DeviceInfoUtils.getIMEI(context);
    }

    public static String getDeviceName() {
        return com.lanromex.petition.utils.DeviceInfoUtils.getDeviceName();
    }

    /**
     * The installed versionName, or "" when the package cannot be looked up.
     */
    public static String getAppVersion(Context context) {
        try {
            // versionName is null when the manifest sets none, so a found package can still give
            // null rather than "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Release and API level, for example "10 (API 29)".
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getAndroidReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The device's current local time, for example "2019-05-04 13:45:10 EDT".
     */
    public static String getFormattedTimeString() {
        // A new SimpleDateFormat per call, since the class is not thread-safe; Locale.US keeps the
        // digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US).format(new Date());
    }

    /**
     * Large and extra-large screens count as tablets, the same test StartupActivity uses to pick
     * landscape.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits. LARGE and XLARGE lie above NORMAL, while SMALL,
        // NORMAL and UNDEFINED do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                > Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }
}
