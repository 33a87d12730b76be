package com.lanromex.petition.models;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Comparator;
import java.util.Date;

/**
 * A span of time with an optional title. In JSON the bounds travel as "Start"/"End" strings in
 * local time, printed and parsed with getDateTimeFormatter() (see JsonParser).
 */
public abstract class BaseTimeInterval {

    /**
     * One formatter is shared by every interval, which is fine because Joda formatters are
     * immutable and thread-safe. The pattern has no zone or offset, so values print and parse in
     * the device's local time.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");

    private Date startTime;
    private Date endTime;
    private String title;

    public BaseTimeInterval() {
    }

    public BaseTimeInterval(Date startTime, Date endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DateTimeFormatter getDateTimeFormatter() {
        return DATE_TIME_FORMATTER;
    }

    /**
     * Length in whole minutes, e.g. 10:00 to 11:30 gives 90.
     */
    public long getTimeIntervalInMinutes() {
        // Both bounds must be set, or this throws NullPointerException. Integer division
        // truncates, so 10:00:00 to 10:01:59 gives 1.
        return (endTime.getTime() - startTime.getTime()) / 60000;
    }

    /**
     * True when the two intervals share some time; touching ends (10:00-11:00 and 11:00-12:00) do not.
     */
    public boolean overlaps(BaseTimeInterval other) {
        // Strict before() on both sides keeps touching intervals apart. Both intervals need both
        // bounds set.
        return startTime.before(other.endTime) && other.startTime.before(endTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() means an EventTimeInterval never equals a FreeTimeInterval with the
        // same bounds and title.
        if (o == null || getClass() != o.getClass()) return false;

        BaseTimeInterval that = (BaseTimeInterval) o;

        if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null) return false;
        if (endTime != null ? !endTime.equals(that.endTime) : that.endTime != null) return false;
        return !(title != null ? !title.equals(that.title) : that.title != null);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal intervals hash alike.
        int result = startTime != null ? startTime.hashCode() : 0;
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

    /**
     * Orders intervals by start time, then by end time.
     */
    public static class TimeIntervalsComparator implements Comparator<BaseTimeInterval> {
        @Override
        public int compare(BaseTimeInterval lhs, BaseTimeInterval rhs) {
            // Null bounds throw here, so only sort intervals with both bounds set.
            int result = lhs.getStartTime().compareTo(rhs.getStartTime());
            return result != 0 ? result : lhs.getEndTime().compareTo(rhs.getEndTime());
        }
    }
}
