/*
 * Collects column names, SQL types and values in three parallel lists, then builds a single INSERT
 * with one placeholder per column and binds the values in the order they were added.
 */
package com.fr.data.core.db.dml;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One row to insert into a table; the values go to the database as JDBC parameters.
 */
public class Insert {
    private final Table table;
    private final List<String> names = new ArrayList<String>();
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<Object> values = new ArrayList<Object>();

    public Insert(Table table) {
        this.table = table;
    }

    public void addColumn(String name, int sqlType, Object value) {
        names.add(name);
        types.add(sqlType);
        values.add(value);
    }

    /**
     * Writes the row through conn and returns the count of rows inserted.
     */
    public int execute(Connection conn) throws SQLException {
        // For table t with columns a and b the text is INSERT INTO t (a, b) VALUES (?, ?); the
        // table and column names go into the SQL text as given, and only the values are
        // parameters.
        String sql = "INSERT INTO " + table.getName() + " (" + String.join(", ", names) + ") VALUES ("
                + String.join(", ", Collections.nCopies(names.size(), "?")) + ")";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                Object value = values.get(i);
                int type = types.get(i);
                if (value == null) {
                    // setNull needs the SQL type because a null value carries none.
                    ps.setNull(i + 1, type);
                } else {
                    // A java.util.Date bound as TIMESTAMP is turned into a java.sql.Timestamp of
                    // the same milliseconds; every other value is passed unchanged along with its
                    // declared type.
                    ps.setObject(i + 1, type == Types.TIMESTAMP && value instanceof Date ? new Timestamp(((Date) value).getTime()) : value, type);
                }
            }
            return ps.executeUpdate();
        }
    }
}
