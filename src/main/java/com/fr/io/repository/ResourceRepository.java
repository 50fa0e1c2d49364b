package com.fr.io.repository;

import com.fr.stable.Filter;
import com.fr.workspace.resource.ResourceIOException;

import java.io.InputStream;
import java.net.URL;

/**
 * A store of resource files and folders addressed by path.
 */
public interface ResourceRepository {

    String getRepoName();

    String getWorkRoot();

    String getSeparator();

    String getIdentity();

    FineFileEntry getEntry(String path);

    FineFileEntry[] listEntry(String path);

    URL getResource(String path);

    /**
     * @return the content, or null when there is no such file
     */
    InputStream read(String path) throws ResourceIOException;

    void write(String path, InputStream src) throws ResourceIOException;

    void write(String path, byte[] content) throws ResourceIOException;

    void appendWrite(String path, InputStream src) throws ResourceIOException;

    void appendWrite(String path, byte[] content) throws ResourceIOException;

    boolean createFile(String path) throws ResourceIOException;

    boolean createDirectory(String path);

    boolean delete(String path);

    boolean rename(String from, String to) throws ResourceIOException;

    boolean exist(String path);

    /**
     * @return the names of the folder's children
     */
    String[] list(String path);

    /**
     * @param filter accepts child names; null accepts all
     */
    String[] list(String path, Filter<String> filter);

    boolean isDirectory(String path);

    long lastModified(String path);

    long length(String path);

    void shutDown();
}
