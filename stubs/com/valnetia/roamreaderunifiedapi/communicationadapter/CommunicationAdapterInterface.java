// Stand-in for the ROAM reader unified API (not on Maven Central): only the members this app and the vendored adapter call.
package com.valnetia.roamreaderunifiedapi.communicationadapter;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.callback.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.data.DeviceConnectionInfo;

/**
 * The link between the reader API and one kind of reader connection.
 */
public interface CommunicationAdapterInterface {
    void open(DeviceConnectionInfo device, ConnectionCallback callback);

    void close(String message, ConnectionCallback callback);

    void cancelOpen();

    boolean cancelExecute();

    void execute(Command command, String arguments, int timeout, CommandCallback callback);

    void setContext(Context context);

    boolean isConnected();

    CommunicationType getActiveCommunicationType();

    void triggerRki(String commandId, DeviceConnectionInfo device, CommandCallback callback);

    void startCalibration(CalibrationListener calibrationListener);

    void stopCalibration();

    void updateFirmware(String deviceName, DeviceConnectionInfo device, CommandCallback callback,
                        ConnectionCallback connectionCallback);

    void cancelFirmwareUpdate();
}
