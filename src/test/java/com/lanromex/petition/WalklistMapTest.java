/*
 * Robolectric tests of the walklist's map tab. Each test starts a fresh backend, logs in as alice,
 * opens the Maple Heights walklist from her location list and switches the action bar to the map
 * tab. They then read the osmdroid overlays: marker tints keyed by address, the campaign polygon,
 * the my-location overlay, the tile source and the fitted zoom. Two tests also cross to the list
 * tab, one to check that its knock-status filter changes the markers and one to check that tapping
 * a marker selects the matching row. The backend is stopped after each test so the next start
 * begins from its seed.
 */
package com.lanromex.petition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanromex.petition.db.helper.WalklistDataSource;
import com.lanromex.petition.fragments.WalklistMapFragment;
import com.lanromex.petition.models.Subject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.backend.Backend;

/** The walklist's map tab (Maple Heights: Maria and James at 12 Maple Street, Ann (Not Home) at 15, Tom at 20 Oak Avenue). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LenientZoomButtonsShadow.class)
public class WalklistMapTest {
    /**
     * Markers carry their address as the snippet, so these strings are the keys that tints()
     * returns.
     */
    private static final String MAPLE_12 = "12 Maple Street, Springfield, IL 62701";
    private static final String MAPLE_15 = "15 Maple Street, Springfield, IL 62701";
    private static final String OAK_20 = "20 Oak Avenue, Springfield, IL 62701";

    @Before
    public void setUp() throws Exception {
        // Besides starting the backend on port 8089, this clears the app's process-wide singletons
        // and grants the location permissions that the my-location overlay needs.
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // Frees port 8089 for the next test's startBackend.
        Backend.stop();
    }

    /** Login → location list → (its walklist prefetch ended) tap Maple Heights → its walklist screen. */
    private static AppCompatActivity openWalklist() {
        // With no user given, this logs in as alice, whose first screen is the location list.
        Activity locations = TestSupport.loginAndStart();
        TestSupport.tapLocation(locations, "Maple Heights");
        Intent[] next = new Intent[1];
        // The tap's start of the walklist screen can come from posted work, so the intent is
        // polled while the main looper runs.
        TestSupport.waitFor(() -> (next[0] = shadowOf(locations).getNextStartedActivity()) != null);
        return (AppCompatActivity) Robolectric.buildActivity(TestSupport.activityClass(next[0]), next[0]).setup().get();
    }

    /** Tab 0 = list, 1 = map; returns the map view once the map is shown. */
    private static MapView selectTab(AppCompatActivity walklist, int tab) {
        ActionBar bar = walklist.getSupportActionBar();
        // The tab switch is committed through posted work, and waitFor(() -> true) runs the main
        // looper once so the map fragment is attached before it is looked up.
        bar.selectTab(bar.getTabAt(tab));
        TestSupport.waitFor(() -> true);
        WalklistMapFragment map = (WalklistMapFragment) walklist.getSupportFragmentManager().findFragmentById(R.id.map_fragment_container);
        // The list tab has no map view to return; callers use tab 0 only to switch.
        return tab == 1 ? map.getMapView() : null;
    }

    private static <T extends Overlay> List<T> overlays(MapView map, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Keeps the overlays' drawing order and filters them by runtime type, so get(0) is the
        // first overlay of that type.
        for (Overlay o : map.getOverlays()) if (type.isInstance(o)) out.add(type.cast(o));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static ItemizedIconOverlay<OverlayItem> markers(MapView map) {
        // The class literal is raw, hence the unchecked cast; the first itemized overlay is taken
        // to be the markers.
        return overlays(map, ItemizedIconOverlay.class).get(0);
    }

    /** Marker tint (MULTIPLY) by address. */
    private static Map<String, Object> tints(MapView map) {
        Map<String, Object> out = new HashMap<>();
        // One entry per snippet, so two markers with the same address would collapse into one; the
        // test expects one marker per address anyway.
        for (int i = 0; i < markers(map).size(); i++) out.put(markers(map).getItem(i).getSnippet(), markers(map).getItem(i).getDrawable().getColorFilter());
        return out;
    }

    private static PorterDuffColorFilter tint(String color) {
        // For example, "#FFC107" parses to the opaque ARGB value 0xFFFFC107, and MULTIPLY matches
        // the mode the markers are compared with.
        return new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
    }

    @Test
    public void mapTabShowsOneMarkerPerAddressColouredByStatusFittedInView() {
        MapView map = selectTab(openWalklist(), 1);
        Map<String, Object> expected = new HashMap<>();
        // Four subjects make only three entries, because the two at 12 Maple Street share a
        // marker.
        expected.put(MAPLE_12, tint("#FFFFFF")); // Not Knocked; Maria and James share one marker
        expected.put(MAPLE_15, tint("#FFC107")); // Not Home
        expected.put(OAK_20, tint("#FFFFFF"));
        assertEquals(expected, tints(map));
        assertEquals(1, overlays(map, Polygon.class).size());
        // Four corners give five points because the ring repeats its first point to close.
        assertEquals(5, overlays(map, Polygon.class).get(0).getPoints().size()); // the campaign's 4 corners, closed
        assertTrue(overlays(map, MyLocationNewOverlay.class).get(0).isMyLocationEnabled());
        assertEquals("Streets", map.getTileProvider().getTileSource().name()); // MapTiler: EnableBingMaps is off
        // zoomed to fit: every marker in view, and spread over a good part of it
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        // Builds the pixel bounding box of all markers under the current projection.
        for (int i = 0; i < markers(map).size(); i++) {
            Point p = map.getProjection().toPixels(markers(map).getItem(i).getPoint(), null);
            minX = Math.min(minX, p.x); maxX = Math.max(maxX, p.x); minY = Math.min(minY, p.y); maxY = Math.max(maxY, p.y);
        }
        assertTrue(minX >= 0 && maxX <= map.getWidth() && minY >= 0 && maxY <= map.getHeight());
        // The spread must exceed a quarter of the width or height. On a 480 px wide map, for
        // instance, that means more than 120 px, so a zoom that bunches the markers together
        // fails.
        assertTrue(maxX - minX > map.getWidth() / 4 || maxY - minY > map.getHeight() / 4);
    }

    @Test
    public void aThreeDigitSubjectColourTintsItsMarker() {
        Activity locations = TestSupport.loginAndStart();
        TestSupport.tapLocation(locations, "Maple Heights");
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(locations).getNextStartedActivity()) != null);
        // Edits the local store after the location tap but before the walklist screen is built, so
        // the screen reads the edited colour.
        WalklistDataSource store = new WalklistDataSource(locations);
        for (Subject s : store.getWalklist().getSubjects())
            if (s.getHid().equals("1003")) {
                s.setColor("#F00");
                // Writes back only the edited subject under the Maple Heights location.
                store.insertWalklist(List.of(s), "Maple Heights");
            }
        AppCompatActivity walklist = (AppCompatActivity) Robolectric.buildActivity(TestSupport.activityClass(next[0]), next[0]).setup().get();
        // The short form "#F00" is expected to tint exactly as "#FF0000" would.
        assertEquals(tint("#FF0000"), tints(selectTab(walklist, 1)).get(MAPLE_15));
    }

    /** On the list tab: knock-status filter dialog, toggle one status, "Set Filter". */
    private static void toggleKnockStatusFilter(AppCompatActivity walklist, int status) {
        // The filter button lives on the list tab.
        selectTab(walklist, 0);
        walklist.findViewById(R.id.filter_knock_status).performClick();
        TestSupport.waitFor(() -> true); // lays the dialog's list out (its rows show the checked choices)
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The items are multiple-choice, so clicking one toggles it; index 1 is Not Home.
        shadowOf(dialog).clickOnItem(status);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true); // the button's click is posted
    }

    @Test
    public void filteringTheListChangesTheMarkers() {
        AppCompatActivity walklist = openWalklist();
        // Three markers stand for the four subjects, since 12 Maple Street is shared.
        assertEquals(3, markers(selectTab(walklist, 1)).size());
        toggleKnockStatusFilter(walklist, 1); // Not Home
        assertEquals(Set.of(MAPLE_15), tints(selectTab(walklist, 1)).keySet());
        // A second toggle clears the only choice, and with nothing chosen every address shows
        // again.
        toggleKnockStatusFilter(walklist, 1); // no status chosen: all again
        assertEquals(3, markers(selectTab(walklist, 1)).size());
    }

    @Test
    public void tapOnMarkerSelectsItsSubject() {
        AppCompatActivity walklist = openWalklist();
        MapView map = selectTab(walklist, 1);
        OverlayItem ann = null;
        // Finds the 15 Maple Street marker by its snippet.
        for (int i = 0; i < markers(map).size(); i++) if (markers(map).getItem(i).getSnippet().equals(MAPLE_15)) ann = markers(map).getItem(i);
        // a drawn frame places the markers (osmdroid hit-tests their drawn bounds)
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        // The touch lands 5 px above the marker's projected point, so that it falls within the
        // marker's drawn bounds.
        Point p = map.getProjection().toPixels(ann.getPoint(), null);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        // Down and up 50 ms apart make a single tap at the same spot.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap wait
        assertTrue(ann.getDrawable() instanceof GradientDrawable); // marker_selected
        selectTab(walklist, 0);
        ListView list = walklist.findViewById(R.id.walk_list);
        // Back on the list tab, the subject picked on the map is the list's checked row.
        assertEquals("Kim", list.getItemAtPosition(list.getCheckedItemPosition()));
    }
}
