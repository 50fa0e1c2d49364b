/*
 * Checks the default values 3, 1 and 1000, and that a change made through the singleton is seen by
 * later getInstance calls but not by a clone taken before the change.
 */
package com.fr.cluster.engine.assist.monitor.config;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class ClusterTimeMonitorConfigTest {

    @Test
    public void defaultsAndChangedValue() throws Exception {
        ClusterTimeMonitorConfig config = ClusterTimeMonitorConfig.getInstance();
        assertEquals(Integer.valueOf(3), config.getSumCount());
        assertEquals(Integer.valueOf(1), config.getPermitCount());
        assertEquals(Long.valueOf(1000L), config.getPermitError());

        // The clone is taken before setPermitError so it keeps the old value of 1000.
        ClusterTimeMonitorConfig copy = (ClusterTimeMonitorConfig) config.clone();
        config.setPermitError(250L);
        try {
            assertSame(config, ClusterTimeMonitorConfig.getInstance());
            assertEquals(Long.valueOf(250L), ClusterTimeMonitorConfig.getInstance().getPermitError());
            assertEquals(Long.valueOf(1000L), copy.getPermitError());
        } finally {
            // Puts the default back so other tests see 1000.
            config.setPermitError(1000L);
        }
    }
}
