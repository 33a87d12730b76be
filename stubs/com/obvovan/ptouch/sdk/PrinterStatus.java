// Stand-in for the Brother-style printer SDK com.obvovan.ptouch.sdk (not on Maven Central): only the members this app calls.
package com.obvovan.ptouch.sdk;

/**
 * The outcome of a printer call.
 */
public class PrinterStatus {
    public PrinterInfo.ErrorCode errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
}
