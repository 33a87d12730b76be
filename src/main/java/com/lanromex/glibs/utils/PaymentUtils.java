package com.lanromex.glibs.utils;

public class PaymentUtils {

    /**
     * An order id unique to this device and moment: the device id followed by the current time in
     * milliseconds, for example "356938035643809-1557000000000".
     */
    public static String createOrderId(String imei) {
        // A null imei becomes the text "null", e.g. "null-1557000000000".
        return imei + "-" + System.currentTimeMillis();
    }
}
