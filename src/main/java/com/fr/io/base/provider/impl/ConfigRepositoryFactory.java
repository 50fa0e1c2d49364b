package com.fr.io.base.provider.impl;

import com.fr.io.base.provider.RepositoryFactoryProvider;

/**
 * Base of the factories whose repositories are built from a configuration object.
 */
public abstract class ConfigRepositoryFactory<T> implements RepositoryFactoryProvider<T> {

    private final String identity;

    protected ConfigRepositoryFactory(String identity) {
        this.identity = identity;
    }

    @Override
    public String getIdentity() {
        return identity;
    }
}
