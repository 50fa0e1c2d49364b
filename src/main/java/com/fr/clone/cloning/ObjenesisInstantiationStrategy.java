/*
 * Creates objects through one ObjenesisStd, which instantiates a class without running its
 * constructors. getInstance hands out a single strategy created when the class loads.
 */
package com.fr.clone.cloning;

import com.rits.cloning.IInstantiationStrategy;
import org.objenesis.Objenesis;
import org.objenesis.ObjenesisStd;

public class ObjenesisInstantiationStrategy implements IInstantiationStrategy {
    /**
     * Shared by every newInstance call on this strategy.
     */
    private final Objenesis objenesis = new ObjenesisStd();
    private static ObjenesisInstantiationStrategy instance = new ObjenesisInstantiationStrategy();

    public <T> T newInstance(Class<T> clazz) {
        return objenesis.newInstance(clazz);
    }

    public static ObjenesisInstantiationStrategy getInstance() {
        return instance;
    }
}
