// Stand-in for the Brother-style printer SDK com.obvovan.ptouch.sdk (not on Maven Central): only the members this app calls.
package com.obvovan.ptouch.sdk.connection;

import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;

/**
 * A connection to the printer; errors are written into the shared PrinterStatus.
 */
public abstract class BaseConnect {

    protected boolean mIsConnected;
    protected boolean mIsMulti;
    protected boolean mEnabledInStream;
    protected boolean mEnabledOutStream;
    protected int receivedSize;
    protected PrinterStatus mStatus;
    protected TimeoutSetting mTimeout;

    public BaseConnect(PrinterStatus status, TimeoutSetting timeout) {
        mStatus = status;
        mTimeout = timeout;
    }

    /**
     * Runs the thread and waits for it. The time limit starts again whenever the thread reports
     * progress; when it runs out the streams are closed (timeout()) and false is returned.
     */
    protected boolean countTimer(int timeoutMSec, ConnectionThred thread) {
        thread.start();
        long deadline = System.currentTimeMillis() + timeoutMSec;
        while (thread.mDoing) {
            if (thread.mCountReset) {
                thread.mCountReset = false;
                deadline = System.currentTimeMillis() + timeoutMSec;
            }
            if (System.currentTimeMillis() > deadline) {
                timeout();
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return thread.mSucceed;
    }

    public abstract boolean open();

    public abstract boolean close();

    public abstract void timeout();

    public abstract boolean send(byte[] data, int size, int timeout);

    public abstract boolean receive(byte[] buffer, int maxSize, int timeout, boolean isWaitFixedLen);

    public abstract int getReceivedSize();

    public abstract String sendReceive(String sendText, int msec);

    public abstract boolean sendReceive(String sendText, byte[] recBuffer, int size, int msec);
}
