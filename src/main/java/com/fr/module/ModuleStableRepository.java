/*
 * FineModule keeps one per module: it appends to lists by key, reads them when collecting, and
 * clears each added key on stop.
 */
package com.fr.module;

import java.util.List;

/**
 * 模块持有的对象仓库: 每个类一个单例, 每个StableKey一个列表.
 */
public interface ModuleStableRepository {

    <T> void setSingleton(Class<T> clazz, T instance);

    <T> T getSingleton(Class<T> clazz);

    <T> T removeSingleton(Class<T> clazz);

    <T> void addMutable(StableKey<T> key, T... instances);

    <T> List<T> getMutable(StableKey<T> key);

    void clearMutable(StableKey key);
}
