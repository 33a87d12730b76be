package com.lanromex.glibs.models;

/**
 * Answer of v2/utils/lookup-city-state. Either errorMessage is set, or cityState holds the city
 * and state of the zip code.
 */
public class AddressFromZipResponse {
    private String errorMessage;
    private CityState cityState;

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The only setter, so a failed lookup can also be built locally.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public CityState getCityState() {
        return cityState;
    }

    /**
     * City, state and five-digit zip of the looked-up code. It is filled from the answer and has
     * getters only.
     */
    public static class CityState {
        private String city;
        private String state;
        private String zip5;

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getZip5() {
            return zip5;
        }
    }
}
