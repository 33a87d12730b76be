/*
 * Shows card-reader status for a payment screen and drives whichever reader kind was picked when
 * the view was inflated. onFinishInflate sets at most one reader flag, builds the matching reader
 * object and finds the status TextViews. The flag comes from the petition's payment processor id
 * or, if that matches nothing, from the cardreader string resource. openReader, closeReader and
 * resetReader then branch on those flags. Reader callbacks send status text through setStatus and
 * pass card data to the ViewListener, and the isIngenico and isStripe branches hand the work to
 * the activity given in setActivity.
 */
package com.lanromex.petition.views;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bbpos.swiper.SwiperController;
import com.lanromex.petition.R;
import com.lanromex.petition.activities.BaseCreditCardSwipeActivity;
import com.lanromex.petition.activities.BasePetitionActivity;
import com.lanromex.petition.models.CardData;
import com.lanromex.petition.services.CardSwipeReaderIDTech;
import com.lanromex.petition.services.CardSwipeReaderMagTek;
import com.lanromex.petition.services.CardSwipeReaderROAM;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.utils.TypeFaceSetter;

import org.apache.log4j.Logger;

public class SwipeView extends LinearLayout {

    private static final String TAG = SwipeView.class.getName();
    private static final Logger LOGGER = Logger.getLogger(SwipeView.class.getName());

    /**
     * Action of the service intent that startCallStateService sends.
     */
    private static final String INTENT_ACTION_CALL_STATE = "com.lanromex.petition.CALL_STATE";
    private TextView statusText;
    private TextView statusAltText;
    private TextView statusBatteryText;
    private TextView statusManualEntryText;
    /**
     * Gets the card data; it must be set before a reader callback fires, because the callbacks
     * call it without a null check.
     */
    private ViewListener listener;
    public CardSwipeReaderMagTek cardSwipeReaderMagtek;
    public CardSwipeReaderIDTech cardSwipeReaderIDTech;

    public CardSwipeReaderROAM cardSwipeReaderROAM;
    /**
     * Holds the SwiperController singleton from openReader, and closeReader sets it back to null;
     * null means no controller is live.
     */
    private SwiperController roamSwiperController;
    /**
     * onFinishInflate leaves at most one of these flags true, and each reader method tests them in
     * the order isMagtek, isROAM, isIngenico, isIDTech, isStripe.
     */
    private boolean isROAM;
    public boolean isMagtek;
    public boolean isIDTech;
    public boolean isIngenico;
    public boolean isStripe;
    /**
     * Set through setActivity; the isIngenico and isStripe branches and fullReleaseReader depend
     * on it.
     */
    private BaseCreditCardSwipeActivity activity;

    /**
     * Null until startCallStateService registers it; it is registered at most once.
     */
    private IncomingCallServiceReceiver incomingCallServiceReceiver;

    /**
     * Callbacks to the hosting screen; only onReceiveCardData is called from this view.
     */
    public interface ViewListener {
        public void onReceiveCardData(CardData cardData);

        public void onMarketing();

        public void onEndInterview();
    }

    /**
     * Callbacks from the isIDTech reader; every status callback shows the reader's own message
     * text unchanged.
     */
    private CardSwipeReaderIDTech.CardSwipeListener cardListenerIDTech = new CardSwipeReaderIDTech.CardSwipeListener() {


        @Override
        public void onStartSwipe(String message) {
            SwipeView.this.setStatus(message);
        }

        @Override
        public void onReceiveCardData(CardData cardData) {
            SwipeView.LOGGER.debug("onReceiveCardData()");
            SwipeView.LOGGER.debug("device=" + cardData.getDevice());
            SwipeView.LOGGER.debug("serial=" + cardData.getSerial());
            SwipeView.LOGGER.debug("track1 received=" + (cardData.getTrack1() != null));
            SwipeView.LOGGER.debug("track2 received=" + (cardData.getTrack2() != null));
            // A card whose device is "stripe" (any case) keeps the current status text instead of
            // showing the received message; the card goes to listener either way.
            if (cardData != null && cardData.getDevice() != null && cardData.getDevice().equalsIgnoreCase("stripe")) {
                //do nothing
            } else {
                SwipeView.this.setStatus(SwipeView.this.getContext().getString(R.string.SWIPE_RECEIVED_MESSAGE));
            }
            SwipeView.this.listener.onReceiveCardData(cardData);
        }

        @Override
        public void onFailure(int code, String status) {
            SwipeView.this.setStatus(status);
        }

        @Override
        public void onConnecting(String message) {
            SwipeView.this.setStatus(message);
        }

        @Override
        public void onConnected(String message) {
            SwipeView.this.setStatus(message);
        }

        @Override
        public void onDisconnected(String message) {
            SwipeView.this.setStatus(message);
        }

        @Override
        public void onTimeout(String message) {
            SwipeView.this.setStatus(message);
        }

        @Override
        public void onProcessing(String message) {
            SwipeView.this.setStatus(message);
        }
    };


    /**
     * Callbacks used by the isMagtek and isROAM readers and passed to the activity in the
     * isIngenico and isStripe branches; status text comes from string resources, with the reader's
     * status appended on failure and timeout.
     */
    private CardSwipeReaderMagTek.CardSwipeListener cardListener = new CardSwipeReaderMagTek.CardSwipeListener() {

        @Override
        public void onStartSwipe() {
            SwipeView.this.setStatus(getContext().getString(R.string.CARD_READER_CONNECTED_MESSAGE));
        }

        @Override
        public void onReceiveCardData(CardData cardData) {

            SwipeView.LOGGER.debug("onReceiveCardData()");
            SwipeView.LOGGER.debug("device=" + cardData.getDevice());
            SwipeView.LOGGER.debug("serial=" + cardData.getSerial());
            SwipeView.LOGGER.debug("track1 received=" + (cardData.getTrack1() != null));
            SwipeView.LOGGER.debug("track2 received=" + (cardData.getTrack2() != null));
            // Always shows the received message first, then forwards the card to listener.
            SwipeView.this.setStatus(SwipeView.this.getContext().getString(R.string.SWIPE_RECEIVED_MESSAGE));
            SwipeView.this.listener.onReceiveCardData(cardData);
        }

        @Override
        public void onFailure(int code, String status) {
            SwipeView.this.setStatus(getContext().getString(R.string.FAILED_READ_CARD_MESSAGE) + status);
        }

        @Override
        public void onConnecting() {
            SwipeView.this.setStatus(getContext().getString(R.string.PREPARING_CARD_READER_MESSAGE));
        }

        @Override
        public void onConnected() {
            SwipeView.this.setStatus(getContext().getString(R.string.CARD_READER_CONNECTED_MESSAGE));
        }

        @Override
        public void onDisconnected() {
            SwipeView.this.setStatus(getContext().getString(R.string.CARD_READER_DISCONNECTED_MESSAGE));
        }

        @Override
        public void onTimeout(String status) {
            SwipeView.this.setStatus(getContext().getString(R.string.CARD_READ_TIME_OUT_MESSAGE) + status);
        }
    };

    public SwipeView(Context context) {
        super(context);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(ViewListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the reader chosen by the flags; with no flag set it does nothing.
     */
    public void openReader() {
        LOGGER.debug("openReader isMagtek: " + isMagtek);

        if (isMagtek) {
            // If isHeadsetPluggedIn reports false, only the plug-in prompt is shown and the reader
            // is not opened.
            if (cardSwipeReaderMagtek.isHeadsetPluggedIn() == false) {
                SwipeView.this.setStatus(getContext().getString(R.string.PLUG_IN_READER_MESSAGE));
            } else {
                cardSwipeReaderMagtek.openReader();
                if (cardSwipeReaderMagtek.isReady()) {
                    setStatus(SwipeView.this.getContext().getString(R.string.SWIPEVIEW_READY_MESSAGE));
                } else {
                    setStatus(SwipeView.this.getContext().getString(R.string.SWIPEVIEW_NOT_READY_QUESTION_MESSAGE));
                }
            }
        } else
        if (isROAM) {
            try {
                // Deletes the controller from an earlier open before createInstance builds a new
                // one, passing cardSwipeReaderROAM.
                if (roamSwiperController != null) {
                    roamSwiperController.deleteSwiper();
                }


                SwiperController.createInstance(getContext(), cardSwipeReaderROAM);
                roamSwiperController = SwiperController.getInstance(); //Singelton
                // The stored preferences apply to the controller just created.
                setSwiperControllerValues();
                try {
                    if (!roamSwiperController.isDevicePresent()) {
                        setStatus(getContext().getString(R.string.PLUG_IN_READER_MESSAGE));
                    } else {
                        // An idle controller is not yet swiping, so GetFirmwareTask reads the
                        // firmware version and starts the swiper only if it gets one; any other
                        // state is reported as ready.
                        if (roamSwiperController.getSwiperControllerState() == SwiperController.SwiperControllerState.STATE_IDLE) {

                            setStatus(getContext().getString(R.string.SWIPEVIEW_NOT_READY_QUESTION_MESSAGE));
                            new GetFirmwareTask().execute();

                        } else {
                            setStatus(SwipeView.this.getContext().getString(R.string.SWIPEVIEW_READY_MESSAGE));
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // Any failure while creating or configuring the controller ends up here, including
                // a non-numeric stored timeout or charge-up preference that makes parseDouble
                // throw; the user is asked to reset.
                LOGGER.error("openReader isRoam error: " + e.getMessage());
                setStatus("Sorry,the Worldpay card reader failed to initialize. Please reset swipe.");
                e.printStackTrace();
            }

        } else
        if (isIngenico) {
                try {
                    // The activity connects this view and cardListener to its own reader and
                    // starts the swipe; exceptions are printed and not passed on.
                    this.activity.setupSwipeView(SwipeView.this, this.cardListener);
                    this.activity.startSwipe(this.activity);
                } catch (Exception e) {
         e.printStackTrace();
                }
        }
        else if (isIDTech) {
            LOGGER.debug("openReader isIDTech: " + isIDTech);
            if (cardSwipeReaderIDTech.isHeadsetPluggedIn() == false) {
                SwipeView.this.setStatus(getContext().getString(R.string.PLUG_IN_READER_MESSAGE));
            } else {
                // Status for this reader arrives through the cardListenerIDTech callbacks rather
                // than being set here.
                cardSwipeReaderIDTech.openReader();
                cardSwipeReaderIDTech.isReady();
            }
        } else if (isStripe) {
            this.activity.setupSwipeView(SwipeView.this, this.cardListener);
            this.activity.startSwipe(this.activity);
        }
    }

    /**
     * Stops the active reader, then replaces the status with a closed message in every case; the
     * wording differs only for isStripe.
     */
    public void closeReader() {
        if (isMagtek) {
            if (cardSwipeReaderMagtek != null) {
                cardSwipeReaderMagtek.closeReader();
            }
        } else if (isROAM) {

            if (roamSwiperController != null) {
                // stopSwiper is called only on a controller that is not idle, before deleteSwiper
                // releases it.
                if (roamSwiperController.getSwiperControllerState() != SwiperController.SwiperControllerState.STATE_IDLE) {
                    roamSwiperController.stopSwiper();
                }
            }

            if (roamSwiperController != null) {
                roamSwiperController.deleteSwiper();
                // With the field nulled, a later openReader skips its delete step, and a running
                // GetFirmwareTask reports that no reader was detected.
                roamSwiperController = null;
            }
        } else if (isIngenico) {
	        if (activity != null) {
		        LOGGER.warn("Attempting to unregister device - closereader swipeview");
                activity.Unregister();
	        }
        } else if (isIDTech) {
            cardSwipeReaderIDTech.closeReader();
        } else if (isStripe) {
	        if (activity != null) {
		        LOGGER.warn("Attempting to unregister device - closereader swipeview");
		        activity.unregisterSwiper(false);
	        }
        }

        if (this.isStripe) {
            this.setStatus("Card reader closed. Please Press Reset Swipe Below.");
        } else {
            this.setStatus(getContext().getString(R.string.SWIPEVIEW_READER_CLOSED_MESSAGE));
        }
    }

    /**
     * Runs closeReader, then reset on the isMagtek or isIDTech reader object, then openReader; the
     * other flags get only the close and the reopen.
     */
    public void resetReader() {
        LOGGER.debug("SwipeView resetReader: ");
        this.closeReader();

        if (isMagtek) {
            cardSwipeReaderMagtek.reset();
        }

        if (isIDTech) {
            cardSwipeReaderIDTech.reset();
        }
        this.openReader();
    }

    /**
     * Hands off to the activity's FullRelease, so setActivity must have been called first.
     */
    public void fullReleaseReader(){
        activity.FullRelease();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TypeFaceSetter.setRobotoFont(getContext(), this);


        // The context must be a BasePetitionActivity for this cast. The processor id wins: the
        // cardreader resource is read only when the id is none of IATS_ID, 2, 8 or STRIPE_ID. For
        // example, id 2 sets isROAM alone whatever the resource says.
        if (((BasePetitionActivity) getContext()).getPetition().getPaymentProcessorId() == PetitionUtils.IATS_ID) {
            isROAM = false;
            isMagtek = false;
            isIDTech = true;
	        isIngenico = false;
	        isStripe = false;

        } else if (((BasePetitionActivity) getContext()).getPetition().getPaymentProcessorId() == 2) {
            isROAM = true;
            isMagtek = false;
            isIDTech = false;
	        isIngenico = false;
	        isStripe = false;

        } else if (((BasePetitionActivity) getContext()).getPetition().getPaymentProcessorId() == 8) {
            isROAM = false;
            isMagtek = false;
            isIDTech = false;
            isIngenico = true;
	        isStripe = false;

        } else if (((BasePetitionActivity) getContext()).getPetition().getPaymentProcessorId() == PetitionUtils.STRIPE_ID) {
            isROAM = false;
            isMagtek = false;
            isIDTech = false;
            isIngenico = false;
            isStripe = true;

        } else if (getResources().getString(R.string.cardreader).equalsIgnoreCase("magtek")) {
            isMagtek = true;
            isROAM = false;
            isIDTech = false;
	        isIngenico = false;
	        isStripe = false;

        } else if (getResources().getString(R.string.cardreader).equalsIgnoreCase("roam")) {
            isROAM = true;
            isMagtek = false;
            isIDTech = false;
	        isIngenico = false;
	        isStripe = false;

        } else if (getResources().getString(R.string.cardreader).equalsIgnoreCase("idtech")) {
            isROAM = false;
            isMagtek = false;
            isIDTech = true;
	        isIngenico = false;
	        isStripe = false;

        } else if (getResources().getString(R.string.cardreader).equalsIgnoreCase("ingenico")) {
            isROAM = false;
            isMagtek = false;
            isIDTech = false;
            isIngenico = true;
	        isStripe = false;
        }

        // Only isMagtek, isROAM and isIDTech get a reader object here; the ROAM reader gets this
        // view and the shared cardListener.
        if (isMagtek) {
            cardSwipeReaderMagtek = new CardSwipeReaderMagTek(getContext(), cardListener);


        } else if (isROAM) {
            cardSwipeReaderROAM = new CardSwipeReaderROAM(this, cardListener);

        } else if (isIDTech) {
            cardSwipeReaderIDTech = new CardSwipeReaderIDTech(getContext(), cardListenerIDTech);
        }

        // Any of these views may be absent from the layout; each status setter checks for null
        // before writing.
        statusText = (TextView) findViewById(R.id.status_text);
        statusAltText = (TextView) findViewById(R.id.status_text_alt);
        statusBatteryText = (TextView) findViewById(R.id.status_text_battery);
        statusManualEntryText = (TextView) findViewById(R.id.status_text_manual_entry);

        if (statusAltText!=null) {
            setAltStatus("");
        }
        if (statusBatteryText!=null) {
            setBatteryStatus("");
        }
        if (statusManualEntryText!=null) {
            setManualEntryStatus("\n\nPress Next for Manual Card Entry");
        }

        setStatus(getContext().getString(R.string.PREPARING_CARD_READER_MESSAGE));
    }

    /**
     * Posts the change to the view's message queue so reader callbacks on other threads can call
     * it; the text changes when the UI thread runs the runnable, in the order of the calls.
     */
    public void setStatus(final String status) {
        LOGGER.debug(status);

        try {
            post(new Runnable() {
                public void run() {
                    if (statusText != null) {
                        statusText.setText(status);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same posting pattern as setStatus, without the try/catch.
     */
    public void setAltStatus(final String status) {
        LOGGER.debug(status);

        post(new Runnable() {
            public void run() {
                if (statusAltText != null) {
                    statusAltText.setText(status);
                }
            }
        });
    }

    public void setBatteryStatus(final String status) {
        LOGGER.debug(status);

        post(new Runnable() {
            public void run() {
                if (statusBatteryText != null) {
                    statusBatteryText.setText(status);
                }
            }
        });
    }

    public void setManualEntryStatus(final String status) {
        LOGGER.debug(status);

        post(new Runnable() {
            public void run() {
                if (statusManualEntryText != null) {
                    statusManualEntryText.setText(status);
                }
            }
        });
    }

    /**
     * On the incoming-call broadcast it shows a notice and stops the controller unless it is idle;
     * an IllegalStateException from the controller is shown as an invalid state.
     */
    private class IncomingCallServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.lanromex.petition.INCOMING_CALL")) {
                setStatus("Incoming call detected!");
                try {

                    if (roamSwiperController.getSwiperControllerState() != SwiperController.SwiperControllerState.STATE_IDLE) {
                        roamSwiperController.stopSwiper();

                    }
                } catch (IllegalStateException e) {
                    setStatus("Invalid state");
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Starts the call-state service, limited to this app's package, on every call; the receiver is
     * registered only on the first call and reused afterwards.
     */
    private void startCallStateService() {
        Intent intent = new Intent(INTENT_ACTION_CALL_STATE);
        intent.setPackage("com.lanromex.petition");
        getContext().startService(intent);
        if (incomingCallServiceReceiver == null) {
            incomingCallServiceReceiver = new IncomingCallServiceReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lanromex.petition.INCOMING_CALL");
            getContext().registerReceiver(incomingCallServiceReceiver, filter);
        }
    }

    /**
     * Reads the controller's firmware version off the UI thread while a progress dialog is shown,
     * saves it with the API version in the default shared preferences, and starts swiping only
     * when a non-empty version was read.
     */
    private class GetFirmwareTask extends AsyncTask<Void, Void, String> {
        ProgressDialog pd = null;

        /**
         * Before starting background thread Show Progress Dialog
         */     @Override
        protected void onPreExecute() {
            try {
                // A new dialog is created only when none exists or the previous one is no longer
                // showing.
                if (pd == null
                        || (pd != null && !pd.isShowing())) {

                    pd = ProgressDialog.show(SwipeView.this.getContext(), "Loading...",
                            "Please wait");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try{
if (roamSwiperController != null) {
        // Returns null unless the controller still exists and is idle; any exception also gives
        // null, which onPostExecute treats as an unsupported reader.
        if (roamSwiperController.getSwiperControllerState() == SwiperController.SwiperControllerState.STATE_IDLE) {
            return roamSwiperController.getSwiperFirmwareVersion();
        }
    }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }


        protected void onPostExecute(String firmware) {
            try {
                if (pd != null) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("firm", "task firware :" + firmware);
            // Both versions are saved before the result is checked, so the preference is written
            // even when firmware is null.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    getContext()).edit();
            editor.putString("apiVersionPref",
                    SwiperController.getSwiperAPIVersion());
            editor.putString("firmwareVersionPref", firmware);
            editor.commit();

            // Null or empty firmware skips startSwiper and asks for a reset; if closeReader nulled
            // the controller while the task ran, the not-detected message is shown instead.
            if (firmware!=null && !firmware.equalsIgnoreCase("")) {
            try {
                if (roamSwiperController != null) {
                    roamSwiperController.startSwiper();
                } else {
                    setStatus("Sorry, the Worldpay card reader couldn't be detected. Please reset swipe.");
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            } else{
                setStatus("The Worldpay card reader may not be supported or couldn't be detected. Please reset swipe.");
            }
        }

    }

    /**
     * Copies reader settings from the default shared preferences into the controller and returns
     * early if there is none. Missing keys take defaults: device-change detection on, FSK off,
     * swipe timeout -1, and both charge-up times 0.6.
     */
    private void setSwiperControllerValues() {
        if (roamSwiperController == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        boolean detectDeviceChange = sp.getBoolean(
                "setDetectDeviceChangePref", true);
        boolean fskRequired = sp.getBoolean("setFskRequiredPref", false);
        String swipeTimeout = sp.getString("setTimeoutlistPref", "-1");
        String ksnChargeUpTime = sp.getString("setKsnChargeUplistPref", "0.6");
        String swipeChargeUpTime = sp.getString("setSwipeChargeUplistPref",
                "0.6");
        roamSwiperController.setDetectDeviceChange(detectDeviceChange);
        roamSwiperController.setFskRequired(fskRequired);
        roamSwiperController
                .setSwipeTimeout(Double.parseDouble(swipeTimeout));
        roamSwiperController.setChargeUpTime(Double
                .parseDouble(swipeChargeUpTime));
        roamSwiperController.setKsnChargeUpTime(Double
                .parseDouble(ksnChargeUpTime));
    }

    /**
     * Null until openReader builds a controller in the isROAM branch, and again after closeReader.
     */
    public SwiperController getRoamController() {
        return this.roamSwiperController;
    }

    /**
     * Stores the activity and resets its payment status right away; a null activity throws here.
     */
    public void setActivity(BaseCreditCardSwipeActivity activity) {
        this.activity = activity;
        activity.resetPaymentStatus();
    }
}
