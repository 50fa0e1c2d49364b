/*
 * Stand-in for the JVM assist that the host sets up (agent loading is done by the host); here
 * initialize only marks it as done.
 */
package com.fr.jvm.assist;

public class FineAssist {
    private static volatile boolean initialized;

    public static void initialize() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
