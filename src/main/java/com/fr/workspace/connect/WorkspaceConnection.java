package com.fr.workspace.connect;

import java.io.Serializable;

/**
 * The user and token a remote client connects to the workspace with.
 */
public class WorkspaceConnection implements Serializable {

    private final String userName;
    private final String token;

    public WorkspaceConnection(String userName, String token) {
        this.userName = userName;
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
