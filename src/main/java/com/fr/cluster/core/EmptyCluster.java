package com.fr.cluster.core;

import com.fr.cluster.base.ClusterConfig;
import com.fr.cluster.base.ClusterConnectionProtocol;
import com.fr.cluster.base.ClusterNCSelectionStrategy;
import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.lock.ClusterLockFactory;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.EventTrigger;
import com.fr.event.Null;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import org.jgroups.View;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 空的联通。
 */
public class EmptyCluster implements Cluster {

    /**
     * Created eagerly; getInstance always returns this same object.
     */
    private final static EmptyCluster INSTANCE = new EmptyCluster();

    private static final Map<Object, ClusterLock> LOCKS = new ConcurrentHashMap<Object, ClusterLock>();

    public static Cluster getInstance() {
        return INSTANCE;
    }

    @Override
    public ClusterConfig getConfig() {
        // A fresh config on each call whose setters store nothing, so isCluster stays false and
        // names stay empty after any set call.
        return new ClusterConfig() {
            @Override
            public boolean isCluster() {
                return false;
            }

            @Override
            public void setCluster(boolean cluster) {

            }

            @Override
            public String getMCastAddress() {
                return "";
            }

            @Override
            public String getClusterName() {
                return "";
            }

            @Override
            public void setClusterName(String clusterName) {

            }

            @Override
            public ClusterConnectionProtocol getProtocol() {
                // Callers of getProtocol and getNCSelectionStrategy must cope with null here.
                return null;
            }

            @Override
            public void setProtocol(ClusterConnectionProtocol protocol) {

            }

            @Override
            public ClusterNCSelectionStrategy getNCSelectionStrategy() {
                return null;
            }

            @Override
            public void setNCSelectionStrategy(ClusterNCSelectionStrategy strategy) {

            }
        };
    }

    @Override
    public boolean isClusterMode() {
        return false;
    }

    @Override
    public ClusterLockFactory getLockFactory() {
        // One local lock per id, class or object, kept until clear, so two calls for the same key
        // lock against each other.
        return new ClusterLockFactory() {
            @Override
            public ClusterLock get(final String id) {
                return LOCKS.computeIfAbsent(id, k -> new EmptyLock());
            }

            @Override
            public ClusterLock get(Class<?> clazz) {
                return LOCKS.computeIfAbsent(clazz, k -> new EmptyLock());
            }

            @Override
            public ClusterLock get(Object object) {
                return LOCKS.computeIfAbsent(object, k -> new EmptyLock());
            }

            @Override
            public void clear() {
                LOCKS.clear();
            }
        };
    }

    @Override
    public ClusterView getView() {
        return new ClusterView() {
            @Override
            public ClusterNode getCurrent() {
                // Built anew on each getCurrent call, so nodes from separate calls are equal in
                // content but not the same object.
                return new ClusterNode() {
                    @Override
                    public String getID() {
                        return "";
                    }

                    @Override
                    public String getName() {
                        return "";
                    }

                    @Override
                    public String getIP() {
                        // IP and state are null and the port is 0; callers reading them must
                        // handle those values.
                        return null;
                    }

                    @Override
                    public int getHttpPort() {
                        return 0;
                    }

                    @Override
                    public ClusterNodeState getState() {
                        return null;
                    }

                    @Override
                    public NodeTrait[] getTraits() {
                        return new NodeTrait[0];
                    }

                    @Override
                    public <T, R> NodeTrait<T, R> getTrait(NodeTrait.Type type) {
                        return null;
                    }
                };
            }

            @Override
            public ClusterNode getNodeById(String nodeID) {

                // Only the ID that getCurrent returns matches; a null nodeID gives null because
                // equals(null) is false.
                ClusterNode node = getCurrent();
                if (node.getID().equals(nodeID)) {
                    return node;
                }
                return null;
            }

            @Override
            public List<ClusterNode> listNodes() {
                // Always a one-element immutable list holding a fresh current node.
                return Collections.singletonList(getCurrent());
            }

            @Override
            public List<ClusterNode> listNodes(Filter<ClusterNode> filter) {

                ClusterNode node = getCurrent();
                // Yields either that single node or an empty immutable list, depending on whether
                // the filter accepts it.
                if (Filters.accept(filter, node)) {
                    return Collections.singletonList(node);
                }
                return Collections.emptyList();
            }

            @Override
            public void refresh(View jgView) {

            }
        };
    }

    @Override
    public EventTrigger getClusterEventTrigger(Filter<ClusterNode> filter) {
        // The filter is ignored: with one local node, every event goes to the in-process
        // EventDispatcher, synchronously or asynchronously as called.
        return new EventTrigger() {
            @Override
            public void fire(Event<Null> event) {
                EventDispatcher.fire(event);
            }

            @Override
            public <T> void fire(Event<T> event, T data) {
                EventDispatcher.fire(event, data);
            }

            @Override
            public void asyncFire(Event<Null> event) {
                EventDispatcher.asyncFire(event);
            }

            @Override
            public <T> void asyncFire(Event<T> event, T data) {
                EventDispatcher.asyncFire(event, data);
            }
        };
    }

    /**
     * Node setters are empty, so ClusterBridge calls made before a real cluster is set are lost.
     */
    @Override
    public void setNodeName(String nodeID, String nodeName) {

    }

    @Override
    public void setNodeIP(String nodeID, String nodeIP) {

    }

    @Override
    public void setNodeHttpPort(String nodeID, int nodeHttpPort) {

    }

    /**
     * With one node, a cluster lock is a lock of this JVM.
     */
    private static class EmptyLock implements ClusterLock {
        private final ReentrantLock lock = new ReentrantLock();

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
        public boolean tryLock(long timeout, TimeUnit unit) throws InterruptedException {
            return lock.tryLock(timeout, unit);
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
