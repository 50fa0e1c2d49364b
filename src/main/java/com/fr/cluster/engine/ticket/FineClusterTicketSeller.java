package com.fr.cluster.engine.ticket;

import com.fr.cluster.core.Cluster;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.log.FineLoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the reserved tickets and lets them into the cluster and out again.
 */
public class FineClusterTicketSeller {

    private static final FineClusterTicketSeller INSTANCE = new FineClusterTicketSeller();

    private final List<ClusterTicket> tickets = new CopyOnWriteArrayList<ClusterTicket>();

    public static FineClusterTicketSeller getInstance() {
        return INSTANCE;
    }

    /**
     * A ticket reserved twice is kept once.
     */
    public void reserve(ClusterTicket ticket) {
        if (!tickets.contains(ticket)) {
            tickets.add(ticket);
        }
    }

    public List<ClusterTicket> getTickets() {
        return tickets;
    }

    /**
     * Lets every ticket in; one that fails is logged and the others still go.
     */
    public void approach(Cluster cluster) {
        for (ClusterTicket ticket : tickets) {
            try {
                ticket.approach(cluster);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public void leave() {
        for (ClusterTicket ticket : tickets) {
            ticket.leave();
        }
    }
}
