/*
 * Runs an Apache FtpServer on loopback for tests and offers helpers that reach its folder
 * directly. The constructor fixes a folder and a port, then starts the server. stop and start can
 * then be called repeatedly on the same port, so an FTPConfig from config() stays valid across a
 * restart. An ftplet counts uploads, so tests can tell whether content was sent to the server.
 * file, text and put read and write the folder without going through FTP.
 */
package com.fr.ftp;

import com.fr.ftp.config.FTPConfig;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An in-process FTP server on the loopback address over a fresh folder; user "u", password "p".
 */
public class FTPTestServer {

    public final File root;
    /**
     * Picked by binding a socket to port 0 and closing it, then reused by every later start.
     */
    public final int port;
    /** STOR and APPE commands received */
    public final AtomicInteger uploads = new AtomicInteger();
    /**
     * Replaced on each call to start.
     */
    private FtpServer server;

    public FTPTestServer() throws Exception {
        root = Files.createTempDirectory("ftp").toFile();
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        start();
    }

    /**
     * Builds a fresh server on each call, listening on loopback with user u whose home is root.
     */
    public void start() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("u");
        user.setPassword("p");
        user.setHomeDirectory(root.getAbsolutePath());
        // WritePermission lets u store, append, rename and delete, not just read.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        Map<String, Ftplet> ftplets = new HashMap<>();
        ftplets.put("count", new DefaultFtplet() {
            @Override
            public FtpletResult onUploadStart(FtpSession session, FtpRequest request) {
                uploads.incrementAndGet();
                return null;
            }

            @Override
            public FtpletResult onAppendStart(FtpSession session, FtpRequest request) {
                // Appends are counted the same way as uploads.
                return onUploadStart(session, request);
            }
        });
        factory.setFtplets(ftplets);
        server = factory.createServer();
        server.start();
    }

    public void stop() {
        server.stop();
    }

    public FTPConfig config() {
        return new FTPConfig("127.0.0.1", port, "u", "p");
    }

    /**
     * Resolves path against root on disk, bypassing FTP.
     */
    public File file(String path) {
        return new File(root, path);
    }

    public String text(String path) throws Exception {
        return new String(Files.readAllBytes(file(path).toPath()), "UTF-8");
    }

    /**
     * Creates any missing parent folders first, then writes the text as UTF-8.
     */
    public void put(String path, String text) throws Exception {
        file(path).getParentFile().mkdirs();
        Files.write(file(path).toPath(), text.getBytes("UTF-8"));
    }
}
