// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk.utils;

public final class InputParameterValidation {

    private InputParameterValidation() {
    }

    /**
     * @throws IllegalArgumentException with the given message when value is null
     */
    public static void requiresNonNull(Object value, String message) throws IllegalArgumentException {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
