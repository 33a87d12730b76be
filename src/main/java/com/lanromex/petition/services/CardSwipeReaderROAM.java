/*
 * Adapts the BBPOS SwiperController callbacks for the swipe screen. Plug, unplug, error, timeout
 * and swipe-start events go to the MagTek-style listener, while progress texts go straight to the
 * SwipeView's status lines. The reader's KSN is requested while waiting for a swipe and then
 * cached, so a decode that lacks its own KSN still carries one. After a decode error the swiper is
 * started again for another try.
 */
package com.lanromex.petition.services;

import com.bbpos.swiper.SwiperController;
import com.lanromex.petition.R;
import com.lanromex.petition.models.CardData;
import com.lanromex.petition.views.SwipeView;

import java.util.HashMap;

/**
 * Worldpay ROAM (BBPOS) audio-jack reader: turns the SwiperController events into the swipe
 * listener's calls and the swipe view's extra status lines. A decoded swipe becomes CardData
 * with the reader's KSN as serial and the encrypted track block.
 */
public class CardSwipeReaderROAM implements SwiperController.SwiperStateChangedListener {

    public static final String DEVICE = "roam";

    /**
     * Holds the status lines and supplies the SwiperController, which can be null, so every use of
     * it is null-checked.
     */
    private final SwipeView swipeView;
    private final CardSwipeReaderMagTek.CardSwipeListener listener;
    /**
     * Reader KSN stored by onGetKsnCompleted; it stays null until that reply arrives.
     */
    private String ksn;

    public CardSwipeReaderROAM(SwipeView swipeView, CardSwipeReaderMagTek.CardSwipeListener listener) {
        this.swipeView = swipeView;
        this.listener = listener;
    }

    @Override
    public void onWaitingForDevice() {
        listener.onConnecting();
    }

    @Override
    public void onDevicePlugged() {
        listener.onConnected();
    }

    @Override
    public void onDeviceUnplugged() {
        listener.onDisconnected();
    }

    @Override
    public void onError(String message) {
        listener.onFailure(0, message);
    }

    @Override
    public void onNoDeviceDetected() {
        swipeView.setStatus(swipeView.getContext().getString(R.string.PLUG_IN_READER_MESSAGE));
    }

    @Override
    public void onWaitingForCardSwipe() {
        swipeView.setAltStatus("");
        listener.onStartSwipe();
        // The KSN identifies the reader's key; it is sent with the encrypted track.
        SwiperController controller = swipeView.getRoamController();
        // The KSN is asked for only while none is cached. Until the first reply comes, each new
        // swipe-wait asks again; after that no more requests are made.
        if (controller != null && ksn == null) {
            controller.getSwiperKsn();
        }
    }

    @Override
    public void onInterrupted() {
        swipeView.setAltStatus(swipeView.getContext().getString(R.string.SWIPEVIEW_READER_CLOSED_MESSAGE));
    }

    @Override
    public void onTimeout() {
        listener.onTimeout("");
    }

    @Override
    public void onDecodeCompleted(HashMap<String, String> decodeData) {
        String encTrack = SwiperController.packEncTrackData(decodeData.get("formatID"),
                decodeData.get("encTrack"), decodeData.get("partialTrack"));
        // A KSN inside the decode data wins. Otherwise the cached one is used, which is still null
        // if the KSN reply has not come back yet.
        String serial = decodeData.containsKey("ksn") ? decodeData.get("ksn") : ksn;
        listener.onReceiveCardData(CardData.fromTracks(DEVICE, serial, decodeData.get("track1"),
                decodeData.get("track2"), encTrack));
    }

    @Override
    public void onGetKsnCompleted(String ksn) {
        this.ksn = ksn;
    }

    @Override
    public void onDecodeError(SwiperController.DecodeResult decodeResult) {
        // The decode result's enum position becomes the failure code and its constant name becomes
        // the status text.
        listener.onFailure(decodeResult.ordinal(), decodeResult.name());
        // Wait for the next swipe.
        SwiperController controller = swipeView.getRoamController();
        if (controller != null) {
            controller.startSwiper();
        }
    }

    @Override
    public void onSwiperHere(boolean hasKeys) {
        if (hasKeys) {
            listener.onConnected();
        } else {
            // A reader that reports no keys counts as a failure and shows the plug-in prompt
            // instead of reporting connected.
            listener.onFailure(0, swipeView.getContext().getString(R.string.PLUG_IN_READER_MESSAGE));
        }
    }

    @Override
    public void onCardSwipeDetected() {
        swipeView.setAltStatus(swipeView.getContext().getString(R.string.SWIPE_RECEIVED_MESSAGE));
    }
}
