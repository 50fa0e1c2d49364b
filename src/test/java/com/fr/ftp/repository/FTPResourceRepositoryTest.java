/*
 * Tests the FTP ResourceRepository against a live FTPTestServer. The repository is produced with a
 * work root, and each path under that root lands at the same relative path in the server's folder.
 * The test reads that folder directly to check every operation. One test runs file and directory
 * operations and then checks what missing paths return. The other checks config validation, and
 * that a stopped server raises ConnectionException rather than returning false.
 */
package com.fr.ftp.repository;

import com.fr.ftp.FTPTestServer;
import com.fr.ftp.config.FTPConfig;
import com.fr.io.base.exception.ConnectionException;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.workspace.resource.ResourceIOException;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FTPResourceRepositoryTest {

    @Test
    public void testOperationsOnServerFolder() throws Exception {
        FTPTestServer server = new FTPTestServer();
        // With work root /env, the repository path /env/a/x.txt is the server file env/a/x.txt.
        ResourceRepository repo = ((FTPRepositoryFactory) FTPRepositoryFactory.getInstance()).produce("ftp", "/env", server.config());

        repo.write("/env/a/x.txt", "hello".getBytes());
        // appendWrite adds to the existing content, so the length becomes 5 + 6 = 11 bytes.
        repo.appendWrite("/env/a/x.txt", " world".getBytes());
        assertEquals("hello world", server.text("env/a/x.txt"));
        assertEquals("hello world", new String(ResourceIOUtils.inputStream2Bytes(repo.read("/env/a/x.txt"))));
        assertEquals(11, repo.length("/env/a/x.txt"));
        assertEquals("hello world", new String(ResourceIOUtils.inputStream2Bytes(repo.getResource("/env/a/x.txt").openStream())));
        assertTrue(repo.lastModified("/env/a/x.txt") > 0);

        assertTrue(repo.createFile("/env/a/empty.txt"));
        // A second createFile on an existing file returns false and leaves the file empty.
        assertFalse(repo.createFile("/env/a/empty.txt"));
        assertEquals(0, server.file("env/a/empty.txt").length());
        // Creates the intermediate directory b as well as c.
        assertTrue(repo.createDirectory("/env/a/b/c"));
        assertTrue(server.file("env/a/b/c").isDirectory());
        assertTrue(repo.isDirectory("/env/a/b") && !repo.isDirectory("/env/a/x.txt"));

        String[] names = repo.list("/env/a");
        // The listing order is not fixed, so the names are sorted before comparing.
        Arrays.sort(names);
        assertArrayEquals(new String[]{"b", "empty.txt", "x.txt"}, names);
        assertArrayEquals(new String[]{"x.txt"}, repo.list("/env/a", name -> name.startsWith("x")));
        FineFileEntry entry = repo.getEntry("/env/a/x.txt");
        assertEquals("x.txt", entry.getName());
        assertEquals(11, entry.getSize());
        assertFalse(entry.isDirectory());
        // listEntry counts the subfolder b along with the two files.
        assertEquals(3, repo.listEntry("/env/a").length);

        assertTrue(repo.rename("/env/a/x.txt", "/env/a/y.txt"));
        assertEquals("hello world", server.text("env/a/y.txt"));
        assertFalse(repo.exist("/env/a/x.txt"));
        assertTrue(repo.exist("/env/a/y.txt"));

        // Deleting a non-empty folder removes its contents too.
        assertTrue(repo.delete("/env/a"));
        assertFalse(server.file("env/a").exists());

        // missing files
        assertNull(repo.read("/env/none.txt"));
        // For missing paths, delete and rename return false, but getEntry throws
        // ResourceIOException.
        assertFalse(repo.delete("/env/none.txt"));
        assertFalse(repo.rename("/env/none.txt", "/env/other.txt"));
        try {
            repo.getEntry("/env/none.txt");
            fail();
        } catch (ResourceIOException expected) {
        }
        repo.shutDown();
        server.stop();
    }

    @Test
    public void testConfigAndConnectionFailures() throws Exception {
        FTPTestServer server = new FTPTestServer();
        FTPRepositoryFactory factory = (FTPRepositoryFactory) FTPRepositoryFactory.getInstance();
        // verifyConfig is true for the right credentials and false for a wrong password.
        assertTrue(factory.verifyConfig(server.config()));
        assertFalse(factory.verifyConfig(new FTPConfig("127.0.0.1", server.port, "u", "wrong")));

        ResourceRepository repo = factory.produce("ftp", "/", server.config());
        // While the server runs, a missing path simply gives false.
        assertFalse(repo.exist("/x"));
        server.stop();
        assertFalse(factory.verifyConfig(server.config()));
        try {
            // Once the server is stopped, exist throws ConnectionException instead of returning
            // false, so callers can tell an absent file from an unreachable server.
            repo.exist("/x");
            fail();
        } catch (ConnectionException expected) {
        }
    }
}
