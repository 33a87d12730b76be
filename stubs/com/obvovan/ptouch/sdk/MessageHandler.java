// Stand-in for the Brother-style printer SDK com.obvovan.ptouch.sdk (not on Maven Central): only the members this app calls.
package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.util.Logger;

/**
 * Reports the progress of a printer connection. This app registers no handler for it, so the
 * messages are logged.
 */
public class MessageHandler {
    public static void sendMessage(PrinterInfo.Msg msg) {
        Logger.f_d(Printer.TAG, msg.name());
    }
}
