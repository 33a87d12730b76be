package com.lanromex.petition.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts sent to the server.
 */
public class Dates {

    /**
     * @param month 0-based, as in Calendar
     * @return the date as MM/dd/yyyy, the form of date answers
     */
    public static String getFormattedDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time of day and all other fields, so the result is midnight of
        // the given day.
        cal.clear();
        // Calendar is lenient: month 12 rolls into January of the next year and day 0 into the
        // last day of the month before.
        cal.set(year, month, day);
        // Formatted in the device's default time zone and locale, like the time stamp below.
        return new SimpleDateFormat("MM/dd/yyyy").format(cal.getTime());
    }

    /** The current time as yyyy-MM-dd'T'HH:mm:ss. */
    public static String getTimeStamp() {
        // The text carries no zone offset, so it reads as device local time.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
