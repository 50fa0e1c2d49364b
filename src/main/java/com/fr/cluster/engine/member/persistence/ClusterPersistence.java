package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.NodeTrait;
import com.fr.stable.Filter;

/**
 * Where the cluster nodes are kept.
 */
public interface ClusterPersistence {

    void updateCurrentNode(ClusterNodeState state);

    /**
     * Sets the state of each kept node from whether the view holds it.
     */
    void updateConnectivity(ClusterView clusterView);

    ClusterNode getNode(String id);

    ClusterNode getCurrent();

    ClusterNode[] getAll();

    ClusterNode[] getNodes(Filter<ClusterNode> filter);

    void updateNodeName(String id, String name);

    void updateNodeIp(String id, String ip);

    void updateNodeHttpPort(String id, Integer port);

    void updateNodeTrait(String id, NodeTrait trait);
}
