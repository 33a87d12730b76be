/*
 * Tests the location list screen shown after login, using Robolectric against the backend in
 * stubs.backend. setUp starts the backend and keeps the Activity that TestSupport.loginAndStart
 * returns. Each test then either reads the rendered location cards or taps a location, and checks
 * the walklist store and the next screen. cards() forces a layout pass so the RecyclerView rows
 * exist before their text is read. stored() reads subjects back through WalklistDataSource in
 * sorted order. The offline tests stop the backend and clear the shadow ConnectivityManager's
 * active network, so a tap can only use walklists already held in GlobalData's location map.
 */
package com.lanromex.petition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanromex.petition.activities.BaseWalklistActivity;
import com.lanromex.petition.activities.LocationListActivity;
import com.lanromex.petition.db.helper.WalklistDataSource;
import com.lanromex.petition.models.Subject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LocationListTest {
    /**
     * Rebuilt before every test. The first test asserts that it is a LocationListActivity.
     */
    private Activity locations;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        locations = TestSupport.loginAndStart();
    }

    @After
    public void tearDown() {
        // Runs after every test, including tests that already stopped the backend themselves to go
        // offline.
        Backend.stop();
    }

    /** Each card shown: name, subjects, canvassed, success, attempted, unattempted. */
    private List<String> cards() {
        // The measure and a 1000 by 2000 layout make the RecyclerView create and bind children for
        // the rows that fit. Only attached children are read, so a row outside that area would be
        // missing from the result.
        RecyclerView list = locations.findViewById(R.id.location_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> cards = new ArrayList<>();
        // The order of these ids fixes the order in each string. For example, "Riverside 4 1 0 1
        // 3" means 4 subjects, 1 canvassed, 0 success, 1 attempted and 3 unattempted.
        int[] ids = {R.id.location_name, R.id.subject_count, R.id.canvassed_count, R.id.success_count, R.id.attempted_count, R.id.unattempted_count};
        for (int i = 0; i < list.getChildCount(); i++) {
            String card = "";
            // Values are joined with single spaces and no leading space, because the first value
            // goes into an empty card.
            for (int id : ids) card += (card.isEmpty() ? "" : " ") + ((TextView) list.getChildAt(i).findViewById(id)).getText();
            cards.add(card);
        }
        return cards;
    }

    /** Hid and location of each subject in the walklist store. */
    private static List<String> stored() {
        List<String> out = new ArrayList<>();
        for (Subject s : new WalklistDataSource(app()).getWalklist().getSubjects()) out.add(s.getHid() + " " + s.getLocation());
        // sort(null) uses natural String order, so the assertions do not depend on the order the
        // store returns subjects in.
        out.sort(null);
        return out;
    }

    private static GlobalData app() {
        return (GlobalData) org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void listsLocationsWithCountsAndSearchNarrowsThem() {
        assertTrue(locations instanceof LocationListActivity);
        // The search text "RIVER" still keeps Riverside below, so matching ignores case.
        assertEquals(List.of("Maple Heights 4 0 0 1 3", "Riverside 4 1 0 1 3"), cards());
        ((EditText) locations.findViewById(R.id.inputSearch)).setText("RIVER");
        assertEquals(List.of("Riverside 4 1 0 1 3"), cards());
        ((EditText) locations.findViewById(R.id.inputSearch)).setText("nowhere"); // no match: the whole list
        assertEquals(2, cards().size());
    }

    @Test
    public void refreshShowsNewCounts() throws Exception {
        // the first load ends before the knock, so its older counts cannot land after the refresh
        TestSupport.waitFor(() -> locations.findViewById(R.id.list_progress_bar).getVisibility() == View.GONE);
        // After this knock and a refresh, Riverside goes from 4 1 0 1 3 to 4 2 1 2 2: canvassed,
        // success and attempted each rise by one, and unattempted falls by one.
        TestSupport.knockOnBackend("2001", 14);
        locations.findViewById(R.id.refresh_list).performClick();
        // Polled, not asserted at once, because the refreshed counts arrive after the click
        // returns.
        TestSupport.waitFor(() -> cards().contains("Riverside 4 2 1 2 2"));
    }

    @Test
    public void tapStoresTheLocationsWalklistAndOpensIt() {
        TestSupport.tapLocation(locations, "Riverside");
        assertTrue(TestSupport.nextScreen(locations).get() instanceof BaseWalklistActivity);
        // A tap records the location on GlobalData and replaces the stored walklist with that
        // location's four subjects.
        assertEquals("Riverside", app().getLocation());
        assertEquals(List.of("2001 Riverside", "2002 Riverside", "2003 Riverside", "2004 Riverside"), stored());
    }

    @Test
    public void offlineTapOnALocationWithoutAFetchedWalklistKeepsTheStoredOne() {
        // The first tap, made online, leaves Riverside's walklist in the store for the offline tap
        // to leave untouched.
        TestSupport.tapLocation(locations, "Riverside");
        TestSupport.nextScreen(locations);
        app().getLocationWalklistMap().remove("Maple Heights"); // the prefetch had not reached it when the connection dropped
        Backend.stop();
        // With no active network the screen must rely on what it has already fetched.
        shadowOf((ConnectivityManager) locations.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestSupport.tapLocation(locations, "Maple Heights");
        // With no fetched walklist for the tapped location, nothing is started and the stored list
        // stays as it was.
        assertNull(shadowOf(locations).getNextStartedActivity());
        assertEquals(List.of("2001 Riverside", "2002 Riverside", "2003 Riverside", "2004 Riverside"), stored());
    }

    @Test
    public void offlineTapUsesTheFetchedWalklist() {
        TestSupport.tapLocation(locations, "Nowhere"); // waits for the prefetch of every location's walklist
        Backend.stop();
        shadowOf((ConnectivityManager) locations.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, the Maple Heights walklist fetched earlier replaces Riverside's in the store,
        // and a toast says the cached list is used.
        TestSupport.tapLocation(locations, "Maple Heights");
        assertTrue(TestSupport.nextScreen(locations).get() instanceof BaseWalklistActivity);
        assertEquals("Loading cached walklist", ShadowToast.getTextOfLatestToast());
        assertEquals("Maple Heights", app().getLocation());
        assertEquals(List.of("1001 Maple Heights", "1002 Maple Heights", "1003 Maple Heights", "1004 Maple Heights"), stored());
    }
}
