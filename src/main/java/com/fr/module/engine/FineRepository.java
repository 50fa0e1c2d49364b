/*
 * Keeps shared module objects in two concurrent maps: one singleton per class, and per-StableKey
 * lists of instances that grow with each addMutable call until clearMutable drops the key.
 */
package com.fr.module.engine;

import com.fr.module.ModuleStableRepository;
import com.fr.module.StableKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class FineRepository implements ModuleStableRepository {
    /**
     * Keyed by the class itself, so a later setSingleton for the same class replaces the earlier
     * instance.
     */
    private final Map<Class<?>, Object> singletonMap = new ConcurrentHashMap<Class<?>, Object>();
    private final Map<StableKey, List<Object>> mutableMap = new ConcurrentHashMap<StableKey, List<Object>>();

    @Override
    public <T> void setSingleton(Class<T> clazz, T instance) {
        if (clazz == null) {
            return;
        }

        singletonMap.put(clazz, instance);
    }

    @Override
    public <T> T getSingleton(Class<T> clazz) {
        return (T) singletonMap.get(clazz);
    }

    @Override
    public <T> T removeSingleton(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        return (T) singletonMap.remove(clazz);
    }

    @Override
    public <T> void addMutable(StableKey<T> key, T... instances) {
        if (key == null || instances == null) {
            return;
        }
        // The first add for a key creates the backing list and later adds append to it, so
        // addMutable(k, a) then addMutable(k, b, c) leaves [a, b, c]. The list is synchronized, as
        // adds and copies may come from several threads.
        List<Object> instanceList = mutableMap.computeIfAbsent(key, k -> Collections.synchronizedList(new LinkedList<Object>()));
        instanceList.addAll(Arrays.asList(instances));
    }

    @Override
    public <T> List<T> getMutable(StableKey<T> key) {
        // A null key gives null, while a key never added gives Collections.EMPTY_LIST.
        if (key == null) {
            return null;
        }
        List instanceList = mutableMap.get(key);
        if (instanceList == null) {
            return Collections.EMPTY_LIST;
        }
        // Callers get a fresh LinkedList copy, so changing it leaves the stored list untouched.
        return new LinkedList(instanceList);
    }

    @Override
    public void clearMutable(StableKey key) {
        if (key == null) {
            return;
        }
        mutableMap.remove(key);
    }
}
