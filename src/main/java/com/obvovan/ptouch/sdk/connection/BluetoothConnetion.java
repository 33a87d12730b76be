/*
 * Connects to a paired Bluetooth printer over an RFCOMM socket and moves bytes to and from it on
 * worker threads. open finds the device by MAC address among bonded devices, then
 * prepareConnection creates the socket, startConnection connects it and getStream opens both
 * streams, and each step must succeed before the next runs. The device, socket, streams and
 * threads are static, so every instance shares one connection and a new instance replaces the
 * shared setting. send and receive each start a fresh thread and pass it to countTimer with the
 * timeout, and close, timeout and closeConnection tear the streams down again.
 */
package com.obvovan.ptouch.sdk.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothConnetion extends BaseConnect {
    /**
     * Service record UUID that prepareConnection uses to create the RFCOMM socket.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    /**
     * Static state: a second instance works on the same device, socket and streams as the first.
     */
    private static BluetoothDevice mPrinterDevice = null;
    private static BluetoothSocket mBluetoothSocket = null;
    static BluetoothConnectionSetting mSocket = null;
    private static InputStream mInStream;
    private static OutputStream mOutStream;
    private static SendThread sendTh;
    private static ReceiveThread receiveTh;

    public BluetoothConnetion(BluetoothConnectionSetting btSocket, PrinterStatus status, TimeoutSetting timeout) {
        super(status, timeout);
        mSocket = btSocket;
        // receivedSize is set back to zero on every new instance, even though the streams are
        // shared.
        receivedSize = 0;
    }

    @Override
    public boolean open() {

        if (mIsConnected) {
            return true;
        }

        // Printer.mCancel is checked between steps, so a cancel stops the chain before the socket
        // is prepared and again before it is connected.
        if (getPrinterDevice() && ! Printer.mCancel) {
            if ((prepareConnection()) && (! Printer.mCancel) &&
                    (startConnection())) {
                boolean isGetStream = getStream();
                if (isGetStream) {
                    mIsConnected = true;
                }
                // mIsConnected is also set inside getStream; both leave the same state.
                return isGetStream;
            }
        }

        return false;
    }

    /**
     * Skips the bonded-device lookup and uses the given device; the cancel flag is checked only
     * after the socket has been prepared.
     */
    public boolean openNoMacAddress( BluetoothDevice btDevice ){

        if (mIsConnected) {
            return true;
        }

        mPrinterDevice = btDevice;

        if (prepareConnection() && ! Printer.mCancel) {
            if (startConnection()) {
                boolean isGetStream = getStream();
                if (isGetStream) {
                    mIsConnected = true;
                }
                return isGetStream;
            }
        }

        return false;
    }

    @Override
    public boolean close() {

        // While mIsMulti is set and the link is up, close keeps the connection open and reports
        // success.
        if (mIsMulti && mIsConnected) {
            return true;
        }

        return closeConnection();
    }

    @Override
    public void timeout() {

        // Closes only the streams and clears their flags; the socket and mIsConnected stay
        // untouched, and mIsMulti is cleared so a later close really shuts the connection.
        if (mEnabledOutStream) {
            try {
                if (mOutStream != null) {
                    mOutStream.close();
                }
            } catch (IOException e) {
                Log.e(Printer.TAG, e.getMessage());
            }

            mEnabledOutStream = false;
        }

        if (mEnabledInStream) {
            try {
                if (mInStream != null) {
                    mInStream.close();
                }
            } catch (IOException e) {
                Log.e(Printer.TAG, e.getMessage());
            }

            mEnabledInStream = false;
        }

        mIsMulti = false;
    }

    @Override
    public boolean send(byte[] sendText, int textSize, int timeout) {
        // Fails at once without a connection; otherwise the result of countTimer for the new send
        // thread is returned.
        if (!mIsConnected) {
            return false;
        }
        sendTh = new SendThread(textSize, sendText);
        return countTimer(timeout, sendTh);
    }

    @Override
    public boolean receive(byte[] recBuffer, int maxSize, int timeout, boolean isWaitFixedLen) {
        if (!mIsConnected) {
            return false;
        }
        receiveTh = new ReceiveThread(maxSize, recBuffer, isWaitFixedLen);
        return countTimer(timeout, receiveTh);
    }

    /**
     * Each of the three closes is tried on its own, so a failure on one still lets the others run;
     * the first failure sets the close error only when no other error is recorded.
     */
    private boolean closeConnection() {

        boolean bRet = true;
        Logger.f_d(Printer.TAG, "closeConnection start");
        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);
        try {
            if (mEnabledInStream) {
                Logger.f_d(Printer.TAG, "mInStream close");
                mInStream.close();
                mInStream = null;
                mEnabledInStream = false;
            }
        } catch (IOException e) {
            if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
            }
            bRet = false;
            Log.e(Printer.TAG, "InputStream is caught in close method.");
        }

        try {
            if (mEnabledOutStream) {
                Logger.f_d(Printer.TAG, "mOutStream close");
                mOutStream.close();
                mEnabledOutStream = false;
                mOutStream = null;
            }
        } catch (IOException e) {
            if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
            }
            bRet = false;
            Log.e(Printer.TAG, "OutputStream is caught in close method.");
        }

        try {
            if (mBluetoothSocket != null) {
                Logger.f_d(Printer.TAG, "mBluetoothSocket close");
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            }
        } catch (IOException e) {
            if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
            }
            bRet = false;
            Log.e(Printer.TAG, "IOException is caught in close method.");
        }

        mIsConnected = false;
        try {
            // Waits closeWaitMSec after a clean run but a fixed 5000 ms when any error code is
            // set, before reporting the socket closed.
            if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                Thread.sleep(mTimeout.closeWaitMSec);
            } else {
                Thread.sleep(5000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);
        return bRet;
    }

    private boolean getPrinterDevice() {

        BluetoothDevice iBondedDevice = null;
        boolean bFind = false;
        Set<BluetoothDevice> cBondedDevices = BluetoothConnectionSetting.mBluetoothAdapter
                .getBondedDevices();

        // An empty bonded set falls straight to the not-found error at the end.
        if (cBondedDevices.size() > 0) {
            // With a MAC address, only an exact, case-sensitive match of getAddress is accepted;
            // no match sets the not-found code even when an earlier error was recorded.
            if (!mSocket.macAddress.equalsIgnoreCase("")) {

                for (BluetoothDevice iListBondedDevice : cBondedDevices) {
                    iBondedDevice = iListBondedDevice;

                    if (iBondedDevice.getAddress().equals(mSocket.macAddress)) {
                        mPrinterDevice = iBondedDevice;
                        return true;
                    }
                }
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
            } else {
                if (!mSocket.macAddress.equalsIgnoreCase("")) {

                    for (BluetoothDevice iListBondedDevice : cBondedDevices) {
                        iBondedDevice = iListBondedDevice;

                        if (iBondedDevice.getAddress().equals(mSocket.macAddress)) {
                            mPrinterDevice = iBondedDevice;
                            return true;
                        }
                    }
                }

                // With no MAC address, the first bonded device in the set's iteration order is
                // taken and its address is written back into the shared setting, so later opens
                // look for that device.
                for (BluetoothDevice iListBondedDevice : cBondedDevices) {
                    iBondedDevice = iListBondedDevice;
                    bFind = true;
                    break;
                }

                if (bFind) {
                    mPrinterDevice = iBondedDevice;
                    mSocket.macAddress = mPrinterDevice.getAddress();
                    return true;
                }
            }
        }

        if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
        }
        return false;
    }

    public boolean prepareConnection() {
        // Clears any earlier streams and flags first, so getStream and closeConnection start from
        // a known state.
        mInStream = null;
        mOutStream = null;
        mEnabledInStream = false;
        mEnabledOutStream = false;

        try {
            mBluetoothSocket = mPrinterDevice.createRfcommSocketToServiceRecord(MY_UUID);
        } catch (IOException e) {
            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CREATE_SOCKET_FAILED;
            Log.e(Printer.TAG,
                    "IOException is caught in createRfcommSocketToServiceRecord method.");
            return false;
        }

        // Discovery is cancelled before connecting, since an ongoing discovery slows Bluetooth
        // connections down.
        BluetoothConnectionSetting.mBluetoothAdapter.cancelDiscovery();

        return true;
    }

    private boolean startConnection() {

        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_COMMUNICATION);

        try {
            mBluetoothSocket.connect();
        } catch (IOException e) {
            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
            Log.e(Printer.TAG, "IOException is caught in connect method.");
            Log.e(Printer.TAG, e.getMessage());
            return false;
        }
        return true;
    }

    private boolean getStream() {

        try {
            // Waits connectionWaitMSec after the socket connects before asking for the streams; an
            // interrupt only cuts the wait short.
            Thread.sleep(mTimeout.connectionWaitMSec);
        } catch (InterruptedException e) {
            Log.e(Printer.TAG, "IOException is caught in getOutputStream method method.");
        }

        try {
            // The output stream is opened before the input stream, and a failure of either leaves
            // mIsConnected false.
            mOutStream = mBluetoothSocket.getOutputStream();
            mEnabledOutStream = true;
        } catch (IOException e) {
            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
            Log.e(Printer.TAG, "IOException is caught in getOutputStream method method.");
            return false;
        }

        try {
            mInStream = mBluetoothSocket.getInputStream();
            mEnabledInStream = true;
        } catch (IOException e) {
            mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;
            Log.e(Printer.TAG, "IOException is caught in getInputStream method method.");
            return false;
        }

        MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);

        mIsConnected = true;

        return true;
    }

    private class SendThread extends ConnectionThred {

        private byte[] sendBuffer;
        private int sendSize = 0;

        public SendThread(int size, byte[] sendText) {
            sendSize = size;
            sendBuffer = sendText;
            mDoing = true;
            mSucceed = true;
            mCountReset = false;
        }

        @Override
        public void run() {
            int index = 0;
            // The send size comes from the caller and may be smaller than the buffer; only that
            // many bytes are written.
            int sendLength = sendSize;

            if (mOutStream == null) {
                mSucceed = false;
                mDoing = false;
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
                return;
            }

            mDoing = true;
            mSucceed = true;

            try {
                // write in chunks of 1000 bytes
                while (sendLength > 1000) {
                    mCountReset = true;
                    mOutStream.write(sendBuffer, index, 1000);
                    mOutStream.flush();

                    sendLength -= 1000;
                    index += 1000;
                }

                // The last write always happens, even for zero bytes, and mCountReset is raised
                // before it as before each chunk.
                mCountReset = true;
                mOutStream.write(sendBuffer, index, sendLength);
                mOutStream.flush();

            } catch (IOException e) {
                Log.e(Printer.TAG, "IOException is caught in SendThread. e = " + e.getMessage());
                if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                    mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                mSucceed = false;
            }
            System.gc();
            mDoing = false;
        }

    }

    private class ReceiveThread extends ConnectionThred {

        int readByte = 0;
        byte[] readBuffer;
        boolean mIsWait = false;

        public ReceiveThread(int maxSize, byte[] recBuffer, boolean isWaitFixedLen) {
            readByte = maxSize;
            readBuffer = recBuffer;
            mDoing = true;
            mCountReset = false;
            mIsWait = isWaitFixedLen;
        }

        @Override
        public void run() {

            // The buffer must hold at least maxSize bytes; otherwise the thread ends at once with
            // an internal error.
            if ((readBuffer == null) || (readBuffer.length < readByte) || (mInStream == null)) {
                mSucceed = false;
                mDoing = false;
                mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
                return;
            }

            mDoing = true;
            mSucceed = true;
            receivedSize = 0;

            try {
                // With isWaitFixedLen the loop runs until exactly maxSize bytes are in; without
                // it, it ends after the first read that brings any data. Example: maxSize 10 with
                // reads of 4 and 6 stops at 10 when waiting, but at 4 when not.
                while ((receivedSize < readByte) || (!mIsWait)) {
                    mCountReset = true;

                    int result = mInStream.read(readBuffer, receivedSize, readByte
                            - receivedSize);
                    // A read of zero or of -1 adds nothing, so the loop simply reads again.
                    if (result > 0) {
                        receivedSize += result;
                    }

                    if ((!mIsWait) && (receivedSize != 0)) {
                        break;
                    }
                }
            } catch (IOException e) {
                Log.e(Printer.TAG, "IOException is caught in ReceiveThread. e = " + e.getMessage());
                if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
                    mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                }
                mSucceed = false;
            }
            mDoing = false;
        }
    }

    @Override
    public int getReceivedSize() {
        // Returns the byte count left by the last ReceiveThread, which resets it to zero before
        // reading.
        return receivedSize;
    }

    @Override
    public String sendReceive(String sendText, int msec) {
        return "";
    }

    @Override
    public boolean sendReceive(String sendText, byte[] recBuffer, int size, int msec) {
        return true;
    }
}
