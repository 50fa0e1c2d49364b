/*
 * Runs one node of the module tree: start and stop ignore repeats, fire one-shot lifecycle
 * listeners around the activator call, and make this module ModuleContext's current one while the
 * activator runs. Objects added under a StableKey stay in this module's repository and their keys
 * are recorded, so stop can clear them and hand them to end on executors. Executors and
 * collections reach across the start-order chain through left and right links, so those links must
 * be set before keys are listened to or collected.
 */
package com.fr.module.engine;

import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.ModuleAttribute;
import com.fr.module.ModuleContext;
import com.fr.module.ModuleStableRepository;
import com.fr.module.StableKey;
import com.fr.module.listener.StableKeyExecutor;
import com.fr.stable.lifecycle.LifecycleEvent;
import com.fr.stable.lifecycle.LifecycleListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 模块树的节点. 子模块在subRepo里, 全部模块按启动顺序以left/right连成一条链.
 */
public class FineModule implements Module {

    private final String name;
    private final Activator activator;
    private final Map<ModuleAttribute, String> attributes;
    private final SubRepo subRepo = new SubRepo();
    private final ModuleStableRepository repository = new FineRepository();
    /**
     * Keys this module added to, in first-add order; stop walks them to clear and report each.
     */
    private final Set<StableKey> addedKeys = new LinkedHashSet<StableKey>();
    /**
     * One executor per key for this module; a second listenStableKey with the same key replaces
     * the first.
     */
    private final Map<StableKey, StableKeyExecutor> executors = new HashMap<StableKey, StableKeyExecutor>();
    /**
     * Lifecycle listeners waiting for their next event, guarded by synchronizing on this map.
     */
    private final Map<LifecycleEvent, List<LifecycleListener>> onceListeners = new HashMap<LifecycleEvent, List<LifecycleListener>>();

    private Module parent;
    private FineModule left;
    private FineModule right;
    private volatile boolean running;

    public FineModule(String name, Activator activator, Module parent, Map<ModuleAttribute, String> attributes) {
        this.name = name;
        this.activator = activator;
        this.parent = parent;
        this.attributes = attributes;
        // Binding here lets the activator reach its module as soon as the module exists.
        activator.setModule(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Activator getActivator() {
        return activator;
    }

    @Override
    public List<FineModule> getSubs() {
        return subRepo;
    }

    public SubRepo getSubRepo() {
        return subRepo;
    }

    public Module getParent() {
        return parent;
    }

    public void setParent(Module parent) {
        this.parent = parent;
    }

    public Map<ModuleAttribute, String> getAttributes() {
        return attributes;
    }

    public void setLeft(FineModule left) {
        this.left = left;
    }

    public void setRight(FineModule right) {
        this.right = right;
    }

    /**
     * First module of the start-order chain this module is on.
     */
    public FineModule getFirst() {
        FineModule first = this;
        // Follows left links to the head; a module with no left link is its own first.
        while (first.left != null) {
            first = first.left;
        }
        return first;
    }

    public FineModule getNext() {
        return right;
    }

    /**
     * This module, then each sub's sequence in order: a parent starts before its subs.
     */
    public List<FineModule> calculateStartSequence() {
        List<FineModule> sequence = new ArrayList<FineModule>();
        sequence.add(this);
        // Depth-first pre-order: a root with subs A (holding A1) and B gives root, A, A1, B.
        for (FineModule sub : subRepo) {
            sequence.addAll(sub.calculateStartSequence());
        }
        return sequence;
    }

    @Override
    public synchronized void start() {
        if (running) {
            return;
        }
        // Set before the activator runs, so a nested start of this module on the same thread
        // returns at once instead of recursing.
        running = true;
        fire(LifecycleEvent.BeforeStart);
        // The previous current module is restored in finally even when the activator throws, so
        // nested starts leave the context as they found it.
        Module old = ModuleContext.setCurrentModule(this);
        try {
            activator.start();
        } finally {
            ModuleContext.setCurrentModule(old);
        }
        fire(LifecycleEvent.AfterStart);
    }

    @Override
    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        fire(LifecycleEvent.BeforeStop);
        Module old = ModuleContext.setCurrentModule(this);
        try {
            activator.stop();
        } finally {
            ModuleContext.setCurrentModule(old);
        }
        // Each added key's list is fetched, cleared from the repository, then handed to end on
        // every executor the chain holds for that key.
        for (StableKey key : addedKeys) {
            List list = repository.getMutable(key);
            repository.clearMutable(key);
            for (StableKeyExecutor executor : findExecutors(key)) {
                execute(executor, list, false);
            }
        }
        // Executors registered by this module go with its objects, so a stopped module no longer
        // reacts to adds.
        addedKeys.clear();
        executors.clear();
        fire(LifecycleEvent.AfterStop);
    }

    @Override
    public void once(LifecycleEvent event, LifecycleListener listener) {
        synchronized (onceListeners) {
            List<LifecycleListener> listeners = onceListeners.get(event);
            if (listeners == null) {
                listeners = new ArrayList<LifecycleListener>();
                onceListeners.put(event, listeners);
            }
            listeners.add(listener);
        }
    }

    private void fire(LifecycleEvent event) {
        List<LifecycleListener> listeners;
        synchronized (onceListeners) {
            // Removing the list under the lock lets each listener run at most once; listeners run
            // outside the lock, so they can register new once listeners.
            listeners = onceListeners.remove(event);
        }
        if (listeners != null) {
            for (LifecycleListener listener : listeners) {
                listener.on();
            }
        }
    }

    @Override
    public <T> void addMutable(StableKey<T> key, T... instances) {
        repository.addMutable(key, instances);
        addedKeys.add(key);
        // Executors see only the newly added instances, not everything held under the key.
        for (StableKeyExecutor executor : findExecutors(key)) {
            execute(executor, Arrays.asList(instances), true);
        }
    }

    @Override
    public <T> List<T> rightCollectMutable(StableKey<T> key) {
        List<T> result = new ArrayList<T>();
        // Walks rightward from this module, so modules earlier in start order are left out.
        for (FineModule module = this; module != null; module = module.right) {
            result.addAll(module.repository.getMutable(key));
        }
        return result;
    }

    /**
     * The executor also gets at once what the whole chain holds under key already.
     */
    @Override
    public <T> void listenStableKey(StableKey<T> key, StableKeyExecutor<T> executor) {
        executors.put(key, executor);
        // Starting from the first module, the executor gets everything the chain already holds;
        // later adds reach it one batch at a time.
        execute(executor, getFirst().rightCollectMutable(key), true);
    }

    private Set<StableKeyExecutor> findExecutors(StableKey key) {
        // A set, so an executor object registered by several modules runs once per change.
        Set<StableKeyExecutor> result = new HashSet<StableKeyExecutor>();
        for (FineModule module = getFirst(); module != null; module = module.right) {
            StableKeyExecutor executor = module.executors.get(key);
            if (executor != null) {
                result.add(executor);
            }
        }
        return result;
    }

    private static void execute(StableKeyExecutor executor, List list, boolean start) {
        try {
            if (start) {
                executor.start(list);
            } else {
                executor.end(list);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * 子模块列表.
     */
    public static class SubRepo extends ArrayList<FineModule> {

        /**
         * Sub names must differ, so each sub can be told apart.
         */
        public void validate() {
            Set<String> names = new HashSet<String>();
            for (FineModule sub : this) {
                // E.g. two subs both named web make validate throw.
                if (!names.add(sub.getName())) {
                    throw new IllegalStateException("Duplicate module " + sub.getName());
                }
            }
        }
    }
}
