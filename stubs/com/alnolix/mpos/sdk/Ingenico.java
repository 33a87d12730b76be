// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk;

/**
 * Entry point of the mPOS SDK: the merchant user and the store-and-forward queue.
 */
public class Ingenico {

    private static final Ingenico INSTANCE = new Ingenico();
    private final User user = new User();
    private final StoreAndForward storeAndForward = new StoreAndForward();

    public static Ingenico getInstance() {
        return INSTANCE;
    }

    public User user() {
        return user;
    }

    public StoreAndForward storeAndForward() {
        return storeAndForward;
    }
}
