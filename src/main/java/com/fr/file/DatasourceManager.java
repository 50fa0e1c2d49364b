package com.fr.file;

import com.fr.data.impl.Connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The named database connections of the server.
 */
public class DatasourceManager {
    private static final DatasourceManager INSTANCE = new DatasourceManager();

    private final Map<String, Connection> connections = new ConcurrentHashMap<String, Connection>();

    public static DatasourceManager getProviderInstance() {
        return INSTANCE;
    }

    /**
     * The connection of that name, or null.
     */
    public Connection getConnection(String name) {
        return connections.get(name);
    }

    public void putConnection(String name, Connection connection) {
        connections.put(name, connection);
    }
}
