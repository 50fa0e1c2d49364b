/*
 * The Keyed activator adds "p" under KEY during prepare, then registers an executor and adds "s"
 * during start. The test checks that the executor starts both values, ends both on stop, and that
 * the module holds no values for the key afterwards.
 */
package com.fr.module.listener;

import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.StableKey;
import com.fr.module.engine.build.FineModuleParser;
import com.fr.module.extension.Prepare;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AbstractStableKeyExecutorTest {

    private static final StableKey<String> KEY = new StableKey<String>();
    private static final List<String> LOG = new ArrayList<String>();

    public static class Keyed extends Activator implements Prepare {
        @Override
        public void prepare() {
            addMutable(KEY, "p");
        }

        @Override
        public void start() {
            // The executor is registered after "p" was added in prepare, yet LOG expects "+p". It
            // is therefore handed values already present as well as those added later.
            listenStableKey(KEY, new AbstractStableKeyExecutor<String>() {
                @Override
                protected void singleStart(String s) {
                    LOG.add("+" + s);
                }

                @Override
                protected void singleEnd(String s) {
                    LOG.add("-" + s);
                }
            });
            addMutable(KEY, "s");
        }

        @Override
        public void stop() {
        }
    }

    @Test
    public void executorGetsWhatActivatorAdds() {
        Module module = FineModuleParser.parse("/module/key.xml");
        module.start();
        assertEquals("[+p, +s]", LOG.toString());
        assertEquals("[p, s]", module.rightCollectMutable(KEY).toString());
        module.stop();
        // singleEnd runs in the order the values were added, p then s, and the key's values are
        // gone from the module after stop.
        assertEquals("[+p, +s, -p, -s]", LOG.toString());
        assertEquals(0, module.rightCollectMutable(KEY).size());
    }
}
