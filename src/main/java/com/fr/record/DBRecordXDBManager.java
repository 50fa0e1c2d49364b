package com.fr.record;

import com.fr.data.impl.Connection;
import com.fr.log.FineLoggerFactory;
import com.fr.record.configuration.DBRecordConfiguration;
import com.fr.stable.db.option.DBOption;

/**
 * Holds the record database, read from DBRecordConfiguration while the environment is available,
 * and restarts the record manager's worker when it changes.
 */
public class DBRecordXDBManager {
    private static volatile boolean envAvailable = false;
    private static volatile Connection db = null;

    /**
     * The record database, or null while the environment is not available.
     */
    public static Connection getDB() {
        return db;
    }

    /**
     * On a change, reloads the database; the manager's worker runs only while it is available.
     */
    public static void setEnvAvailable(boolean available) {
        if (envAvailable != available) {
            envAvailable = available;
            reloadDB();
        }
    }

    public static void extraEnableChanged() {
        reloadDB();
    }

    /**
     * Closes the manager's worker, reads the database option again and, while the environment
     * is available, starts a new worker on it.
     */
    public static void reloadDB() {
        DBRecordXManager.dbWillRefresh();
        db = envAvailable ? readDB() : null;
        if (envAvailable) {
            DBRecordXManager.dbRefreshed();
        }
    }

    private static Connection readDB() {
        try {
            DBOption option = DBRecordConfiguration.getInstance().readConfiguration();
            return new Connection(option.getDriverClass(), option.getUrl(), option.getUsername(), option.getPassword());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Record database option: " + e.getMessage(), e);
            return null;
        }
    }
}
