/*
 * Robolectric tests of the walklist screens, each against a fresh backend. carol's first screen is
 * her whole walklist listed by address, while alice's is reached from her location list and lists
 * the Maple Heights walklist by last name. The tests cover the list filters and reset, knock
 * statuses set on the details screen (or its tablet pane) and sent through the request queue, and
 * a refresh that picks up another canvasser's knock. They also cover the new record, lookup and
 * start-survey buttons, which set the survey subject, plus the marketing, tally, back and reports
 * navigation and the notification badge. The screen field keeps the walklist's controller so that
 * tests can drive its lifecycle.
 */
package com.lanromex.petition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanromex.petition.activities.LocationListActivity;
import com.lanromex.petition.activities.ReportDetailWebviewActivity;
import com.lanromex.petition.activities.SubjectsSearchActivity;
import com.lanromex.petition.activities.TallyActivity;
import com.lanromex.petition.activities.WalklistDetailsActivity;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.utils.ClassRetriever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class WalklistTest {
    /**
     * Rows as rows() renders by-address rows, "address|status", in the order carol's list shows
     * them.
     */
    private static final String M12 = "12 Maple Street|Not Knocked", APT2 = "12 Maple Street, Apt 2|Not Knocked",
            M15 = "15 Maple Street|Not Home", OAK = "20 Oak Avenue|Not Knocked";
    /**
     * Set by carol() and alice(), so that tests can pause and resume the walklist screen.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        // Also resets the app's singletons, so each test logs in as if into a new process.
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // Frees port 8089 for the next test.
        Backend.stop();
    }

    /** carol's first screen: her whole walklist by address. */
    private Activity carol() {
        // For carol, the login leads straight to the walklist, with no location list in between.
        screen = TestSupport.firstScreen("carol", "Door2Door!");
        return screen.get();
    }

    /** alice's walklist of Maple Heights, opened from her location list. */
    private Activity alice() {
        Activity locations = TestSupport.firstScreen(TestSupport.USER, TestSupport.PASSWORD).get();
        TestSupport.tapLocation(locations, "Maple Heights");
        // Waits for the location tap to start the walklist and builds it.
        screen = TestSupport.nextScreen(locations);
        return screen.get();
    }

    /** The rows shown: "address|status" by address, last names by location. */
    private static List<String> rows(Activity walklist) {
        ListView list = walklist.findViewById(R.id.walk_list);
        List<String> rows = new ArrayList<>();
        // Row views come from the adapter, not from laid-out children, so every row counts even
        // off screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView status = row.findViewById(R.id.walklist_row_status);
            // Last-name rows have no status view, which is how the two layouts are told apart.
            rows.add(status == null ? text(row, R.id.lastname_row_name) : text(row, R.id.walklist_row_address) + "|" + status.getText());
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tapRow(Activity activity, int listId, int position) {
        ((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
    }

    /** The details row of the subject with this name. */
    private static View subjectRow(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.subject_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh view is built per position, so the returned row's buttons act on that
            // subject.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.subject_row_name).equals(name)) return row;
        }
        throw new AssertionError("no row of " + name);
    }

    /** Ticks items of a filter dialog and sets the filter. */
    private static void filter(Activity walklist, int button, int... items) {
        walklist.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each index toggles one multiple-choice item, so passing an index twice would untick it.
        for (int i : items) shadowOf(dialog).clickOnItem(i);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted click of the positive button.
        TestSupport.waitFor(() -> true);
    }

    /** Picks the status at this index in the open knock-status dialog and presses OK. */
    private static void pickStatus(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) dialog.findViewById(R.id.home_status_list)).getChildAt(index)).setChecked(true);
        dialog.findViewById(R.id.home_status_ok).performClick();
    }

    private static Intent next(Activity activity) {
        // Each call takes the oldest unread started intent, so it returns null once all have been
        // read.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Subject surveySubject() {
        // The start-survey paths record the chosen subject in the app's petition answers.
        return ((GlobalData) RuntimeEnvironment.getApplication()).getPetitionAnswers().getSubject();
    }

    @Test
    public void byAddressWithHouseNumberStreetKnockFiltersAndReset() {
        Activity walklist = carol();
        assertEquals(List.of(M12, APT2, M15, OAK), rows(walklist));
        // The first press keeps the even house numbers (12, 12 Apt 2 and 20) and drops 15.
        walklist.findViewById(R.id.street_number_filter).performClick();
        assertEquals(List.of(M12, APT2, OAK), rows(walklist));
        // The second press switches to the odd numbers, leaving only 15 Maple Street.
        walklist.findViewById(R.id.street_number_filter).performClick();
        assertEquals(List.of(M15), rows(walklist));
        walklist.findViewById(R.id.reset_filters).performClick();
        // Item 1 is the second street, Oak Avenue.
        filter(walklist, R.id.filter_street, 1);
        assertEquals(List.of(OAK), rows(walklist));
        walklist.findViewById(R.id.reset_filters).performClick();
        // Not Home (1) or Refused (3) is ticked; no subject is Refused, so only 15 Maple Street
        // matches.
        filter(walklist, R.id.filter_knock_status, 1, 3);
        assertEquals(List.of(M15), rows(walklist));
        walklist.findViewById(R.id.reset_filters).performClick();
        // Reset brings back all four rows in their first order.
        assertEquals(List.of(M12, APT2, M15, OAK), rows(walklist));
        // reset selects the walklist's first subject (the store lists knocked subjects first)
        assertEquals(2, ((ListView) walklist.findViewById(R.id.walk_list)).getCheckedItemPosition());
    }

    @Test
    public void byLastNameWithLastNameAndKnockFilters() {
        Activity walklist = alice();
        assertEquals(List.of("Baker", "Kim", "Lopez"), rows(walklist));
        // Items 0 and 2 are the first and third last names, Baker and Lopez.
        filter(walklist, R.id.filter_last_name_btn, 0, 2);
        assertEquals(List.of("Baker", "Lopez"), rows(walklist));
        walklist.findViewById(R.id.reset_filters).performClick();
        // Knock-status item 1, Not Home, matches only Kim.
        filter(walklist, R.id.filter_knock_status, 1);
        assertEquals(List.of("Kim"), rows(walklist));
    }

    @Test
    public void homeAndOneSubjectsStatusAreSentAndShown() throws Exception {
        Activity walklist = alice();
        // Row 2 is the Lopez home, where Maria and James live.
        tapRow(walklist, R.id.walk_list, 2);
        Activity details = TestSupport.nextScreen(walklist).get();
        assertTrue(details instanceof WalklistDetailsActivity);
        details.findViewById(R.id.home_status_button).performClick();
        // The home status Not Home is applied to every subject of the home before James gets his
        // own status.
        pickStatus(1);
        subjectRow(details, "James Lopez").findViewById(R.id.set_individual_status_button).performClick();
        // James's individual Come Back replaces the home status only for him, as the two rows
        // show.
        pickStatus(2);
        assertEquals("Not Home", text(subjectRow(details, "Maria Lopez"), R.id.subject_row_status));
        assertEquals("Come Back", text(subjectRow(details, "James Lopez"), R.id.subject_row_status));
        // The statuses wait in the request queue until its service runs.
        TestSupport.sendQueuedRequests();
        assertEquals(1, TestSupport.backendStatus("1001"));
        assertEquals(2, TestSupport.backendStatus("1002"));
        // Pausing and resuming the walklist makes it show the statuses the details screen stored,
        // which the filter below relies on.
        screen.pause().resume().postResume();
        // Item 2, Come Back, is held only by James, so only the Lopez row remains.
        filter(walklist, R.id.filter_knock_status, 2);
        assertEquals(List.of("Lopez"), rows(walklist));
    }

    @Test
    public void refreshMergesTheChangesSinceTheLastSync() throws Exception {
        Activity walklist = carol();
        // Status 3 (Refused) for hid 1004, sent as bob, so the change comes from the server and
        // not from this app.
        TestSupport.knockOnBackend("1004", 3);
        walklist.findViewById(R.id.refresh_walklist).performClick();
        // The refresh syncs in the background, hence polling until Tom's row shows Refused while
        // the others keep their status.
        TestSupport.waitFor(() -> rows(walklist).equals(List.of(M12, APT2, M15, "20 Oak Avenue|Refused")));
    }

    @Test
    public void newRecordLookupAndStartSurveyOpenTheFirstSurveyScreen() {
        Activity walklist = alice();
        // The first survey screen comes from ClassRetriever, and all three start paths must lead
        // to it.
        String first = ClassRetriever.getSubjectInformationActivity(walklist).getName();
        walklist.findViewById(R.id.new_record_button).performClick();
        assertEquals(first, next(walklist).getComponent().getClassName());
        assertEquals("Maple Heights", surveySubject().getLocation());
        // A new record carries the walklist's location but no hid.
        assertNull(surveySubject().getHid());

        walklist.findViewById(R.id.subject_lookup_button).performClick();
        // The request intent is kept so that the search screen's result can be delivered against
        // it.
        Intent lookup = shadowOf(walklist).getNextStartedActivityForResult().intent;
        SubjectsSearchActivity search = (SubjectsSearchActivity) TestSupport.nextScreen(walklist).get();
        ((TextView) search.findViewById(R.id.txtLastName)).setText("Kim");
        // Runs the search directly; the null stands for the clicked view.
        search.onSearch(null);
        TestSupport.waitFor(() -> ((ListView) search.findViewById(R.id.list)).getCount() == 1);
        tapRow(search, R.id.list, 0);
        // Hands the search result back to the walklist as OK, which opens the survey for the
        // picked subject.
        shadowOf(walklist).receiveResult(lookup, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals(first, next(walklist).getComponent().getClassName());
        // Kim's hid is 1003.
        assertEquals("1003", surveySubject().getHid());

        tapRow(walklist, R.id.walk_list, 2);
        Activity details = TestSupport.nextScreen(walklist).get();
        // Start survey on one subject of the Lopez home makes that subject, James (1002), the
        // survey subject.
        subjectRow(details, "James Lopez").findViewById(R.id.start_survey_button).performClick();
        assertEquals(first, next(details).getComponent().getClassName());
        assertEquals("1002", surveySubject().getHid());
    }

    @Test
    public void marketingTallyMenuAndBack() throws Exception {
        File marketing = new File(GlobalData.TMP_DIRECTORY, "marketing");
        marketing.mkdirs();
        // A one-byte slide.png is written into the marketing folder before the walklist opens.
        Files.write(new File(marketing, "slide.png").toPath(), new byte[1]);
        Activity walklist = alice();
        walklist.findViewById(R.id.marketing_button).performClick();
        assertEquals(ClassRetriever.getMarketingActivity(walklist).getName(), next(walklist).getComponent().getClassName());
        // The menu is built by the activity itself, and the tally item is found by its string
        // resource title.
        RoboMenu menu = new RoboMenu(walklist);
        walklist.onCreateOptionsMenu(menu);
        walklist.onOptionsItemSelected(menu.findMenuItem(walklist.getString(R.string.tally_button)));
        assertEquals(TallyActivity.class.getName(), next(walklist).getComponent().getClassName());
        walklist.onBackPressed();
        Intent back = next(walklist);
        assertEquals(LocationListActivity.class.getName(), back.getComponent().getClassName());
        // Equality on the flags means back relaunches the location list as a new, cleared task and
        // sets no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onTabletsDetailsAndStatusesWorkInAPaneAndTheMenuOpensReports() throws Exception {
        Activity walklist = carol();
        // Row 3 is 20 Oak Avenue, Tom Baker's home.
        tapRow(walklist, R.id.walk_list, 3);
        assertEquals("Not Knocked", text(subjectRow(walklist, "Tom Baker"), R.id.subject_row_status));
        // The pane replaces the separate details screen, so no activity was started.
        assertNull(next(walklist));
        walklist.findViewById(R.id.home_status_button).performClick();
        pickStatus(1);
        subjectRow(walklist, "Tom Baker").findViewById(R.id.set_individual_status_button).performClick();
        // Tom's individual Moved (4) follows the home status and is what the row shows.
        pickStatus(4);
        assertEquals(List.of(M12, APT2, M15, "20 Oak Avenue|Moved"), rows(walklist));
        TestSupport.sendQueuedRequests();
        assertEquals(4, TestSupport.backendStatus("1004"));
        RoboMenu menu = new RoboMenu(walklist);
        walklist.onCreateOptionsMenu(menu);
        walklist.onOptionsItemSelected(menu.findMenuItem(walklist.getString(R.string.reports)));
        AlertDialog reports = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the first report opens the report web view, named by the dialog's first entry.
        shadowOf(reports).clickOnItem(0);
        Intent report = next(walklist);
        assertEquals(ReportDetailWebviewActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(reports.getListView().getAdapter().getItem(0), report.getStringExtra("reportname"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onTabletsAHomeStatusKeepsAStatusSetInTheDetailsPane() {
        Activity walklist = carol();
        tapRow(walklist, R.id.walk_list, 3);
        subjectRow(walklist, "Tom Baker").findViewById(R.id.set_individual_status_button).performClick();
        // Tom is set to Refused in the pane while his home is selected.
        pickStatus(3); // Refused
        // Row 0 is 12 Maple Street, so the home status that follows goes to a different home.
        tapRow(walklist, R.id.walk_list, 0);
        walklist.findViewById(R.id.home_status_button).performClick();
        pickStatus(1);
        // The stored walklist must still hold Tom's Refused after the other home's status is set.
        for (Subject s : ((GlobalData) walklist.getApplication()).getWalkListFromDatabase().getSubjects())
            if (s.getHid().equals("1004")) assertEquals("Refused", s.getKnockStatus().getName());
    }

    @Test
    public void notificationBadgeShowsTheUnreadCount() {
        // The screen opens before the notifications are loaded, so the badge starts hidden.
        Activity walklist = carol(); // opened before the notifications arrive: no badge
        assertEquals(View.INVISIBLE, walklist.findViewById(R.id.notifications_button_layout).getVisibility());
        // Waits for the notifications to reach the app's global data.
        TestSupport.waitFor(() -> ((GlobalData) walklist.getApplication()).getNotificationsList() != null);
        // The badge is filled in on resume, which shows the backend's two unread notifications.
        screen.pause().resume();
        assertEquals("2", ((TextView) walklist.findViewById(R.id.notifications_count)).getText().toString());
        assertEquals(View.VISIBLE, walklist.findViewById(R.id.notifications_button_layout).getVisibility());
    }
}
