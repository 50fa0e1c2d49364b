package com.fr.module;

import com.fr.module.listener.StableKeyExecutor;
import com.fr.stable.lifecycle.LifecycleEvent;
import com.fr.stable.lifecycle.LifecycleListener;

import java.util.List;

/**
 * 模块树上的一个节点, 持有一个Activator.
 */
public interface Module {

    String getName();

    Activator getActivator();

    List<? extends Module> getSubs();

    /**
     * Starts the activator with this module as ModuleContext.currentModule; nothing when running.
     */
    void start();

    /**
     * Fires BeforeStop, stops the activator and takes back what it added; nothing when not running.
     */
    void stop();

    /**
     * The listener runs the next time event fires, then is dropped.
     */
    void once(LifecycleEvent event, LifecycleListener listener);

    <T> void addMutable(StableKey<T> key, T... instances);

    <T> List<T> rightCollectMutable(StableKey<T> key);

    <T> void listenStableKey(StableKey<T> key, StableKeyExecutor<T> executor);
}
