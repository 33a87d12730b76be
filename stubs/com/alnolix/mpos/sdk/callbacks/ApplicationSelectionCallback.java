// Stand-in for the mPOS SDK (not on Maven Central): only the members this app calls.
package com.alnolix.mpos.sdk.callbacks;

/**
 * Handle for answering a card-application choice (TransactionCallback.applicationSelection);
 * the app never answers one, so it names no members.
 */
public interface ApplicationSelectionCallback {
}
