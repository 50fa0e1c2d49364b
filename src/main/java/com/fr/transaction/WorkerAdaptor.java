package com.fr.transaction;

import com.fr.config.Configuration;

/**
 * A piece of work that changes configurations.
 */
public abstract class WorkerAdaptor {

    /**
     * @param targets the configurations the work changes
     */
    @SafeVarargs
    public WorkerAdaptor(Class<? extends Configuration>... targets) {
    }

    public abstract void run();
}
