// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk.utils;

/**
 * An HTTP answer: status code and body. A request that failed with an exception has code -1 and
 * the exception's text as body.
 */
public class MCMResponse {

    private final int responseCode;
    private final String response;

    public MCMResponse(int responseCode, String response) {
        this.responseCode = responseCode;
        this.response = response;
    }

    public MCMResponse(Exception exception) {
        this(-1, exception.toString());
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }
}
