/*
 * Routes resource calls to the online cache repository while the remote sub repository answers,
 * and to a full local cache once a ConnectionException marks the sub offline. While offline,
 * writes, file and folder creations and deletions go to the full cache and are queued per path in
 * records. Two background jobs share the health flag and the lock. A one-off thread copies every
 * file under the work folders from the sub into the resources cache, pausing on the lock while
 * offline. A task run every three seconds probes the sub, flips the flag back and replays the
 * queue in order.
 */
package com.fr.io.sync.repository.rto;

import com.fr.io.base.WebInfResourceFolders;
import com.fr.io.base.exception.ConnectionException;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.io.sync.CacheSyncExecutor;
import com.fr.io.sync.context.ResourceSyncContext;
import com.fr.io.sync.repository.EhCacheRepository;
import com.fr.io.sync.repository.IntegralEhCacheRepository;
import com.fr.io.sync.repository.element.ResourceElement;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.workspace.resource.ResourceIOException;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Use remote repository as main repository, in order to cache the remote repository's resources in fine env.
 * <p>
 * When remote repository's connection is offline, the request will be responded only by EhCache.
 * <p>
 * Notice that once the remote is offline, created, written or deleted resources would be recorded. Once the remote is back online, these
 * recorded requests would be applied to remote repository.
 */
public class RTORepository extends BaseResourceRepository {

    /**
     * Cache all resources from remote repository.
     * Requests would be responded by this repository while the remote is offline.
     */
    private IntegralEhCacheRepository full;

    /**
     * Responds to requests while the remote is online.
     */
    private EhCacheRepository normal;

    /**
     * Single thread that runs the CheckSubStatus probe scheduled in init.
     */
    private ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();

    /**
     * Pending offline operations keyed by path, kept in insertion order because access order is
     * off. A second operation on the same path replaces the first but keeps its original slot, so
     * only the last operation per path is replayed. For example, WRITE a followed by DELETE a
     * replays just DELETE a. Callers and the probe share it, so it is synchronized.
     */
    private Map<String, Record> records = Collections.synchronizedMap(new LinkedHashMap<String, Record>(1000, 0.75f, false));

    /**
     * Read by callers, the cache thread and the probe; true means calls try normal first. Only
     * setHealthy changes it.
     */
    private volatile boolean isHealthy = true;

    /**
     * Monitor the cache thread waits on while the sub is offline; setHealthy(true) notifies it.
     */
    private final Object lock = new Object();

    /**
     * Build a life sync repository.
     * Once the remote is available, it will do resource synchronization and run in the background.
     *
     * @param main The main local repository cache its resources
     */
    public RTORepository(String identity, EhCacheRepository main) {
        // Both the base class and the full cache take their work root from the given repository.
        super(identity, main.getWorkRoot());
        this.full = new IntegralEhCacheRepository(identity, main.getWorkRoot());
        this.normal = main;
        init();
    }

    private void init() {
        // Record replays through these statics, so they must be set before the first
        // CheckSubStatus run three seconds later.
        Record.setCache(ResourceSyncContext.getResourcesCache());
        Record.setSub(ResourceSyncContext.getSub());
        // Caching runs on its own thread, so the constructor returns without waiting for it.
        new Thread(new ResourceCacheTask()).start();
        // First probe after 3 seconds, then every 3 seconds.
        executorService.scheduleAtFixedRate(new CheckSubStatus(), 3, 3, TimeUnit.SECONDS);
    }

    @Override
    public String getSeparator() {
        return "/";
    }

    public FineFileEntry getEntry(String relativePath) {
        try {
            // Each call below follows one pattern. While healthy it asks normal, and a
            // ConnectionException marks the sub offline so the same call is answered from full.
            // Once unhealthy, normal is not tried at all until the probe restores the flag.
            if (isHealthy) {
                return normal.getEntry(relativePath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
        }

        return full.getEntry(relativePath);
    }

    @Override
    public FineFileEntry[] listEntry(String relativePath) {
        try {
            if (isHealthy) {
                return normal.listEntry(relativePath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
        }

        return full.listEntry(relativePath);
    }


    @Override
    public URL getResource(String relativePath) {
        try {
            if (isHealthy) {
                return normal.getResource(relativePath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
        }

        return full.getResource(relativePath);
    }

    @Override
    public InputStream read(String relativePath) throws ResourceIOException {
        try {
            if (isHealthy) {
                return normal.read(relativePath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
        }

        return full.read(relativePath);

    }

    @Override
    public void write(String relativePath, byte[] content) {
        try {
            if (isHealthy) {
                normal.write(relativePath, content);
                return;
            }
        } catch (ConnectionException e) {
            setHealthy(false);
        }

        // Offline writes land in full and are queued; on replay the bytes are read from the cache
        // set on Record, not from this array.
        full.write(relativePath, content);
        record(relativePath, Record.of(relativePath, Record.OP.WRITE));
    }


    @Override
    public boolean createFile(String relativePath) {
        try {
            if (isHealthy) {
                return normal.createFile(relativePath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
        }

        boolean result = full.createFile(relativePath);
        // Queued even when full.createFile returns false.
        record(relativePath, Record.of(relativePath, Record.OP.NEWFILE));
        return result;
    }

    @Override
    public boolean createDirectory(String relativePath) {
        try {
            if (isHealthy) {
                return normal.createDirectory(relativePath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
        }

        boolean result = full.createDirectory(relativePath);
        record(relativePath, Record.of(relativePath, Record.OP.MKDIR));
        return result;

    }

    @Override
    public boolean delete(String relativePath) {
        try {
            if (isHealthy) {
                return normal.delete(relativePath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
        }

        boolean result = full.delete(relativePath);
        record(relativePath, Record.of(relativePath, Record.OP.DELETE));
        return result;
    }

    @Override
    public boolean exist(String relativePath) {
        try {
            if (isHealthy) {
                return normal.exist(relativePath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
        }

        return full.exist(relativePath);
    }

    @Override
    public String[] list(String relativePath, Filter<String> filter) {
        try {
            if (isHealthy) {
                return normal.list(relativePath, filter);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
        }

        return full.list(relativePath, filter);
    }

    @Override
    public boolean isDirectory(String relativePath) {
        try {
            if (isHealthy) {
                return normal.isDirectory(relativePath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
        }

        return full.isDirectory(relativePath);
    }

    @Override
    public long lastModified(String relativePath) {
        try {
            if (isHealthy) {
                return normal.lastModified(relativePath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
        }

        return full.lastModified(relativePath);
    }

    @Override
    public long length(String relativePath) {
        try {
            if (isHealthy) {
                return normal.length(relativePath);
            }
        } catch (ConnectionException e) {
            setHealthy(false);
        }

        return full.length(relativePath);
    }

    @Override
    public void shutDown() {
        // Errors from either shutdown are swallowed; if normal throws, full.shutDown is not
        // reached. The probe stops first.
        executorService.shutdown();
        try {
            normal.shutDown();
            full.shutDown();
        } catch (Exception e) {
            // ignore it!
        }
    }

    @Override
    public String getIdentity() {
        // Fixed value, independent of the identity passed to the constructor.
        return "RTO";
    }

    private void record(String path, Record record) {
        // Replaces any earlier record for the same path; see records.
        records.put(path, record);
    }

    private boolean isHealthy() {
        return isHealthy;
    }


    /**
     * Logs on every call, but only a change of state acts. Going online notifies the waiting cache
     * thread and resumes the sync executor; going offline hangs the executor up. Repeated failures
     * therefore each log an error without further effect.
     */
    private void setHealthy(boolean isHealthy) {
        try {
            if (isHealthy) {
                FineLoggerFactory.getLogger().info(ResourceSyncContext.getSub().getRepoName() + " comes back online finally.");
                // Checking the old value first makes the notify and resume happen once per
                // recovery.
                if (!this.isHealthy) {
                    this.isHealthy = true;
                    // release the lock
                    synchronized (lock) {
                        lock.notify();
                    }

                    // resume the sync
                    CacheSyncExecutor.getInstance().resume();
                }
            } else {
                FineLoggerFactory.getLogger().error(ResourceSyncContext.getSub().getRepoName() + " is offline, please recovery as soon as possible.");
                if (this.isHealthy) {
                    this.isHealthy = false;
                    // pause the sync
                    CacheSyncExecutor.getInstance().hangup();
                }
            }
        } catch (Exception e) {
            // A failure here is only logged; the flag may already have been changed before it was
            // thrown.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * All resources from remote repository would be cached in the background.
     * Caching waits while the remote is offline.
     */
    private class ResourceCacheTask implements Runnable {

        @Override
        public void run() {
            FineLoggerFactory.getLogger().info("All resources would be cached in background...");
            cacheResources();
        }

        /**
         * Walks each top-level folder from WebInfResourceFolders under the sub's work root,
         * treating each one as a directory.
         */
        private void cacheResources() {
            FineLoggerFactory.getLogger().debug("Start adding resources to cache.");
            String root = ResourceSyncContext.getSub().getWorkRoot();
            for (String path : WebInfResourceFolders.get()) {
                addResourceToCache(ResourceSyncContext.getSub(), StableUtils.pathJoin(root, path), true);
            }
            FineLoggerFactory.getLogger().debug("All resources are added to cache.");
        }

        /**
         * Depth-first copy of one path. The lock is held for the whole walk; a call that finds the
         * sub offline waits on it, which releases the lock until setHealthy(true) notifies. Each
         * recursive call has its own catch, so a failed child is skipped, the flag goes false, and
         * the next sibling then waits.
         */
        private void addResourceToCache(ResourceRepository repository, String path, boolean isDirectory) {
            try {
                synchronized (lock) {
                    if (!isHealthy()) {
                        FineLoggerFactory.getLogger().info("Oops.....");
                        lock.wait();
                        FineLoggerFactory.getLogger().info("Continue cache resource");
                    }

                    if (isDirectory) {
                        // Children come from the sub's listing and are joined to the parent path;
                        // a null or empty listing ends this branch.
                        String[] children = ResourceSyncContext.getSub().list(path);
                        if (!ArrayUtils.isEmpty(children)) {
                            for (String child : children) {
                                String childPath = StableUtils.pathJoin(path, child);
                                addResourceToCache(repository, childPath, repository.isDirectory(childPath));
                            }
                        }
                    } else {
                        InputStream inputStream = repository.read(path);
                        try {
                            // Ehcache's putQuiet stores the element without notifying listeners
                            // registered on the cache, so this bulk load raises no put events.
                            ResourceSyncContext.getResourcesCache().putQuiet(ResourceElement.create(path, inputStream));
                        } finally {
                            ResourceIOUtils.close(inputStream);
                        }
                    }
                }

            } catch (ConnectionException e) {
                setHealthy(false);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * It will always check whether the remote repo is online and
     * replay the operations recorded while it was offline.
     */
    private class CheckSubStatus implements Runnable {

        @Override
        public void run() {
            try {
                // Probes with the work-root entry; any ConnectionException from normal counts as
                // offline.
                normal.getEntry(normal.getWorkRoot());
                if (!isHealthy()) {
                    setHealthy(true);
                }
            } catch (ConnectionException e) {
                setHealthy(false);
            } catch (Exception e) {
                // Any other failure is logged, so the fixed-rate task keeps running.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }

            // Replays in the map's order, removing each record once its recovery succeeds or fails
            // for a reason other than the connection, which is logged. A ConnectionException stops
            // the loop and leaves that record and every later one for the next run, three seconds
            // on.
            synchronized (records) {
                if (isHealthy() && !records.isEmpty()) {
                    FineLoggerFactory.getLogger().debug("Recovery recorded operations now...");
                    Iterator<Record> iterator = records.values().iterator();
                    while (iterator.hasNext()) {
                        try {
                            iterator.next().recovery();
                        } catch (ConnectionException e) {
                            setHealthy(false);
                            FineLoggerFactory.getLogger().error("Recovery failed! the REST recorded operations would be recovered next time.");
                            break;
                        } catch (Exception e) {
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        }
                        iterator.remove();
                    }
                    FineLoggerFactory.getLogger().debug("Recovery recorded operations completed!");
                }
            }
        }
    }

}
