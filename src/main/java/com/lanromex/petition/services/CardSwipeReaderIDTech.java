// Stand-in for the audio-jack IDTech card reader device (IATS): no reader is present; it reports a connected reader
// when opened and takes a swipe only through onSwipe (a test's call) while a headset-type device is plugged in.
package com.lanromex.petition.services;

import android.content.Context;

import com.lanromex.petition.R;
import com.lanromex.petition.models.CardData;

/**
 * Audio-jack IDTech card reader (IATS). Its listener gets ready-made status texts. A swipe's
 * track data arrives through {@link #onSwipe} while the reader is open and plugged in.
 */
public class CardSwipeReaderIDTech {

    public interface CardSwipeListener {
        void onStartSwipe(String message);

        void onReceiveCardData(CardData cardData);

        void onFailure(int code, String status);

        void onConnecting(String message);

        void onConnected(String message);

        void onDisconnected(String message);

        void onTimeout(String message);

        void onProcessing(String message);
    }

    public static final String DEVICE = "idtech";

    private final Context context;
    private final CardSwipeListener listener;
    private boolean headsetPluggedIn;
    private boolean open;

    public CardSwipeReaderIDTech(Context context, CardSwipeListener listener) {
        this.context = context;
        this.listener = listener;
        // Starts from the plug state at construction, read through the MagTek reader's check;
        // later changes come only through setHeadsetPluggedIn.
        this.headsetPluggedIn = CardSwipeReaderMagTek.isReaderInJack(context);
    }

    public boolean isHeadsetPluggedIn() {
        return headsetPluggedIn;
    }

    public void setHeadsetPluggedIn(boolean headsetPluggedIn) {
        this.headsetPluggedIn = headsetPluggedIn;
    }

    public void openReader() {
        // A second open sends no further connecting or connected messages.
        if (open) {
            return;
        }
        listener.onConnecting(context.getString(R.string.PREPARING_CARD_READER_MESSAGE));
        // open becomes true between the two messages, so isReady called from onConnecting still
        // returns false.
        open = true;
        listener.onConnected(context.getString(R.string.CARD_READER_CONNECTED_MESSAGE));
    }

    /**
     * Tells the listener whether a card can be swiped now.
     */
    public boolean isReady() {
        // Unlike the MagTek reader, a true result also sends the ready message, so every poll
        // repeats it to the listener.
        boolean ready = open && headsetPluggedIn;
        if (ready) {
            listener.onStartSwipe(context.getString(R.string.SWIPEVIEW_READY_MESSAGE));
        }
        return ready;
    }

    public void closeReader() {
        if (open) {
            open = false;
            listener.onDisconnected(context.getString(R.string.SWIPEVIEW_READER_CLOSED_MESSAGE));
        }
    }

    public void reset() {
        // Clears the flag without onDisconnected, unlike closeReader, so the listener keeps its
        // last state.
        open = false;
    }

    /**
     * A card swiped through the reader: its tracks, the encrypted track block and the reader's
     * key serial number. Ignored unless the reader is open and plugged in.
     */
    public void onSwipe(String track1, String track2, String encTrack, String ksn) {
        if (!open || !headsetPluggedIn) {
            return;
        }
        // One track is enough; only a swipe with neither track fails, with code 0.
        if (track1 == null && track2 == null) {
            listener.onFailure(0, context.getString(R.string.FAILED_READ_CARD_MESSAGE));
            return;
        }
        listener.onProcessing(context.getString(R.string.SWIPE_RECEIVED_MESSAGE));
        listener.onReceiveCardData(CardData.fromTracks(DEVICE, ksn, track1, track2, encTrack));
    }
}
