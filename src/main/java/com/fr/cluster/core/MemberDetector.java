package com.fr.cluster.core;

/**
 * Tells whether a node out of the view still runs.
 */
public interface MemberDetector {

    boolean alive(ClusterNode node);
}
