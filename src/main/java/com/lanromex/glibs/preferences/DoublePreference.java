package com.lanromex.glibs.preferences;

import android.content.SharedPreferences;

/**
 * One double value in a SharedPreferences file. SharedPreferences has no double type, so the
 * value is kept as the long holding its bits; reads 0.0 while the key was never written.
 */
public class DoublePreference {
    private final SharedPreferences preferences;
    private final String key;

    public DoublePreference(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public double get() {
        return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToLongBits(0.0)));
    }

    public void set(double value) {
        preferences.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }
}
