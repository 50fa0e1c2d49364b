/*
 * Exposes a remote FTP server as a resource repository. Every file operation borrows a FineFTP
 * client from a pool, hands the FTP work to FTPUtils, and returns the client in a finally block,
 * so a failing call does not keep it. getEntry, listEntry and read wrap any non-connection failure
 * in ResourceIOException, while the other operations let exceptions pass through unchanged.
 * getResource builds an ftp URL from the config that logs in with the configured credentials.
 * shutDown empties and closes the pool, after which every borrow fails.
 */
package com.fr.ftp.repository;

import com.fr.base.Base64;
import com.fr.ftp.FTPUtils;
import com.fr.ftp.client.FineFTP;
import com.fr.ftp.config.FTPConfig;
import com.fr.ftp.pool.FineFTPClientFactory;
import com.fr.ftp.pool.FineFTPPoolConfig;
import com.fr.ftp.pool.GenericFineFTPPool;
import com.fr.io.base.exception.ConnectionException;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.StringUtils;
import org.apache.commons.pool2.ObjectPool;
import com.fr.workspace.resource.ResourceIOException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.util.NoSuchElementException;

import sun.net.www.protocol.ftp.FtpURLConnection;

/**
 * Customize the Resource Repository
 *
 */
public class FTPResourceRepository extends BaseResourceRepository {

    /**
     * The path separator of the remote ftp server
     */
    private static final String SEPARATOR = "/";

    /**
     * Created per repository in the constructor, borrowed from by acquireClient, given back by
     * returnClient and closed by shutDown.
     */
    private ObjectPool<FineFTP> clientPool;

    /**
     * Kept for getResource, which needs the protocol, host, port and credentials without using a
     * pooled client.
     */
    private FTPConfig config;

    /**
     * Each repository builds its own client factory and pool from the given config, so two
     * repositories never share pooled clients.
     */
    public FTPResourceRepository(String id, String path, FTPConfig config) {
        super(id, path);
        FineFTPClientFactory clientFactory = new FineFTPClientFactory(config);
        // Pool of ftp clients built from the shared pool configuration
        clientPool = new GenericFineFTPPool(clientFactory, FineFTPPoolConfig.getPoolConfig());
        this.config = config;
    }

    /**
     * The file path separator of the remote ftp server is "/"
     *
     * @return the path separator
     */
    @Override
    public String getSeparator() {
        return SEPARATOR;
    }

    /**
     * Return type is ftp
     *
     * @return the repository type
     */
    @Override
    public String getIdentity() {
        return "FTP";
    }

    /**
     * Maps commons-pool2 borrow failures to distinct errors. IllegalStateException means the pool
     * was closed, for example after shutDown. NoSuchElementException means the pool is exhausted.
     * Any other exception, such as a failure while creating a client, becomes ConnectionException,
     * so callers can separate configuration or network problems from pool state.
     */
    private FineFTP acquireClient() {
        try {
            return clientPool.borrowObject();
        } catch (IllegalStateException e) {
           throw new RuntimeException("clientPool is closed!");
        } catch (NoSuchElementException e) {
            throw new RuntimeException("No FineFTP available, clientPool is exhausted!");
        } catch (Exception e) {
            throw new ConnectionException("No FineFTP available, Please check configuration or network state!");
        }
    }

    /**
     * A ConnectionException is passed on to the caller. Any other failure to give the client back
     * is only logged; because this runs in finally blocks, throwing it would replace the result of
     * the operation that used the client.
     */
    private void returnClient(FineFTP client) {
        try {
            clientPool.returnObject(client);
        } catch (ConnectionException connectionException){
            throw connectionException;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
    }

    /**
     * Get file information
     *
     * @param path The path of the file
     * @return Return file information
     * @throws ResourceIOException
     */
    @Override
    public FineFileEntry getEntry(String path) {
        // The client is borrowed before the try, so a failed borrow never reaches the finally and
        // returnClient is never called without a client.
        FineFTP client = acquireClient();
        try {
            return FTPUtils.getEntry(client, path);
        } catch (ConnectionException connectionException){
            throw connectionException;
        } catch (Exception e) {
            throw new ResourceIOException(e);
        } finally {
            returnClient(client);
        }
    }

    /**
     * Get the collection of file information
     *
     * @param path Folder Path
     * @return Return Collection
     * @throws ResourceIOException
     */
    @Override
    public FineFileEntry[] listEntry(String path) {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.lsEntries(client, path);
        } catch (ConnectionException connectionException){
            throw connectionException;
        } catch (Exception e) {
            throw new ResourceIOException(e);
        } finally {
            returnClient(client);
        }
    }

    /**
     * Read
     *
     * @param path File path
     * @return the file content
     * @throws ResourceIOException
     */
    @Override
    public InputStream read(String path) throws ResourceIOException {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.read(client, path);
        } catch (ConnectionException connectionException){
            throw connectionException;
        } catch (Exception e) {
            throw new ResourceIOException(e);
        } finally {
            returnClient(client);
        }
    }

    @Override
    public String[] list(String path, Filter<String> filter) {
        FineFTP client = acquireClient();
        try {
            // Unlike getEntry, listEntry and read, this and the following operations do not wrap
            // exceptions; whatever FTPUtils throws reaches the caller after the client has been
            // returned.
            return FTPUtils.list(client, path, filter);
        } finally {
            returnClient(client);
        }
    }

    /**
     * delete
     *
     * @param path Delete individual files or folders
     * @return whether the deletion succeeded
     */
    @Override
    public boolean delete(String path) {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.delete(client, path);
        } finally {
            returnClient(client);
        }
    }

    /**
     * Create an empty file
     *
     * @param path File path
     * @return whether the file was created
     * @throws ResourceIOException
     */
    @Override
    public boolean createFile(String path) throws ResourceIOException {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.create(client, path);
        } finally {
            returnClient(client);
        }
    }

    @Override
    public void write(String path, InputStream src) throws ResourceIOException{
        FineFTP client = acquireClient();
        try {
            FTPUtils.write(client, path, src);
        } finally {
            returnClient(client);
        }
    }

    @Override
    public URL getResource(String path){
        try {
            // Each URL gets its own handler, so opening it connects with this repository's
            // credentials. A malformed URL is logged and null is returned.
            return new URL(config.getProtocol(), config.getHost(), config.getPort(), path, new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Users and passwords
                    String user = config.getUsername();
                    String password = config.getPassword();
                    String userPassword = "";
                    // Credentials are used only when both user name and password are non-empty;
                    // otherwise the connection is opened on the plain URL.
                    if(StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(password)) {
                        userPassword = user.concat(":").concat(password);
                    }
                    // An ftp connection logs in with the user info of its url, so the connection's
                    // url carries them
                    FtpURLConnection connection = new FtpURLConnection(StringUtils.isEmpty(userPassword) ? url :
                            new URL(url.getProtocol() + "://" + encodeUserInfo(user) + ":" + encodeUserInfo(password) + "@" + url.getAuthority() + url.getFile()));
                    if(StringUtils.isNotEmpty(userPassword)) {
                        // The same user:password pair is also sent, Base64 encoded, as a Basic
                        // Authorization request property; for user a and password b, the text
                        // encoded is a:b.
                        String encoding = Base64.encode(userPassword.getBytes());
                        connection.setRequestProperty("Authorization", "Basic " + encoding);
                    }
                    return connection;
                }
            });
        } catch (MalformedURLException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * URLEncoder uses form encoding and writes a space as +, which inside URL user info would be
     * read as a literal plus, so + is replaced with %20. For example, a b becomes a+b and then
     * a%20b. A real plus in the input is already encoded as %2B, so the replacement does not touch
     * it.
     */
    private static String encodeUserInfo(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }

    @Override
    public void write(String path, byte[] content) throws ResourceIOException{
        // Wraps the bytes in a stream and reuses the stream overload, which borrows and returns
        // its own client.
        write(path, new ByteArrayInputStream(content));
    }

    @Override
    public boolean exist(String destPath) {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.exist(client, destPath);
        } finally {
            returnClient(client);
        }
    }

    @Override
    public boolean createDirectory(String path) {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.createDirectory(client, path);
        } finally {
            returnClient(client);
        }
    }

    @Override
    public boolean isDirectory(String path) {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.isDirectory(client, path);
        } finally {
            returnClient(client);
        }
    }

    @Override
    public boolean rename(String from, String to) throws ResourceIOException{
        FineFTP client = acquireClient();
        try {
            return FTPUtils.rename(client, from, to);
        } finally {
            returnClient(client);
        }
    }

    @Override
    public void appendWrite(String path, InputStream src) throws ResourceIOException{
        FineFTP client = acquireClient();
        try {
            FTPUtils.appendWrite(client, path, src);
        } finally {
            returnClient(client);
        }
    }

    @Override
    public void appendWrite(String path, byte[] content) throws ResourceIOException{
        FineFTP client = acquireClient();
        try {
            FTPUtils.appendWrite(client, path, new ByteArrayInputStream(content));
        } finally {
            returnClient(client);
        }
    }

    /**
     * Get the file last update time
     *
     * @param path File path
     * @return the last modification time
     */
    @Override
    public long lastModified(String path) {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.getModificationTime(client, path);
        } finally {
            returnClient(client);
        }
    }

    /**
     * Get the file length
     *
     * @param path File path
     * @return the file length
     */
    @Override
    public long length(String path) {
        FineFTP client = acquireClient();
        try {
            return FTPUtils.getLength(client, path);
        } finally {
            returnClient(client);
        }
    }

    /**
     * clear destroys the idle clients first, then close stops the pool. A failure is logged, not
     * thrown, and later calls to acquireClient fail with the closed-pool error.
     */
    @Override
    public void shutDown(){
        try {
            clientPool.clear();
            clientPool.close();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
    }
}
