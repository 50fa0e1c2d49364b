/*
 * Computes the MD5 digest of a stream by reading it in 8 KB chunks and returns it as lower-case
 * hex; read or digest failures surface as ResourceIOException.
 */
package com.fr.io.utils;

import com.fr.workspace.resource.ResourceIOException;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * MD5 digests of resource content.
 */
public class MD5Calculator {

    /**
     * @return the lower-case hex MD5 of the rest of the stream
     */
    public static String calculateMD5(InputStream in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // The stream is read to its end but never closed here, so the caller keeps ownership
            // of it.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new ResourceIOException(e);
        }
    }
}
