package com.fr.cluster.engine.assist.monitor.impl.time;

import com.fr.cluster.core.Cluster;
import com.fr.cluster.engine.assist.monitor.config.ClusterTimeMonitorConfig;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.log.FineLoggerFactory;
import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.blocks.RequestOptions;
import org.jgroups.blocks.RpcDispatcher;
import org.jgroups.util.Util;

/**
 * Compares this node's clock with the other nodes' when it joins. Each node answers its time on a
 * channel of its own; the joining node asks every other node sumCount times and warns when more
 * than permitCount answers are off by over permitError ms, half the round trip allowed for.
 */
public class ClusterTimeMeasureTicket implements ClusterTicket {

    private static final ClusterTimeMeasureTicket INSTANCE = new ClusterTimeMeasureTicket();
    private static final long TIMEOUT = 5000L;

    private volatile JChannel channel;

    public static ClusterTimeMeasureTicket getInstance() {
        return INSTANCE;
    }

    /**
     * Answered to the other nodes.
     */
    public long currentTime() {
        return System.currentTimeMillis();
    }

    @Override
    public void approach(Cluster cluster) throws Exception {
        channel = JChannelFactory.createChannel(MachineMarker.currentID(), MachineMarker.currentName());
        RpcDispatcher dispatcher = new RpcDispatcher(channel, this);
        channel.connect(cluster.getConfig().getClusterName() + "-time");
        for (Address address : channel.getView()) {
            if (!address.equals(channel.getAddress())) {
                measure(dispatcher, address);
            }
        }
    }

    private void measure(RpcDispatcher dispatcher, Address address) throws Exception {
        ClusterTimeMonitorConfig config = ClusterTimeMonitorConfig.getInstance();
        int errors = 0;
        for (int i = 0; i < config.getSumCount(); i++) {
            long start = System.currentTimeMillis();
            long remote = dispatcher.<Long>callRemoteMethod(address, "currentTime", new Object[0], new Class[0],
                    RequestOptions.SYNC().setTimeout(TIMEOUT));
            if (Math.abs(remote - (start + System.currentTimeMillis()) / 2) > config.getPermitError()) {
                errors++;
            }
        }
        if (errors > config.getPermitCount()) {
            FineLoggerFactory.getLogger().warn("The clock of node {} differs from this node's by over {} ms.", address, config.getPermitError());
        }
    }

    @Override
    public void leave() {
        Util.close(channel);
    }
}
