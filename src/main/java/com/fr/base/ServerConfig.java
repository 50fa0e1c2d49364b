/*
 * Holds one process-wide instance of the server settings, whose charset is UTF-8 and has no
 * setter.
 */
package com.fr.base;

/**
 * Settings of the web server.
 */
public class ServerConfig {

    private static final ServerConfig INSTANCE = new ServerConfig();

    private String serverCharset = "UTF-8";

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    public String getServerCharset() {
        return serverCharset;
    }
}
