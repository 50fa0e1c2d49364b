/*
 * Wraps a map so that keys put while a module is current are removed again, with their values,
 * when that module fires BeforeStop. put and putAll first register a listener through module.once
 * for the module from ModuleContext.currentModule, then delegate. Writes take the write lock and
 * reads the read lock of one ReentrantReadWriteLock. keySet, values and entrySet return the inner
 * map's own views.
 */
package com.fr.module.tool.collection;

import com.fr.module.Module;
import com.fr.module.ModuleContext;
import com.fr.stable.lifecycle.LifecycleEvent;
import com.fr.stable.lifecycle.LifecycleListener;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Map上加个在当前Activator的{@code stop}之前自动移除其放入的key的功能.
 *
 * @see com.fr.module.Activator
 */
public class ActivatorSandboxMap<K, V> implements Map<K, V> {
    /**
     * The caller's map is used directly, not copied, and is asserted non-null.
     */
    private final Map<K, V> innerMap;
    private final ReadWriteLock LOCK = new ReentrantReadWriteLock();
    private final Lock READ = LOCK.readLock();
    private final Lock WRITE = LOCK.writeLock();

    public ActivatorSandboxMap(Map<K, V> map) {
        assert map != null;
        this.innerMap = map;
    }

    /**
     * With no current module, the key gets no listener and stays. The listener removes by key, so
     * a value put later under the same key from elsewhere is also removed when this module stops.
     */
    private void addRemoveListener(final K k) {
        Module module = ModuleContext.currentModule();
        if (module != null) {
            module.once(LifecycleEvent.BeforeStop, new LifecycleListener() {
                @Override
                public void on() {
                    WRITE.lock();
                    try {
                        innerMap.remove(k);
                    } finally {
                        WRITE.unlock();
                    }
                }
            });
        }
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        WRITE.lock();
        try {
            // A null map is ignored rather than rejected, and finally still releases the lock.
            if (m == null) {
                return;
            }

            for (K k : m.keySet()) {
                addRemoveListener(k);
            }
            innerMap.putAll(m);
        } finally {
            WRITE.unlock();
        }

    }

    @Override
    public V put(K key, V value) {
        WRITE.lock();
        try {
            // Putting the same key twice from one module registers two listeners; the second
            // removal finds nothing left.
            addRemoveListener(key);
            return innerMap.put(key, value);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public int size() {
        READ.lock();
        try {
            return innerMap.size();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        READ.lock();
        try {
            return innerMap.isEmpty();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean containsKey(Object key) {
        READ.lock();
        try {
            return innerMap.containsKey(key);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean containsValue(Object value) {
        READ.lock();
        try {
            return innerMap.containsValue(value);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public V get(Object key) {
        READ.lock();
        try {
            //Read lock作用在这里貌似不大
            return innerMap.get(key);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public V remove(Object key) {
        WRITE.lock();
        try {
            // Removing a key does not cancel its listener, so if the key is put again later, that
            // entry is still removed when the listener runs.
            return innerMap.remove(key);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void clear() {
        WRITE.lock();
        try {
            innerMap.clear();
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public Set<K> keySet() {
        READ.lock();
        try {
            // Changes made through these views reach innerMap without the lock and without
            // registering listeners.
            return innerMap.keySet();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public Collection<V> values() {
        READ.lock();
        try {
            return innerMap.values();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        READ.lock();
        try {
            return innerMap.entrySet();
        } finally {
            READ.unlock();
        }
    }
}
