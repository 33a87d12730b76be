package com.lanromex.petition.models;

import android.location.Location;

import com.lanromex.petition.utils.JsonParser;

/**
 * A GPS fix as sent to the server (events/gps, knocks, answers). The no-argument form is a
 * location without a fix (0, 0).
 */
public class GpsLocation implements Json {
    private double latitude;
    private double longitude;
    private float accuracy;
    private long time;

    /**
     * All fields are zero, which looks the same as a real fix at 0,0 with zero accuracy.
     */
    public GpsLocation() {
    }

    public GpsLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Accuracy is in metres and time in milliseconds since the epoch, as Location reports
        // them.
        accuracy = location.getAccuracy();
        time = location.getTime();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toJson() {
        return JsonParser.getParser().jsonify(this);
    }
}
