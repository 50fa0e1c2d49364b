/*
 * Eager singleton whose recordFunction method accepts a processor but records nothing, so calls
 * made through getInstance have no effect.
 */
package com.fr.record;

import com.fr.stable.fun.FunctionProcessor;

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

    private FunctionRecorderManager() {

    }

    @Deprecated
    public void recordFunction(FunctionProcessor processor) {
    }

}
