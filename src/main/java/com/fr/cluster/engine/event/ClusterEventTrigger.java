/*
 * Fires events on the nodes a filter accepts. Firing runs the event locally when the filter
 * accepts this node. It then serializes the event, its data and an async flag once and sends the
 * result to each other accepted node on the -event channel. The static ticket owns that channel:
 * approach joins it with a receiver that fires incoming events locally, and leave closes it. While
 * no node has joined, events stay local.
 */
package com.fr.cluster.engine.event;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.Cluster;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.EventTrigger;
import com.fr.event.Null;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.jgroups.util.Util;

/**
 * Fires events on the nodes a filter accepts: here through the local EventDispatcher, on the
 * others by a message on the event channel, which each node joins with the ticket and fires
 * locally when it receives. Remote events and their data travel by Java serialization.
 */
public class ClusterEventTrigger implements EventTrigger {

    /**
     * Null while this node is off the event channel, and send then reaches no other node.
     */
    private static volatile JChannel channel;

    private static final ClusterTicket TICKET = new ClusterTicket() {
        @Override
        public void approach(Cluster cluster) throws Exception {
            JChannel c = JChannelFactory.createChannel(MachineMarker.currentID(), MachineMarker.currentName());
            // The receiver is set before connect, so messages arriving as soon as the channel
            // joins are handled.
            c.setReceiver(new ReceiverAdapter() {
                @Override
                public void receive(Message msg) {
                    try {
                        // The payload is the array that send builds: event, data and async flag.
                        Object[] sent = (Object[]) Util.objectFromByteBuffer(msg.getBuffer());
                        // The sender's choice decides whether the receiving node fires
                        // synchronously or asynchronously.
                        if ((Boolean) sent[2]) {
                            EventDispatcher.asyncFire((Event) sent[0], sent[1]);
                        } else {
                            EventDispatcher.fire((Event) sent[0], sent[1]);
                        }
                    } catch (Exception e) {
                        // A message that fails to decode or fire is logged, and the receiver keeps
                        // handling later messages.
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }
            });
            c.connect(cluster.getConfig().getClusterName() + "-event");
            // Published only after connect, so send never uses a channel that has not joined.
            channel = c;
        }

        @Override
        public void leave() {
            Util.close(channel);
            // Cleared so that later sends return at once.
            channel = null;
        }
    };

    private final Filter<ClusterNode> filter;

    public ClusterEventTrigger(Filter<ClusterNode> filter) {
        this.filter = filter;
    }

    public static ClusterTicket getTicket() {
        return TICKET;
    }

    @Override
    public void fire(Event<Null> event) {
        fire(event, null);
    }

    @Override
    public <T> void fire(Event<T> event, T data) {
        // This node fires locally rather than receiving its own message.
        if (Filters.accept(filter, ClusterBridge.getView().getCurrent())) {
            EventDispatcher.fire(event, data);
        }
        // Other nodes are sent the event even when this node rejected it.
        send(event, data, false);
    }

    @Override
    public void asyncFire(Event<Null> event) {
        asyncFire(event, null);
    }

    @Override
    public <T> void asyncFire(Event<T> event, T data) {
        if (Filters.accept(filter, ClusterBridge.getView().getCurrent())) {
            EventDispatcher.asyncFire(event, data);
        }
        send(event, data, true);
    }

    private void send(Event<?> event, Object data, boolean async) {
        // Read once, so a concurrent leave cannot change the channel during the loop.
        JChannel c = channel;
        if (c == null) {
            return;
        }
        try {
            // Serialized once and the same bytes are sent to every recipient.
            byte[] buffer = Util.objectToByteBuffer(new Object[]{event, data, async});
            ClusterView view = ClusterBridge.getView();
            for (Address address : c.getView()) {
                ClusterNode node = view.getNodeById(ClusterEngineUtils.getIDFromAddress(address));
                // Skips this node, which handled the event above, and addresses whose node the
                // view does not know or the filter rejects.
                if (!address.equals(c.getAddress()) && node != null && Filters.accept(filter, node)) {
                    c.send(new Message(address, buffer));
                }
            }
        } catch (Exception e) {
            // Failures are logged, so fire and asyncFire do not throw for remote delivery.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
