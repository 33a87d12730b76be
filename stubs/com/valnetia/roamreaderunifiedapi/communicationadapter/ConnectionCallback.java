// Stand-in for the ROAM reader unified API (not on Maven Central): only the members this app and the vendored adapter call.
package com.valnetia.roamreaderunifiedapi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;

/**
 * Outcome of opening a reader, and its closing.
 */
public interface ConnectionCallback {
    void onOpenSuccess();

    void onOpenError(DeviceStatus status);

    void onClose(String message);
}
