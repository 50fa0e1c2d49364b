package com.fr.data.impl;

import com.fr.stable.StringUtils;

import java.sql.DriverManager;

/**
 * A database reached through a JDBC driver class and URL.
 */
public class Connection {
    private final String driver;
    private final String url;
    private final String user;
    private final String password;

    public Connection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Opens a new JDBC connection; the caller closes it.
     */
    public java.sql.Connection createConnection() throws Exception {
        if (StringUtils.isNotEmpty(driver)) {
            Class.forName(driver);
        }
        return DriverManager.getConnection(url, user, password);
    }
}
