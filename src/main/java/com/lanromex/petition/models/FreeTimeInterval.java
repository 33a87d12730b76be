package com.lanromex.petition.models;

import java.util.Calendar;
import java.util.Date;

/**
 * A span of time open for appointments. The weekly working hours (WorkDay) hold these with an
 * arbitrary date; setDay moves them onto the day being shown.
 */
public class FreeTimeInterval extends BaseTimeInterval {

    public FreeTimeInterval() {
    }

    public FreeTimeInterval(Date startTime, Date endTime) {
        super(startTime, endTime);
    }

    /**
     * Moves the interval onto the given calendar day, keeping its time of day and its length:
     * 09:00-17:00 on any Monday becomes 09:00-17:00 on aDay.
     */
    public void setDay(Date aDay) {
        // The length is taken before the start moves, so the end follows the start. Across a
        // daylight-saving change the end's clock time shifts by an hour.
        long length = getEndTime().getTime() - getStartTime().getTime();
        Calendar day = Calendar.getInstance();
        day.setTime(aDay);
        Calendar start = Calendar.getInstance();
        start.setTime(getStartTime());
        // Keeps the hour, minute, second and millisecond of the start; only the date changes, in
        // the default time zone.
        start.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        setStartTime(start.getTime());
        setEndTime(new Date(start.getTimeInMillis() + length));
    }
}
