/*
 * Maps each screen of the app to the activity class that shows it. Each getter returns one fixed
 * class and does not read its Context. getActivityForResourceId turns an item of the screen-order
 * array into a class by testing the id against fifteen R.id.screen_* constants in turn and calling
 * the matching getter. Changing a getter's return value therefore changes that screen in the flow
 * too, and ids it does not know yield null.
 */
package com.lanromex.petition.utils;

import android.app.Activity;
import android.content.Context;

import com.lanromex.petition.R;
import com.lanromex.petition.activities.BaseACHDataActivity;
import com.lanromex.petition.activities.BaseCreditCardSwipeActivity;
import com.lanromex.petition.activities.BaseDonationActivity;
import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.activities.BaseLogoutPromptActivity;
import com.lanromex.petition.activities.BaseMailingActivity;
import com.lanromex.petition.activities.BaseMonthViewActivity;
import com.lanromex.petition.activities.BaseSubjectInfoActivity;
import com.lanromex.petition.activities.BaseWalklistActivity;
import com.lanromex.petition.activities.CaptureSignatureActivity;
import com.lanromex.petition.activities.CheckoutActivity;
import com.lanromex.petition.activities.CounterActivity;
import com.lanromex.petition.activities.InstantPrescreenActivity;
import com.lanromex.petition.activities.KickerActivity;
import com.lanromex.petition.activities.LocationListActivity;
import com.lanromex.petition.activities.MarketingLinksActivity;
import com.lanromex.petition.activities.ProductActivity;
import com.lanromex.petition.activities.QuestionsActivity;
import com.lanromex.petition.activities.ReferrerActivity;
import com.lanromex.petition.activities.SubmitActivity;

/**
 * Names the activity class of each screen of the app. The screen flow is the resource array
 * R.array.screen_order, whose items are the R.id.screen_* ids mapped by getActivityForResourceId.
 */
public class ClassRetriever {

    /**
     * The login, logout prompt, submit, card swipe and ACH classes are reached only through their
     * own getters; getActivityForResourceId never returns any of them.
     */
    public static Class<? extends Activity> getLoginActivity(Context context) {
        return BaseLoginActivity.class;
    }

    public static Class<? extends Activity> getLogoutPromtActivity(Context context) {
        return BaseLogoutPromptActivity.class;
    }

    public static Class<? extends Activity> getWalklistActivity(Context context) {
        return BaseWalklistActivity.class;
    }

    public static Class<? extends Activity> getLocationListActivity(Context context) {
        return LocationListActivity.class;
    }

    public static Class<? extends Activity> getCounterActivity(Context context) {
        return CounterActivity.class;
    }

    public static Class<? extends Activity> getQuestionActivity(Context context) {
        return QuestionsActivity.class;
    }

    public static Class<? extends Activity> getSubjectInformationActivity(Context context) {
        return BaseSubjectInfoActivity.class;
    }

    public static Class<? extends Activity> getSubmitActivity(Context context) {
        return SubmitActivity.class;
    }

    /**
     * The appointments screen is the month view activity, so an R.id.screen_appointments item in
     * the flow opens that class.
     */
    public static Class<? extends Activity> getAppointmentsActivity(Context context) {
        return BaseMonthViewActivity.class;
    }

    public static Class<? extends Activity> getInstantPrescreenActivity(Context context) {
        return InstantPrescreenActivity.class;
    }

    public static Class<? extends Activity> getMarketingActivity(Context context) {
        return MarketingLinksActivity.class;
    }

    public static Class<? extends Activity> getProductActivity(Context context) {
        return ProductActivity.class;
    }

    public static Class<? extends Activity> getDonationActivity(Context context) {
        return BaseDonationActivity.class;
    }

    public static Class<? extends Activity> getReferrerActivity(Context context) {
        return ReferrerActivity.class;
    }

    public static Class<? extends Activity> getSignatureActivity(Context context) {
        return CaptureSignatureActivity.class;
    }

    public static Class<? extends Activity> getMailingActivity(Context context) {
        return BaseMailingActivity.class;
    }

    /**
     * The additional-ask screen resolves to the kicker activity, both here and through
     * R.id.screen_additional_ask.
     */
    public static Class<? extends Activity> getAdditionalAskActivity(Context context) {
        return KickerActivity.class;
    }

    public static Class<? extends Activity> getCheckoutActivity(Context context) {
        return CheckoutActivity.class;
    }

    public static Class<? extends Activity> getCardSwipeActivity(Context context) {
        return BaseCreditCardSwipeActivity.class;
    }

    public static Class<? extends Activity> getACHActivity(Context context) {
        return BaseACHDataActivity.class;
    }

    /**
     * @param resId an item of R.array.screen_order
     * @return the screen's activity class, null for an id that names no screen
     */
    public static Class<? extends Activity> getActivityForResourceId(Context context, int resId) {
        // Adding a screen to the flow needs a new branch in this chain. Without one, its id falls
        // through to the final null, even if the screen has a getter above.
        if (resId == R.id.screen_walklist) {
            return getWalklistActivity(context);
        } else if (resId == R.id.screen_location_list) {
            return getLocationListActivity(context);
        } else if (resId == R.id.screen_counter) {
            return getCounterActivity(context);
        } else if (resId == R.id.screen_subject_information) {
            return getSubjectInformationActivity(context);
        } else if (resId == R.id.screen_instant_prescreen) {
            return getInstantPrescreenActivity(context);
        } else if (resId == R.id.screen_questions) {
            return getQuestionActivity(context);
        } else if (resId == R.id.screen_additional_ask) {
            return getAdditionalAskActivity(context);
        } else if (resId == R.id.screen_appointments) {
            return getAppointmentsActivity(context);
        } else if (resId == R.id.screen_marketing) {
            return getMarketingActivity(context);
        } else if (resId == R.id.screen_product) {
            return getProductActivity(context);
        } else if (resId == R.id.screen_donation) {
            return getDonationActivity(context);
        } else if (resId == R.id.screen_checkout) {
            // Checkout is reachable both from the flow through R.id.screen_checkout and directly
            // through getCheckoutActivity; both give the same class.
            return getCheckoutActivity(context);
        } else if (resId == R.id.screen_mailing) {
            return getMailingActivity(context);
        } else if (resId == R.id.screen_referrer) {
            return getReferrerActivity(context);
        } else if (resId == R.id.screen_signature) {
            // The signature screen is the last id tested; any id after it in the chain would have
            // to be added before the return below.
            return getSignatureActivity(context);
        }
        // Reached for any id not listed above, such as 0 or an array item that names no screen.
        // Callers must check for null before building an Intent from the result.
        return null;
    }
}
