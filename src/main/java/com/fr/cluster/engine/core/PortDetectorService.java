package com.fr.cluster.engine.core;

/**
 * The HTTP port this server answers on, as the web container reports it once it listens.
 */
public class PortDetectorService {

    /**
     * Reported until the container tells the port.
     */
    private static final int UNDETECTED = 58312;

    private static volatile int port = UNDETECTED;

    public static int getDetectorPort() {
        return port;
    }

    public static void setDetectorPort(int port) {
        PortDetectorService.port = port;
    }
}
