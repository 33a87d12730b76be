// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk.utils;

/**
 * Runs SDK work. The stand-in has no native work to move off the caller's thread, so a task runs
 * at once on the calling thread and its callbacks arrive there.
 */
public class Runner {

    private static final Runner INSTANCE = new Runner();

    public static Runner getInstance() {
        return INSTANCE;
    }

    public void run(Runnable task) {
        task.run();
    }
}
