package com.lanromex.glibs.models;

/**
 * Answer of v2/utils/verify-phone: the line type found for the number, such as "mobile" or
 * "landline".
 */
public class PhoneValidationResponse {
    /**
     * The line type comes as plain text, not an enum, so compare it as text.
     */
    private String result;

    public String getResult() {
        return result;
    }
}
