/*
 * Builds the cluster module with three subs, a prepare step followed by the cluster-mode and
 * stand-alone activators, and checks that starting it follows the config's cluster flag. With the
 * flag on, start registers the tickets and enters cluster mode with this machine in the view, and
 * stop leaves cluster mode. With the flag off, the module stays stand-alone and the stand-alone
 * sub receives AfterStop.
 */
package com.fr.cluster.engine.activator;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.engine.activator.cluster.ClusterModeActivator;
import com.fr.cluster.engine.activator.standalone.StandaloneModeActivator;
import com.fr.cluster.engine.assist.monitor.impl.time.ClusterTimeMeasureTicket;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.event.ClusterEventTrigger;
import com.fr.cluster.engine.ticket.FineClusterTicketSeller;
import com.fr.module.Activator;
import com.fr.module.engine.FineModule;
import com.fr.module.engine.extension.ActivatorExtension;
import com.fr.stable.lifecycle.LifecycleEvent;
import org.jgroups.conf.ClassConfigurator;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

public class ClusterModuleTest {

    /**
     * The cluster module with its three subs, linked in start order and prepared.
     */
    private static FineModule build() {
        // The root module has a null parent, and each sub is given the root as its parent.
        FineModule root = new FineModule("cluster", new ClusterModule(), null, Collections.emptyMap());
        FineModule left = root;
        for (Activator activator : new Activator[]{new ClusterPrepare(), new ClusterModeActivator(), new StandaloneModeActivator()}) {
            FineModule sub = new FineModule(activator.getClass().getName(), activator, root, Collections.emptyMap());
            root.getSubRepo().add(sub);
            // left starts at the root, so the first sub's left neighbour is the root and each
            // later sub's is the one added before it.
            left.setRight(sub);
            sub.setLeft(left);
            left = sub;
        }
        // Prepare runs before start, which is why the MachineMarker registration can be asserted
        // before module.start().
        ActivatorExtension.executePrepare(root);
        return root;
    }

    @Test
    public void startsModeFromConfig() {
        FineClusterConfig config = FineClusterConfig.getInstance();
        // A nanoTime-based name keeps each run in its own group.
        config.setClusterName("module-test-" + System.nanoTime());
        config.setCluster(true);
        try {
            FineModule module = build();
            assertSame(MachineMarker.class, ClassConfigurator.get((short) 2018));
            module.start();
            assertTrue(FineClusterTicketSeller.getInstance().getTickets().containsAll(
                    Arrays.asList(ClusterTimeMeasureTicket.getInstance(), ClusterEventTrigger.getTicket())));
            assertTrue(ClusterBridge.isClusterMode());
            assertEquals(MachineMarker.currentID(), ClusterBridge.getView().listNodes().get(0).getID());
            module.stop();
            assertFalse(ClusterBridge.isClusterMode());
            // After stop, the view's current node has an empty id instead of this machine's id.
            assertEquals("", ClusterBridge.getView().getCurrent().getID());
        } finally {
            // The flag is set back in finally so the second half, and later tests, start
            // stand-alone even if an assertion fails.
            config.setCluster(false);
        }
        FineModule module = build();
        module.start();
        assertFalse(ClusterBridge.isClusterMode());
        boolean[] standaloneStopped = {false};
        // Index 2 is the stand-alone activator, the third sub added. A one-element array is used
        // because the lambda can only capture an effectively final variable.
        module.getSubs().get(2).once(LifecycleEvent.AfterStop, () -> standaloneStopped[0] = true);
        module.stop();
        assertTrue(standaloneStopped[0]);
    }
}
