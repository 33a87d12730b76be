// Stand-in for the ROAM reader unified API (not on Maven Central): only the members this app and the vendored adapter call.
package com.valnetia.roamreaderunifiedapi.magstripereaders;

import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;

import java.util.HashMap;

/**
 * Device manager of the G4X audio-jack readers; the app only uses its swipe callback type.
 */
public class G4XDeviceManager {

    /**
     * Command callback that also takes a decoded swipe as a map of fields.
     */
    public interface BbposCommandCallback extends CommandCallback {
        void onSuccess(Command command, HashMap<String, String> data);
    }
}
