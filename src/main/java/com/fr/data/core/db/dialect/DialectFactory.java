package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Picks the dialect of the database behind a connection.
 */
public class DialectFactory {

    /**
     * MySQL and MariaDB get the LIMIT dialect; other databases, and a missing connection, the
     * standard one.
     */
    public static Dialect generateDialect(Connection conn) {
        String product = "";
        try {
            if (conn != null) {
                product = conn.getMetaData().getDatabaseProductName();
            }
        } catch (SQLException ignore) {
            // the standard dialect is used
        }
        return new Dialect(product.matches("(?i)mysql|mariadb"));
    }
}
