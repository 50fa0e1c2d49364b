package com.fr.ftp.pool;

import com.fr.ftp.client.FineFTP;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * The pool settings shared by the FTP repositories: clients are checked before use.
 */
public class FineFTPPoolConfig extends GenericObjectPoolConfig<FineFTP> {

    private static final FineFTPPoolConfig POOL_CONFIG = new FineFTPPoolConfig();

    private FineFTPPoolConfig() {
        setTestOnBorrow(true);
    }

    public static FineFTPPoolConfig getPoolConfig() {
        return POOL_CONFIG;
    }
}
