/*
 * Joins the cluster in a fixed order: a channel addressed by this node's marker, then the
 * replicated node map, the cluster object and the tickets. The order is reversed on stop.
 */
package com.fr.cluster.engine.activator.cluster;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.Cluster;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.cluster.engine.core.FineCluster;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.persistence.FineClusterNode;
import com.fr.cluster.engine.ticket.FineClusterTicketSeller;
import com.fr.module.Activator;
import org.jgroups.JChannel;
import org.jgroups.blocks.ReplicatedHashMap;
import org.jgroups.util.Util;

/**
 * Cluster mode: joins the configured cluster, installs it in ClusterBridge and lets the reserved
 * tickets in; stopping undoes that.
 */
public class ClusterModeActivator extends Activator {

    /**
     * Milliseconds nodeMap.start waits for the map state from the existing members.
     */
    private static final long STATE_TIMEOUT = 10000L;

    private JChannel channel;
    private ReplicatedHashMap<String, FineClusterNode> nodeMap;

    @Override
    public void start() {
        try {
            channel = JChannelFactory.createChannel(MachineMarker.currentID(), MachineMarker.currentName());
            // The map is built on the channel before connect so that it receives the channel's
            // first view and state.
            nodeMap = new ReplicatedHashMap<String, FineClusterNode>(channel);
            // With blocking updates a put returns only after the other members have applied it.
            nodeMap.setBlockingUpdates(true);
            channel.connect(FineClusterConfig.getInstance().getClusterName());
            // Started after connect, since the state can only be fetched from members of a
            // connected channel.
            nodeMap.start(STATE_TIMEOUT);
            // Built only after the map holds the other members' nodes, so that its first refresh
            // can find them.
            Cluster cluster = new FineCluster(channel, nodeMap);
            ClusterBridge.setCluster(cluster);
            FineClusterTicketSeller.getInstance().approach(cluster);
        } catch (Exception e) {
            // A failure at any step closes the channel and makes start throw, leaving
            // ClusterBridge unchanged if the failure came before setCluster.
            Util.close(channel);
            throw new IllegalStateException("Cannot join the cluster", e);
        }
    }

    @Override
    public void stop() {
        // Tickets leave before the bridge is cleared and the channel closes, while the cluster
        // they joined through still stands.
        FineClusterTicketSeller.getInstance().leave();
        ClusterBridge.setCluster(null);
        Util.close(nodeMap, channel);
    }
}
