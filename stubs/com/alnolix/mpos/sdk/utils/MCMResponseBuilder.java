// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk.utils;

public class MCMResponseBuilder {

    private int responseCode;
    private String response;

    public MCMResponseBuilder setResponseCode(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    public MCMResponseBuilder setResponse(String response) {
        this.response = response;
        return this;
    }

    public MCMResponse createServerResponse() {
        return new MCMResponse(responseCode, response);
    }
}
