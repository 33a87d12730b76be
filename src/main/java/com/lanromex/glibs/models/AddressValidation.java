package com.lanromex.glibs.models;

/**
 * Result of an address check, from v2/utils/validate-address or built locally when the check
 * cannot run (then errorMessage says why). A valid result with suggestion set carries a corrected
 * address in address.
 */
public class AddressValidation {
    private boolean valid;
    /**
     * Only counts when valid is true; then address holds the corrected form to offer in place of
     * the entered one.
     */
    private boolean suggestion;
    private String errorMessage;
    /**
     * No setter exists, so a result built locally keeps this null.
     */
    private ValidatedAddress address;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isSuggestion() {
        return suggestion;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ValidatedAddress getAddress() {
        return address;
    }

    /**
     * The address sent for checking, or the one the service suggests.
     */
    public static class ValidatedAddress {
        private String address1;
        private String city;
        private String state;
        private String stateAbbreviation;
        private String countryCode;
        private String zipCode5;

        public String getAddress1() {
            return address1;
        }

        public void setAddress1(String address1) {
            this.address1 = address1;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getStateAbbreviation() {
            return stateAbbreviation;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getZipCode5() {
            return zipCode5;
        }

        public void setZipCode5(String zipCode5) {
            this.zipCode5 = zipCode5;
        }
    }
}
