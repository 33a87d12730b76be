package com.lanromex.petition.models;

/**
 * A place near a point, from utils/nearestlocation ({"nearestlocations": [...]}), read by a plain
 * Gson, so the keys are the field names. Distance is in kilometres, time in seconds.
 */
public class NearestLocation {
    /**
     * Field names are the JSON keys, so renaming a field stops it being read.
     */
    private String name;
    private String address;
    private String city;
    private String state;
    private String zipcode;
    /**
     * A missing number reads as 0.
     */
    private double distance;
    private long time;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public double getDistance() {
        return distance;
    }

    public long getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
