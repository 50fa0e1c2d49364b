/*
 * Derives several ResourceRepository calls from a subclass's read, write(byte[]), delete and
 * list(path, filter). Streams are read fully into bytes and handed to the byte-array write. An
 * append rewrites the whole file. A rename copies the content and then deletes the source.
 */
package com.fr.io.repository.base;

import com.fr.io.repository.ResourceRepository;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.workspace.resource.ResourceIOException;

import java.io.InputStream;

/**
 * Holds the repository's name and work root, and builds the stream, append and rename calls
 * from reads, writes and deletes.
 */
public abstract class BaseResourceRepository implements ResourceRepository {

    private final String repoName;

    private final String workRoot;

    protected BaseResourceRepository(String repoName, String workRoot) {
        this.repoName = repoName;
        this.workRoot = workRoot;
    }

    @Override
    public String getRepoName() {
        return repoName;
    }

    @Override
    public String getWorkRoot() {
        return workRoot;
    }

    @Override
    public String[] list(String path) {
        // A null filter means every child name is listed.
        return list(path, null);
    }

    @Override
    public void write(String path, InputStream src) throws ResourceIOException {
        write(path, ResourceIOUtils.inputStream2Bytes(src));
    }

    @Override
    public void appendWrite(String path, InputStream src) throws ResourceIOException {
        appendWrite(path, ResourceIOUtils.inputStream2Bytes(src));
    }

    @Override
    public void appendWrite(String path, byte[] content) throws ResourceIOException {
        byte[] old = ResourceIOUtils.inputStream2Bytes(read(path));
        // Example: 3 existing bytes plus 2 new ones give a 5-byte array, old bytes first, written
        // back in one write.
        byte[] all = new byte[old.length + content.length];
        System.arraycopy(old, 0, all, 0, old.length);
        System.arraycopy(content, 0, all, old.length, content.length);
        write(path, all);
    }

    @Override
    public boolean rename(String from, String to) throws ResourceIOException {
        InputStream in = read(from);
        // A missing source gives false without touching the target.
        if (in == null) {
            return false;
        }
        write(to, ResourceIOUtils.inputStream2Bytes(in));
        // The target is written before the source is deleted, so a failed delete leaves both
        // copies and returns false.
        return delete(from);
    }
}
