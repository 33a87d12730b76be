/*
 * Loads appointment windows through the REST client on a background thread and replaces the events
 * of the app-wide appointment calendar with them. The listener is called on the UI thread before
 * and after the load. onPostExecute passes isUpdated, which is true only after a successful
 * update, together with a localized status message from resources. A listener must be set before
 * execute, because both callbacks call it without a null check.
 */
package com.lanromex.petition.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.AppointmentCalendar;
import com.lanromex.petition.services.LanromexRestClient;

import org.apache.log4j.Logger;

public class LoadAppointmentCalendarEventsTask extends AsyncTask<Context, Void, String> {

    private static final String                                     TAG         = LoadAppointmentCalendarEventsTask.class.getName();
    private static final Logger LOGGER = Logger.getLogger(LoadAppointmentCalendarEventsTask.class.getName());

    public interface LoadAppointmentCalendarEventsTaskListener {
        void onPreExecute();
        void onPostExecute(Boolean updated, String message);
    }

    private LoadAppointmentCalendarEventsTaskListener               listener;
    private boolean                                                 isUpdated   = false;

    public LoadAppointmentCalendarEventsTask(LoadAppointmentCalendarEventsTaskListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Replaces the listener. The change applies to whichever callback runs next.
     */
    public void setListener(LoadAppointmentCalendarEventsTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onPreExecute();
    }

    @Override
    protected String doInBackground(Context... context) {
        isUpdated = false;
        Context strContext = GlobalData.getContext();
        // The passed context is used only to reach the application object. The messages come from
        // GlobalData's own context.
        if (context == null || context.length == 0) {
            LOGGER.error("Cannot start task, context == null");
            return strContext.getString(R.string.APPOINTMENT_CALENDAR_CANNOT_START_TASK_MESSAGE);
        } else {
            Pair<AppointmentCalendar, com.lanromex.petition.models.Response> response = LanromexRestClient.getClient().syncLoadAppointmentWindows();
            // A non-null second element means the load failed. first is read only when second is
            // null.
            if(response.second != null) {
                LOGGER.debug("Cannot update AppointmentCalendarEvents");
                return strContext.getString(R.string.APPOINTMENT_CALENDAR_CANNOT_UPDATE_EVENTS_MESSAGE);
            } else {

                //Update AppointmentCalendarEvents
                AppointmentCalendar appointmentCalendar = response.first;
                ((GlobalData)context[0].getApplicationContext()).getAppointmentCalendar().updateEvents(appointmentCalendar.getEventsForDate(null));
                isUpdated = true;
                LOGGER.debug ("AppointmentCalendarEvents have been successfully updated");
                return strContext.getString(R.string.APPOINTMENT_CALENDAR_EVENTS_UPDATED_MESSAGE);
            }
        }
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
        listener.onPostExecute(isUpdated, message);
    }
}
