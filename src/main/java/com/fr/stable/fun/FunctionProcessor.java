package com.fr.stable.fun;

/**
 * A function whose use can be recorded.
 */
public interface FunctionProcessor {
}
