package com.lanromex.petition.models;

/**
 * One text message of a conversation; status "received" or "delivered".
 */
public class TextReceiveModel {
    private String textBody;
    /**
     * dateSent and status stay raw text; nothing here parses them into a date or an enum.
     */
    private String dateSent;
    private String status;

    public String getTextBody() {
        return textBody;
    }

    public String getDateSent() {
        return dateSent;
    }

    public String getStatus() {
        return status;
    }
}
