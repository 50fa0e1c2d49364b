/*
 * Registers cluster infrastructure in two phases. prepare maps MachineMarker to id 2018 in the
 * JGroups ClassConfigurator and adds two tickets under ClusterTicketKey.KEY. start collects every
 * ticket stored under that key and reserves each with FineClusterTicketSeller. prepare therefore
 * has to run before start for these tickets to be reserved.
 */
package com.fr.cluster.engine.activator;

import com.fr.cluster.engine.assist.monitor.impl.time.ClusterTimeMeasureTicket;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.event.ClusterEventTrigger;
import com.fr.cluster.engine.ticket.FineClusterTicketSeller;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketKey;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import org.jgroups.conf.ClassConfigurator;

/**
 * 联通预启动。
 */
public class ClusterPrepare extends Activator implements Prepare {
    @Override
    public void start() {
        // Reserves every ticket registered under the key, not only the two added in prepare.
        for (ClusterTicket ticket : rightCollectMutable(ClusterTicketKey.KEY)) {
            FineClusterTicketSeller.getInstance().reserve(ticket);
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void prepare() {
        // Registers only when id 2018 is still free, so a repeated prepare leaves an existing
        // mapping in place.
        if (ClassConfigurator.get((short) 2018) == null) {
            ClassConfigurator.add((short) 2018, MachineMarker.class);
        }

        addMutable(ClusterTicketKey.KEY, ClusterTimeMeasureTicket.getInstance());
        addMutable(ClusterTicketKey.KEY, ClusterEventTrigger.getTicket());
    }
}
