package com.lanromex.petition.models;

import java.util.List;

/**
 * Body of v1/twilio/getText: the conversation with one phone number.
 */
public class TextReceiveModels {
    private List<TextReceiveModel> texts;

    /**
     * Returns the held list itself, not a copy; null until something fills the field.
     */
    public List<TextReceiveModel> getTexts() {
        return texts;
    }
}
