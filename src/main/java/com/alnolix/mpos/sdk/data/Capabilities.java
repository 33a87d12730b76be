package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.FirmwareUpdateAction;

/**
 * Information about the underlying device and terminal capabilities.
 */
public class Capabilities {

    /**
     * These are boxed Booleans, but the is... getters return a primitive boolean, so a null field
     * throws NullPointerException on unboxing.
     */
    public final Boolean storeAndForwardCapable;
    public final Boolean emvCapable;
    public final FirmwareUpdateAction firmwareUpdateAction;

    /**
     * All values are stored as given, without defaults or null checks.
     */
    public Capabilities(Boolean storeAndForwardCapable, Boolean emvCapable, FirmwareUpdateAction firmwareUpdateAction) {
        this.storeAndForwardCapable = storeAndForwardCapable;
        this.emvCapable = emvCapable;
        this.firmwareUpdateAction = firmwareUpdateAction;
    }

    /**
     * Get firmware update action
     *
     * @return current status of the firmware update
     */
    public FirmwareUpdateAction getFirmwareUpdateAction() {
        return firmwareUpdateAction;
    }

    /**
     * get status of EMV Capable activities
     *
     * @return status of the EMV activities
     */
    public boolean isEMVCapable() {
        return this.emvCapable;
    }

    /**
     * get status of Store and Forward capabilities
     *
     * @return is store and forward capable
     */
    public boolean isStoreAndForwardCapable() {
        return this.storeAndForwardCapable;
    }

    @Override
    public String toString() {
        // The fields are joined with no separator, so the output reads like
        // "storeAndForwardCapable=trueEMVCapable=...".
        return "Capabilities{" +
                "storeAndForwardCapable=" + storeAndForwardCapable +
                "EMVCapable=" + emvCapable +
                "firmwareUpdateAction=" + firmwareUpdateAction +
                '}';
    }
}
