// Stand-in for the ROAM reader unified API (not on Maven Central): only the members this app and the vendored adapter call.
package com.valnetia.roamreaderunifiedapi.callback;

/**
 * Listener of an audio-jack calibration run; the audio-jack swiper adapter does not calibrate.
 */
public interface CalibrationListener {
}
