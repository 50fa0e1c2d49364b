/*
 * Registers FTP as a configurable repository type. A single, lazily created factory tells the
 * framework which profile and config classes describe an FTP repository. It checks a config by
 * building one test client and disposing of it. Each produce call builds a new
 * FTPResourceRepository, and that repository, not the factory, owns the client pool.
 */
package com.fr.ftp.repository;

import com.fr.ftp.client.FineFTP;
import com.fr.ftp.config.FTPConfig;
import com.fr.ftp.pool.FineFTPClientFactory;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.base.provider.impl.ConfigRepositoryFactory;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.repository.ResourceRepository;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * Support the ftp protocol repository to configure the resource repository
 *
 */
public class FTPRepositoryFactory extends ConfigRepositoryFactory<FTPConfig> {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built factory;
     * without it another thread could read a half-initialised instance.
     */
    private volatile static RepositoryFactoryProvider instance;

    public static RepositoryFactoryProvider getInstance() {
        if (instance == null) {
            synchronized (FTPRepositoryFactory.class) {
                if (instance == null) {
                    instance = new FTPRepositoryFactory();
                }
            }
        }
        return instance;
    }

    private FTPRepositoryFactory() {
        super("FTP");
    }

    @Override
    public Class<? extends RepositoryProfile<FTPConfig>> getProfileClass() {
        return FTPRepositoryProfile.class;
    }

    @Override
    public Class<FTPConfig> getConfigClass() {
        return FTPConfig.class;
    }

    @Override
    public boolean verifyConfig(FTPConfig config) {
        FineFTPClientFactory factory = new FineFTPClientFactory(config);
        FineFTP ftp = null;
        try {
            // A config is judged valid only if the client factory can build a client; any
            // exception thrown while building it gives false.
            ftp = factory.makeObject().getObject();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                // Runs whether or not creation succeeded, so the test client is always disposed
                // of; when creation failed, ftp is still null here.
                factory.destroyObject(new DefaultPooledObject<>(ftp));
            } catch (Exception ignore) {
                // failing to release the test client does not affect the result
            }
        }
    }

    @Override
    public ResourceRepository produce(String name, String context, FTPConfig config) {
        // Each call builds a new repository with its own client factory and pool.
        return new FTPResourceRepository(name, context, config);
    }

}
