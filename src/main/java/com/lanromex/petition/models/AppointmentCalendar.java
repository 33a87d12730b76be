package com.lanromex.petition.models;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The appointment calendar served by calendar/freebusy: the weekly working hours
 * ({"WorkDay": {"Monday": [{"Start": .., "End": ..}], ..}}) and the booked events
 * ({"Events": [{"Start": .., "End": .., "Title": ..}]}). Free time on a day is its working hours;
 * events on that day are busy.
 */
public class AppointmentCalendar {

    private WorkDay workDay;
    /**
     * Starts empty, so a calendar with no events in the JSON can still be iterated.
     */
    private List<EventTimeInterval> events = new ArrayList<>();

    /**
     * When this calendar was last fetched; sent as "since" on the next update. Not part of the JSON.
     */
    private transient Date lastUpdateDate;

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    /**
     * Working hours of the date's weekday, moved onto that date and sorted by start; empty when
     * nobody works that day.
     */
    public List<FreeTimeInterval> getFreeIntervalsForDate(Date date) {
        if (workDay == null) {
            return new ArrayList<>();
        }
        return workDay.getFreeIntervalsForDate(date);
    }

    /**
     * Events that overlap the given calendar day, sorted by start; all events for a null date.
     * Always a new list, so callers may hand it back to updateEvents.
     */
    public List<EventTimeInterval> getEventsForDate(Date date) {
        List<EventTimeInterval> result = new ArrayList<>();
        if (date == null) {
            result.addAll(events);
            return result;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // Midnight of the date in the device's default time zone.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Date dayStart = day.getTime();
        // Adding a calendar day rather than 24 hours keeps days with a clock change the right
        // length.
        day.add(Calendar.DAY_OF_MONTH, 1);
        FreeTimeInterval wholeDay = new FreeTimeInterval(dayStart, day.getTime());
        for (EventTimeInterval event : events) {
            // An event that starts the day before and runs past midnight counts for this day too.
            if (event.overlaps(wholeDay)) {
                result.add(event);
            }
        }
        Collections.sort(result, new BaseTimeInterval.TimeIntervalsComparator());
        return result;
    }

    public List<BaseTimeInterval> getBusyTimeIntervalsForDate(Date date) {
        return new ArrayList<BaseTimeInterval>(getEventsForDate(date));
    }

    /**
     * Adds the fetched events that this calendar does not hold yet.
     */
    public void updateEvents(List<EventTimeInterval> fetchedEvents) {
        for (EventTimeInterval event : fetchedEvents) {
            // Whether an event is already held is judged by EventTimeInterval.equals, so
            // duplicates are not added.
            if (!events.contains(event)) {
                events.add(event);
            }
        }
    }

    /**
     * The free time around the start of the given interval: from that start until the next event
     * or the end of the working hours it falls in. Null when the start is outside working hours or
     * inside an event. E.g. hours 09:00-17:00 with an event 11:30-12:00: 10:00 gives 10:00-11:30.
     */
    public FreeTimeInterval getAvailableFreeIntervalForTimeInterval(FreeTimeInterval timeInterval) {
        Date start = timeInterval.getStartTime();
        for (FreeTimeInterval free : getFreeIntervalsForDate(start)) {
            // Start must lie within [working start, working end). A start exactly at the end of
            // working hours falls outside.
            if (start.before(free.getStartTime()) || !start.before(free.getEndTime())) {
                continue;
            }
            Date end = free.getEndTime();
            for (EventTimeInterval event : getEventsForDate(start)) {
                // Start is busy when an event began at or before it and has not ended. An event
                // ending exactly at start does not count.
                if (!event.getStartTime().after(start) && event.getEndTime().after(start)) {
                    return null;
                }
                // Only events starting inside the interval shorten it. Because end shrinks, the
                // earliest such start wins.
                if (event.getStartTime().after(start) && event.getStartTime().before(end)) {
                    end = event.getStartTime();
                }
            }
            // The result comes from the first working interval that contains start.
            return new FreeTimeInterval(start, end);
        }
        return null;
    }
}
