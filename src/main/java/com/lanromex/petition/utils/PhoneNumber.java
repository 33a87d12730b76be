package com.lanromex.petition.utils;

/**
 * Phone number clean-up for texting and calling.
 */
public class PhoneNumber {

    /**
     * Keeps only the digits of a number as typed ("(555) 123-4567" gives "5551234567") and drops a
     * leading country code 1. Returns null when no ten-digit number is left.
     */
    public static String realPhoneNumber(String phone) {
        if (phone == null) {
            return null;
        }
        // "+1 (555) 123-4567" leaves "15551234567": 11 digits with a leading 1, trimmed below to
        // "5551234567".
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        // Any other length, such as 7 or 12 digits, gives null.
        return digits.length() == 10 ? digits : null;
    }
}
