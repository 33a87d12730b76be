package com.lanromex.petition.models;

/**
 * The street address of a subject without the apartment: all apartments of one building are equal
 * keys, so the walklist can group them and the map shows one marker per building.
 */
public class StreetAddressSubject extends Subject {
    /** Id of the subject this address was taken from. */
    private final int sourceId;

    public StreetAddressSubject(String addressLine1, String addressLine2, String city, String state, String zip,
                                String latitude, String longitude, int sourceId, KnockStatus knockStatus, String color) {
        super(addressLine1, addressLine2, city, state, zip, latitude, longitude, color);
        this.sourceId = sourceId;
        setKnockedStatus(knockStatus);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StreetAddressSubject)) return false;
        StreetAddressSubject other = (StreetAddressSubject) o;
        // The apartment, coordinates, knock status, color and sourceId are left out here. That is
        // what makes all apartments of a building equal.
        return getAddressLine1().equals(other.getAddressLine1()) && getCity().equals(other.getCity())
                && getState().equals(other.getState()) && String.valueOf(getZip()).equals(String.valueOf(other.getZip()));
    }

    @Override
    public int hashCode() {
        // This uses the same four fields as equals, so equal keys hash alike. Any change to equals
        // must be mirrored here.
        return (getAddressLine1() + "|" + getCity() + "|" + getState() + "|" + getZip()).hashCode();
    }
}
