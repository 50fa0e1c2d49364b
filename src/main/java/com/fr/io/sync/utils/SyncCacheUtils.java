/*
 * Moves resources between the sub repository and the resources cache in both directions. cache and
 * removeCache load or drop entries, and the doAfter methods push a cached put or removal out to
 * the sub and keep the MD5 assistant in step. needProcess skips elements from other nodes when the
 * sub is cluster shared, and compareMd5 skips writes whose content the sub already holds.
 * pathToKey and keyToPath convert between absolute paths and keys relative to the configured work
 * root.
 */
package com.fr.io.sync.utils;

import com.fr.io.context.ResourceModuleContext;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.sync.context.ResourceSyncContext;
import com.fr.io.sync.context.SubRepoMD5Assistant;
import com.fr.io.sync.repository.element.ResourceElement;
import com.fr.io.sync.repository.element.ResourceElementKey;
import com.fr.io.utils.MD5Calculator;
import com.fr.io.utils.RepositoryUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import net.sf.ehcache.Ehcache;
import com.fr.workspace.resource.ResourceIOException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Some utils for cache operate.
 */
public class SyncCacheUtils {

    public static void cache(String pathToCache) throws ResourceIOException {
        cache(pathToCache, true);
    }

    /**
     * Paths missing from the sub are skipped silently. Ehcache's second put argument suppresses
     * notification of cache replicators, hence the negation: doCallBack false keeps the put local.
     */
    public static void cache(String pathToCache, boolean doCallBack) throws ResourceIOException {
        ResourceRepository sub = ResourceSyncContext.getSub();
        Ehcache cache = ResourceSyncContext.getResourcesCache();
        if (sub.exist(pathToCache)) {
            cache.put(ResourceElement.create(pathToCache, sub.read(pathToCache)), !doCallBack);
        }
    }

    public static void removeCache(String pathToRemove) {
        removeCache(pathToRemove, true);
    }

    /**
     * Same inversion as in cache: doCallBack false removes without notifying replicators.
     */
    public static void removeCache(String pathToRemove, boolean doCallBack) {
        ResourceSyncContext.getResourcesCache().remove(ResourceElementKey.createFromPath(pathToRemove), !doCallBack);
    }

    public static void refreshCache(String pathToUpdate) throws ResourceIOException {
        cache(pathToUpdate);
    }

    public static void refreshCache(ResourceElement element) throws ResourceIOException {
        cache(element.key().getSubPath());
    }

    /**
     * The sub is written only when needProcess allows it and compareMd5 reports differing content;
     * empty data creates the file instead of writing a stream. The MD5 assistant is updated for
     * every element with an MD5, even when the sub write is skipped or fails.
     */
    public static void doAfterCachePut(ResourceElement element) {
        String md5 = element.getMD5();
        if (needProcess(element)) {
            ResourceRepository sub = ResourceSyncContext.getSub();
            // skipped when the sub already holds the same content
            if (compareMd5(element)) {
                try {
                    if (ArrayUtils.isEmpty(element.getData())) {
                        sub.createFile(element.getSubPath());
                    } else {
                        sub.write(element.getSubPath(), element.getStream());
                    }
                } catch (ResourceIOException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
        if (!StringUtils.isEmpty(md5) && ResourceSyncContext.getMd5Assistant() != null) {
            ResourceSyncContext.getMd5Assistant().update(element.getKeyPath(), md5);
        }
    }

    public static void doAfterCacheRemoved(ResourceElement element) {
        // The MD5 entry is dropped whether or not the sub delete runs, keyed by pathToKey of the
        // sub path.
        if (needProcess(element)) {
            String path = element.getSubPath();
            ResourceSyncContext.getSub().delete(path);
        }
        SubRepoMD5Assistant assistant = ResourceSyncContext.getMd5Assistant();
        if (assistant != null) {
            assistant.remove(SyncCacheUtils.pathToKey(element.getSubPath()));
        }
    }

    /**
     * Whether the element should be forwarded to the sub repository.
     * Elements from other nodes are ignored when the sub is cluster shared.
     *
     * @param element a newly added, updated or removed element
     */
    private static boolean needProcess(ResourceElement element) {
        // avoid NPE
        if (element == null) {
            return false;
        }
        // Another node's change has already reached a shared sub, so forwarding it here would
        // repeat the write.
        if (!element.fromSelf()) {
            if (isSubClusterShared()) {
                FineLoggerFactory.getLogger().info("Current sub is cluster shared and '" + ((ResourceElementKey) element.getObjectKey()).getKeyPath() + "' is already processed, ignore!");
                return false;
            }
        }
        return true;
    }

    /**
     * Strips everything up to and including the work root and the separator after it. With work
     * root /opt/app/WEB-INF (no trailing slash, so index is 1), the path
     * /opt/app/WEB-INF/reportlets/a.cpt gives location 0 and key reportlets/a.cpt. A path not
     * containing the work root comes back unchanged apart from the slash conversion.
     */
    public static String pathToKey(String path) {
        //linux文件系统中的文件路径中也有可能存在“\”，但只有在window操作系统下才有此分隔符
        if (RepositoryUtils.isWindowsPath(path)) {
            path = path.replace("\\",  "/");
        }
        String key = path;
        String webInfDir = ResourceModuleContext.getConfig().getWorkRoot();
        int index = webInfDir.endsWith("/") ? 0 : 1;
        int location = path.indexOf(webInfDir);
        if (location != -1) {
            key = path.substring(location + webInfDir.length() + index);
        }

        return key;
    }

    /**
     * Inverse of pathToKey: joins the key onto the configured work root.
     */
    public static String keyToPath(String key) {
        String webInfDir = ResourceModuleContext.getConfig().getWorkRoot();
        return StableUtils.pathJoin(webInfDir, key);
    }

    /**
     * Returns true when the write should go ahead: the sub lacks the file, its MD5 comes back
     * empty, or it differs from the element's.
     */
    private static boolean compareMd5(ResourceElement element) {
        ResourceRepository sub = ResourceSyncContext.getSub();
        String md5 = element.getMD5();
        InputStream in = sub.read(element.getSubPath());
        // 不存在就是最新的
        if (in == null){
            return true;
        }
        try {
            String md5FromSub = MD5Calculator.calculateMD5(in);
            return StringUtils.isEmpty(md5FromSub) || !md5.equals(md5FromSub);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                FineLoggerFactory.getLogger().info(e.getMessage());
            }
        }
    }

    private static boolean isSubClusterShared() {
        return ResourceModuleContext.getInstalledComponent(ResourceSyncContext.getSub().getRepoName()).isShared();
    }
}
