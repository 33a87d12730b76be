package com.lanromex.petition.utils;

/**
 * Byte helpers for request signing.
 */
public class BinaryUtils {

    /**
     * Lower-case hexadecimal, two digits per byte.
     */
    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask turns a negative byte into 0 to 255, so -1 prints as ff.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
