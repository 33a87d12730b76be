/*
 * Shows a month calendar that runs from today to one year ahead and refreshes appointment calendar
 * events in the background on create and on every reload. It also wires whichever action buttons
 * the layout contains. Next requires a selected date that has at least one free time interval
 * before it opens the day view for that date. onCreate must finish before goToNext runs, because
 * goToNext reads the picker that configureCalendar looks up.
 */
package com.lanromex.petition.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.FreeTimeInterval;
import com.lanromex.petition.tasks.UpdateAppointmentCalendarEventsTask;
import com.lanromex.petition.utils.ClassRetriever;
import com.squareup.timessquare.CalendarPickerView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class BaseMonthViewActivity extends BasePetitionActivity {

    private static final String TAG = "BaseMonthViewActivity";
    private static final Logger LOGGER = Logger.getLogger(TAG);

    /**
     * Set only by configureCalendar during onCreate and null before that, which is why onReload
     * checks it.
     */
    private CalendarPickerView calendarPickerView;

    public BaseMonthViewActivity() {
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The layout has to be in place before configureCalendar and configureButtons call
        // findViewById, or those lookups find nothing.
        setContentView( R.layout.calendar_month_view );

        configureCalendar();

        updateCalendar();

        configureButtons();
    }

    @Override
    public void onReload() {
        super.onReload();

        // Only re-initialises the picker once onCreate has looked it up. The event refresh below
        // still runs either way, because it never touches the picker.
        if(calendarPickerView != null) {
            initializeCalendar();
        }

        updateCalendar();
    }

    private void configureCalendar() {
        calendarPickerView = (CalendarPickerView) findViewById( R.id.calendar_view );

        initializeCalendar();
    }

    /**
     * Resets the selectable range to start now and end at the same moment one year later, and
     * selects today. A picker opened on any day therefore spans that day through the same day of
     * the next year.
     */
    private void initializeCalendar() {
        Date today = new Date();
        Calendar futureDate = Calendar.getInstance();
        futureDate.add( Calendar.YEAR, 1 );

        calendarPickerView.init( today, futureDate.getTime() );
        calendarPickerView.selectDate( today );
    }

    /**
     * Runs the update task with the application context. The progress dialog opens before the task
     * and closes after it whatever the result. The result is only logged, so a failed update shows
     * the user nothing beyond the dialog closing.
     */
    private void updateCalendar() {
        //noinspection unchecked
        new UpdateAppointmentCalendarEventsTask( new UpdateAppointmentCalendarEventsTask.UpdateAppointmentCalendarEventsTaskListener() {
            @Override
            public void onPreExecute() {
                showProgress( getString(R.string.UPDATING_APPOINTMENT_CALENDAR_EVENTS_MESSAGE) );
            }

            @Override
            public void onPostExecute( Boolean result, String errorMessage ) {
                hideActiveDialog();

                if( result ) {
                    LOGGER.info( "Appointments successfully updated." );
                }
                else {
                    LOGGER.warn( "Error to update appointments." );
                }
            }
        }).execute( getApplicationContext() );
    }

    /**
     * Each button is looked up on its own, and one that the layout lacks is skipped rather than
     * given a listener.
     */
    private void configureButtons() {
        Button endInterviewButton = (Button) findViewById( R.id.end_interview_button );
        if( endInterviewButton != null ) {
            endInterviewButton.setOnClickListener( new View.OnClickListener() {
                public void onClick( View v ) {
                    onEndInterview();
                }
            } );
        }

        Button nextButton = (Button) findViewById( R.id.next_button );
        if( nextButton != null ) {
            nextButton.setOnClickListener( new View.OnClickListener() {
                public void onClick( View v ) {
                    goToNext();
                }
            } );
        }

        Button skipButton = (Button) findViewById( R.id.skip_button );
        if( skipButton != null ) {
            skipButton.setOnClickListener( new View.OnClickListener() {
                public void onClick( View v ) {
                    onSkip();
                }
            } );
        }

        Button marketingButton = (Button) findViewById( R.id.marketing_button );
        if( marketingButton != null ) {
            marketingButton.setOnClickListener( new View.OnClickListener() {
                public void onClick( View v ) {
                    onMarketing();
                }
            } );

            // File.list returns null when the path is not a readable directory, which hides the
            // button. An existing but empty directory returns an empty array, so the button still
            // shows.
            String[] files = new File( GlobalData.TMP_DIRECTORY + File.separator + "marketing" ).list();
            if ( files != null )
                marketingButton.setVisibility( View.VISIBLE );
            else
                marketingButton.setVisibility( View.GONE );
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onEndInterview() {
        // Ends the interview by going straight to the submit screen, with no date needed.
        startActivity( ClassRetriever.getSubmitActivity( getApplicationContext() ) );
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSkip() {
        // Moves on to the next activity without checking for a selected date.
        startActivity( getNextActivity() );
    }

    /**
     * Checks the date first, then its free intervals. No date shows the select-date message. A
     * null or empty interval list shows the no-free-time message. Only a date with at least one
     * interval opens the day view for that date.
     */
    protected void goToNext() {
        Date selectedDate = calendarPickerView.getSelectedDate();

        if(selectedDate == null) {
            notifyUser(getString(R.string.SELECT_DATE_MESSAGE));
        }
        else {
            List<FreeTimeInterval> freeTimeIntervalsOnTheSelectedDate = getAppointmentCalendar().getFreeIntervalsForDate(selectedDate);

            if(freeTimeIntervalsOnTheSelectedDate != null && !freeTimeIntervalsOnTheSelectedDate.isEmpty()) {
                startActivity( MultiDayFragmentActivity.createIntent( this, MultiDayFragmentActivity.createDayViewBundle( selectedDate ), false ) );
            }
            else {
                notifyUser(getString(R.string.NO_FREE_TIME_INTERVAL_ON_THE_DATE_MESSAGE));
            }
        }
    }
}
