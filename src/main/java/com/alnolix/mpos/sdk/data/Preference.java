/*
 * Holds a configuration mode, a retry count and a locale, all final once the object is
 * constructed. The public two-argument constructor always leaves the locale null; the nested
 * Builder can set all three.
 */
package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.ConfigMode;

import java.util.Locale;

public class Preference {

    public final ConfigMode configMode;
    public final Integer retryCount;
    public final Locale locale;

    public Preference(ConfigMode configMode, Integer retryCount) {
        this.configMode = configMode;
        this.retryCount = retryCount;
        this.locale = null;
    }

    /**
     * Package-private, so code outside the package reaches it only through Builder.build. It
     * copies the builder's current values, so later builder changes do not alter this instance.
     */
    Preference(Builder builder) {
        this.configMode = builder.configMode;
        this.retryCount = builder.retryCount;
        this.locale = builder.locale;
    }

    public ConfigMode getConfigMode() {
        return configMode;
    }

    public Locale getLocale() {
        return locale;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    @Override
    public String toString() {
        return "Preference{" +
                "\n configMode='" + configMode + '\'' +
                "\n retryCount=" + retryCount + '\'' +
                "\n locale=" + locale +
                '}';
    }

    public static class Builder {
        public ConfigMode configMode;
        public Integer retryCount;
        public Locale locale;

        /**
         * Builder fields that were never set stay null in the result. One builder can be reused to
         * produce several Preferences.
         */
        public Preference build() {
            return new Preference(this);
        }

        public Builder setConfigMode(ConfigMode configMode) {
            this.configMode = configMode;
            return this;
        }

        public Builder setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public Builder setRetryCount(Integer retryCount) {
            this.retryCount = retryCount;
            return this;
        }
    }
}
