/*
 * Fetches the appointment calendar from the REST client on a background thread and merges its
 * events into the calendar held by the application object. The listener's onPreExecute runs on the
 * main thread before the fetch, and its onPostExecute runs afterwards with the isUpdated flag and
 * a localized message. A listener must therefore be set before execute is called.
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

public class UpdateAppointmentCalendarEventsTask extends AsyncTask<Context, Void, String> {
    private static final String TAG = UpdateAppointmentCalendarEventsTask.class.getName();
    private static final Logger LOGGER = Logger.getLogger(TAG);

    private boolean isUpdated = false;
    private UpdateAppointmentCalendarEventsTaskListener listener;

    public interface UpdateAppointmentCalendarEventsTaskListener {
        void onPreExecute();
        void onPostExecute(Boolean success, String message);
    }

    public UpdateAppointmentCalendarEventsTask(UpdateAppointmentCalendarEventsTaskListener listener) {
        this.listener = listener;
    }

    public void setListener(UpdateAppointmentCalendarEventsTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Neither this call nor the one in onPostExecute checks for null, so a null listener
        // throws on the main thread.
        listener.onPreExecute();
    }

    @Override
    protected String doInBackground(Context... params) {
        isUpdated = false;

        String resultMessage;
        Context context = GlobalData.getContext();

        // task can be started without arguments!
        if (params == null || params.length == 0) {
            LOGGER.error("Cannot start task, context == null");
            resultMessage = context.getString(R.string.APPOINTMENT_CALENDAR_CANNOT_START_TASK_MESSAGE);
            return resultMessage;
        }

        // The params check above only guards the cast below; the fetch itself does not use the
        // passed context.
        Pair<AppointmentCalendar, com.lanromex.petition.models.Response> response = LanromexRestClient.getClient().syncUpdateAppointmentWindows();

        if (response.second != null) {
            LOGGER.debug("Cannot update AppointmentCalendarEvents");
            resultMessage = context.getString(R.string.APPOINTMENT_CALENDAR_CANNOT_UPDATE_EVENTS_MESSAGE);
        } else {
            AppointmentCalendar fetchedAppointmentCalendar = response.first;

            // The application context of the passed context is cast to GlobalData, so the caller
            // must pass a context from an app whose Application class is GlobalData. Localized
            // strings come from GlobalData.getContext() instead.
            GlobalData data = (GlobalData)(params[0].getApplicationContext());
            data.getAppointmentCalendar().updateEvents(fetchedAppointmentCalendar.getEventsForDate(null));

            // This is set only after the merge succeeds; every other path leaves it false from the
            // reset at the top.
            isUpdated = true;
            resultMessage = context.getString(R.string.APPOINTMENT_CALENDAR_EVENTS_UPDATED_MESSAGE);
            LOGGER.debug("AppointmentCalendarEvents have been successfully updated");
        }

        return resultMessage;
    }

    @Override
    protected void onPostExecute(String resultMessage) {
        super.onPostExecute(resultMessage);
        listener.onPostExecute(isUpdated, resultMessage);

    }
}
