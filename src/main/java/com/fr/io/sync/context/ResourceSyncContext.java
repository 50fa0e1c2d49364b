package com.fr.io.sync.context;

import com.fr.io.repository.ResourceRepository;
import com.fr.io.sync.CacheSyncExecutor;
import com.fr.io.sync.repository.element.ResourceElement;
import com.fr.io.sync.utils.SyncCacheUtils;
import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.event.CacheEventListenerAdapter;
import net.sf.ehcache.event.NotificationScope;

/**
 * The sub repository that resources are kept in, the cache of its resources and the MD5 assistant.
 */
public class ResourceSyncContext {

    private static final String RESOURCES = "resources";

    private static volatile ResourceRepository sub;

    private static volatile Ehcache resourcesCache;

    private static volatile SubRepoMD5Assistant md5Assistant;

    /**
     * Makes a fresh resources cache over the sub. Local puts and removals that notify listeners
     * are pushed to the sub through the CacheSyncExecutor; quiet ones and those that skip
     * replicators stay in the cache.
     */
    public static void start(ResourceRepository repository) {
        CacheManager manager = CacheManager.create(new Configuration().updateCheck(false));
        manager.removeCache(RESOURCES);
        Cache cache = new Cache(new CacheConfiguration(RESOURCES, 0).eternal(true));
        manager.addCache(cache);
        cache.getCacheEventNotificationService().registerListener(new CacheEventListenerAdapter() {
            @Override
            public void notifyElementPut(Ehcache c, Element element) {
                CacheSyncExecutor.getInstance().execute(() -> SyncCacheUtils.doAfterCachePut((ResourceElement) element));
            }

            @Override
            public void notifyElementUpdated(Ehcache c, Element element) {
                notifyElementPut(c, element);
            }

            @Override
            public void notifyElementRemoved(Ehcache c, Element element) {
                CacheSyncExecutor.getInstance().execute(() -> SyncCacheUtils.doAfterCacheRemoved((ResourceElement) element));
            }
        }, NotificationScope.LOCAL);
        sub = repository;
        md5Assistant = new SubRepoMD5Assistant();
        resourcesCache = cache;
    }

    public static ResourceRepository getSub() {
        return sub;
    }

    public static Ehcache getResourcesCache() {
        return resourcesCache;
    }

    public static SubRepoMD5Assistant getMd5Assistant() {
        return md5Assistant;
    }
}
