package com.fr.cluster.engine.member.traits;

import com.fr.cluster.core.NodeTrait;

/**
 * When a node started; comparing gives the sign of the difference, so earlier nodes sort first.
 */
public class StartTimeTrait implements NodeTrait<Long, Integer> {

    private final long startTime;

    public StartTimeTrait(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public Type traitType() {
        return Type.START_TIME;
    }

    @Override
    public Long get() {
        return startTime;
    }

    @Override
    public Integer compareTo(NodeTrait<Long, Integer> trait) {
        return Long.compare(startTime, trait.get());
    }
}
