/*
 * Builds module trees from an XML config and from activator instances, and checks the order of
 * prepare, start and stop calls recorded in the shared LOG. Activator A logs its simple class name
 * and starts and stops sub B around its own work. B and C inherit that behaviour, so each logs
 * under its own name.
 */
package com.fr.module.engine.build;

import com.fr.module.Activator;
import com.fr.module.engine.FineModule;
import com.fr.module.engine.build.config.ModuleConfigFactory;
import com.fr.module.extension.Prepare;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ModuleBuilderTest {

    private static final List<String> LOG = new ArrayList<String>();

    public static class A extends Activator implements Prepare {
        private String name() {
            return getClass().getSimpleName();
        }

        @Override
        public void prepare() {
            LOG.add("p" + name());
        }

        @Override
        public void start() {
            LOG.add(name());
            startSub(B.class);
        }

        @Override
        public void stop() {
            // The sub is stopped before the parent logs, which gives the expected stop order of
            // children first: -C, -B, -A.
            stopSub(B.class);
            LOG.add("-" + name());
        }
    }

    public static class B extends A {
    }

    public static class C extends A {
    }

    @Before
    public void clear() {
        LOG.clear();
    }

    @Test
    public void buildsStartsAndStopsTree() {
        FineModule root = ModuleBuilder.build(ModuleConfigFactory.create().downParse("/module/build.xml"));
        // "gone" has no loadable activator: it is dropped with its sub
        assertEquals("[root, a, b, c]", root.calculateStartSequence().toString());
        // Each kept activator is prepared while the tree is built, before start is ever called.
        assertEquals("[pA, pB, pC]", LOG.toString());
        root.start();
        root.stop();
        assertEquals("[pA, pB, pC, A, B, C, -C, -B, -A]", LOG.toString());
    }

    @Test
    public void buildsFromActivators() {
        // The null argument is skipped. Only C and B are prepared, in argument order, and they
        // become the root's two subs.
        FineModule root = ModuleBuilder.build(new C(), null, new B());
        assertEquals("[pC, pB]", LOG.toString());
        assertEquals(2, root.getSubs().size());
        root.start();
        assertEquals("[pC, pB, C, B]", LOG.toString());
    }
}
