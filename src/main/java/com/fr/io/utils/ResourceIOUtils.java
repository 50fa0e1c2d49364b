package com.fr.io.utils;

import com.fr.workspace.resource.ResourceIOException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers for resources.
 */
public class ResourceIOUtils {

    /**
     * Reads the stream to its end and closes it; null gives no bytes.
     */
    public static byte[] inputStream2Bytes(InputStream in) {
        if (in == null) {
            return new byte[0];
        }
        try {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ResourceIOException(e);
        } finally {
            close(in);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
                // nothing left to release
            }
        }
    }
}
