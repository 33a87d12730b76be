package com.lanromex.glibs.models;

import com.google.gson.annotations.SerializedName;

/**
 * A walklist subject as v2/walklist returns it. Status is the local id of its knock status as
 * text; "" means not knocked.
 */
public class Subject {
    @SerializedName("Address")
    private String address;
    @SerializedName("Status")
    private String status;

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Builds a new Address on each call. Equal text gives equal Address objects, so they can key a
     * map.
     */
    public Address toAddress() {
        return new Address(address);
    }
}
