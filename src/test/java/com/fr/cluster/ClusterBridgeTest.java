/*
 * Checks that ClusterBridge answers through the empty stand-alone cluster until a cluster and a
 * member detector are set, and that it then delegates straight to them.
 */
package com.fr.cluster;

import com.fr.cluster.core.Cluster;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.EmptyCluster;
import com.fr.cluster.lock.ClusterLock;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

public class ClusterBridgeTest {

    @After
    public void reset() {
        // Both are reset to null after each test so the next test sees the bridge as unconfigured.
        ClusterBridge.setCluster(null);
        ClusterBridge.setMemberDetector(null);
    }

    @Test
    public void answersThroughEmptyClusterUntilSet() throws Exception {
        assertFalse(ClusterBridge.isClusterMode());
        ClusterNode current = ClusterBridge.getView().getCurrent();
        // The empty view holds just one node, the current one, and that node can be found again by
        // its own id.
        assertEquals(1, ClusterBridge.getView().listNodes().size());
        assertEquals(current.getID(), ClusterBridge.getView().getNodeById(current.getID()).getID());
        assertFalse(ClusterBridge.getMemberDetector().alive(current));

        ClusterLock lock = ClusterBridge.getLockFactory().get("job");
        // The factory returns the same lock object each time for the same name.
        assertSame(lock, ClusterBridge.getLockFactory().get("job"));
        assertTrue(lock.tryLock());
        // Another thread cannot take the lock while this thread holds it, so its tryLock returns
        // false.
        assertFalse(CompletableFuture.supplyAsync(() -> ClusterBridge.getLockFactory().get("job").tryLock()).get());
        lock.unlock();
        // After unlock, another thread can take and release the lock, so this returns true.
        assertTrue(CompletableFuture.supplyAsync(() -> {
            ClusterLock other = ClusterBridge.getLockFactory().get("job");
            boolean got = other.tryLock();
            other.unlock();
            return got;
        }).get());

        Event<String> event = new Event<String>() {
        };
        AtomicReference<String> got = new AtomicReference<String>();
        EventDispatcher.listen(event, new Listener<String>() {
            @Override
            public void on(Event e, String param) {
                got.set(param);
            }
        });
        // The empty cluster's trigger delivers the event to listeners in this process, so the
        // listener receives "local".
        EmptyCluster.getInstance().getClusterEventTrigger(null).fire(event, "local");
        assertEquals("local", got.get());

        // The proxy answers true for isClusterMode and null for every other method, so getView
        // returning null shows the bridge passes calls through without its own fallback.
        Cluster cluster = (Cluster) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Cluster.class},
                (proxy, method, args) -> method.getName().equals("isClusterMode") ? Boolean.TRUE : null);
        ClusterBridge.setCluster(cluster);
        ClusterBridge.setMemberDetector(node -> true);
        assertTrue(ClusterBridge.isClusterMode());
        assertNull(ClusterBridge.getView());
        assertTrue(ClusterBridge.getMemberDetector().alive(current));
    }
}
