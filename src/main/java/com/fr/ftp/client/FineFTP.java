package com.fr.ftp.client;

import org.apache.commons.net.ftp.FTPClient;

/**
 * A pooled FTP client connection.
 */
public class FineFTP extends FTPClient {
}
