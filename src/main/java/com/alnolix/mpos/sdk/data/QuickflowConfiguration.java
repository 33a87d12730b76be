package com.alnolix.mpos.sdk.data;

/**
 * Wraps one boxed enabled flag.
 */
public class QuickflowConfiguration {

    public final Boolean enabled;

    public QuickflowConfiguration(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Return true if this configuration is enabled otherwise false
     *
     * @return true if configuration is enabled otherwise false
     */
    public boolean isEnabled() {
        // Unboxes enabled, so a null flag throws NullPointerException.
        return enabled;
    }

    @Override
    public String toString() {
        return "QuickflowConfiguration{" +
                "enabled=" + enabled +
                '}';
    }
}
