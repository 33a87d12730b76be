/*
 * Captures the device id, position, battery level, charging state and event time in one object,
 * and toJson turns it into a JSON string through the shared JsonParser.
 */
package com.lanromex.petition.models;

import com.lanromex.petition.utils.JsonParser;

/**
 * Device state sent with the login, logout and knock events: device id, position, battery and
 * time of the event.
 */
public class EventInfo implements Json {
    private String imei;
    private double latitude;
    private double longitude;
    private int batteryLevel;
    private boolean charging;
    private String eventTime;

    public EventInfo(String imei, GpsLocation location, int batteryLevel, boolean charging, String eventTime) {
        this.imei = imei;
        // With no location, latitude and longitude keep their default of 0, the same as a
        // GpsLocation without a fix.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        this.batteryLevel = batteryLevel;
        this.charging = charging;
        this.eventTime = eventTime;
    }

    public String getImei() {
        return imei;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toJson() {
        return JsonParser.getParser().jsonify(this);
    }
}
