package com.lanromex.glibs.models;

/**
 * Answer of v2/petition/get-sale-token: the local sale token for a PayPal authorization code.
 */
public class LocalTokenPaypal {
    /**
     * No setter: it is only filled from the service's answer.
     */
    private String localToken;

    public String getLocalToken() {
        return localToken;
    }
}
