package com.lanromex.petition;

import static com.lanromex.petition.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lanromex.petition.activities.*;
import com.lanromex.petition.services.CardSwipeReaderMagTek;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.views.SwipeView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    static final String TRACK1 = "%B4111111111111111^DOE/JANE^2712101?", TRACK2 = ";4111111111111111=2712101?";

    @Before
    public void setUp() throws Exception {
        startBackend();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Logs in to a petition with the processor and opens the product screen for the walklist's first subject. */
    static BaseProductActivity productScreen(int processorId) {
        Backend.petition().addProperty("PaymentProcessorId", processorId);
        GlobalData app = (GlobalData) RuntimeEnvironment.getApplication();
        login(openLogin(), USER, PASSWORD);
        BaseProductActivity product = start(BaseProductActivity.class, new Intent(app, BaseProductActivity.class));
        product.setSubject(app.getWalkListFromDatabase().get(0));
        return product;
    }

    /** Checks the product row and presses Next; returns the screen started next. */
    static Intent chooseProduct(BaseProductActivity product, int row) {
        ListView list = product.findViewById(R.id.plan_options);
        list.getAdapter().getView(row, null, list).performClick();
        product.findViewById(R.id.next_button).performClick();
        return shadowOf(product).getNextStartedActivity();
    }

    /** Opens the card screen with a reader in the audio jack, swipes a card and presses Next; returns the screen started next. */
    static Intent swipe(Intent intent) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        BaseCreditCardSwipeActivity swipe = start(BaseCreditCardSwipeActivity.class, intent);
        SwipeView view = swipe.findViewById(R.id.swipe_view);
        if (view.isIngenico) ingenicoReader().onSwipe(TRACK1, TRACK2, "ENC", "KSN1");
        else view.cardSwipeReaderIDTech.onSwipe(TRACK1, TRACK2, "ENC", "KSN1");
        swipe.findViewById(R.id.next_button).performClick();
        return shadowOf(swipe).getNextStartedActivity();
    }

    /** The audio-jack reader GlobalData opens for the Ingenico processor. */
    static CardSwipeReaderMagTek ingenicoReader() {
        try {
            java.lang.reflect.Field reader = GlobalData.class.getDeclaredField("cardReader");
            reader.setAccessible(true);
            return (CardSwipeReaderMagTek) reader.get(RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first product bought by card (IATS: IDTech reader); returns the submit screen's controller. */
    static ActivityController<SubmitActivity> paidByCard() {
        BaseProductActivity product = productScreen(PetitionUtils.IATS_ID);
        swipe(chooseProduct(product, 0));
        return Robolectric.buildActivity(SubmitActivity.class, new Intent(product, SubmitActivity.class)).setup();
    }
}
