package com.lanromex.glibs.utils;

/**
 * Which side of the street to show: odd house numbers, even ones, or all.
 */
public enum HouseNumberFilter {
    /**
     * Address.getHouseNumberEven reports addresses without a number as even, not odd.
     */
    ODD, EVEN, ALL
}
