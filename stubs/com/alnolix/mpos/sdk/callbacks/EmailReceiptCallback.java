// Stand-in for the mPOS SDK (not on Maven Central): only the members this app calls.
package com.alnolix.mpos.sdk.callbacks;

/**
 * Result of User's EmailReceipt request: the SDK response code (ResponseCode.Success is 0).
 */
public interface EmailReceiptCallback {
    void done(Integer responseCode);
}
