package com.lanromex.petition.models;

/**
 * Body of the texting calls: the petition, the subject's phone number and the message (empty when
 * only reading the conversation).
 */
public class TextModel {
    private int petitionId;
    private String phone;
    private String message;

    /**
     * Holds the values as given; nothing is checked or trimmed here.
     */
    public TextModel(int petitionId, String phone, String message) {
        this.petitionId = petitionId;
        this.phone = phone;
        this.message = message;
    }
}
