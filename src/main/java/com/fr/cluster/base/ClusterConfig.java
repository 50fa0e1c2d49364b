/*
 * Read and write access to cluster settings: whether clustering is enabled, the cluster name, the
 * node communication protocol and the NC selection strategy. getMCastAddress has no matching
 * setter here.
 */
package com.fr.cluster.base;

/**
 * 联通节点配置。
 */
public interface ClusterConfig {
    boolean isCluster();
    void setCluster(boolean cluster);

    String getMCastAddress();

    String getClusterName();
    void setClusterName(String clusterName);

    /**
     * 节点间通信协议。
     */
    ClusterConnectionProtocol getProtocol();
    void setProtocol(ClusterConnectionProtocol protocol);

    ClusterNCSelectionStrategy getNCSelectionStrategy();
    void setNCSelectionStrategy(ClusterNCSelectionStrategy strategy);
}
