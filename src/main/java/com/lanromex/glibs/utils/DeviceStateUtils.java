/*
 * Answers connectivity questions from the system ConnectivityManager, fetched again on every call
 * through one private helper; nothing is cached, so each result reflects the moment of the call.
 */
package com.lanromex.glibs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks read from ConnectivityManager.
 */
public class DeviceStateUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetwork = getConnectivityManager(context).getActiveNetworkInfo();
        // A network can be active yet not connected; both tests must pass, so having no active
        // network gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Type name of the active network, such as "WIFI" or "MOBILE", or "NONE" when there is none.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo activeNetwork = getConnectivityManager(context).getActiveNetworkInfo();
        return activeNetwork == null ? "NONE" : activeNetwork.getTypeName();
    }

    public static boolean isWifiNetworkAvailable(Context context) {
        return isTypeAvailable(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileNetworkAvailable(Context context) {
        return isTypeAvailable(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isTypeAvailable(Context context, int type) {
        NetworkInfo info = getConnectivityManager(context).getNetworkInfo(type);
        // Tests availability, not connection: true means this type could connect, even while
        // another network is the active one.
        return info != null && info.isAvailable();
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
