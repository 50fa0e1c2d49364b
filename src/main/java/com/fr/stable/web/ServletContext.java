/*
 * Keeps a static list of adapters and, on each fire call, invokes the matching callback on every
 * one in the order they were added. An exception thrown by one listener ends that loop, so later
 * listeners are not called.
 */
package com.fr.stable.web;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners when the host's servlet starts and stops.
 */
public class ServletContext {
    /**
     * A copy-on-write list lets listeners be added while a fire loop runs, because that loop keeps
     * iterating over the snapshot it started with.
     */
    private static final List<ServletContextAdapter> LISTENERS = new CopyOnWriteArrayList<ServletContextAdapter>();

    public static void addServletContextListener(ServletContextAdapter listener) {
        LISTENERS.add(listener);
    }

    public static void fireServletStart() {
        for (ServletContextAdapter listener : LISTENERS) {
            listener.onServletStart();
        }
    }

    public static void fireServletStop() {
        for (ServletContextAdapter listener : LISTENERS) {
            listener.onServletStop();
        }
    }
}
