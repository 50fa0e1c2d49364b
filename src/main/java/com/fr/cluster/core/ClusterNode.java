/*
 * Describes one cluster member by id, name, IP, HTTP port, state and traits.
 */
package com.fr.cluster.core;

/**
 * One member of the cluster.
 */
public interface ClusterNode {

    String getID();

    String getName();

    String getIP();

    int getHttpPort();

    ClusterNodeState getState();

    NodeTrait[] getTraits();

    <T, R> NodeTrait<T, R> getTrait(NodeTrait.Type type);
}
