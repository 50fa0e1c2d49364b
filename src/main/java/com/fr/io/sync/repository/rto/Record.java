/*
 * Holds one queued offline operation, a path with an OP, and replays it against a repository and
 * an Ehcache kept in static fields shared by all records. RTORepository sets those statics once
 * before any replay, and recovery throws if either is missing.
 */
package com.fr.io.sync.repository.rto;

import com.fr.io.repository.ResourceRepository;
import com.fr.io.sync.repository.element.ResourceElement;
import com.fr.io.sync.repository.element.ResourceElementKey;
import net.sf.ehcache.Ehcache;

/**
 * A POJO to record current operation
 * Note: Cache and sub repository should be set beforehand.
 */
public class Record {

    private static ResourceRepository sub;

    private static Ehcache cache;

    public static Record of(String path, OP operation) {
        return new Record(path, operation);
    }

    public enum OP {
        DELETE, WRITE, MKDIR, NEWFILE
    }

    private String path;
    private OP op;

    /**
     * Recover the record operation and trigger sub to process.
     */
    public void recovery() {
        if (cache == null || sub == null) {
            throw new RuntimeException("No cache or sub repo set");
        }

        switch (op) {
            case DELETE:
                sub.delete(path);
                break;
            case MKDIR:
                sub.createDirectory(path);
                break;
            case WRITE:
                // Content is fetched from the cache at replay time, so the latest cached bytes are
                // sent rather than those present when the record was made.
                ResourceElement element = (ResourceElement) cache.get(ResourceElementKey.createFromPath(path));
                byte[] bytes = element.getData();
                sub.write(path, bytes);
                break;
            case NEWFILE:
                // A file created while offline is replayed as a creation of the empty file.
                sub.createFile(path);
                break;
            default:
                break;
        }

    }

    public Record(String path, OP op) {
        this.path = path;
        this.op = op;
    }

    public static void setSub(ResourceRepository sub) {
        Record.sub = sub;
    }

    public static void setCache(Ehcache c) {
        Record.cache = c;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public OP getOp() {
        return op;
    }

    public void setOp(OP op) {
        this.op = op;
    }
}
