/*
 * Holds the host, port and login of an FTP repository, all fixed at construction. The protocol is
 * always the constant ftp, whatever the other fields hold.
 */
package com.fr.ftp.config;

/**
 * Where and as whom an FTP repository connects.
 */
public class FTPConfig {

    private String host;
    private int port;
    private String username;
    private String password;

    public FTPConfig(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public String getProtocol() {
        return "ftp";
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
