package com.fr.cluster.core;

import com.fr.cluster.base.ClusterConfig;
import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.event.EventTrigger;
import com.fr.stable.Filter;

/**
 * The cluster this node belongs to.
 */
public interface Cluster {

    ClusterConfig getConfig();

    boolean isClusterMode();

    ClusterLockFactory getLockFactory();

    ClusterView getView();

    /**
     * Fires events on the nodes the filter accepts.
     */
    EventTrigger getClusterEventTrigger(Filter<ClusterNode> filter);

    void setNodeName(String nodeID, String nodeName);

    void setNodeIP(String nodeID, String nodeIP);

    void setNodeHttpPort(String nodeID, int nodeHttpPort);
}
