/*
 * Starts ClusterPrepare first, then picks the mode: ClusterModeActivator when the config enables
 * clustering and this is not a designer startup, otherwise StandaloneModeActivator. Stopping stops
 * the mode activator that the same choice started, then ClusterPrepare.
 */
package com.fr.cluster.engine.activator;

import com.fr.cluster.engine.activator.cluster.ClusterModeActivator;
import com.fr.cluster.engine.activator.standalone.StandaloneModeActivator;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.module.Activator;
import com.fr.module.ModuleContext;

/**
 * 联通。
 */
public class ClusterModule extends Activator {
    @Override
    public void start() {
        startSub(ClusterPrepare.class);
        // A designer startup always runs standalone, even when clustering is configured.
        if (FineClusterConfig.getInstance().isCluster() && !ModuleContext.isDesignerStartup()) {
            startSub(ClusterModeActivator.class);
        } else {
            startSub(StandaloneModeActivator.class);
        }
    }

    @Override
    public void stop() {
        if (FineClusterConfig.getInstance().isCluster() && !ModuleContext.isDesignerStartup()) {
            stopSub(ClusterModeActivator.class);
        } else {
            stopSub(StandaloneModeActivator.class);
        }
        // ClusterPrepare stops last, the reverse of its position in start.
        stopSub(ClusterPrepare.class);
    }
}
