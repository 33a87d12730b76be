package com.lanromex.glibs.preferences;

import android.content.SharedPreferences;

/**
 * The key of one double value in a SharedPreferences file, as ApplicationModule provides it.
 */
public class DoublePreference {
    private final SharedPreferences preferences;
    private final String key;

    /**
     * Both arguments are kept as given; neither is checked for null.
     */
    public DoublePreference(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }
}
