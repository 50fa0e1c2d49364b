/*
 * Builds FTP clients for a commons-pool2 pool from one FTPConfig. create connects, checks the
 * greeting reply, logs in, then switches to passive mode and binary transfers. destroyObject logs
 * out and disconnects. validateObject probes the connection with a NOOP. The pool calls create
 * when it needs a new client, validateObject before lending one when testing is on, and
 * destroyObject when it discards one.
 */
package com.fr.ftp.pool;

import com.fr.ftp.client.FineFTP;
import com.fr.ftp.config.FTPConfig;
import com.fr.io.base.exception.ConnectionException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

import java.io.IOException;

/**
 * Makes FTP clients logged in as the configuration says, in passive binary mode.
 */
public class FineFTPClientFactory extends BasePooledObjectFactory<FineFTP> {

    private final FTPConfig config;

    public FineFTPClientFactory(FTPConfig config) {
        this.config = config;
    }

    @Override
    public FineFTP create() throws Exception {
        FineFTP ftp = new FineFTP();
        // Set before connect so that the control channel uses UTF-8 for path names from the first
        // command on.
        ftp.setControlEncoding("UTF-8");
        ftp.connect(config.getHost(), config.getPort());
        // A greeting outside the 2xx range or a refused login both disconnect before throwing, so
        // no open socket is left behind.
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(config.getUsername(), config.getPassword())) {
            ftp.disconnect();
            throw new ConnectionException("FTP login to " + config.getHost() + ":" + config.getPort() + " refused");
        }
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        return ftp;
    }

    @Override
    public PooledObject<FineFTP> wrap(FineFTP ftp) {
        return new DefaultPooledObject<>(ftp);
    }

    @Override
    public void destroyObject(PooledObject<FineFTP> p) throws Exception {
        FineFTP ftp = p.getObject();
        try {
            // logout is skipped on a dropped connection, and the finally still disconnects if
            // logout throws.
            if (ftp.isConnected()) {
                ftp.logout();
            }
        } finally {
            ftp.disconnect();
        }
    }

    @Override
    public boolean validateObject(PooledObject<FineFTP> p) {
        try {
            // A false NOOP reply and an I/O failure both mark the client invalid, so the pool
            // discards it instead of lending it.
            return p.getObject().sendNoOp();
        } catch (IOException e) {
            return false;
        }
    }
}
