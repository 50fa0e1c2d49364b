/*
 * Counts each recordFunction call per FunctionProcessor instance: two calls with sum and one with
 * fact give counts of 2 and 1. The two anonymous processors are distinct instances, so their
 * counts are kept apart.
 */
package com.fr.record;

import com.fr.stable.fun.FunctionProcessor;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FunctionRecorderManagerTest {

    @Test
    public void recordsEachUseOfEachFunction() {
        FunctionProcessor sum = new FunctionProcessor() {
        };
        FunctionProcessor fact = new FunctionProcessor() {
        };
        FunctionRecorderManager manager = FunctionRecorderManager.getInstance();
        manager.recordFunction(sum);
        manager.recordFunction(sum);
        manager.recordFunction(fact);
        assertEquals(2, manager.getUseCount(sum));
        assertEquals(1, manager.getUseCount(fact));
    }
}
