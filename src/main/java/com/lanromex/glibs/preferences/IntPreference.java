package com.lanromex.glibs.preferences;

import android.content.SharedPreferences;

/**
 * One int value in a SharedPreferences file; reads 0 while the key was never written.
 */
public class IntPreference {
    private final SharedPreferences preferences;
    private final String key;

    public IntPreference(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public int get() {
        return preferences.getInt(key, 0);
    }

    public void set(int value) {
        // apply() returns before the write reaches disk, while get() sees the new value at once.
        preferences.edit().putInt(key, value).apply();
    }
}
