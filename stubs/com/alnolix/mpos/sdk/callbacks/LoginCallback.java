// Stand-in for the mPOS SDK (not on Maven Central): only the members this app calls.
package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.UserProfile;

/**
 * Result of User.login: the response code and, on success, the logged-in user's profile.
 */
public interface LoginCallback {
    void done(Integer responseCode, UserProfile profile);
}
