/*
 * Installs the single EmptyCluster in ClusterBridge on start and clears the bridge to null on
 * stop.
 */
package com.fr.cluster.engine.activator.standalone;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.EmptyCluster;
import com.fr.module.Activator;

/**
 * Standalone mode: this node alone, answered by EmptyCluster.
 */
public class StandaloneModeActivator extends Activator {

    @Override
    public void start() {
        ClusterBridge.setCluster(EmptyCluster.getInstance());
    }

    @Override
    public void stop() {
        ClusterBridge.setCluster(null);
    }
}
