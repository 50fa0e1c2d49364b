package com.fr.workspace;

/**
 * The place the server works in.
 */
public interface Workspace {

    /**
     * @return the workspace folder
     */
    String getPath();
}
