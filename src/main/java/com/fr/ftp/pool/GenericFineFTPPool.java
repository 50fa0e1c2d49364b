/*
 * A commons-pool2 pool of FineFTP clients, built from the factory that makes them and the pool
 * settings; it adds nothing to GenericObjectPool.
 */
package com.fr.ftp.pool;

import com.fr.ftp.client.FineFTP;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * A pool of FTP clients.
 */
public class GenericFineFTPPool extends GenericObjectPool<FineFTP> {

    public GenericFineFTPPool(PooledObjectFactory<FineFTP> factory, GenericObjectPoolConfig<FineFTP> config) {
        super(factory, config);
    }
}
