package com.fr.module;

import com.fr.module.listener.StableKeyExecutor;

import java.util.List;

/**
 * 模块的启动器. 每个Activator属于一个Module, 由Module调用start和stop.
 */
public abstract class Activator {

    private Module module;

    public abstract void start();

    public abstract void stop();

    /**
     * Called by the module that owns this activator.
     */
    public void setModule(Module module) {
        this.module = module;
    }

    protected Module getModule() {
        return module;
    }

    /**
     * Starts the sub module whose activator is of the given class; nothing when there is none.
     */
    protected void startSub(Class<? extends Activator> clazz) {
        Module sub = findSub(clazz);
        if (sub != null) {
            sub.start();
        }
    }

    protected void stopSub(Class<? extends Activator> clazz) {
        Module sub = findSub(clazz);
        if (sub != null) {
            sub.stop();
        }
    }

    private Module findSub(Class<? extends Activator> clazz) {
        for (Module sub : module.getSubs()) {
            if (sub.getActivator().getClass() == clazz) {
                return sub;
            }
        }
        return null;
    }

    /**
     * Adds instances under key for this activator's module; they are taken back when it stops.
     */
    protected <T> void addMutable(StableKey<T> key, T... instances) {
        module.addMutable(key, instances);
    }

    /**
     * Everything held under key by this module and the modules after it in start order.
     */
    protected <T> List<T> rightCollectMutable(StableKey<T> key) {
        return module.rightCollectMutable(key);
    }

    /**
     * Hands what is added under key to the executor, as long as this activator's module runs.
     */
    protected <T> void listenStableKey(StableKey<T> key, StableKeyExecutor<T> executor) {
        module.listenStableKey(key, executor);
    }
}
