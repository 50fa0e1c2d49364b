/*
 * Hands out one shared DefaultValues, created when the class loads.
 */
package com.fr.general;

public class GeneralContext {
    private static final DefaultValues DEFAULT_VALUES = new DefaultValues();

    public static DefaultValues getDefaultValues() {
        return DEFAULT_VALUES;
    }
}
