// Stand-in for the audio-jack MagTek card reader device: no reader is present; it reports a connected reader
// when opened and takes a swipe only through onSwipe (a test's call) while a headset-type device is plugged in.
package com.lanromex.petition.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanromex.petition.models.CardData;

/**
 * Audio-jack MagTek card reader. The reader is usable while a headset-type device (with
 * microphone) is plugged in and the reader is open; a swipe's track data arrives through
 * {@link #onSwipe} and is handed to the listener as CardData.
 */
public class CardSwipeReaderMagTek {

    public interface CardSwipeListener {
        void onStartSwipe();

        void onReceiveCardData(CardData cardData);

        void onFailure(int code, String status);

        void onConnecting();

        void onConnected();

        void onDisconnected();

        void onTimeout(String status);
    }

    public static final String DEVICE = "magtek";

    private final CardSwipeListener listener;
    private boolean headsetPluggedIn;
    private boolean open;

    public CardSwipeReaderMagTek(Context context, CardSwipeListener listener) {
        this.listener = listener;
        this.headsetPluggedIn = isReaderInJack(context);
    }

    /**
     * Reads the sticky headset-plug broadcast: a plugged device with a microphone line is a reader.
     */
    static boolean isReaderInJack(Context context) {
        // A null receiver only reads the last sticky ACTION_HEADSET_PLUG intent and registers
        // nothing; the result is null when none has been sent.
        Intent plug = context.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // state 1 means plugged in, microphone 1 means the plug has a microphone line; plain
        // headphones (microphone 0) do not count as a reader.
        return plug != null && plug.getIntExtra("state", 0) == 1 && plug.getIntExtra("microphone", 0) == 1;
    }

    public boolean isHeadsetPluggedIn() {
        return headsetPluggedIn;
    }

    public void setHeadsetPluggedIn(boolean headsetPluggedIn) {
        this.headsetPluggedIn = headsetPluggedIn;
    }

    public void openReader() {
        if (open) {
            return;
        }
        listener.onConnecting();
        open = true;
        listener.onConnected();
        // Unlike the IDTech reader, opening also invites the first swipe.
        listener.onStartSwipe();
    }

    public boolean isReady() {
        return open && headsetPluggedIn;
    }

    public void closeReader() {
        if (open) {
            open = false;
            listener.onDisconnected();
        }
    }

    public void reset() {
        // Clears the flag without onDisconnected, unlike closeReader.
        open = false;
    }

    /**
     * A card swiped through the reader: its tracks, the encrypted track block and the reader's
     * key serial number. Ignored unless the reader is ready.
     */
    public void onSwipe(String track1, String track2, String encTrack, String ksn) {
        // This isReady has no side effect, so a swipe while closed or unplugged is dropped without
        // any listener call.
        if (!isReady()) {
            return;
        }
        if (track1 == null && track2 == null) {
            // Failure code 0 with a fixed text, not a string resource.
            listener.onFailure(0, "no track data");
            return;
        }
        listener.onReceiveCardData(CardData.fromTracks(DEVICE, ksn, track1, track2, encTrack));
    }
}
