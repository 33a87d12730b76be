package com.lanromex.petition.models;

/**
 * One knock at a door, sent in Knocks to events/knock. A walklist subject is named by its HID; a
 * person not on the walklist by the contact details taken at the door.
 */
public class KnockEvent {
    /**
     * Integer rather than int, so the contact-details constructor leaves it null instead of 0.
     */
    private Integer hid;
    private KnockStatus status;
    private GpsLocation gpsLocation;
    private String firstName;
    private String lastName;
    private String address;
    private String apartment;
    private String city;
    private String state;
    private String zip;
    private String phone;
    private String email;
    private String location;
    private EventInfo eventInfo;

    /**
     * The contact fields stay null for a walklist subject.
     */
    public KnockEvent(int hid, KnockStatus status, GpsLocation gpsLocation) {
        this.hid = hid;
        this.status = status;
        this.gpsLocation = gpsLocation;
    }

    /**
     * The hid stays null for a person who is not on the walklist.
     */
    public KnockEvent(KnockStatus status, GpsLocation gpsLocation, String firstName, String lastName, String address,
                      String apartment, String city, String state, String zip, String phone, String email, String location) {
        this.status = status;
        this.gpsLocation = gpsLocation;
        this.firstName = firstName;
        this.lastName = lastName;
        this.address = address;
        this.apartment = apartment;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.phone = phone;
        this.email = email;
        this.location = location;
    }

    /**
     * Attaches the device state (battery, position, time) at the moment of the knock.
     */
    public void addEventInfo(EventInfo eventInfo) {
        // Replaces any earlier info; eventInfo is null until this is called.
        this.eventInfo = eventInfo;
    }
}
