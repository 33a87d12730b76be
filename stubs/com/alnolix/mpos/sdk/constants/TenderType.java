// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk.constants;

/**
 * Option type of the vendored data classes (Capabilities, Configuration, Preference); the app
 * reads no value of it.
 */
public enum TenderType {
}
