/*
 * Swaps in FastClonerConcurrentHashMap as the Cloner's handler for ConcurrentHashMap, then checks
 * that a deep clone is a new ConcurrentHashMap whose keys, key internals and values are all fresh
 * copies. A second test checks that the Objenesis-based strategy creates objects without running
 * their constructor.
 */
package com.fr.clone.cloning;

import com.rits.cloning.Cloner;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class FastClonerConcurrentHashMapTest {

    /**
     * Equality and hash come from the parts list's contents, so a copied key is equal to the
     * original even though it is a different object.
     */
    static class Key {
        /**
         * The counter is static and shared by both tests, so the second test compares it before
         * and after rather than checking an absolute value.
         */
        static int constructed;
        List<String> parts = new ArrayList<String>();

        Key(String part) {
            constructed++;
            parts.add(part);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && parts.equals(((Key) o).parts);
        }

        @Override
        public int hashCode() {
            return parts.hashCode();
        }
    }

    @Test
    public void deepClonesMapIntoConcurrentHashMap() {
        Cloner cloner = new Cloner(ObjenesisInstantiationStrategy.getInstance());
        // Drops whatever fast cloner is registered for ConcurrentHashMap so that the one
        // registered next handles the map.
        cloner.unregisterFastCloner(ConcurrentHashMap.class);
        cloner.registerFastCloner(ConcurrentHashMap.class, new FastClonerConcurrentHashMap());
        Key key = new Key("k");
        List<String> value = new ArrayList<String>(Arrays.asList("v"));
        Map<Key, List<String>> map = new ConcurrentHashMap<Key, List<String>>();
        map.put(key, value);

        Map<Key, List<String>> copy = cloner.deepClone(map);
        assertTrue(copy instanceof ConcurrentHashMap);
        assertNotSame(map, copy);
        assertEquals(map, copy);
        Key copiedKey = copy.keySet().iterator().next();
        assertNotSame(key, copiedKey);
        // A distinct parts list shows the copy went deeper than the key object itself.
        assertNotSame(key.parts, copiedKey.parts);
        assertNotSame(value, copy.get(copiedKey));
    }

    @Test
    public void createsWithoutRunningTheConstructor() {
        int before = Key.constructed;
        Key key = ObjenesisInstantiationStrategy.getInstance().newInstance(Key.class);
        assertEquals(before, Key.constructed);
        // Field initializers run as part of construction, so skipping the constructor leaves parts
        // at its default of null.
        assertNull(key.parts);
    }
}
