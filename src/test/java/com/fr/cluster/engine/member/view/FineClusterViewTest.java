/*
 * Exercises FineClusterView against JGroups views, some from real channels and some built by hand.
 * One channel, "A", stays connected for the whole class. A replicated map holds stored node
 * records for "b" and "c", and the view reads them through FineClusterPersistence. Listeners for
 * the four cluster view events push each event and its argument onto a shared queue. Each test
 * reads that queue back with next, so it asserts on the exact sequence of events that a refresh
 * fires.
 */
package com.fr.cluster.engine.member.view;

import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.persistence.FineClusterNode;
import com.fr.cluster.engine.member.persistence.FineClusterPersistence;
import com.fr.cluster.engine.member.traits.StartTimeTrait;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.MergeView;
import org.jgroups.View;
import org.jgroups.blocks.ReplicatedHashMap;
import org.jgroups.conf.ClassConfigurator;
import org.jgroups.util.Util;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class FineClusterViewTest {

    /**
     * The group name is made unique per run, so the channels never join a group left behind by
     * another run.
     */
    private static final String GROUP = "view-test-" + System.nanoTime();
    /**
     * Each entry is an event and its argument, filled by the listeners and drained by next.
     */
    private static final LinkedBlockingQueue<Object[]> EVENTS = new LinkedBlockingQueue<Object[]>();
    private static JChannel a;
    private static FineClusterPersistence persistence;

    @BeforeClass
    public static void join() throws Exception {
        // Registers MachineMarker under id 2018 only while that id is free, so running the setup
        // again in the same JVM does not register it twice.
        if (ClassConfigurator.get((short) 2018) == null) {
            ClassConfigurator.add((short) 2018, MachineMarker.class);
        }
        a = JChannelFactory.createChannel(MachineMarker.currentID(), "A");
        ReplicatedHashMap<String, FineClusterNode> map = new ReplicatedHashMap<String, FineClusterNode>(a);
        // Makes each put wait for the replicated update, so the records for b and c are in place
        // before any test reads them.
        map.setBlockingUpdates(true);
        a.connect(GROUP);
        // Must follow connect, because starting the map fetches its state over the joined channel;
        // the wait is capped at 5000 ms.
        map.start(5000);
        persistence = new FineClusterPersistence(map);
        // The records carry the names B and C used by the assertions. The record for c also lets a
        // test check that a stored node outside the current view is not returned.
        for (String id : new String[]{"b", "c"}) {
            map.put(id, FineClusterNode.build(id, id.toUpperCase(), 80, ClusterNodeState.Member, new StartTimeTrait(0)));
        }
        for (Event<?> event : Arrays.asList(ClusterViewEvent.NODE_CONNECTED, ClusterViewEvent.NODE_LEFT,
                ClusterViewEvent.VIEW_CHANGED, ClusterViewEvent.MERGE_VIEW)) {
            EventDispatcher.listen((Event<Object>) event, new Listener<Object>() {
                @Override
                public void on(Event e, Object param) {
                    EVENTS.add(new Object[]{e, param});
                }
            });
        }
    }

    @AfterClass
    public static void leave() {
        Util.close(a);
    }

    /**
     * Waits up to ten seconds for the next queued event. It fails if none arrives or if the event
     * is not the expected kind, and otherwise returns the event's argument.
     */
    private static Object next(Event<?> expected) throws InterruptedException {
        Object[] event = EVENTS.poll(10, TimeUnit.SECONDS);
        assertNotNull("no event " + expected, event);
        assertSame(expected, event[0]);
        return event[1];
    }

    private static List<String> ids(List<ClusterNode> nodes) {
        List<String> ids = new ArrayList<String>();
        for (ClusterNode node : nodes) {
            ids.add(node.getID());
        }
        return ids;
    }

    @Test
    public void followsRealViews() throws Exception {
        FineClusterView view = new FineClusterView(persistence);
        // The first refresh of a new view only seeds it; the assertions that follow expect no
        // events from it.
        view.refresh(a.getView());
        assertEquals(Arrays.asList(MachineMarker.currentID()), ids(view.listNodes()));

        JChannel b = JChannelFactory.createChannel("b", "B");
        b.connect(GROUP);
        // Refreshes only once both channels agree, since before that a.getView() may still lack b.
        Util.waitUntilAllChannelsHaveSameView(10000, 100, a, b);
        view.refresh(a.getView());
        // A join fires NODE_CONNECTED for the new node first, then VIEW_CHANGED with the full node
        // list.
        assertEquals("b", ((ClusterNode) next(ClusterViewEvent.NODE_CONNECTED)).getID());
        assertEquals(Arrays.asList("b", MachineMarker.currentID()), ids(((ClusterView) next(ClusterViewEvent.VIEW_CHANGED)).listNodes()));
        assertEquals(Arrays.asList("b", MachineMarker.currentID()), ids(view.listNodes()));
        assertEquals("B", view.getNodeById("b").getName());
        // c is stored but is not in the view, so the lookup gives null.
        assertNull(view.getNodeById("c"));

        b.close();
        // Waits up to ten seconds for A's view to drop b before refreshing.
        long deadline = System.currentTimeMillis() + 10000;
        while (a.getView().size() > 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        view.refresh(a.getView());
        assertEquals("b", ((ClusterNode) next(ClusterViewEvent.NODE_LEFT)).getID());
        next(ClusterViewEvent.VIEW_CHANGED);
        assertNull(view.getNodeById("b"));
    }

    @Test
    public void diffsViewsAndMerges() throws Exception {
        FineClusterView view = new FineClusterView(persistence);
        // MachineMarker addresses let the test build views containing b and c without opening any
        // channels.
        Address b = new MachineMarker("b", "B"), c = new MachineMarker("c", "C");
        view.refresh(new View(a.getAddress(), 1, Arrays.asList(a.getAddress(), b)));
        View left = new View(b, 2, Arrays.asList(b)), right = new View(c, 2, Arrays.asList(c));
        // Moving from {A, b} to the merge view {b, c} should fire, in order: NODE_CONNECTED for c,
        // NODE_LEFT for A, VIEW_CHANGED, then MERGE_VIEW carrying the two sub-views.
        view.refresh(new MergeView(c, 3, Arrays.asList(b, c), Arrays.asList(left, right)));

        assertEquals("c", ((ClusterNode) next(ClusterViewEvent.NODE_CONNECTED)).getID());
        assertEquals(MachineMarker.currentID(), ((ClusterNode) next(ClusterViewEvent.NODE_LEFT)).getID());
        assertEquals(Arrays.asList("b", "c"), ids(((ClusterView) next(ClusterViewEvent.VIEW_CHANGED)).listNodes()));
        ClusterMergeView merge = (ClusterMergeView) next(ClusterViewEvent.MERGE_VIEW);
        assertEquals("c", merge.getCreator().getID());
        assertEquals(2, merge.getSubViews().size());
        // The second sub-view is right, whose only member c has the name C.
        assertEquals("C", merge.getSubViews().get(1).getMembers().get(0).getName());
        assertEquals(Arrays.asList("b", "c"), ids(view.listNodes()));
    }
}
