package com.fr.io.sync.repository.element;

import com.fr.io.sync.utils.SyncCacheUtils;

import java.io.Serializable;

/**
 * Cache key of a resource: its path relative to the work root. Two keys are equal when their key
 * paths are; the sub path is the full path in the sub repository.
 */
public class ResourceElementKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String keyPath;

    private final String subPath;

    private ResourceElementKey(String keyPath, String subPath) {
        this.keyPath = keyPath;
        this.subPath = subPath;
    }

    public static ResourceElementKey createFromPath(String path) {
        return new ResourceElementKey(SyncCacheUtils.pathToKey(path), path);
    }

    public String getKeyPath() {
        return keyPath;
    }

    public String getSubPath() {
        return subPath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceElementKey && keyPath.equals(((ResourceElementKey) o).keyPath);
    }

    @Override
    public int hashCode() {
        return keyPath.hashCode();
    }
}
