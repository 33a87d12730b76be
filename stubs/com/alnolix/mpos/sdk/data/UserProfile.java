// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk.data;

/**
 * The logged-in merchant user, handed to LoginCallback on a successful login.
 */
public class UserProfile {
}
