/*
 * Drives the appointment flow against the backend stub. setUp starts the stub and logs in; each
 * test then opens the month view, selects a date and presses next to reach the day view. Day pages
 * are found by their DATE_EXTRA argument. A booking taps an hour row and confirms the add dialog,
 * and the kept appointment is read back from the application's petition answers. tearDown clears
 * the appointment windows endpoint id, which one test sets, and stops the stub so the next test
 * starts fresh.
 */
package com.lanromex.petition;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.activities.BaseMonthViewActivity;
import com.lanromex.petition.activities.MultiDayFragmentActivity;
import com.lanromex.petition.fragments.AddAppointmentDialogFragment;
import com.lanromex.petition.fragments.DayFragment;
import com.lanromex.petition.models.Appointment;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.utils.ClassRetriever;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import stubs.backend.Backend;

/** The appointments screens: month view (BaseMonthViewActivity), day view and booking (MultiDayFragmentActivity). */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * The Robolectric application, cast to GlobalData, holds the loaded calendar and the subject's
     * answers that the assertions read.
     */
    private final GlobalData app = (GlobalData) RuntimeEnvironment.getApplication();
    private BaseLoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        login = TestSupport.openLogin();
        // A null intent means the login reached no first screen, so checking it here gives a
        // clearer failure than a later step would.
        assertNotNull(TestSupport.login(login, TestSupport.USER, TestSupport.PASSWORD));
    }

    @After
    public void tearDown() {
        // Written directly so the id set in bookedSlotShowsBusyOnNextLoad does not carry into the
        // next test.
        LanromexRestClient.getClient().APPOINTMENT_WINDOWS_ENDPOINT_ID = "";
        Backend.stop();
    }

    /** Monday (working hours 9-17 in the seed) at least two days ahead, at midnight. */
    private static Date nextMonday() {
        Calendar c = Calendar.getInstance();
        // Starting two days out keeps the chosen day away from today; the loop then walks forward
        // to Monday. On a Saturday the +2 lands on Monday at once, while on a Monday it lands on
        // Wednesday and walks on to the following Monday.
        c.add(Calendar.DAY_OF_MONTH, 2);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) c.add(Calendar.DAY_OF_MONTH, 1);
        // The time fields are cleared because dayFragment compares whole Date values with equals,
        // and the booking test counts hours from midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The appointments screen as the flow opens it, once its calendar task is done. */
    private BaseMonthViewActivity openMonthView() {
        BaseMonthViewActivity month = Robolectric.buildActivity(BaseMonthViewActivity.class,
                new Intent(login, ClassRetriever.getAppointmentsActivity(login))).setup().get();
        // The month view shows a dialog while its calendar loads, so the test waits until no
        // dialog is showing before it selects a date.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return month;
    }

    private MultiDayFragmentActivity openDayView(Date day) {
        BaseMonthViewActivity month = openMonthView();
        ((CalendarPickerView) month.findViewById(R.id.calendar_view)).selectDate(day);
        month.findViewById(R.id.next_button).performClick();
        // Under Robolectric the next button only records the started intent, so the intent is
        // taken from the shadow and the day view is built from it.
        Intent dayIntent = shadowOf(month).getNextStartedActivity();
        assertEquals(MultiDayFragmentActivity.class.getName(), dayIntent.getComponent().getClassName());
        return Robolectric.buildActivity(MultiDayFragmentActivity.class, dayIntent).setup().get();
    }

    private DayFragment dayFragment(MultiDayFragmentActivity days, Date day) {
        for (Fragment f : days.getSupportFragmentManager().getFragments())
            if (f instanceof DayFragment && day.equals(f.getArguments().getSerializable("DATE_EXTRA"))) return (DayFragment) f;
        throw new AssertionError("no page for " + day);
    }

    private void tapHour(DayFragment page, int row) {
        ListView list = page.getListView();
        // The row's view is built from the adapter so the click listener gets a real item view.
        // With working hours starting at 9, row n is hour 9 + n, so row 1 is 10:00.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Idling runs the work the click posted, such as showing the add dialog, before the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void monthViewLoadsCalendarAndOpensFreeDays() {
        BaseMonthViewActivity month = openMonthView();
        // The two events come from the seed before any test adds one.
        assertEquals(2, app.getAppointmentCalendar().getEventsForDate(null).size());
        Calendar sunday = Calendar.getInstance();
        sunday.setTime(nextMonday());
        // The day before the chosen Monday is a Sunday, which has no free interval, so next must
        // show the toast and start nothing.
        sunday.add(Calendar.DAY_OF_MONTH, -1);
        ((CalendarPickerView) month.findViewById(R.id.calendar_view)).selectDate(sunday.getTime());
        month.findViewById(R.id.next_button).performClick();
        assertNull(shadowOf(month).getNextStartedActivity());
        assertEquals(month.getString(R.string.NO_FREE_TIME_INTERVAL_ON_THE_DATE_MESSAGE), ShadowToast.getTextOfLatestToast());
        // Ending the interview skips the appointment and goes to the submit screen.
        month.findViewById(R.id.end_interview_button).performClick();
        assertEquals(ClassRetriever.getSubmitActivity(month).getName(), shadowOf(month).getNextStartedActivity().getComponent().getClassName());
    }

    /** Books the hour on the day view and returns the appointment the app keeps for the subject. */
    private Appointment book(MultiDayFragmentActivity days, Date day, int row) {
        tapHour(dayFragment(days, day), row);
        AddAppointmentDialogFragment dialog = (AddAppointmentDialogFragment) days.getSupportFragmentManager().findFragmentByTag("AddAppointmentDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return app.getPetitionAnswers().getAppointment();
    }

    @Test
    public void bookingAFreeHourSetsTheSubjectsAppointmentAndGoesOn() {
        Date monday = nextMonday();
        MultiDayFragmentActivity days = openDayView(monday);
        Appointment a = book(days, monday, 1); // 10:00, the suggested 60 minutes
        // 10 * 3600000 ms is ten hours. Adding 36,000,000 ms to the Monday's midnight gives the
        // 10:00 start.
        assertEquals(monday.getTime() + 10 * 3600000L, a.getStartTime().getTime());
        assertEquals(60, a.getDuration());
        assertNotNull(shadowOf(days).getNextStartedActivity());
    }

    @Test
    public void bookedSlotShowsBusyOnNextLoad() throws Exception {
        Date monday = nextMonday();
        // With this id set, the month view fetches appointment windows for calendar 1.
        LanromexRestClient.getClient().setAppointmentWindowsEndpointId("1"); // as a CALENDAR question does
        openMonthView();
        // The date part is formatted in the local zone and the time part is literal, giving the
        // Monday at 10:00.
        String at = new java.text.SimpleDateFormat("yyyy-MM-dd'T'10:00:00").format(monday);
        // The booking is written straight to the stub over HTTP under another user's credentials.
        // It therefore exists only on the server when the day view is reopened.
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/petition/answers").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("bob:Walk>>Map?".getBytes()));
        put.getOutputStream().write(("{\"Answers\":[],\"Appointment\":{\"StartTime\":\"" + at + "\",\"Duration\":90,\"CalendarId\":1}}").getBytes());
        assertEquals(200, put.getResponseCode());

        MultiDayFragmentActivity days = openDayView(monday); // the month view fetches the changes since its load
        // The third event is the 90-minute booking, picked up when the month view loads again.
        assertEquals(3, app.getAppointmentCalendar().getEventsForDate(null).size());
        DayFragment page = dayFragment(days, monday);
        assertEquals(2, ((ViewGroup) page.getView().findViewById(R.id.list_root)).getChildCount()); // hours + one busy box
        // Row 2 is 11:00, inside the busy span from 10:00 to 11:30 that the 90 minutes give. The
        // tap must show the busy message and open no add dialog.
        tapHour(page, 2); // 11:00, inside 10:00-11:30
        assertEquals(days.getString(R.string.HOUR_IS_BUSY_MESSAGE), ShadowToast.getTextOfLatestToast());
        assertNull(days.getSupportFragmentManager().findFragmentByTag("AddAppointmentDialogFragment"));
    }
}
