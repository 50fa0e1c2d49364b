/*
 * Joins two channels to one group for the whole class, A under this machine's id and B under "b".
 * FineClusterPersistence and ReplicatedPersistence are tested on A's map, and their results are
 * read back through B's map and the database. After each test, the current node, the name property
 * and the detector port are cleared.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.EmptyCluster;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.core.PortDetectorService;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import org.jgroups.JChannel;
import org.jgroups.blocks.ReplicatedHashMap;
import org.jgroups.conf.ClassConfigurator;
import org.jgroups.util.Util;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class FineClusterPersistenceTest {

    private static final String ID = MachineMarker.currentID();
    private static final ClusterDBPersistence DB = ClusterDBPersistence.getInstance();
    private static JChannel a, b;
    private static ReplicatedHashMap<String, FineClusterNode> mapA, mapB;

    @BeforeClass
    public static void join() throws Exception {
        if (ClassConfigurator.get((short) 2018) == null) {
            ClassConfigurator.add((short) 2018, MachineMarker.class);
        }
        String group = "persistence-test-" + System.nanoTime();
        a = JChannelFactory.createChannel(ID, "A");
        b = JChannelFactory.createChannel("b", "B");
        mapA = new ReplicatedHashMap<String, FineClusterNode>(a);
        mapB = new ReplicatedHashMap<String, FineClusterNode>(b);
        // Only mapA blocks, so a write through A has reached B by the time it returns and the test
        // can read mapB straight away.
        mapA.setBlockingUpdates(true);
        a.connect(group);
        b.connect(group);
        mapA.start(5000);
        mapB.start(5000);
    }

    @AfterClass
    public static void leave() {
        Util.close(mapB, mapA, b, a);
    }

    @After
    public void forget() {
        mapA.remove(ID);
        DB.removeNode(ID);
        System.clearProperty(NodePersistenceUtils.NAME);
        // Sets the detector port back to 58312 so that 8123, set in settlesCurrentNode, does not
        // carry over.
        PortDetectorService.setDetectorPort(58312);
    }

    @Test
    public void storesAndUpdatesNodesForOtherMember() {
        FineClusterPersistence persistence = new FineClusterPersistence(mapA);
        // Creating the persistence settles the current node under this machine's id and name, with
        // its start-time and jar traits, and stores it in the database.
        ClusterNode current = persistence.getCurrent();
        assertEquals(ID, current.getID());
        assertEquals(MachineMarker.currentName(), current.getName());
        assertNotNull(current.getTrait(NodeTrait.Type.START_TIME));
        assertNotNull(current.getTrait(NodeTrait.Type.JAR));
        assertNotNull(DB.getNode(ID));

        persistence.updateNodeName(ID, "renamed");
        persistence.updateNodeHttpPort(ID, 8090);
        // Port 0 does not replace the earlier 8090, as mapB still reports 8090 below.
        persistence.updateNodeHttpPort(ID, 0);
        persistence.updateCurrentNode(ClusterNodeState.Member);
        assertEquals("renamed", mapB.get(ID).getName());
        assertEquals(8090, mapB.get(ID).getHttpPort());
        assertEquals(ClusterNodeState.Member, mapB.get(ID).getState());
        assertEquals("renamed", DB.getNode(ID).getName());
        // Only the current node is in the map, because B never writes one.
        assertEquals(1, persistence.getAll().length);

        // Applying the empty cluster's view marks the current node NotStarted.
        persistence.updateConnectivity(EmptyCluster.getInstance().getView());
        assertEquals(ClusterNodeState.NotStarted, mapB.get(ID).getState());
    }

    @Test
    public void settlesCurrentNode() {
        // The cases are checked in turn: a name from the system property, a stored node with this
        // id, a stored node matching this IP and port, and finally no match.
        System.setProperty(NodePersistenceUtils.NAME, "from-props");
        assertEquals("from-props", new ReplicatedPersistence(mapA).getCurrent().getName());
        // forget is called between cases to clear the stored node, the property and the port.
        forget();

        FineClusterNode stored = FineClusterNode.build(ID, "stored-current", 8123, ClusterNodeState.NotStarted);
        DB.addNode(stored);
        assertEquals("stored-current", new ReplicatedPersistence(mapA).getCurrent().getName());
        forget();

        FineClusterNode old = FineClusterNode.build("old", "same-ip-port", 8123, ClusterNodeState.NotStarted);
        old.setIP("127.0.0.1");
        DB.addNode(old);
        PortDetectorService.setDetectorPort(8123);
        ClusterNode current = new ReplicatedPersistence(mapA).getCurrent();
        assertEquals("same-ip-port", current.getName());
        assertEquals(ID, current.getID());
        assertNull(DB.getNode("old"));
        forget();

        DB.addNode(old);
        // forget has set the port back to 58312, so the old node no longer matches. The current
        // node takes the machine name, and the old entry stays until it is removed below.
        assertEquals(MachineMarker.currentName(), new ReplicatedPersistence(mapA).getCurrent().getName());
        assertNotNull(DB.getNode("old"));
        DB.removeNode("old");
    }
}
