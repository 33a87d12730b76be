/*
 * A TextView that shows nothing until setAppointment runs. That method fills the
 * APPOINTMENT_SUMMARY_FORMAT string resource with four values taken from the appointment.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Appointment;

import java.text.SimpleDateFormat;

/**
 * The submit screen's line about the booked appointment: day, start and end time, description.
 */
public class AppointmentSummaryView extends TextView {

    public AppointmentSummaryView(Context context) {
        super(context);
    }

    public AppointmentSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAppointment(Appointment appointment) {
        Context context = getContext();
        // Follows the device's 12/24-hour setting and is used for both the start and end times.
        // The day instead uses the pattern from SCHEDULING_DATE_DISPLAY_FORMAT.
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        // A null description becomes an empty string, so that string formatting does not print
        // "null".
        String description = appointment.getDescription() != null ? appointment.getDescription() : "";
        // The arguments are passed as day, start, end, description, and this order must match the
        // placeholders in the format resource.
        setText(context.getString(R.string.APPOINTMENT_SUMMARY_FORMAT,
                new SimpleDateFormat(context.getString(R.string.SCHEDULING_DATE_DISPLAY_FORMAT)).format(appointment.getStartTime()),
                timeFormat.format(appointment.getStartTime()),
                timeFormat.format(appointment.getEndTime()),
                description));
    }
}
