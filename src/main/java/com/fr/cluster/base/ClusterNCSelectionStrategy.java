package com.fr.cluster.base;

/**
 * How a node picks the network card it binds to.
 */
public enum ClusterNCSelectionStrategy {
}
