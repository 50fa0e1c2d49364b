/*
 * Serves the cluster in cluster mode on a connected channel. Node records live in the replicated
 * map through FineClusterPersistence, FineClusterView is rebuilt from JGroups views, and locks
 * come from a LockService on the same channel. A view is applied only once every member that
 * carries a node id has a record in the map. Until then it waits in held, and each new map entry
 * retries it. Changes to a node's name, IP and port go straight to persistence.
 */
package com.fr.cluster.engine.core;

import com.fr.cluster.base.ClusterConfig;
import com.fr.cluster.core.Cluster;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.cluster.engine.event.ClusterEventTrigger;
import com.fr.cluster.engine.member.persistence.FineClusterNode;
import com.fr.cluster.engine.member.persistence.FineClusterPersistence;
import com.fr.cluster.engine.member.view.FineClusterView;
import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.event.EventTrigger;
import com.fr.stable.Filter;
import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.View;
import org.jgroups.blocks.ReplicatedHashMap;
import org.jgroups.blocks.locking.LockService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * The cluster of cluster mode, on a connected channel: nodes kept in the replicated map on it, the
 * view refreshed from its views, locks from the JGroups lock service on it.
 */
public class FineCluster implements Cluster {

    private final FineClusterPersistence persistence;
    private final FineClusterView view;
    private final LockService lockService;
    /**
     * The latest view while some of its members have no node in the map yet; a joiner puts its
     * node only after connecting, so the view is refreshed once entrySet brings the missing node.
     */
    private volatile View held;

    /**
     * The notifier is added before the first refresh so that views and entries arriving in the
     * meantime still reach refresh. The channel's current view is applied at once, and after it
     * this node's record is set to Member.
     */
    public FineCluster(JChannel channel, ReplicatedHashMap<String, FineClusterNode> nodeMap) {
        persistence = new FineClusterPersistence(nodeMap);
        view = new FineClusterView(persistence);
        lockService = new LockService(channel);
        nodeMap.addNotifier(new ReplicatedHashMap.Notification<String, FineClusterNode>() {
            @Override
            public void viewChange(View newView, List<Address> joined, List<Address> left) {
                refresh(newView);
            }

            @Override
            public void entrySet(String key, FineClusterNode value) {
                // Checked without the lock so that most entries cost nothing. refreshHeld checks
                // again under the lock, because a viewChange may have applied or replaced the held
                // view in between.
                if (held != null) {
                    refreshHeld();
                }
            }

            // Removals and whole-map changes leave the view as it is.
            @Override
            public void entryRemoved(String key) {
            }

            @Override
            public void contentsSet(Map<String, FineClusterNode> map) {
            }

            @Override
            public void contentsCleared() {
            }
        });
        refresh(channel.getView());
        persistence.updateCurrentNode(ClusterNodeState.Member);
    }

    /**
     * Example: for view {A, B, C} where C has no record yet, held becomes the view and the method
     * returns. Later the entrySet for C calls refreshHeld, which finds all three and applies the
     * view. Synchronized with refreshHeld so that views never apply concurrently.
     */
    private synchronized void refresh(View newView) {
        held = newView;
        for (Address address : newView) {
            String id = ClusterEngineUtils.getIDFromAddress(address);
            // Addresses without a node id are not waited for.
            if (id != null && persistence.getNode(id) == null) {
                return;
            }
        }
        held = null;
        // The view is rebuilt before persistence takes connectivity from it.
        view.refresh(newView);
        persistence.updateConnectivity(view);
    }

    private synchronized void refreshHeld() {
        if (held != null) {
            refresh(held);
        }
    }

    @Override
    public ClusterConfig getConfig() {
        return FineClusterConfig.getInstance();
    }

    @Override
    public boolean isClusterMode() {
        return true;
    }

    @Override
    public ClusterLockFactory getLockFactory() {
        // A new factory is made on each call, but all share the one lock service, so equal names
        // give the same cluster-wide lock.
        return new ClusterLockFactory() {
            @Override
            public ClusterLock get(String id) {
                return new FineClusterLock(lockService.getLock(id));
            }

            @Override
            public ClusterLock get(Class<?> clazz) {
                // Locks on the fully qualified class name.
                return get(clazz.getName());
            }

            @Override
            public ClusterLock get(Object object) {
                // The name is String.valueOf(object), so objects with equal text share one lock.
                return get(String.valueOf(object));
            }

            @Override
            public void clear() {
                // Releases the locks this member holds through the lock service.
                lockService.unlockAll();
            }
        };
    }

    @Override
    public ClusterView getView() {
        return view;
    }

    @Override
    public EventTrigger getClusterEventTrigger(Filter<ClusterNode> filter) {
        return new ClusterEventTrigger(filter);
    }

    @Override
    public void setNodeName(String nodeID, String nodeName) {
        persistence.updateNodeName(nodeID, nodeName);
    }

    @Override
    public void setNodeIP(String nodeID, String nodeIP) {
        persistence.updateNodeIp(nodeID, nodeIP);
    }

    @Override
    public void setNodeHttpPort(String nodeID, int nodeHttpPort) {
        persistence.updateNodeHttpPort(nodeID, nodeHttpPort);
    }

    /**
     * Passes each call to the JGroups lock unchanged.
     */
    private static class FineClusterLock implements ClusterLock {
        private final Lock lock;

        FineClusterLock(Lock lock) {
            this.lock = lock;
        }

        @Override
        public void lock() {
            lock.lock();
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            lock.lockInterruptibly();
        }

        @Override
        public boolean tryLock() {
            return lock.tryLock();
        }

        @Override
        public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
            return lock.tryLock(time, unit);
        }

        @Override
        public void unlock() {
            lock.unlock();
        }

        @Override
        public Condition newCondition() {
            return lock.newCondition();
        }
    }
}
