// Stand-in for the Brother-style printer SDK com.obvovan.ptouch.sdk (not on Maven Central): only the members this app calls.
// A device stand-in: it does no Bluetooth I/O; it keeps the file it is given and prints every page the file has (counted by Apache PDFBox).
package com.obvovan.ptouch.sdk;

import android.bluetooth.BluetoothAdapter;

import com.obvovan.ptouch.sdk.connection.BluetoothConnectionSetting;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Printer {

    public static final String TAG = "ptouch";

    /** Set to stop a connection that is being opened (read by the connection classes). */
    public static boolean mCancel = false;

    /** The file last printed, as it was when printed (the app deletes it afterwards); null before any print. */
    public static byte[] printed;

    private BluetoothAdapter mBluetoothAdapter;
    private PrinterInfo mPrinterInfo = new PrinterInfo();
    private boolean mCommunicating;

    /** The printer is reached through this adapter; without one nothing can be printed. */
    public boolean setBluetooth(BluetoothAdapter adapter) {
        mBluetoothAdapter = adapter;
        BluetoothConnectionSetting.mBluetoothAdapter = adapter;
        return adapter != null;
    }

    public PrinterInfo getPrinterInfo() {
        return mPrinterInfo;
    }

    public boolean setPrinterInfo(PrinterInfo printerInfo) {
        mPrinterInfo = printerInfo;
        return true;
    }

    public boolean startCommunication() {
        mCommunicating = mBluetoothAdapter != null;
        return mCommunicating;
    }

    public boolean endCommunication() {
        mCommunicating = false;
        return true;
    }

    /**
     * The number of pages of a PDF file (read with Apache PDFBox), 0 when it cannot be read.
     */
    public int getPDFPages(String file) {
        try (PDDocument doc = PDDocument.load(new File(file))) {
            return doc.getNumberOfPages();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Prints page 1..n of the file, keeping the file in printed; ERROR_COMMUNICATION_ERROR outside startCommunication /
     * endCommunication, ERROR_INTERNAL_ERROR for a page the file does not have.
     */
    public PrinterStatus printPDF(String file, int page) {
        PrinterStatus status = new PrinterStatus();
        if (!mCommunicating) {
            status.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        } else if (page < 1 || page > getPDFPages(file)) {
            status.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
        } else {
            try {
                printed = Files.readAllBytes(new File(file).toPath());
            } catch (IOException e) {
                status.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
            }
        }
        return status;
    }
}
