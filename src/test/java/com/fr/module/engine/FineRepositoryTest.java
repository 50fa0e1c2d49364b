/*
 * Checks FineRepository's two stores. Singletons are keyed by class, where a later set replaces
 * the earlier value and remove hands back the current one. Mutable values are kept per StableKey
 * and gathered across separate add calls.
 */
package com.fr.module.engine;

import com.fr.module.StableKey;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FineRepositoryTest {

    @Test
    public void keepsSingletonsAndMutables() {
        FineRepository repository = new FineRepository();
        repository.setSingleton(String.class, "a");
        repository.setSingleton(String.class, "b");
        assertEquals("b", repository.getSingleton(String.class));
        assertEquals("b", repository.removeSingleton(String.class));
        assertNull(repository.getSingleton(String.class));

        StableKey<String> key = new StableKey<String>();
        repository.addMutable(key, "a");
        repository.addMutable(key, "b", "c");
        // Clearing the list that getMutable returns must leave the stored values alone, so the
        // assert below still expects all three.
        repository.getMutable(key).clear();
        assertEquals(Arrays.asList("a", "b", "c"), repository.getMutable(key));
        // A key that never had values added still yields a non-null, empty list.
        assertTrue(repository.getMutable(new StableKey<String>()).isEmpty());
        repository.clearMutable(key);
        assertTrue(repository.getMutable(key).isEmpty());
    }
}
