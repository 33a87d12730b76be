package com.lanromex.petition.utils;

/**
 * A cached text (downloaded page or tally result) held in the application's LruCache.
 */
public class StringValue {
    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Returns the stored text itself; null when built with null.
        return value;
    }
}
