package com.alnolix.mpos.sdk.data;

/**
 * An immutable deeplink setup: whether it is on, where replies go, how they are sent, and which
 * single piece of PII data may be included.
 */
public final class DeeplinkConfiguration {

    /**
     * UNKNOWN is listed first, so it has ordinal 0.
     */
    public enum PiiData {
        UNKNOWN,
        CARDHOLDERNAME,
        REDACTEDCARDNUMBER
    }

    /**
     * UNKNOWN comes first, as in PiiData.
     */
    public enum ReplyStrategy {
        UNKNOWN,
        POSTCALLBACKURL,
        QUERYSTRINGCALLBACKURL,
        NATIVEAPP
    }

    public final Boolean enabled;
    public final String callbackUrl;
    public final String callbackSecret;
    public final ReplyStrategy replyStrategy;
    public final PiiData singularPiiDataToInclude;

    public DeeplinkConfiguration(Boolean enabled, String callbackUrl, String callbackSecret, ReplyStrategy replyStrategy, PiiData singularPiiDataToInclude) {
        this.enabled = enabled;
        this.callbackUrl = callbackUrl;
        this.callbackSecret = callbackSecret;
        this.replyStrategy = replyStrategy;
        this.singularPiiDataToInclude = singularPiiDataToInclude;
    }

    /**
     * Return the callback secret
     *
     * @return callback secret
     */
    public String getCallbackSecret() {
        return callbackSecret;
    }

    /**
     * Return the callback url.
     *
     * @return callback url
     */
    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * Return the strategy used to send the response back.
     *
     * @return reply strategy
     */
    public ReplyStrategy getReplyStrategy() {
        return replyStrategy;
    }

    /**
     * Returns the single piece of pii data to include.
     *
     * @return pii data to include
     */
    public PiiData getSingularPiiDataToInclude() {
        return singularPiiDataToInclude;
    }

    /**
     * Return true if this configuration is enabled otherwise false
     *
     * @return true if configuration is enabled otherwise false
     */
    public boolean isEnabled() {
        // Unboxes enabled, so a null value throws NullPointerException.
        return enabled;
    }

    @Override
    public String toString() {
        // callbackSecret is left out of the output, so logs of this object do not carry it.
        return "DeeplinkConfiguration{" +
                "enabled=" + enabled +
                ", callbackUrl=" + callbackUrl +
                ", replyStrategy=" + replyStrategy +
                ", singularPiiDataToInclude=" + singularPiiDataToInclude +
                '}';
    }
}
