package com.fr.cluster.lock;

/**
 * Gives the cluster lock of a name, a class or an object.
 */
public interface ClusterLockFactory {

    ClusterLock get(String id);

    ClusterLock get(Class<?> clazz);

    ClusterLock get(Object object);

    /**
     * Forgets the locks given so far.
     */
    void clear();
}
