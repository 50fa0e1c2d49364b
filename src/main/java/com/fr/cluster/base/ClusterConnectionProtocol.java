package com.fr.cluster.base;

/**
 * Transport the cluster channels use; each names a stack file cluster-{name}.xml.
 */
public enum ClusterConnectionProtocol {
    UDP, TCP
}
