// Stand-in for the BBPOS audio-jack swiper SDK (vendor jar, not on Maven Central): only the
// members this app calls. No hardware: a run or test plugs the device with setDevicePresent and
// feeds a swipe's decode data (track and key fields) with swipe.
package com.bbpos.swiper;

import android.content.Context;

import java.util.HashMap;

public class SwiperController {

    public enum SwiperControllerState {
        STATE_IDLE, STATE_WAITING_FOR_DEVICE, STATE_WAITING_FOR_CARD_SWIPE
    }

    public enum DecodeResult {
        DECODE_SWIPE_FAIL, DECODE_TAP_FAIL, DECODE_CRC_ERROR, DECODE_COMM_ERROR, DECODE_CARD_NOT_SUPPORTED
    }

    public interface SwiperStateChangedListener {
        void onWaitingForDevice();

        void onDevicePlugged();

        void onDeviceUnplugged();

        void onError(String message);

        void onNoDeviceDetected();

        void onWaitingForCardSwipe();

        void onInterrupted();

        void onTimeout();

        void onDecodeCompleted(HashMap<String, String> decodeData);

        void onGetKsnCompleted(String ksn);

        void onDecodeError(DecodeResult decodeResult);

        void onSwiperHere(boolean hasKeys);

        void onCardSwipeDetected();
    }

    private static final String API_VERSION = "stand-in 1.0";
    private static final String FIRMWARE_VERSION = "stand-in";
    private static SwiperController instance;
    private static boolean devicePresent;
    private static String ksn;

    private final SwiperStateChangedListener listener;
    private SwiperControllerState state = SwiperControllerState.STATE_IDLE;
    private boolean detectDeviceChange;
    private boolean fskRequired;
    private double swipeTimeout;
    private double chargeUpTime;
    private double ksnChargeUpTime;

    private SwiperController(SwiperStateChangedListener listener) {
        this.listener = listener;
    }

    public static SwiperController createInstance(Context context, SwiperStateChangedListener listener) {
        instance = new SwiperController(listener);
        return instance;
    }

    public static SwiperController getInstance() {
        return instance;
    }

    public static String getSwiperAPIVersion() {
        return API_VERSION;
    }

    /**
     * Plugs (with the reader's key serial number) or unplugs the swiper in the audio jack.
     */
    public static void setDevicePresent(boolean present, String readerKsn) {
        devicePresent = present;
        ksn = readerKsn;
        if (instance != null && instance.detectDeviceChange) {
            if (present) {
                instance.listener.onDevicePlugged();
            } else {
                instance.state = SwiperControllerState.STATE_IDLE;
                instance.listener.onDeviceUnplugged();
            }
        }
    }

    /**
     * A card swiped while the swiper waits for one; the decode data goes to the listener.
     */
    public static void swipe(HashMap<String, String> decodeData) {
        if (instance == null || instance.state != SwiperControllerState.STATE_WAITING_FOR_CARD_SWIPE) {
            return;
        }
        instance.state = SwiperControllerState.STATE_IDLE;
        instance.listener.onCardSwipeDetected();
        instance.listener.onDecodeCompleted(decodeData);
    }

    public static String packEncTrackData(String formatId, String encTrack, String partialTrack) {
        return (formatId == null ? "" : formatId) + (encTrack == null ? "" : encTrack)
                + (partialTrack == null ? "" : partialTrack);
    }

    public void deleteSwiper() {
        state = SwiperControllerState.STATE_IDLE;
        if (instance == this) {
            instance = null;
        }
    }

    public boolean isDevicePresent() {
        return devicePresent;
    }

    public SwiperControllerState getSwiperControllerState() {
        return state;
    }

    public void startSwiper() {
        if (!devicePresent) {
            listener.onNoDeviceDetected();
            return;
        }
        state = SwiperControllerState.STATE_WAITING_FOR_CARD_SWIPE;
        listener.onWaitingForCardSwipe();
    }

    public void stopSwiper() {
        if (state != SwiperControllerState.STATE_IDLE) {
            state = SwiperControllerState.STATE_IDLE;
            listener.onInterrupted();
        }
    }

    public void isSwiperHere() {
        listener.onSwiperHere(devicePresent && ksn != null);
    }

    public void getSwiperKsn() {
        listener.onGetKsnCompleted(devicePresent ? ksn : null);
    }

    public String getSwiperFirmwareVersion() {
        return devicePresent ? FIRMWARE_VERSION : null;
    }

    public void setDetectDeviceChange(boolean detectDeviceChange) {
        this.detectDeviceChange = detectDeviceChange;
    }

    public void setFskRequired(boolean fskRequired) {
        this.fskRequired = fskRequired;
    }

    /**
     * The timeout is stored but never read, so a swipe that is waited for never ends in onTimeout
     * here; the BBPOS controller calls onTimeout when no card is swiped in time.
     */
    public void setSwipeTimeout(double swipeTimeout) {
        this.swipeTimeout = swipeTimeout;
    }

    /**
     * Stored but never read, so it changes nothing in this stub, while the BBPOS controller uses
     * the charge-up times when it powers the reader through the audio jack.
     */
    public void setChargeUpTime(double chargeUpTime) {
        this.chargeUpTime = chargeUpTime;
    }

    public void setKsnChargeUpTime(double ksnChargeUpTime) {
        this.ksnChargeUpTime = ksnChargeUpTime;
    }
}
