/*
 * Stand-in for the JVM assist that the host program sets up before agents are attached; here
 * initialize only notes that it ran.
 */
package com.fr.jvm.assist;

import com.fr.log.FineLoggerFactory;

public class FineAssist {
    public static void initialize() {
        FineLoggerFactory.getLogger().debug("JVM assist initialized.");
    }
}
