package com.fr.cluster.core;

public enum ClusterNodeState {
    /** Not in the cluster. */
    NotStarted,
    /** Alive but out of the latest view. */
    Suspend,
    /** In the latest view. */
    Member
}
