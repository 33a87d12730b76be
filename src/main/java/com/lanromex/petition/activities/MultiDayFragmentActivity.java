package com.lanromex.petition.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanromex.petition.R;
import com.lanromex.petition.fragments.AddAppointmentDialogFragment;
import com.lanromex.petition.fragments.DayFragment;
import com.lanromex.petition.models.Appointment;
import com.lanromex.petition.models.EventTimeInterval;
import com.lanromex.petition.models.FreeTimeInterval;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class MultiDayFragmentActivity extends BasePetitionActivity implements DayFragment.OnDaySelectedListener {

    private static final Logger LOGGER = Logger.getLogger(MultiDayFragmentActivity.class.getName());
    private static final String TAG = MultiDayFragmentActivity.class.getCanonicalName();

    public final static int NUMBER_OF_PAGES_TO_CACHE = 3;

    ViewPager dayViewsPager;
    DayAdapter dayAdapter;

    /**
     * Static so that createIntent can set it before the activity exists; it is shared by every
     * instance and is cleared only when onNext returns a result.
     */
    private static boolean isCalendarQuestion = false;

    private Date selectedDate;
    private Appointment subjectAppointment;

    private static final String SELECTED_DATE_EXTRA = "DATE_EXTRA";
    private static final String CALENDAR_QUESTION_EXTRA = "CALENDAR_QUESTION_EXTRA";

    private boolean calendarQuestion;


    private AddAppointmentDialogFragment dialog;
    private final String ADD_APPOINTMENT_FRAGMENT_TAG = "AddAppointmentDialogFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day_pager);

        // Get the intent from the calling activity with the date
        Intent callingIntent = getIntent();
        Bundle extras =  callingIntent.getExtras();
        this.calendarQuestion = callingIntent.getBooleanExtra(CALENDAR_QUESTION_EXTRA, isCalendarQuestion);
        // With no extras the activity shows the current month and day; if extras exist but lack
        // the date, selectedDate is null and setDate below fails on it.
        if (extras != null) {
            this.selectedDate = (Date) extras.getSerializable(SELECTED_DATE_EXTRA);
        } else {
            this.selectedDate = new Date();
        }

        /*
         * Instantiate a DayAdapter and a ViewPager.
         */
        this.dayAdapter = new DayAdapter(getSupportFragmentManager());
        // The adapter must know the month before it is attached, because getCount is read as soon
        // as setAdapter runs.
        this.dayAdapter.setDate(this.selectedDate);

        this.dayViewsPager = findViewById(R.id.pager);
        this.dayViewsPager.setAdapter(this.dayAdapter);

        // Set a small margin between pages
        this.dayViewsPager.setPageMargin(3);

        subjectAppointment = getAppointment();

        final Button todayButton = findViewById(R.id.today_button);
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToTodaysDate();
            }
        });

        // This runs after the adapter is attached, so setCurrentItem has pages to move to.
        switchToSelectedDate();
        configureButtons();
    }

    /**
     * Switches to the date selected on the previous calndar view
     */
    protected void switchToSelectedDate() {
        switchToDate(selectedDate);
    }

    /**
     * Switches to todays date
     */
    protected void switchToTodaysDate() {
        switchToDate(new Date());
    }

    /**
     * Switches to the given date
     * @param date Date to switch to
     */
    protected void switchToDate(Date date) {
        // If the date is in another month, the adapter is rebuilt for that month first, so the
        // day of month always refers to a page of the date's own month.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar shown = Calendar.getInstance();
        shown.setTime(this.dayAdapter.selectedDate);
        if (cal.get(Calendar.YEAR) != shown.get(Calendar.YEAR) || cal.get(Calendar.MONTH) != shown.get(Calendar.MONTH)) {
            this.dayAdapter.setDate(date);
            this.dayViewsPager.setAdapter(this.dayAdapter);
        }
        int daysIntoCurrentMonth = cal.get(Calendar.DAY_OF_MONTH);
        // Day index is zero based, and day returned from calndar is one based, so to get to the correct page
        // we have to subtract one
        this.dayViewsPager.setCurrentItem(daysIntoCurrentMonth - 1, false);
    }

    /**
     * Creates an intent to launch the multi day fragmented view
     * @param context Calling context
     * @param extras Extras bundle to pass into the intent; this should contain the date to show initially
     * @return Intent to launch this activity
     */
    public static Intent createIntent(Context context, Bundle extras, boolean isCalendarQuestion) {
        // The flag is stored here and also in the intent, so each instance keeps its own value
        // across process restarts.
        MultiDayFragmentActivity.isCalendarQuestion = isCalendarQuestion;
        Intent intent = new Intent(context, MultiDayFragmentActivity.class);
        intent.putExtras(extras);
        intent.putExtra(CALENDAR_QUESTION_EXTRA, isCalendarQuestion);
        return intent;
    }

    /**
     * Creates a bundle that is suitable to start this activity
     * @param startDate The date the day view slider will initially show
     * @return Bundle suitable to pass into the above createIntent function
     */
    public static Bundle createDayViewBundle(Date startDate) {
        Bundle extras = new Bundle();
        extras.putSerializable(SELECTED_DATE_EXTRA, startDate);
        return extras;
    }

    /**
     * Handles the event that the user wants to add a new appointment; when the user wants to make a new appointment, the app
     * displays a dialog to choose the appointment time starting at the specified time interval
     * @param fragment Day fragment the request came from
     * @param timeInterval Selected time interval
     */
    @Override
    public void onAddNewAppointment(DayFragment fragment, FreeTimeInterval timeInterval) {

        // validate the selected time
        FreeTimeInterval freeTime = appointmentCalendar.getAvailableFreeIntervalForTimeInterval(timeInterval);
        // A null result means no free interval covers the selected time, so no dialog is shown.
        if (freeTime == null) {
            notifyUser(getString(R.string.HOUR_IS_BUSY_MESSAGE));
            return;
        }

        long freeTimeSelected = freeTime.getTimeIntervalInMinutes();
        // Only a free slot of at least the petition's minimum reservation length can open the
        // dialog; a 20-minute gap with a 30-minute minimum is rejected with both numbers in the
        // message.
        if (freeTimeSelected < petition.getMinimumReservationTime()) {
            notifyUser(String.format(getString(R.string.SELECTED_FREE_TIME_LESS_THAN_MINIMUM_APPOINTMENT_LENGTH_MESSAGE),
                    freeTimeSelected,
                    petition.getMinimumReservationTime()));
            return;
        }

        // show the add appointment dialog
        dialog = new AddAppointmentDialogFragment(timeInterval.getStartTime(), petition.getMinimumReservationTime(),
                petition.getSuggestedReservationTime(), petition.getMaximumReservationTime());
        dialog.setAppointmentAddedListener(createTimeChangedListener());
        dialog.show(getSupportFragmentManager(), ADD_APPOINTMENT_FRAGMENT_TAG);
    }

    private AddAppointmentDialogFragment.ViewListener createTimeChangedListener() {
        return new AddAppointmentDialogFragment.ViewListener() {
            @Override
            public void onAddNewAppointment(EventTimeInterval eventTimeInterval) {
                // The new appointment replaces any earlier one, and the activity advances at once
                // without waiting for the Next button.
                subjectAppointment = new Appointment(eventTimeInterval);
                dialog.dismiss();
                onNext();
            }
        };
    }

    /**
     * A pager adapter with one DayFragment per day of the selected month,
     * in sequence.
     */
    public static class DayAdapter extends FragmentPagerAdapter {

        /**
         * Each page takes a third of the pager width, so about three days are visible at once.
         */
        public static final float NUMBER_OF_PAGES_TO_SHOW_SIMULTANEOUSLY = 0.33f;

        protected Date selectedDate;
        protected int monthNumber;
        protected int numDaysInMonth;
        protected DayFragment.OnDaySelectedListener fragmentListener;

        public DayAdapter(FragmentManager fm) {
            super(fm);
            this.selectedDate = Calendar.getInstance().getTime();
        }

        /**
         * Where to start paging from
         * @param date Day to start paging from
         */
        public void setDate(Date date) {
            this.selectedDate = date;
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            this.monthNumber = cal.get(Calendar.MONTH);
            this.numDaysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        /**
         * One page per day of the month held in selectedDate, so page index n is day n+1 and the
         * pager never crosses into another month; 31 days gives pages 0..30.
         */
        @Override
        public int getCount() {
            return this.numDaysInMonth;
        }

        @Override
        public long getItemId(int position) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDate);
            return (cal.get(Calendar.YEAR) * 12L + cal.get(Calendar.MONTH)) * 31L + position;
        }

        @Override
        public float getPageWidth(int position) {
            return NUMBER_OF_PAGES_TO_SHOW_SIMULTANEOUSLY;
        }

        @Override
        public Fragment getItem(int position) {
            // If no date has been set, no fragment can be built and null is returned.
            if (selectedDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(selectedDate);

                // Start from the first day of the month and move forward by the page position
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.DAY_OF_MONTH, position);
                DayFragment fragment = DayFragment.newInstance(cal.getTime());

                if (fragmentListener != null) {
                    fragment.setOnDaySelectedListener(fragmentListener);
                }

                return fragment;
            }
            return null;
        }
    }

    private void configureButtons() {

        final Button backButton = findViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBack();
                }
            });
        }

        final Button nextButton = findViewById(R.id.next_button);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onNext();
                }
            });
        }

        final Button skipButton = findViewById(R.id.skip_button);
        if (skipButton != null) {

            // When this screen answers a calendar question the skip button is hidden, but its
            // listener is still set.
            if (calendarQuestion) {
                skipButton.setVisibility(View.GONE);
            }

            skipButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onSkip();
                }
            });
        }

        final Button marketingButton = findViewById(R.id.marketing_button);
        if (marketingButton != null) {
            marketingButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onMarketing();
                }
            });
        }
    }

    private void onBack() {
        onBackPressed();
    }

    private void onNext() {

        // Next does nothing but warn the user until an appointment exists, either from
        // getAppointment or from the dialog.
        if (subjectAppointment == null) {
            notifyUser(getString(R.string.ADD_NEW_APPOINTMENT_MESSAGE));
            return;
        }

        setAppointment(subjectAppointment);
        // As a calendar question the activity returns its own intent as the result and resets the
        // shared flag for the next launch; otherwise it moves forward in the flow.
        if (calendarQuestion) {
            isCalendarQuestion = false;
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            startActivity(getNextActivity());
        }
    }

}
