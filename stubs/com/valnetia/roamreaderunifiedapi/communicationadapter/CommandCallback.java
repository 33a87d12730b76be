// Stand-in for the ROAM reader unified API (not on Maven Central): only the members this app and the vendored adapter call.
package com.valnetia.roamreaderunifiedapi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.Map;

/**
 * Outcome of a reader command.
 */
public interface CommandCallback {
    void onSuccess(Command command, byte[] data);

    void onError(Command command, ErrorCode errorCode, String message, Map<String, String> details);

    void onProgress(Command command, ProgressMessage progressMessage, String message);
}
