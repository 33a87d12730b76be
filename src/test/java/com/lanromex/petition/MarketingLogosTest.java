package com.lanromex.petition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
        TestSupport.waitFor(() -> new File(GlobalData.TMP_DIRECTORY, "logos/donation_logo.png").length() > 0);
        return first;
    }

    @Test
    public void marketingButtonOpensTheDownloadedSlideShowsAndMarketingIsInTheScreenOrder() {
        Intent first = erin();
        Activity walklist = TestSupport.start(TestSupport.activityClass(first), first);
        assertEquals(View.VISIBLE, walklist.findViewById(R.id.marketing_button).getVisibility());
        walklist.findViewById(R.id.marketing_button).performClick();
        MarketingLinksActivity links = TestSupport.start(MarketingLinksActivity.class, shadowOf(walklist).getNextStartedActivity());
        ViewGroup shows = links.findViewById(R.id.slide_show_button_container);
        assertEquals("Spring", ((TextView) shows.getChildAt(0)).getText().toString());
        assertEquals("Marketing", ((TextView) shows.getChildAt(1)).getText().toString());
        assertEquals(2, GlobalData.getSlides().get(0).getSlides().size());
        assertEquals(Color.parseColor("#D32F2F"), GlobalData.getSlides().get(1).getSlides().get(0).getPixel(0, 0)); // flyer.png
        assertEquals(MarketingLinksActivity.class, TestSupport.nextScreen(walklist, ClassRetriever.getAppointmentsActivity(walklist)));
    }

    @Test
    public void theDownloadedIconHeadsTheContactScreen() {
        erin();
        ImageView header = Robolectric.buildActivity(BaseSubjectInfoActivity.class).setup().get().findViewById(R.id.header_logo);
        TestSupport.waitFor(() -> header.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.parseColor("#7B1FA2"), ((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(0, 0)); // icon.png
    }
}
