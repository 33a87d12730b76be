// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk.data;

/**
 * Paging and filter parameters of a transaction or invoice history request.
 */
public class TransactionQuery {
}
