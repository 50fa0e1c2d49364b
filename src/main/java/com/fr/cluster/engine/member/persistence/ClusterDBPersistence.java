/*
 * Keeps the cluster's nodes as one map from id to node inside a configuration holder, on the
 * single shared instance that ConfigContext creates. Reads take whatever map the holder has at
 * that moment and need no lock. Every change goes through write: it copies the map, applies the
 * change to the copy and puts the copy back. The copy is shallow, so the name, ip and port updates
 * change node objects that the previous map also holds.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.stable.Filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The stored nodes, kept by id in the configuration layer. Added nodes are cloned, so later
 * changes to the caller's node stay out of the store. Each change writes a new map.
 */
public class ClusterDBPersistence extends DefaultConfiguration {

    /**
     * The LinkedHashMap keeps insertion order, and getAll and getNodes return nodes in that order;
     * write copies into a LinkedHashMap too, so the order survives each change, and re-adding an
     * existing id keeps its old position.
     */
    @Identifier("nodes")
    private Conf<Map<String, FineClusterNode>> nodes = Holders.simple(new LinkedHashMap<String, FineClusterNode>());

    public static ClusterDBPersistence getInstance() {
        return ConfigContext.getConfigInstance(ClusterDBPersistence.class);
    }

    /**
     * Returns the stored node itself, not a copy, so changes made through it reach the store; an
     * unknown id gives null.
     */
    public ClusterNode getNode(String id) {
        return nodes.get().get(id);
    }

    /**
     * The stored node of this machine's id, or null.
     */
    public ClusterNode getCurrent() {
        return getNode(MachineMarker.currentID());
    }

    public ClusterNode[] getAll() {
        return nodes.get().values().toArray(new ClusterNode[0]);
    }

    /**
     * The filter is asked about every stored node, and the result keeps the map's insertion order.
     */
    public ClusterNode[] getNodes(Filter<ClusterNode> filter) {
        List<ClusterNode> result = new ArrayList<ClusterNode>();
        for (ClusterNode node : nodes.get().values()) {
            if (filter.accept(node)) {
                result.add(node);
            }
        }
        return result.toArray(new ClusterNode[0]);
    }

    public void addNode(final FineClusterNode node) {
        try {
            // The clone is taken before the write so the store never holds the caller's object; a
            // node with an id already stored replaces the old one.
            final FineClusterNode stored = node.clone();
            write(map -> map.put(stored.getID(), stored));
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void removeNode(final String id) {
        // An unknown id leaves the map's content unchanged, though a fresh copy is still set.
        write(map -> map.remove(id));
    }

    public void updateNodeName(String id, String name) {
        write(map -> {
            // A missing id is ignored; the node is changed in place rather than replaced.
            if (map.containsKey(id)) {
                map.get(id).setName(name);
            }
        });
    }

    public void updateNodeIp(String id, String ip) {
        write(map -> {
            if (map.containsKey(id)) {
                map.get(id).setIP(ip);
            }
        });
    }

    public void updateNodeHttpPort(String id, Integer port) {
        write(map -> {
            // A null port leaves the stored port as it is.
            if (map.containsKey(id) && port != null) {
                map.get(id).setHttpPort(port);
            }
        });
    }

    /**
     * Synchronized so that two changes cannot both copy the same old map and lose each other's
     * entry; this holds only because every change passes through here on the one instance.
     */
    private synchronized void write(Consumer<Map<String, FineClusterNode>> change) {
        Map<String, FineClusterNode> map = new LinkedHashMap<String, FineClusterNode>(nodes.get());
        change.accept(map);
        nodes.set(map);
    }
}
