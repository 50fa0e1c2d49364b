/*
 * Subs are reached through getModule, so setModule must have run first; each sub's own start and
 * stop do nothing when it is already in that state.
 */
package com.fr.module.engine.build;

import com.fr.module.Activator;
import com.fr.module.Module;

import java.util.List;

/**
 * 没有配置Activator的模块用的启动器: 按顺序启动全部子模块, 逆序停止.
 */
public class VirtualActivator extends Activator {

    @Override
    public void start() {
        for (Module sub : getModule().getSubs()) {
            sub.start();
        }
    }

    @Override
    public void stop() {
        List<? extends Module> subs = getModule().getSubs();
        // The index runs from last to first, e.g. subs A, B, C stop as C, B, A.
        for (int i = subs.size() - 1; i >= 0; i--) {
            subs.get(i).stop();
        }
    }
}
