package com.lanromex.glibs.utils;

import android.util.Patterns;

public class StringUtils {

    /**
     * Whitespace-only text such as " " counts as not empty here.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Null or empty input is not a valid address.
     */
    public static boolean isValidEmail(String email) {
        return !isNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Capitalises the first letter of each space-separated word and lower-cases the rest, so
     * "MAIN street" gives "Main Street". Spacing is kept; null gives null.
     */
    public static String toCamelCase(String value) {
        if (isNullOrEmpty(value)) {
            // Returns the input itself, so "" stays "".
            return value;
        }
        StringBuilder builder = new StringBuilder(value.length());
        boolean startOfWord = true;
        for (char c : value.toCharArray()) {
            // Only whitespace, tabs and newlines included, starts a word, so "JEAN-LUC" becomes
            // "Jean-luc".
            if (Character.isWhitespace(c)) {
                startOfWord = true;
                builder.append(c);
            } else if (startOfWord) {
                builder.append(Character.toUpperCase(c));
                startOfWord = false;
            } else {
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }
}
