/*
 * Wraps a list, a set and a map in activator sandbox collections. Values an activator adds during
 * its start are taken out again when the module stops, while values added outside any activator
 * stay.
 */
package com.fr.module.tool.collection;

import com.fr.module.Activator;
import com.fr.module.engine.FineModule;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class ActivatorSandboxTest {

    private static final List<String> LIST = new ActivatorSandboxList<String>(new ArrayList<String>());
    private static final Set<String> SET = new ActivatorSandboxSet<String>(new HashSet<String>());
    private static final Map<String, String> MAP = new ActivatorSandboxMap<String, String>(new HashMap<String, String>());

    @Test
    public void removesWhatActivatorAddedAtStop() {
        // These are added outside any activator's start, so they survive the stop below.
        LIST.add("keep");
        SET.add("keep");
        MAP.put("keep", "1");
        FineModule module = new FineModule("m", new Activator() {
            @Override
            public void start() {
                LIST.add("a");
                // Inserting at index 0 puts "b" ahead of "keep"; the cleanup at stop must cover
                // indexed inserts as well as appends.
                LIST.add(0, "b");
                SET.add("a");
                MAP.put("a", "2");
            }

            @Override
            public void stop() {
            }
        }, null, null);
        module.start();
        assertEquals("[b, keep, a]", new ArrayList<String>(LIST).toString());
        assertEquals(2, SET.size());
        assertEquals("2", MAP.get("a"));
        module.stop();
        assertEquals("[keep]", new ArrayList<String>(LIST).toString());
        assertEquals("[keep]", new ArrayList<String>(SET).toString());
        // Only the entry put before the module started remains; the "a" key is gone.
        assertEquals("{keep=1}", new HashMap<String, String>(MAP).toString());
    }
}
