/*
 * Small JDBC helpers that log an SQLException and carry on instead of throwing it.
 */
package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * JDBC helpers.
 */
public class DBUtils {

    /**
     * The column names of the query sql, read from its first row's metadata; empty when there
     * is no connection or the query fails.
     */
    public static String[] checkInColumnNames(Connection conn, Dialect dialect, String sql) {
        if (conn == null) {
            return new String[0];
        }
        // The dialect cuts the query to one row, so the metadata comes without fetching the full
        // result; try-with-resources closes the statement and result set, while the connection
        // stays open for the caller.
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(dialect.getTopNRowSql(1, sql))) {
            ResultSetMetaData meta = rs.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                // JDBC columns count from 1, so slot i reads column i + 1; the label returns a
                // column alias where the query gives one.
                names[i] = meta.getColumnLabel(i + 1);
            }
            return names;
        } catch (SQLException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return new String[0];
        }
    }

    /**
     * A null connection is skipped, and a failed close is only logged.
     */
    public static void closeConnection(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            conn.close();
        } catch (SQLException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
