package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.tasks.LoadAppointmentCalendarEventsTask;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * The CALENDAR question (R.id.calendar): a day picker (R.id.calendar_view) over the next year, and
 * the loading of the appointment calendar whose id the question names. The loaded calendar is
 * kept by GlobalData, so any instance can tell whether it is there.
 */
public class CalendarQuestionView extends LinearLayout {

    private static final Logger LOGGER = Logger.getLogger(CalendarQuestionView.class.getName());

    public CalendarQuestionView(Context context) {
        super(context);
    }

    public CalendarQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same range as the month view: from now to one year ahead, today selected.
     */
    @Override
    protected void onFinishInflate() {
        // The children are inflated by now, so R.id.calendar_view can be found.
        super.onFinishInflate();
        CalendarPickerView calendarPickerView = (CalendarPickerView) findViewById(R.id.calendar_view);
        Date today = new Date();
        Calendar futureDate = Calendar.getInstance();
        // The range ends one calendar year from now.
        futureDate.add(Calendar.YEAR, 1);
        calendarPickerView.init(today, futureDate.getTime());
        // Today lies inside the range set by init, which selectDate requires.
        calendarPickerView.selectDate(today);
    }

    /**
     * Loads the whole calendar in the background; the result is only logged, the question asks
     * isCalendarUpdated on Next.
     */
    public void updateCalendar() {
        // Each call starts a new background load. Its result is only logged; whether the calendar
        // is there is read from GlobalData.
        new LoadAppointmentCalendarEventsTask(new LoadAppointmentCalendarEventsTask.LoadAppointmentCalendarEventsTaskListener() {
            @Override
            public void onPreExecute() {
                LOGGER.debug("Loading the appointment calendar");
            }

            @Override
            public void onPostExecute(Boolean updated, String message) {
                if (updated) {
                    LOGGER.info(message);
                } else {
                    LOGGER.warn(message);
                }
            }
        }).execute(getContext());
    }

    public boolean isCalendarUpdated() {
        // Requires the application object to be GlobalData; the result is non-null only once a
        // load has stored the calendar.
        return ((GlobalData) getContext().getApplicationContext()).getAppointmentCalendar() != null;
    }
}
