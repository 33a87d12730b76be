// Stand-in for the ROAM reader unified API (not on Maven Central): only the members this app and the vendored adapter call.
package com.valnetia.roamreaderunifiedapi.constants;

public enum ErrorCode {
    ReaderNotInitialized, ReaderGeneralError, ReaderInterrupted, ReaderTimeout, ERROR_READING_KSN,
    G4x_DECODE_UNKNOWN_ERROR, G4X_DECODE_SWIPE_FAIL, G4X_DECODE_TAP_FAIL, G4X_DECODE_CRC_ERROR,
    G4X_DECODE_COMM_ERROR, G4X_DECODE_CARD_NOT_SUPPORTED
}
