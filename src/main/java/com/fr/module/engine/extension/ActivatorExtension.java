/*
 * Walks the modules from the root's getFirst through getNext and calls prepare, in that order, on
 * each activator that implements Prepare; other activators are skipped.
 */
package com.fr.module.engine.extension;

import com.fr.module.Activator;
import com.fr.module.engine.FineModule;
import com.fr.module.extension.Prepare;

/**
 * 扩展Activator用的方法的封装.
 *
 * @see Activator
 */
public class ActivatorExtension {

    public static void executePrepare(FineModule root) {
        for (FineModule module = root.getFirst(); module != null; module = module.getNext()) {
            Activator activator = module.getActivator();
            if (activator instanceof Prepare) {
                ((Prepare) activator).prepare();
            }
        }
    }
}
