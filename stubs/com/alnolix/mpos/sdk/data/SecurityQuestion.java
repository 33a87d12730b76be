// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk.data;

/**
 * A security question with the user's answer (User.setSecurityQuestions).
 */
public class SecurityQuestion {
}
