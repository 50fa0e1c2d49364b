package com.fr.cluster.lock;

import java.util.concurrent.locks.Lock;

/**
 * A lock held across the cluster.
 */
public interface ClusterLock extends Lock {
}
