package com.lanromex.petition.models;

/**
 * Answer of POST utils/validate-payment-info: whether the routing and account numbers are valid.
 */
public class ACHValidationResponse {

    /**
     * Filled from the JSON key isValid. It stays false when that key is absent.
     */
    private boolean isValid;

    public boolean getACHValidationResponseisValid() {
        return isValid;
    }
}
