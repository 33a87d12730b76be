// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk.data;

/**
 * Cardholder details attached to a completed transaction (User.updateTransaction).
 */
public class CardholderInfo {
}
