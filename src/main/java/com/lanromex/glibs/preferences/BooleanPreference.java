/*
 * Wraps one key of a SharedPreferences file as a boolean, fixing the key and default once so
 * callers only call get and set.
 */
package com.lanromex.glibs.preferences;

import android.content.SharedPreferences;

/**
 * One boolean value in a SharedPreferences file; reads false unless another default is given.
 */
public class BooleanPreference {
    private final SharedPreferences preferences;
    private final String key;
    private final boolean defaultValue;

    public BooleanPreference(SharedPreferences preferences, String key) {
        this(preferences, key, false);
    }

    public BooleanPreference(SharedPreferences preferences, String key, boolean defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean get() {
        return preferences.getBoolean(key, defaultValue);
    }

    public void set(boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a get() straight
        // after sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }
}
