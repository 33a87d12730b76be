// Stand-in for the ROAM reader unified API (not on Maven Central): only the members this app and the vendored adapter call.
package com.valnetia.roamreaderunifiedapi.utils;

/**
 * Runs reader API work. The stand-in runs a task at once on the calling thread.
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
