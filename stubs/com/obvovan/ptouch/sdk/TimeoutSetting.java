// Stand-in for the Brother-style printer SDK com.obvovan.ptouch.sdk (not on Maven Central): only the members this app calls.
package com.obvovan.ptouch.sdk;

/**
 * Waits of a printer connection, in milliseconds.
 */
public class TimeoutSetting {
    /** After connecting, before the streams are taken. */
    public int connectionWaitMSec = 500;
    /** After closing, before the close is reported. */
    public int closeWaitMSec = 500;
}
