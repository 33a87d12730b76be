// Stand-in for the Brother-style printer SDK com.obvovan.ptouch.sdk (not on Maven Central): only the members this app calls.
package com.obvovan.ptouch.sdk.connection;

import android.bluetooth.BluetoothAdapter;

/**
 * Where the Bluetooth printer is: the adapter (set by Printer.setBluetooth) and the printer's
 * address, empty for the first paired device.
 */
public class BluetoothConnectionSetting {
    public static BluetoothAdapter mBluetoothAdapter;
    public String macAddress = "";
}
