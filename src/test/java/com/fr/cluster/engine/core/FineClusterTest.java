/*
 * Two JGroups channels join one fresh group, A under this machine's id and B under "b", each with
 * a replicated node map, and FineCluster runs on A. When B adds its node entry only after
 * connecting, A must announce NODE_CONNECTED for node B and then VIEW_CHANGED listing ids b and
 * then this machine's id.
 */
package com.fr.cluster.engine.core;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.persistence.FineClusterNode;
import com.fr.cluster.engine.member.traits.StartTimeTrait;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import org.jgroups.JChannel;
import org.jgroups.blocks.ReplicatedHashMap;
import org.jgroups.conf.ClassConfigurator;
import org.jgroups.util.Util;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class FineClusterTest {

    @Test
    public void joinerWhoseNodeComesAfterConnectingIsAnnounced() throws Exception {
        // MachineMarker is registered under id 2018 only when that id is still free, since another
        // test may already have registered it.
        if (ClassConfigurator.get((short) 2018) == null) {
            ClassConfigurator.add((short) 2018, MachineMarker.class);
        }
        // Events can arrive on other threads, so they are queued and read with a timed poll.
        final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
        for (Event<?> event : Arrays.asList(ClusterViewEvent.NODE_CONNECTED, ClusterViewEvent.VIEW_CHANGED)) {
            EventDispatcher.listen((Event<Object>) event, new Listener<Object>() {
                @Override
                public void on(Event e, Object param) {
                    events.add(new Object[]{e, param});
                }
            });
        }
        String group = "fine-cluster-test-" + System.nanoTime();
        JChannel a = JChannelFactory.createChannel(MachineMarker.currentID(), "A");
        JChannel b = JChannelFactory.createChannel("b", "B");
        ReplicatedHashMap<String, FineClusterNode> mapA = new ReplicatedHashMap<String, FineClusterNode>(a);
        ReplicatedHashMap<String, FineClusterNode> mapB = new ReplicatedHashMap<String, FineClusterNode>(b);
        // Blocking updates make a put wait until the other members have applied it.
        mapA.setBlockingUpdates(true);
        mapB.setBlockingUpdates(true);
        try {
            a.connect(group);
            mapA.start(5000);
            // FineCluster is created after A's map has started but before B joins, so it sees B
            // arrive.
            new FineCluster(a, mapA);
            b.connect(group);
            mapB.start(5000);
            // B's node entry is written only after B has connected, which is the case this test is
            // named for.
            mapB.put("b", FineClusterNode.build("b", "B", 80, ClusterNodeState.Member, new StartTimeTrait(0)));

            // A null result after ten seconds means the event never arrived.
            Object[] connected = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(connected);
            assertSame(ClusterViewEvent.NODE_CONNECTED, connected[0]);
            assertEquals("B", ((ClusterNode) connected[1]).getName());
            Object[] changed = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(changed);
            assertSame(ClusterViewEvent.VIEW_CHANGED, changed[0]);
            List<String> ids = new ArrayList<String>();
            for (ClusterNode node : ((ClusterView) changed[1]).listNodes()) {
                ids.add(node.getID());
            }
            // The view lists b first and the current machine second.
            assertEquals(Arrays.asList("b", MachineMarker.currentID()), ids);
        } finally {
            // The maps are closed before their channels, and B before A.
            Util.close(mapB, mapA, b, a);
        }
    }
}
