package com.fr.intelli.record.scene;

/**
 * Takes finished messages for the statistics store.
 */
public interface Metric {

    void submit(Object message);
}
