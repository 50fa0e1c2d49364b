/*
 * Lets a StableKey executor handle elements one at a time. start and end loop over the list in
 * order, calling singleStart or singleEnd on each element. A null or empty list is only logged at
 * debug level.
 */
package com.fr.module.listener;

import com.fr.log.FineLoggerFactory;

import java.util.List;

/**
 * 某一个StableKey在add进去后需要做的操作.
 */
public abstract class AbstractStableKeyExecutor<T> implements StableKeyExecutor<T> {

    @Override
    public void start(List<T> mutable) throws Exception {
        if (mutable == null || mutable.isEmpty()) {
            FineLoggerFactory.getLogger().debug("in starting, StableKeyExecutor can't run empty args");
            return;
        }
        for (T el : mutable) {
            singleStart(el);
        }
    }

    @Override
    public void end(List<T> mutable) throws Exception {
        if (mutable == null || mutable.isEmpty()) {
            FineLoggerFactory.getLogger().debug("in ending, StableKeyExecutor can't run empty args");
            return;
        }
        for (T el : mutable) {
            singleEnd(el);
        }
    }

    protected abstract void singleStart(T t);

    protected abstract void singleEnd(T t);

    /**
     * hashCode and equals are final and keep Object's identity rules, so no subclass can make two
     * executors equal.
     */
    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        return super.equals(obj);
    }
}
