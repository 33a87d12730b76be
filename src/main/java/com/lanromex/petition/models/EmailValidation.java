package com.lanromex.petition.models;

/**
 * Result of utils/verify-email: status "Success" or "Failure" and an optional message.
 */
public class EmailValidation {
    /**
     * Both fields are set only by deserialisation; there are no setters.
     */
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
