package com.fr.cluster.core;

import java.io.Serializable;

/**
 * A feature of a node, compared between nodes. Traits travel with the node in the replicated map.
 *
 * @param <T> the value
 * @param <R> the result of a comparison
 */
public interface NodeTrait<T, R> extends Serializable {

    Type traitType();

    T get();

    R compareTo(NodeTrait<T, R> trait);

    enum Type {
        JAR, PRODUCT_VERSION, START_TIME
    }
}
