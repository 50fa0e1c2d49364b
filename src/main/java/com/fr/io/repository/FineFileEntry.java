/*
 * Holds a fixed record of one file or folder's path, name, kind, size and timestamp, as filled in
 * by the repository that builds it. The constructor does not check that the values agree with each
 * other.
 */
package com.fr.io.repository;

/**
 * What a repository knows of one file or folder.
 */
public class FineFileEntry {

    private final String path;
    private final String name;
    private final boolean directory;
    private final long size;
    private final long timestamp;

    public FineFileEntry(String path, String name, boolean directory, long size, long timestamp) {
        this.path = path;
        this.name = name;
        this.directory = directory;
        this.size = size;
        this.timestamp = timestamp;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }

    public long getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
