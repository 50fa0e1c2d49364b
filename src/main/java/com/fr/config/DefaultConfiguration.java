package com.fr.config;

/**
 * A configuration whose name space is its class's simple name.
 */
public abstract class DefaultConfiguration extends Configuration {
    @Override
    public String getNameSpace() {
        return getClass().getSimpleName();
    }
}
