/*
 * Stores the connection being served on the current thread. It is saved when a call starts, read
 * while the call runs, and reset when the call ends.
 */
package com.fr.workspace.server;

import com.fr.workspace.connect.WorkspaceConnection;

/**
 * Holds the connection whose call the current thread serves.
 */
public class WorkspaceServerContext {

    private static final ThreadLocal<WorkspaceConnection> CONNECTION = new ThreadLocal<WorkspaceConnection>();

    public static WorkspaceConnection getConnection() {
        return CONNECTION.get();
    }

    public static void saveCurrentConnection(WorkspaceConnection connection) {
        CONNECTION.set(connection);
    }

    /**
     * Removing the value stops a reused thread from carrying this connection into its next call.
     */
    public static void resetConnection() {
        CONNECTION.remove();
    }
}
