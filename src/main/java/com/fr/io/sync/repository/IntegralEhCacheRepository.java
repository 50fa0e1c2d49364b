/*
 * Keys elements by ResourceElementKey.createFromPath. An element with null data stands for a
 * folder and one with an empty array for an empty file. Every folder question goes through
 * keysUnder, which scans all cache keys by prefix, so list, exist, isDirectory and delete take
 * time in proportion to the whole cache.
 */
package com.fr.io.sync.repository;

import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.io.sync.context.ResourceSyncContext;
import com.fr.io.sync.repository.element.ResourceElement;
import com.fr.io.sync.repository.element.ResourceElementKey;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.workspace.resource.ResourceIOException;
import net.sf.ehcache.Ehcache;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Answers from the resources cache alone, never asking the sub. Folders are the key paths above
 * cached files, or elements without content made by createDirectory. Changes are made quietly,
 * so the cache listener does not push them to the sub.
 */
public class IntegralEhCacheRepository extends BaseResourceRepository {

    public IntegralEhCacheRepository(String repoName, String workRoot) {
        super(repoName, workRoot);
    }

    private static Ehcache cache() {
        return ResourceSyncContext.getResourcesCache();
    }

    private static ResourceElement cached(String path) {
        return (ResourceElement) cache().get(ResourceElementKey.createFromPath(path));
    }

    /**
     * The cached keys below the folder.
     */
    private static List<ResourceElementKey> keysUnder(String path) {
        // The trailing slash keeps siblings out: under key path a/b the prefix a/b/ matches a/b/c
        // but not a/bc.
        String prefix = ResourceElementKey.createFromPath(path).getKeyPath() + "/";
        List<ResourceElementKey> keys = new ArrayList<>();
        // Walks every key in the cache and casts each one to ResourceElementKey, so the cache must
        // hold only such keys.
        for (Object key : cache().getKeys()) {
            if (((ResourceElementKey) key).getKeyPath().startsWith(prefix)) {
                keys.add((ResourceElementKey) key);
            }
        }
        return keys;
    }

    @Override
    public String getSeparator() {
        return "/";
    }

    @Override
    public String getIdentity() {
        return "IntegralEhCache";
    }

    @Override
    public FineFileEntry getEntry(String path) {
        if (!exist(path)) {
            return null;
        }
        // The name is the text after the last slash. A path without a slash keeps its whole text,
        // since lastIndexOf gives -1 and substring starts at 0.
        String name = path.substring(path.lastIndexOf('/') + 1);
        // A folder known only from keys below it has no element, so its length and lastModified
        // come out as 0.
        return new FineFileEntry(path, name, isDirectory(path), length(path), lastModified(path));
    }

    @Override
    public FineFileEntry[] listEntry(String path) {
        // Names arrive sorted from list, and each is joined back onto the folder path, so the
        // entries follow the same order.
        String[] names = list(path, null);
        FineFileEntry[] entries = new FineFileEntry[names.length];
        for (int i = 0; i < names.length; i++) {
            entries[i] = getEntry(StableUtils.pathJoin(path, names[i]));
        }
        return entries;
    }

    /**
     * A URL whose connection reads the cached content.
     */
    @Override
    public URL getResource(String path) {
        ResourceElement element = cached(path);
        if (element == null) {
            return null;
        }
        try {
            // The custom handler serves the cache: scheme directly, so no protocol handler has to
            // be registered for it.
            return new URL(null, "cache:" + path, new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new URLConnection(url) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public InputStream getInputStream() {
                            // Reads the element found when the URL was made. A later write puts a
                            // new element, which this URL does not see.
                            return element.getStream();
                        }
                    };
                }
            });
        } catch (MalformedURLException e) {
            throw new ResourceIOException(e);
        }
    }

    @Override
    public InputStream read(String path) throws ResourceIOException {
        ResourceElement element = cached(path);
        return element == null ? null : element.getStream();
    }

    @Override
    public void write(String path, byte[] content) throws ResourceIOException {
        // putQuiet skips listener notification, so unlike EhCacheRepository nothing is pushed to
        // the sub.
        cache().putQuiet(ResourceElement.create(path, content));
    }

    @Override
    public boolean createFile(String path) throws ResourceIOException {
        // A path that already exists gives false and is left unchanged, including a folder known
        // only from keys below it.
        if (exist(path)) {
            return false;
        }
        // An empty array marks an empty file; null data would make it a folder.
        write(path, new byte[0]);
        return true;
    }

    @Override
    public boolean createDirectory(String path) {
        if (exist(path)) {
            return false;
        }
        // The cast picks the byte[] overload, since a bare null would match the InputStream one
        // too; the null data marks a folder.
        write(path, (byte[]) null);
        return true;
    }

    /**
     * Drops the element and everything below it.
     */
    @Override
    public boolean delete(String path) {
        // The non-short-circuit |= runs every removal. The result is true if anything went,
        // including for a folder known only from keys below it.
        boolean deleted = cache().removeQuiet(ResourceElementKey.createFromPath(path));
        for (ResourceElementKey key : keysUnder(path)) {
            deleted |= cache().removeQuiet(key);
        }
        return deleted;
    }

    @Override
    public boolean exist(String path) {
        return cached(path) != null || !keysUnder(path).isEmpty();
    }

    @Override
    public String[] list(String path, Filter<String> filter) {
        // Skips the folder's key path and its slash. For a folder whose key path is a and a key
        // a/b/c, start is 2 and the first segment b is the child name.
        int start = ResourceElementKey.createFromPath(path).getKeyPath().length() + 1;
        // The TreeSet drops the repeats that several keys under one child produce, and sorts the
        // names.
        Set<String> names = new TreeSet<>();
        for (ResourceElementKey key : keysUnder(path)) {
            String name = key.getKeyPath().substring(start).split("/")[0];
            if (filter == null || filter.accept(name)) {
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }

    @Override
    public boolean isDirectory(String path) {
        ResourceElement element = cached(path);
        // With no element, a path is a folder when keys lie below it. With an element, null data
        // makes it a folder and an empty array a file.
        return element == null ? !keysUnder(path).isEmpty() : element.getData() == null;
    }

    @Override
    public long lastModified(String path) {
        ResourceElement element = cached(path);
        // Gives 0 for a path without an element, which includes folders known only from keys
        // below.
        return element == null ? 0 : element.getLatestOfCreationAndUpdateTime();
    }

    @Override
    public long length(String path) {
        ResourceElement element = cached(path);
        // Folders, whether null-data elements or known only from keys, and missing paths all give
        // 0.
        return element == null || element.getData() == null ? 0 : element.getData().length;
    }

    /**
     * The cache belongs to the sync context, so there is nothing to release.
     */
    @Override
    public void shutDown() {
    }
}
