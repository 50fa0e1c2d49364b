/*
 * Checks RTORepository's offline behaviour over an FTP sub-repository. The FTP repository is
 * started as the sync sub, and a background copy fills the shared Ehcache. RTORepository serves
 * reads and writes through an EhCacheRepository over that cache. While the server is down, writes
 * and deletes are answered from the cache and queued. Once the server is back, the queue is
 * replayed on it and the test checks the server's folder.
 */
package com.fr.io.sync.repository.rto;

import com.fr.ftp.FTPTestServer;
import com.fr.ftp.repository.FTPRepositoryFactory;
import com.fr.ftp.repository.FTPRepositoryProfile;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.sync.context.ResourceSyncContext;
import com.fr.io.sync.repository.EhCacheRepository;
import com.fr.io.sync.repository.element.ResourceElement;
import com.fr.io.sync.repository.element.ResourceElementKey;
import com.fr.io.utils.ResourceIOUtils;
import net.sf.ehcache.Ehcache;
import org.junit.Test;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RTORepositoryTest {

    private static final String DIR = "/WEB-INF/reportlets/";

    /**
     * Polls every 100 ms for up to 150 tries, about 15 seconds, then asserts the condition so that
     * a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String read(RTORepository rto, String name) {
        return new String(ResourceIOUtils.inputStream2Bytes(rto.read(DIR + name)));
    }

    @Test
    public void testOfflineQueueAndReplay() throws Exception {
        FTPTestServer server = new FTPTestServer();
        server.put("WEB-INF/reportlets/old.cpt", "old");
        FTPRepositoryProfile profile = new FTPRepositoryProfile();
        profile.setRepoName("ftp");
        profile.setWorkRoot("/WEB-INF");
        ResourceModuleContext.setConfig(profile);
        ResourceSyncContext.start(FTPRepositoryFactory.getInstance().produce("ftp", "/WEB-INF", server.config()));
        Ehcache cache = ResourceSyncContext.getResourcesCache();
        RTORepository rto = new RTORepository("rto", new EhCacheRepository("rto", "/WEB-INF"));

        // the background copy fills the cache; online writes go through it to the sub
        waitFor(() -> cache.get(ResourceElementKey.createFromPath(DIR + "old.cpt")) != null);
        // While online, a write reaches the server at once and the cache holds the same bytes.
        rto.write(DIR + "a.cpt", "a1".getBytes());
        assertEquals("a1", server.text("WEB-INF/reportlets/a.cpt"));
        assertEquals("a1", new String(((ResourceElement) cache.get(ResourceElementKey.createFromPath(DIR + "a.cpt"))).getData()));

        // offline: answered from the full cache, changes queued
        server.stop();
        // a queued write whose cached content is gone fails on replay; the later records still run
        rto.write(DIR + "e.cpt", "e".getBytes());
        cache.remove(ResourceElementKey.createFromPath(DIR + "e.cpt"));
        rto.write(DIR + "b.cpt", "b".getBytes());
        rto.write(DIR + "a.cpt", "a2".getBytes());
        // createFile and createDirectory also succeed offline and are queued.
        assertTrue(rto.createFile(DIR + "c.cpt"));
        assertTrue(rto.createDirectory(DIR + "d"));
        assertEquals("old", read(rto, "old.cpt"));
        // The delete is the last change queued. After the restart, the test waits for its effect
        // as the sign that replay has finished, relying on records running in queue order.
        assertTrue(rto.delete(DIR + "old.cpt"));
        assertEquals("b", read(rto, "b.cpt"));
        assertFalse(rto.exist(DIR + "old.cpt"));
        // The listing comes from the cache: old.cpt is gone, the new entries are present, and
        // e.cpt is missing because its cached entry was removed.
        assertArrayEquals(new String[]{"a.cpt", "b.cpt", "c.cpt", "d"}, rto.list("/WEB-INF/reportlets"));
        // Nothing reached the server while it was down.
        assertFalse(server.file("WEB-INF/reportlets/b.cpt").exists());

        // back online: the queue is replayed on the sub
        server.start();
        waitFor(() -> !server.file("WEB-INF/reportlets/old.cpt").exists());
        assertEquals("b", server.text("WEB-INF/reportlets/b.cpt"));
        assertEquals("a2", server.text("WEB-INF/reportlets/a.cpt"));
        // The queued createFile leaves an empty file on the server.
        assertEquals(0, server.file("WEB-INF/reportlets/c.cpt").length());
        assertTrue(server.file("WEB-INF/reportlets/d").isDirectory());
        // After replay, reads still return the last offline write.
        assertEquals("a2", read(rto, "a.cpt"));
        server.stop();
    }
}
