/*
 * Holds address fields that are filled only through setters and never read back here. Gson reads
 * them when this object is serialised inside ACHValidation, so each field name is a JSON key and
 * renaming a field changes the request. Fields left unset stay null and are omitted from the JSON.
 */
package com.lanromex.petition.models;

/**
 * Billing address of an ACHValidation request, taken from the subject.
 */
public class ACHValidationBilling {

    private String firstName;
    private String lastName;
    /**
     * The two address lines are separate keys, and an unset second line is simply omitted.
     */
    private String address1;
    private String address2;
    private String city;
    private String stateProvince;
    private String country;
    private String postalCode;
    private String phoneNumber;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStateProvince(String stateProvince) {
        this.stateProvince = stateProvince;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
