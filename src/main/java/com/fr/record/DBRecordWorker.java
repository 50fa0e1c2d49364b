package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.impl.Connection;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Writes queued Inserts into the record database, one at a time on its own thread. It opens
 * the database on creation and creates the record tables from record.sql where missing.
 */
public class DBRecordWorker {
    private static final String SCHEMA = "record.sql";

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DBRecordWorker");
        thread.setDaemon(true);
        return thread;
    });
    private java.sql.Connection conn;

    /**
     * @param db the record database, or null when there is none; the worker is then not OK
     */
    public DBRecordWorker(Connection db) {
        if (db == null) {
            return;
        }
        try {
            conn = db.createConnection();
            try (InputStream in = DBRecordWorker.class.getResourceAsStream(SCHEMA); Statement st = conn.createStatement()) {
                for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                    if (StringUtils.isNotBlank(sql)) {
                        st.execute(sql);
                    }
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Record database: " + e.getMessage(), e);
        }
    }

    /**
     * True while the database is open and the worker is not closed.
     */
    public boolean isOK() {
        return conn != null && !executor.isShutdown();
    }

    /**
     * Queues the insert; a null insert, or any insert while the worker is not OK, is dropped.
     */
    public synchronized void addToExecuteQueue(Insert insert) {
        if (insert != null && isOK()) {
            executor.execute(() -> write(insert));
        }
    }

    private void write(Insert insert) {
        try {
            insert.execute(conn);
        } catch (SQLException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Writes what is queued, then closes the database.
     */
    public synchronized void close() {
        executor.shutdown();
        try {
            executor.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        DBUtils.closeConnection(conn);
    }
}
