/*
 * Keeps the set of node IDs from the latest JGroups view, resolves them to node objects through
 * the persistence layer, and turns view changes into cluster events. refresh takes the write lock,
 * diffs the old ID set against the new view to build an event list, then replaces the set. Lookups
 * and listings take the read lock, so they see either the old or the new set, never a half-updated
 * one. Events are fired after the lock is released, on a separate thread, so listeners and the
 * merge wait do not hold up the caller of refresh.
 */
package com.fr.cluster.engine.member.view;

import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.member.persistence.ClusterPersistence;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import com.fr.stable.StringUtils;
import org.jgroups.Address;
import org.jgroups.MergeView;
import org.jgroups.TimeoutException;
import org.jgroups.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 管理当前集群视图的类.
 * <p/>
 * 包括了当前节点、节点列表等.
 */
public class FineClusterView implements ClusterView {

    private final ClusterPersistence persistence;
    /**
     * Insertion-ordered IDs of the current members; read under the read lock and changed only
     * inside refresh under the write lock.
     */
    private final Set<String> nodes = new LinkedHashSet<String>();
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock read = lock.readLock(), write = lock.writeLock();

    public FineClusterView(ClusterPersistence persistence) {
        this.persistence = persistence;
    }

    @Override
    public ClusterNode getCurrent() {
        return persistence.getCurrent();
    }

    @Override
    public ClusterNode getNodeById(String id) {

        assert (StringUtils.isNotEmpty(id));

        read.lock();
        try {
            if (!nodes.contains(id)) {
                return null;
            }
            return persistence.getNode(id);
        } finally {
            read.unlock();
        }
    }

    public List<ClusterNode> listNodes() {
        return listNodes(null);
    }

    public List<ClusterNode> listNodes(Filter<ClusterNode> filter) {
        filter = (filter == null ? Filters.<ClusterNode>all() : filter);
        List<ClusterNode> result = new ArrayList<ClusterNode>();
        read.lock();
        try {
            for (String id : nodes) {
                ClusterNode node = persistence.getNode(id);
                if (Filters.accept(filter, node)) {
                    result.add(node);
                }
            }
            sortNodes(result);
        } finally {
            read.unlock();
        }
        return result;
    }

    @Override
    public void refresh(final View newView) {

        List<ViewEventWrapper> events = null;
        write.lock();
        try {
            // Events are computed before the set is cleared, since the diff needs the previous
            // members; on the first refresh the set is empty and no events are built.
            events = compareAndCollectEvents(newView);

            // nodes refresh from newView
            nodes.clear();
            for (Address address : newView) {
                String id = ClusterEngineUtils.getIDFromAddress(address);
                // Addresses with no resolvable ID are logged and left out of the set.
                if (StringUtils.isBlank(id)) {
                    FineLoggerFactory.getLogger().error("Unidentified jGroups address : " + address);
                } else {
                    nodes.add(id);
                }
            }
        } finally {
            write.unlock();
            // Called after the unlock inside finally; it fires whatever events were collected, and
            // nothing when the list is null, as on the first refresh.
            fireViewEvents(events);
        }
    }

    private void sortNodes(List<ClusterNode> nodes) {
        Collections.sort(nodes, new Comparator<ClusterNode>() {
            @Override
            public int compare(ClusterNode a, ClusterNode b) {
                // Relies on the START_TIME trait's compareTo returning an Integer, whose sign
                // orders nodes by start time; the cast applies to that result, not to the trait.
                return (Integer) a.getTrait(NodeTrait.Type.START_TIME).compareTo(b.getTrait(NodeTrait.Type.START_TIME));
            }
        });
    }

    private List<ViewEventWrapper> compareAndCollectEvents(View newView) {

        // 第一次刷新, 不需要发事件.
        if (nodes.isEmpty()) {
            return null;
        }

        List<ViewEventWrapper> events = new LinkedList<ViewEventWrapper>();
        // Starts as all old IDs; each ID found in the new view is struck off, and any ID not in it
        // is new, so what remains at the end are the nodes that left. For example old {a, b} and
        // new view {b, c} give NODE_CONNECTED for c and NODE_LEFT for a. The set is brought to the
        // new members on the way, so the VIEW_CHANGED snapshot shows them.
        Set<String> difference = new HashSet<String>(nodes);
        for (Address address : newView) {
            String id = ClusterEngineUtils.getIDFromAddress(address);
            if (difference.contains(id)) {
                difference.remove(id);
            } else {
                nodes.add(id);
                events.add(new ViewEventWrapper(ClusterViewEvent.NODE_CONNECTED, persistence.getNode(id)));
            }
        }
        for (String id : difference) {
            nodes.remove(id);
            events.add(new ViewEventWrapper(ClusterViewEvent.NODE_LEFT, persistence.getNode(id)));
        }

        // The snapshot calls listNodes, which takes the read lock while this thread already holds
        // the write lock; ReentrantReadWriteLock allows that, so it does not deadlock.
        events.add(new ViewEventWrapper(ClusterViewEvent.VIEW_CHANGED, new ClusterViewSnapshot(this)));

        // A merge view adds one more event after VIEW_CHANGED, so it fires last.
        if (newView instanceof MergeView) {
            processMergedView((MergeView) newView, events);
        }

        return events;
    }

    private void fireViewEvents(final List<ViewEventWrapper> viewEvents) {
        if (viewEvents != null && viewEvents.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (ViewEventWrapper e : viewEvents) {
                        e.fire();
                    }
                }
            }).start();
        }
    }

    private void processMergedView(final MergeView mergeView, List<ViewEventWrapper> events) {

        // jgroups释放了节点脑裂的视图
        events.add(new ViewEventWrapper<ClusterMergeView>(ClusterViewEvent.MERGE_VIEW, wrapMergeView(mergeView)) {
            // Runs on the event thread just before MERGE_VIEW is dispatched; on timeout only an
            // error is logged and the event is still fired.
            @Override
            void beforeFire() {
                try {
                    FineLoggerFactory.getLogger().debug("Merged view: {}.", mergeView);
                    FineLoggerFactory.getLogger().info("Waiting until all channel are same to CORE...");
                    // 等待所有通道视图一致, 超时60秒, 间隔3秒
                    JChannelFactory.waitUntilAllChannelsHaveSameView(60000L, 3000L);
                } catch (TimeoutException e) {
                    FineLoggerFactory.getLogger()
                            .error("Channels are not same, it may cause same cluster communication problem!");
                }
            }
        });
    }

    private ClusterMergeView wrapMergeView(MergeView mergeView) {
        // Converts the JGroups creator, subgroups and members into cluster types for the event
        // payload.
        ClusterNode creator = ClusterEngineUtils.transformAddress(mergeView.getCreator());
        List<ClusterMergeView.SubView> subViews = ClusterEngineUtils.translateMergeSubView(mergeView.getSubgroups());
        List<ClusterNode> members = ClusterEngineUtils.translateMembers(mergeView.getMembers());

        return new FineClusterMergeView(creator, members, subViews);
    }

    /**
     * Fixed copy of the current node and member list taken at construction, handed to VIEW_CHANGED
     * listeners so later refreshes do not change what they see; refreshing it throws.
     */
    private static class ClusterViewSnapshot implements ClusterView {

        private final ClusterNode current;
        private final List<ClusterNode> nodeList;

        ClusterViewSnapshot(ClusterView viewBase) {
            current = viewBase.getCurrent();
            nodeList = new ArrayList<ClusterNode>(viewBase.listNodes());
        }

        @Override
        public ClusterNode getCurrent() {
            return current;
        }

        @Override
        public ClusterNode getNodeById(String id) {
            for (ClusterNode node : nodeList) {
                if (node.getID().equals(id)) {
                    return node;
                }
            }
            return null;
        }

        @Override
        public List<ClusterNode> listNodes() {
            // Returns the internal list itself rather than a copy.
            return nodeList;
        }

        @Override
        public List<ClusterNode> listNodes(Filter<ClusterNode> filter) {
            List<ClusterNode> result = new ArrayList<ClusterNode>();
            filter = (filter == null) ? Filters.<ClusterNode>all() : filter;
            for (ClusterNode node : nodeList) {
                if (filter.accept(node)) {
                    result.add(node);
                }
            }
            return result;
        }

        @Override
        public void refresh(View newView) {
            throw new UnsupportedOperationException("Can not refresh a snapshot view");
        }
    }

    /**
     * Pairs an event with its parameter so firing can wait until after the lock is released;
     * subclasses override beforeFire to run work on the firing thread before dispatch.
     */
    private static class ViewEventWrapper<T> {
        Event<T> event;
        T param;

        ViewEventWrapper(Event<T> event, T param) {
            this.event = event;
            this.param = param;
        }

        final void fire() {
            beforeFire();
            EventDispatcher.fire(event, param);
        }

        void beforeFire() {
        }
    }
}
