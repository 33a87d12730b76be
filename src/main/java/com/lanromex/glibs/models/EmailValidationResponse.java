package com.lanromex.glibs.models;

/**
 * Answer of v2/utils/verify-email: a status text that contains "Success" for a deliverable
 * address.
 */
public class EmailValidationResponse {
    /**
     * Null when the answer carries no status, so check for null before looking for "Success".
     */
    private String status;

    public String getStatus() {
        return status;
    }
}
