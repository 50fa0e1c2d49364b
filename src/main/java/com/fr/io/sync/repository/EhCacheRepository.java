/*
 * Fetches the sub and the resources cache from ResourceSyncContext on every call.
 * ResourceSyncContext.start must therefore run before any method here, and a later start takes
 * effect at once. Cache lookups use the key ResourceElementKey.createFromPath builds from the
 * path.
 */
package com.fr.io.sync.repository;

import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.io.sync.context.ResourceSyncContext;
import com.fr.io.sync.repository.element.ResourceElement;
import com.fr.io.sync.repository.element.ResourceElementKey;
import com.fr.io.sync.utils.SyncCacheUtils;
import com.fr.stable.Filter;
import com.fr.workspace.resource.ResourceIOException;

import java.io.InputStream;
import java.net.URL;

/**
 * The sub repository behind the resources cache. File content is read from the cache, loaded from
 * the sub on a miss; writes and deletions of cached files go through the cache, whose listener
 * pushes them to the sub. Everything else asks the sub.
 */
public class EhCacheRepository extends BaseResourceRepository {

    public EhCacheRepository(String repoName, String workRoot) {
        super(repoName, workRoot);
    }

    private static ResourceRepository sub() {
        return ResourceSyncContext.getSub();
    }

    private static ResourceElement cached(String path) {
        return (ResourceElement) ResourceSyncContext.getResourcesCache().get(ResourceElementKey.createFromPath(path));
    }

    @Override
    public String getSeparator() {
        return "/";
    }

    @Override
    public String getIdentity() {
        return "EhCache";
    }

    @Override
    public FineFileEntry getEntry(String path) {
        return sub().getEntry(path);
    }

    @Override
    public FineFileEntry[] listEntry(String path) {
        return sub().listEntry(path);
    }

    @Override
    public URL getResource(String path) {
        return sub().getResource(path);
    }

    @Override
    public InputStream read(String path) throws ResourceIOException {
        ResourceElement element = cached(path);
        if (element == null) {
            // On a miss, SyncCacheUtils.cache is asked to load the path and the lookup is
            // repeated; a second miss gives null.
            SyncCacheUtils.cache(path, false);
            element = cached(path);
        }
        return element == null ? null : element.getStream();
    }

    @Override
    public void write(String path, byte[] content) throws ResourceIOException {
        // A plain put notifies the cache listener, which passes the element to CacheSyncExecutor.
        // The sub is written then, or on resume if the executor is hung up.
        ResourceSyncContext.getResourcesCache().put(ResourceElement.create(path, content));
    }

    @Override
    public boolean createFile(String path) throws ResourceIOException {
        // Creates the file straight in the sub, so the cache holds no element for it until a later
        // read or write.
        return sub().createFile(path);
    }

    @Override
    public boolean createDirectory(String path) {
        return sub().createDirectory(path);
    }

    @Override
    public boolean delete(String path) {
        // If the cache held the path, its removal notifies the listener that pushes the deletion
        // to the sub, and the sub is not asked here. Only an uncached path goes straight to the
        // sub.
        return ResourceSyncContext.getResourcesCache().remove(ResourceElementKey.createFromPath(path)) || sub().delete(path);
    }

    @Override
    public boolean exist(String path) {
        // Asks only the sub, so a cached write still queued in a hung-up CacheSyncExecutor does
        // not show here yet.
        return sub().exist(path);
    }

    @Override
    public String[] list(String path, Filter<String> filter) {
        return sub().list(path, filter);
    }

    @Override
    public boolean isDirectory(String path) {
        return sub().isDirectory(path);
    }

    @Override
    public long lastModified(String path) {
        return sub().lastModified(path);
    }

    @Override
    public long length(String path) {
        return sub().length(path);
    }

    @Override
    public void shutDown() {
        // Shuts down the sub; the resources cache is left as it is.
        sub().shutDown();
    }
}
