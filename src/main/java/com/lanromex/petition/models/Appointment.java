package com.lanromex.petition.models;

/**
 * The subject's appointment, made from the event picked in the day view and sent with the
 * answers as StartTime, Duration (minutes), Description and CalendarId (see JsonParser).
 */
public class Appointment extends BaseTimeInterval {

    private String description;
    /**
     * Stays 0 until setCalendarId is called.
     */
    private int calendarId;

    /**
     * The event's title becomes the description.
     */
    public Appointment(EventTimeInterval event) {
        super(event.getStartTime(), event.getEndTime());
        this.description = event.getTitle();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the length in minutes
     */
    public long getDuration() {
        // For example, 10:00 to 11:30 gives 90.
        return getTimeIntervalInMinutes();
    }

    public int getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(int calendarId) {
        this.calendarId = calendarId;
    }
}
