package com.lanromex.petition.utils;

import org.apache.log4j.Logger;

/**
 * Logs how long an operation took.
 */
public class Performance {
    private static final Logger LOGGER = Logger.getLogger(Performance.class.getName());

    /**
     * @param startMillis System.currentTimeMillis() taken when the operation started
     */
    public static void end(long startMillis, String label) {
        // Wall-clock difference: started at 1000, ending at 1250 logs "took 250 ms". Logged at
        // debug level only.
        LOGGER.debug(label + " took " + (System.currentTimeMillis() - startMillis) + " ms");
    }
}
