package com.fr.data.core.db.dialect;

/**
 * The SQL a kind of database needs where databases differ.
 */
public class Dialect {
    private final boolean limit;

    /**
     * @param limit true where rows are cut with LIMIT instead of the standard FETCH FIRST
     */
    Dialect(boolean limit) {
        this.limit = limit;
    }

    /**
     * The query sql cut to its first n rows.
     */
    public String getTopNRowSql(int n, String sql) {
        return limit ? sql + " LIMIT " + n : sql + " FETCH FIRST " + n + " ROWS ONLY";
    }
}
