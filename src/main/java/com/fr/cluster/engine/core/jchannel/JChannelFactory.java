package com.fr.cluster.engine.core.jchannel;

import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.base.FineClusterConfig;
import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.TimeoutException;
import org.jgroups.util.Util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the JGroups channels of the cluster from the stack file of the configured protocol
 * (cluster-udp.xml or cluster-tcp.xml on the classpath, bound to loopback unless jgroups.bind_addr
 * says otherwise), and keeps them to compare their views.
 */
public class JChannelFactory {

    private static final List<JChannel> CHANNELS = new CopyOnWriteArrayList<JChannel>();

    /**
     * A channel, not yet connected, whose address names the node of the given id and name.
     */
    public static JChannel createChannel(final String id, final String name) throws Exception {
        String stack = "/cluster-" + FineClusterConfig.getInstance().getProtocol().name().toLowerCase() + ".xml";
        JChannel channel = new JChannel(JChannelFactory.class.getResource(stack));
        channel.setAddressGenerator(() -> new MachineMarker(id, name));
        CHANNELS.add(channel);
        return channel;
    }

    /**
     * Waits until every connected channel sees the same nodes.
     *
     * @throws TimeoutException when they still differ after timeout ms
     */
    public static void waitUntilAllChannelsHaveSameView(long timeout, long interval) throws TimeoutException {
        long deadline = System.currentTimeMillis() + timeout;
        while (true) {
            CHANNELS.removeIf(JChannel::isClosed);
            Set<Set<String>> views = new HashSet<Set<String>>();
            for (JChannel channel : CHANNELS) {
                if (channel.isConnected()) {
                    Set<String> ids = new HashSet<String>();
                    for (Address address : channel.getView()) {
                        ids.add(ClusterEngineUtils.getIDFromAddress(address));
                    }
                    views.add(ids);
                }
            }
            if (views.size() <= 1) {
                return;
            }
            if (System.currentTimeMillis() >= deadline) {
                throw new TimeoutException("Channel views differ: " + views);
            }
            Util.sleep(interval);
        }
    }
}
