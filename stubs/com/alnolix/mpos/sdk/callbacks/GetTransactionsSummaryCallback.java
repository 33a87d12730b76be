// Stand-in for the mPOS SDK (not on Maven Central): only the members this app calls.
package com.alnolix.mpos.sdk.callbacks;

/**
 * Result of User's GetTransactionsSummary request: the SDK response code (ResponseCode.Success is 0).
 */
public interface GetTransactionsSummaryCallback {
    void done(Integer responseCode);
}
