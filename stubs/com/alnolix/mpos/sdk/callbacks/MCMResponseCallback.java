// Stand-in for the mPOS SDK (not on Maven Central): only the members this app calls.
package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.utils.MCMResponse;

/**
 * Result of an HttpRequestTask.
 */
public interface MCMResponseCallback {
    void done(MCMResponse response);
}
