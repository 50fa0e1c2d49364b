package com.fr.transaction;

public class Configurations {

    /**
     * Runs the work with every other configuration update kept out until it is done.
     */
    public static synchronized void update(WorkerAdaptor worker) {
        worker.run();
    }
}
