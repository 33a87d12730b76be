/*
 * Checks the slides and logos that a test user's petition names, which login downloads into
 * GlobalData.TMP_DIRECTORY. Each test logs in through erin() and waits for the download to finish.
 * The first test follows the marketing button to the slide show and checks the screen order; the
 * second checks the contact screen's header image. Native graphics mode gives decoded bitmaps real
 * pixels, so images are told apart by their top-left pixel's colour.
 */
package com.lanromex.petition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lanromex.petition.activities.BaseSubjectInfoActivity;
import com.lanromex.petition.activities.MarketingLinksActivity;
import com.lanromex.petition.utils.ClassRetriever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.backend.Backend;

/** Marketing slides and logos that erin's petition names (script properties "marketing" and "logos"), downloaded at login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LenientZoomButtonsShadow.class)
public class MarketingLogosTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Logs in as erin and waits for the last file her petition names; returns the first screen's intent. */
    private static Intent erin() {
        Intent first = TestSupport.login(TestSupport.openLogin(), "erin", "Slide$how5");
        // The donation logo is the last file the login downloads, and a non-zero length means it
        // has been written.
        TestSupport.waitFor(() -> new File(GlobalData.TMP_DIRECTORY, "logos/donation_logo.png").length() > 0);
        return first;
    }

    @Test
    public void marketingButtonOpensTheDownloadedSlideShowsAndMarketingIsInTheScreenOrder() {
        Intent first = erin();
        // The first screen is started from the intent the login returned.
        Activity walklist = TestSupport.start(TestSupport.activityClass(first), first);
        assertEquals(View.VISIBLE, walklist.findViewById(R.id.marketing_button).getVisibility());
        walklist.findViewById(R.id.marketing_button).performClick();
        TestSupport.start(MarketingLinksActivity.class, shadowOf(walklist).getNextStartedActivity());
        // With only one slide show, the screen opens it at once, so a showing dialog is expected
        // straight after the start.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // the one slide show opens at once
        assertEquals("Marketing", GlobalData.getSlides().get(0).getName());
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        // Each slide's top-left colour is collected. The set must hold exactly the two downloaded
        // slides' colours, in any order.
        for (android.graphics.Bitmap slide : GlobalData.getSlides().get(0).getSlides()) colours.add(slide.getPixel(0, 0));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(Color.parseColor("#D32F2F"), Color.parseColor("#388E3C"))), colours); // flyer.png, spring.png
        // In the petition's screen order, marketing must come right after the appointments screen.
        assertEquals(MarketingLinksActivity.class, TestSupport.screenOrderAfter(walklist, ClassRetriever.getAppointmentsActivity(walklist)));
    }

    @Test
    public void theDownloadedIconHeadsTheContactScreen() {
        erin();
        ImageView header = Robolectric.buildActivity(BaseSubjectInfoActivity.class).setup().get().findViewById(R.id.header_logo);
        // The header image is set only once loading finishes, so the test waits until the drawable
        // is a bitmap.
        TestSupport.waitFor(() -> header.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.parseColor("#7B1FA2"), ((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(0, 0)); // icon.png
    }
}
