/*
 * Holds free time intervals for each day of the week in seven lists, any of which may be null.
 * getFreeIntervalsForDate maps a date to its weekday list through getFreeIntervalsForDay, stamps
 * each interval with the date and sorts that list in place. The call therefore changes the stored
 * lists and their intervals. equals and hashCode compare all seven lists and treat null safely.
 */
package com.lanromex.petition.models;

import com.lanromex.petition.utils.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WorkDay implements Json {

    private List<FreeTimeInterval> Monday;
    private List<FreeTimeInterval> Tuesday;
    private List<FreeTimeInterval> Wednesday;
    private List<FreeTimeInterval> Thursday;
    private List<FreeTimeInterval> Friday;
    private List<FreeTimeInterval> Saturday;
    private List<FreeTimeInterval> Sunday;

    public List<FreeTimeInterval> getMonday() {
        return Monday;
    }

    public List<FreeTimeInterval> getTuesday() {
        return Tuesday;
    }

    public List<FreeTimeInterval> getWednesday() {
        return Wednesday;
    }

    public List<FreeTimeInterval> getThursday() {
        return Thursday;
    }

    public List<FreeTimeInterval> getFriday() {
        return Friday;
    }

    public List<FreeTimeInterval> getSaturday() {
        return Saturday;
    }

    public List<FreeTimeInterval> getSunday() {
        return Sunday;
    }

    /**
     * Date.getDay reads the weekday in the local time zone, so a Wednesday gives 3 and the
     * Wednesday list. A missing list yields a new empty list that is not stored. Otherwise every
     * interval gets the date, and the stored list is sorted with TimeIntervalsComparator, so later
     * calls see the new order and dates.
     */
    public List<FreeTimeInterval> getFreeIntervalsForDate(Date aDate) {
        List<FreeTimeInterval> intervals = this.getFreeIntervalsForDay(aDate.getDay());
        if (intervals == null) {
            intervals = new ArrayList<FreeTimeInterval>();
        } else {
            for (FreeTimeInterval interval : intervals) {
                interval.setDay(aDate);
            }
            Collections.sort(intervals, new BaseTimeInterval.TimeIntervalsComparator());
        }

        return intervals;
    }

    // Day numbers as returned by Date.getDay(): 0 = Sunday ... 6 = Saturday
    public List<FreeTimeInterval> getFreeIntervalsForDay(int aWeekDay) {
        List<FreeTimeInterval> freeIntervals;

        switch (aWeekDay) {
            case 0:
                freeIntervals = this.Sunday;
                break;
            case 1:
                freeIntervals = this.Monday;
                break;
            case 2:
                freeIntervals = this.Tuesday;
                break;
            case 3:
                freeIntervals = this.Wednesday;
                break;
            case 4:
                freeIntervals = this.Thursday;
                break;
            case 5:
                freeIntervals = this.Friday;
                break;
            case 6:
                freeIntervals = this.Saturday;
                break;
            // Numbers outside 0 to 6 get a new empty list, while an in-range day whose list was
            // never set still returns null.
            default:
                freeIntervals = new ArrayList<FreeTimeInterval>();

        }

        return freeIntervals;
    }

    @Override
    public String toJson() {
        return JsonParser.getParser().jsonify(this);
    }

    /**
     * Two instances are equal when each of the seven lists is equal or both are null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WorkDay workDay = (WorkDay) o;

        if (Monday != null ? !Monday.equals(workDay.Monday) : workDay.Monday != null) return false;
        if (Tuesday != null ? !Tuesday.equals(workDay.Tuesday) : workDay.Tuesday != null)
            return false;
        if (Wednesday != null ? !Wednesday.equals(workDay.Wednesday) : workDay.Wednesday != null)
            return false;
        if (Thursday != null ? !Thursday.equals(workDay.Thursday) : workDay.Thursday != null)
            return false;
        if (Friday != null ? !Friday.equals(workDay.Friday) : workDay.Friday != null) return false;
        if (Saturday != null ? !Saturday.equals(workDay.Saturday) : workDay.Saturday != null)
            return false;
        return !(Sunday != null ? !Sunday.equals(workDay.Sunday) : workDay.Sunday != null);

    }

    @Override
    public int hashCode() {
        // Combines the seven list hashes with multiplier 31, counting null as 0, so an all-null
        // instance hashes to 0 and the result agrees with equals.
        int result = Monday != null ? Monday.hashCode() : 0;
        result = 31 * result + (Tuesday != null ? Tuesday.hashCode() : 0);
        result = 31 * result + (Wednesday != null ? Wednesday.hashCode() : 0);
        result = 31 * result + (Thursday != null ? Thursday.hashCode() : 0);
        result = 31 * result + (Friday != null ? Friday.hashCode() : 0);
        result = 31 * result + (Saturday != null ? Saturday.hashCode() : 0);
        result = 31 * result + (Sunday != null ? Sunday.hashCode() : 0);
        return result;
    }
}
