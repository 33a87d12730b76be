// Stand-in for the Brother-style printer SDK com.obvovan.ptouch.sdk (not on Maven Central): only the members this app calls.
package com.obvovan.ptouch.sdk.connection;

/**
 * A send or receive running on its own thread, watched by BaseConnect.countTimer: mDoing while it
 * runs, mSucceed for its outcome, mCountReset whenever it made progress.
 */
public class ConnectionThred extends Thread {
    volatile boolean mDoing;
    volatile boolean mSucceed;
    volatile boolean mCountReset;
}
