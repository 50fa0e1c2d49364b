/*
 * Tests SyncCacheUtils, which moves resources between the sync cache and an FTP sub-repository and
 * converts between absolute paths and cache keys. Keys are paths relative to the work root set
 * through ResourceModuleContext, so workRoot is called before the conversions and before the sync
 * context starts. The first test watches the cache, the server folder, a digest kept per key and
 * the upload counter, to see which operations reach the server.
 */
package com.fr.io.sync.utils;

import com.fr.ftp.FTPTestServer;
import com.fr.ftp.repository.FTPRepositoryFactory;
import com.fr.ftp.repository.FTPRepositoryProfile;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.sync.context.ResourceSyncContext;
import com.fr.io.sync.context.SubRepoMD5Assistant;
import com.fr.io.sync.repository.element.ResourceElement;
import com.fr.io.sync.repository.element.ResourceElementKey;
import net.sf.ehcache.Ehcache;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SyncCacheUtilsTest {

    /**
     * Sets a profile whose work root is used to turn paths into keys and back.
     */
    private static void workRoot(String root) {
        FTPRepositoryProfile profile = new FTPRepositoryProfile();
        profile.setRepoName("ftp");
        profile.setWorkRoot(root);
        ResourceModuleContext.setConfig(profile);
    }

    @Test
    public void testCacheAndPushToSub() throws Exception {
        FTPTestServer server = new FTPTestServer();
        workRoot("/WEB-INF");
        ResourceSyncContext.start(FTPRepositoryFactory.getInstance().produce("ftp", "/WEB-INF", server.config()));
        Ehcache cache = ResourceSyncContext.getResourcesCache();
        SubRepoMD5Assistant md5 = ResourceSyncContext.getMd5Assistant();
        String path = "/WEB-INF/reportlets/a.cpt";
        ResourceElementKey key = ResourceElementKey.createFromPath(path);
        server.put("WEB-INF/reportlets/a.cpt", "abc");

        // loading keeps the MD5 in step; compareMd5 skips the upload of content the sub holds
        SyncCacheUtils.cache(path);
        // Loading from the server fills the cache with the file's content.
        assertEquals("abc", new String(((ResourceElement) cache.get(key)).getData()));
        // A digest is recorded under the key, and the upload counter stays at 0, so loading did
        // not push the content back.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.getMD5("reportlets/a.cpt"));
        assertEquals(0, server.uploads.get());

        // a cached put reaches the sub; empty content creates the file
        cache.put(ResourceElement.create(path, "xyz".getBytes()));
        // A put on the cache is already written to the server when put returns, and the digest
        // changes with it.
        assertEquals("xyz", server.text("WEB-INF/reportlets/a.cpt"));
        assertEquals("d16fb36f0911f878998c136191af705e", md5.getMD5("reportlets/a.cpt"));
        cache.put(ResourceElement.create("/WEB-INF/e.cpt", new byte[0]));
        // Even zero bytes produce a file on the server.
        assertTrue(server.file("WEB-INF/e.cpt").isFile());

        // removal without callback stays local; with callback it deletes on the sub
        SyncCacheUtils.removeCache(path, false);
        // Without the callback, the entry leaves the cache but the server file stays.
        assertNull(cache.get(key));
        assertTrue(server.file("WEB-INF/reportlets/a.cpt").exists());
        // The file is loaded again first, since the previous call already removed the entry.
        SyncCacheUtils.cache(path);
        SyncCacheUtils.removeCache(path);
        // The one-argument form deletes the file on the server and drops its digest.
        assertFalse(server.file("WEB-INF/reportlets/a.cpt").exists());
        assertNull(md5.getMD5("reportlets/a.cpt"));

        SyncCacheUtils.cache("/WEB-INF/none.cpt");
        // Caching a path that is missing on the server leaves no entry.
        assertNull(cache.get(ResourceElementKey.createFromPath("/WEB-INF/none.cpt")));
        server.stop();
    }

    @Test
    public void testPathKeyConversion() {
        workRoot("/opt/app/WEB-INF");
        // The work root prefix is stripped to form the key, and keyToPath adds it back.
        assertEquals("reportlets/a.cpt", SyncCacheUtils.pathToKey("/opt/app/WEB-INF/reportlets/a.cpt"));
        assertEquals("/opt/app/WEB-INF/reportlets/a.cpt", SyncCacheUtils.keyToPath("reportlets/a.cpt"));
        // A path outside the work root is kept as it is.
        assertEquals("other/a.cpt", SyncCacheUtils.pathToKey("other/a.cpt"));
        workRoot("C:/env/WEB-INF/");
        // Backslashes are read as slashes, and a trailing slash on the root is ignored.
        assertEquals("reportlets/a.cpt", SyncCacheUtils.pathToKey("C:\\env\\WEB-INF\\reportlets\\a.cpt"));
    }
}
