package com.lanromex.glibs.preferences;

import android.content.SharedPreferences;

/**
 * One String value in a SharedPreferences file, read and written under a fixed key.
 */
public class StringPreference {
    private final SharedPreferences preferences;
    private final String key;
    private final String defaultValue;

    public StringPreference(SharedPreferences preferences, String key, String defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * Gives defaultValue, null included, while the key is absent. A stored empty string comes back
     * as is, not replaced by the default.
     */
    public String get() {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Writing null removes the key, so get() returns the default again.
     */
    public void set(String value) {
        preferences.edit().putString(key, value).apply();
    }
}
