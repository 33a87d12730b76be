// Stand-in for the Brother-style printer SDK com.obvovan.ptouch.sdk (not on Maven Central): only the members this app calls.
package com.obvovan.ptouch.sdk;

/**
 * Print settings, and the codes the SDK reports.
 */
public class PrinterInfo {

    public enum Model { PJ_663 }

    public enum PaperSize { A4 }

    public enum Orientation { PORTRAIT }

    public enum ErrorCode {
        ERROR_NONE,
        ERROR_BROTHER_PRINTER_NOT_FOUND,
        ERROR_CREATE_SOCKET_FAILED,
        ERROR_CONNECT_SOCKET_FAILED,
        ERROR_GET_OUTPUT_STREAM_FAILED,
        ERROR_GET_INPUT_STREAM_FAILED,
        ERROR_CLOSE_SOCKET_FAILED,
        ERROR_COMMUNICATION_ERROR,
        ERROR_INTERNAL_ERROR
    }

    /** Progress messages of a connection (see MessageHandler). */
    public enum Msg {
        MESSAGE_START_COMMUNICATION,
        MESSAGE_END_CONNECTED,
        MESSAGE_START_SOCKET_CLOSE,
        MESSAGE_END_SOCKET_CLOSE
    }

    public Model printerModel = Model.PJ_663;
    public PaperSize paperSize = PaperSize.A4;
    public Orientation orientation = Orientation.PORTRAIT;
    public int numberOfCopies = 1;
}
