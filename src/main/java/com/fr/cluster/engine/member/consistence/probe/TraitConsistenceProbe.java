package com.fr.cluster.engine.member.consistence.probe;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.consistence.ConsistentMessage;

/**
 * Checks one trait of a node against a reference node.
 */
public interface TraitConsistenceProbe {

    NodeTrait.Type interestType();

    ConsistentMessage analyze(ClusterNode reference, ClusterNode compare);
}
