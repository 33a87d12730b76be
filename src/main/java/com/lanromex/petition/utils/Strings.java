package com.lanromex.petition.utils;

import com.lanromex.glibs.utils.StringUtils;

/**
 * Null-safe string checks; the same test as glibs StringUtils.isNullOrEmpty.
 */
public class Strings {

    public static boolean isEmpty(String s) {
        // The test is exactly glibs StringUtils.isNullOrEmpty; isNotEmpty is always its negation.
        return StringUtils.isNullOrEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !StringUtils.isNullOrEmpty(s);
    }
}
