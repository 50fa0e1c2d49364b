/*
 * Hands out one shared FineLogger for the whole program.
 */
package com.fr.log;

public class FineLoggerFactory {
    private static final FineLogger LOGGER = new FineLogger();

    public static FineLogger getLogger() {
        return LOGGER;
    }
}
