/*
 * Holds the outcome of comparing one node with a reference node: both nodes, whether they agree
 * and a message of any type. Only the consistency flag and the message have getters.
 */
package com.fr.cluster.core.consistence;

import com.fr.cluster.core.ClusterNode;

/**
 * Result of comparing a node with a reference node.
 */
public class ConsistentMessage {

    private final ClusterNode reference;
    private final ClusterNode compare;
    private final boolean consistent;
    private final Object message;

    public ConsistentMessage(ClusterNode reference, ClusterNode compare, boolean consistent, Object message) {
        this.reference = reference;
        this.compare = compare;
        this.consistent = consistent;
        this.message = message;
    }

    public boolean isConsistent() {
        return consistent;
    }

    public Object getMessage() {
        return message;
    }
}
