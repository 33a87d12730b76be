package com.lanromex.glibs.models;

/**
 * A street address split into house number and street name, e.g. "120 N Main St" into "120" and
 * "N Main St". Subjects at the same address text are equal, whatever knock status is set.
 */
public class Address {
    private final String address;
    private final String houseNumber;
    private final String streetName;
    private KnockStatus knockStatus;

    public Address(String address) {
        // Null is read as empty, so equals and hashCode never see null, and trimming makes " 120
        // Main St " equal "120 Main St".
        this.address = address == null ? "" : address.trim();
        String[] parts = this.address.split("\\s+", 2);
        // Only a leading number such as "120" or "12-15" is split off; "Apt 4 Main St" or a lone
        // "120" keeps houseNumber empty and all the text as street name.
        if (parts.length == 2 && parts[0].matches("\\d+(-\\d+)?")) {
            houseNumber = parts[0];
            streetName = parts[1];
        } else {
            houseNumber = "";
            streetName = this.address;
        }
    }

    public String getStreetName() {
        return streetName;
    }

    /**
     * Hyphens are dropped before the test, so "12-15" counts as 1215; a missing number counts as
     * even.
     */
    public boolean getHouseNumberEven() {
        if (houseNumber.isEmpty()) {
            return true;
        }
        return Long.parseLong(houseNumber.replace("-", "")) % 2 == 0;
    }

    public void setKnockStatus(KnockStatus knockStatus) {
        this.knockStatus = knockStatus;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Address && address.equals(((Address) o).address);
    }

    @Override
    public int hashCode() {
        // Hashes the same trimmed text that equals compares, so equal addresses give equal hashes.
        return address.hashCode();
    }
}
