package com.lanromex.petition.models;

import com.google.gson.annotations.SerializedName;

/**
 * One error of a server error body, e.g. {"type": "auth", "message": "Invalid username or password."}.
 */
public class ResponseError {
    @SerializedName("type")
    private String type;
    @SerializedName("message")
    private String message;

    public ResponseError(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Example: type "auth" and message "Invalid username or password." give "auth: Invalid
        // username or password."
        return type + ": " + message;
    }
}
