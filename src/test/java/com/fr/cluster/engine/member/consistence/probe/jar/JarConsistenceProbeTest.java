/*
 * Builds three lib folders, derives a LibJarTrait from each, and checks that JarConsistenceProbe
 * treats identical jar sets as consistent whatever their file order. For differing sets, the probe
 * must report the reference node and list the jars that are lacking, surplus or different, and it
 * must add one message to the pool.
 */
package com.fr.cluster.engine.member.consistence.probe.jar;

import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.consistence.ConsistentMessage;
import com.fr.cluster.engine.member.persistence.FineClusterNode;
import com.fr.cluster.engine.member.traits.LibJarTrait;
import com.fr.message.impl.BaseMessagePoolImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.*;

public class JarConsistenceProbeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments come in pairs of file name and content, so their count must be even. A readme.txt
     * is always added, and ref's size of 2 shows that only the .jar files are counted.
     */
    private File lib(String name, String... jarsAndContents) throws Exception {
        File dir = tmp.newFolder(name);
        for (int i = 0; i < jarsAndContents.length; i += 2) {
            Files.write(new File(dir, jarsAndContents[i]).toPath(), jarsAndContents[i + 1].getBytes("UTF-8"));
        }
        Files.write(new File(dir, "readme.txt").toPath(), new byte[1]);
        return dir;
    }

    @Test
    public void reportsLackedSurplusAndDifferentJars() throws Exception {
        LibJarTrait ref = LibJarTrait.create(lib("ref", "a.jar", "x", "b.jar", "x"));
        LibJarTrait other = LibJarTrait.create(lib("other", "b.jar", "y", "c.jar", "x"));
        // The value recorded for a.jar must equal this fixed string.
        assertEquals("9dd4e461268c8034f5c8564e155c67a6", ref.get().get("a.jar"));
        assertEquals(2, ref.get().size());

        FineClusterNode n1 = FineClusterNode.build("n1", "node1", 8080, ClusterNodeState.Member, ref);
        FineClusterNode n2 = FineClusterNode.build("n2", "node2", 8080, ClusterNodeState.Member, other);
        FineClusterNode n3 = FineClusterNode.build("n3", "node3", 8080, ClusterNodeState.Member,
                LibJarTrait.create(lib("same", "b.jar", "x", "a.jar", "x")));
        JarConsistenceProbe probe = new JarConsistenceProbe();

        int messages = BaseMessagePoolImpl.getInstance().getMessages().size();
        assertTrue(probe.analyze(n1, n3).isConsistent());
        ConsistentMessage diff = probe.analyze(n1, n2);
        assertFalse(diff.isConsistent());
        Map<String, String> detail = (Map<String, String>) diff.getMessage();
        assertEquals("node1", detail.get("referenceNode"));
        // ref has a.jar and b.jar (both "x"), and other has b.jar ("y") and c.jar ("x"). So a.jar
        // is lacking, c.jar is surplus and b.jar differs, reported in that order with one line
        // each.
        assertEquals(JarExceptionType.LACK.getDescription() + "a.jar\n"
                + JarExceptionType.SURPLUS.getDescription() + "c.jar\n"
                + JarExceptionType.INCONSISTENCE.getDescription() + "b.jar\n", detail.get("differenceDetails"));
        // The count is taken before both calls and rises by one, so the consistent check added
        // nothing and the differing check added exactly one message.
        assertEquals(messages + 1, BaseMessagePoolImpl.getInstance().getMessages().size());
    }
}
