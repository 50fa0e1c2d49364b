package com.fr.io.base.provider;

import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.repository.ResourceRepository;

/**
 * Makes resource repositories of one kind from their configuration.
 *
 * @param <T> the configuration type
 */
public interface RepositoryFactoryProvider<T> {

    String getIdentity();

    Class<? extends RepositoryProfile<T>> getProfileClass();

    Class<T> getConfigClass();

    /**
     * Whether a repository can work with the given configuration.
     */
    boolean verifyConfig(T config);

    /**
     * @param name    the repository name
     * @param context the work root of the repository
     */
    ResourceRepository produce(String name, String context, T config);
}
