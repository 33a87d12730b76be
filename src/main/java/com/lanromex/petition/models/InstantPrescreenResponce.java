package com.lanromex.petition.models;

/**
 * The prescreen answer ("ClientApproved", "Text"): whether the client is approved and the message
 * to show.
 */
public class InstantPrescreenResponce {

    /**
     * Set only by deserialisation; a missing ClientApproved reads as false.
     */
    private boolean clientApproved;
    private String text;

    public boolean isClientApproved() {
        return clientApproved;
    }

    public String getText() {
        return text;
    }
}
