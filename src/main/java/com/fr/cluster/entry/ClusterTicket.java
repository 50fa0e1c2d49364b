package com.fr.cluster.entry;

import com.fr.cluster.core.Cluster;

/**
 * A service that takes part in the cluster while cluster mode runs.
 */
public interface ClusterTicket {

    /**
     * Called once this node has joined the cluster.
     */
    void approach(Cluster cluster) throws Exception;

    /**
     * Called before this node leaves the cluster.
     */
    void leave();
}
