/*
 * Eager singleton whose recordFunction method counts each use of a processor.
 */
package com.fr.record;

import com.fr.stable.fun.FunctionProcessor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * function记录
 *
 */
@Deprecated
public class FunctionRecorderManager {

    private static final FunctionRecorderManager INSTANCE = new FunctionRecorderManager();

    public static FunctionRecorderManager getInstance() {
        return INSTANCE;
    }

    private final Map<FunctionProcessor, Integer> uses = new ConcurrentHashMap<FunctionProcessor, Integer>();

    private FunctionRecorderManager() {

    }

    @Deprecated
    public void recordFunction(FunctionProcessor processor) {
        uses.merge(processor, 1, Integer::sum);
    }

    /**
     * How many uses of the processor were recorded.
     */
    public int getUseCount(FunctionProcessor processor) {
        return uses.getOrDefault(processor, 0);
    }

}
