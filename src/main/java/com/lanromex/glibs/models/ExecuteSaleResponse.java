package com.lanromex.glibs.models;

/**
 * Answer of v2/petition/execute-sale, also built locally for card-reader outcomes. Status 1 is a
 * completed payment, -1 a server error and -2 a card or account error; responseData is the
 * processor's reply stored with the survey.
 */
public class ExecuteSaleResponse {
    /**
     * An int, so it reads 0 when never set, and 0 matches none of 1, -1 or -2.
     */
    private int status;
    private String message;
    private String responseData;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }
}
