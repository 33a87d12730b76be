// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk.data;

/**
 * The merchant's currency in the SDK Configuration.
 */
public class Currency {
}
