package com.lanromex.petition.models;

/**
 * A neighbour who has signed; answer is the neighbour's signature image in Base64, or null.
 */
public class Neighbor {
    private String firstName;
    private String lastName;
    private String address;
    /**
     * Null when the neighbour has no signature; otherwise Base64 image data that must be decoded
     * before it is shown.
     */
    private String answer;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAddress() {
        return address;
    }

    public String getAnswer() {
        return answer;
    }
}
