/*
 * Listens for signal strength changes but only passes each update on to the base
 * PhoneStateListener, storing nothing.
 */
package com.lanromex.petition.receivers;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class CellStateInfoReceiver extends PhoneStateListener {
	public CellStateInfoReceiver() {
		super();
	}
	
	@Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength)
    {
        super.onSignalStrengthsChanged(signalStrength);
    }
}
