package com.lanromex.petition.models;

import java.util.Date;

/**
 * A booked span of time in the appointment calendar; the title describes the booking.
 */
public class EventTimeInterval extends BaseTimeInterval {

    /**
     * Leaves both bounds null until they are set.
     */
    public EventTimeInterval() {
    }

    public EventTimeInterval(Date startTime, Date endTime) {
        super(startTime, endTime);
    }
}
