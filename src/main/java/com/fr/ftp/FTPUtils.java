/*
 * Every helper takes a connected FineFTP client and a path joined with StableUtils.pathJoin. File
 * facts come from a single-path lookup in stat, and folder contents come from children. getEntry,
 * lsEntries and read declare IOException directly; the other public methods do their work inside
 * run. Writes make the missing parent folders first, and delete removes a folder's contents depth
 * first before the folder itself.
 */
package com.fr.ftp;

import com.fr.ftp.client.FineFTP;
import com.fr.io.repository.FineFileEntry;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.workspace.resource.ResourceIOException;
import org.apache.commons.net.ftp.FTPFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Resource operations on a connected FTP client, using the server's machine listings (MLST, MLSD).
 * Failed transfers and other I/O errors throw ResourceIOException.
 */
public class FTPUtils {

    /**
     * Lets a lambda throw IOException so that run can wrap it.
     */
    private interface FTPCall<T> {
        T call() throws IOException;
    }

    /**
     * Only IOException is converted; runtime exceptions pass through unchanged.
     */
    private static <T> T run(FTPCall<T> call) {
        try {
            return call.call();
        } catch (IOException e) {
            throw new ResourceIOException(e);
        }
    }

    /**
     * @return the file or folder, or null when there is none
     */
    private static FTPFile stat(FineFTP client, String path) throws IOException {
        return client.mlistFile(path);
    }

    private static FineFileEntry toEntry(String path, FTPFile file) {
        // A missing timestamp becomes 0; the name is the text after the last slash, so "a/b.txt"
        // gives "b.txt" and a path with no slash gives itself.
        long time = file.getTimestamp() == null ? 0 : file.getTimestamp().getTimeInMillis();
        return new FineFileEntry(path, path.substring(path.lastIndexOf('/') + 1), file.isDirectory(), file.getSize(), time);
    }

    /**
     * The folder's children, without "." and "..".
     */
    private static List<FTPFile> children(FineFTP client, String path) throws IOException {
        List<FTPFile> children = new ArrayList<>();
        for (FTPFile file : client.mlistDir(path)) {
            // The listing may include the folder itself and its parent as "." and ".."; keeping
            // them would make delete recurse into them.
            if (!".".equals(file.getName()) && !"..".equals(file.getName())) {
                children.add(file);
            }
        }
        return children;
    }

    /**
     * Makes each missing folder of the path.
     *
     * @return whether the last folder was made
     */
    private static boolean mkdirs(FineFTP client, String dir) throws IOException {
        // For "/a/b" the current path goes "/a" then "/a/b", and empty parts from a leading or
        // doubled slash are skipped; made reflects only the last part, so it is false when the
        // last folder already existed, and an empty dir gives false.
        boolean made = false;
        String current = dir.startsWith("/") ? "/" : "";
        for (String part : dir.split("/")) {
            if (!part.isEmpty()) {
                current = StableUtils.pathJoin(current, part);
                // The && short-circuits, so makeDirectory is sent only when stat found nothing at
                // that path.
                made = stat(client, current) == null && client.makeDirectory(current);
            }
        }
        return made;
    }

    private static String parent(String path) {
        // "/a/b.txt" gives "/a", while "/a.txt" gives "" and "a.txt" also gives "" because
        // lastIndexOf returns -1 and is clamped to 0; mkdirs of "" makes nothing.
        return path.substring(0, Math.max(path.lastIndexOf('/'), 0));
    }

    private static void check(boolean done, FineFTP client) throws IOException {
        if (!done) {
            // The server's last reply becomes the message, so the failure reason reaches the
            // caller.
            throw new IOException(client.getReplyString());
        }
    }

    /**
     * @throws FileNotFoundException when there is no such file or folder
     */
    public static FineFileEntry getEntry(FineFTP client, String path) throws IOException {
        // Not wrapped in run, so the caller sees the raw IOException, including
        // FileNotFoundException.
        FTPFile file = stat(client, path);
        if (file == null) {
            throw new FileNotFoundException(path);
        }
        return toEntry(path, file);
    }

    public static FineFileEntry[] lsEntries(FineFTP client, String path) throws IOException {
        List<FineFileEntry> entries = new ArrayList<>();
        for (FTPFile file : children(client, path)) {
            // Child paths are built from the path as the caller wrote it plus each name.
            entries.add(toEntry(StableUtils.pathJoin(path, file.getName()), file));
        }
        return entries.toArray(new FineFileEntry[0]);
    }

    /**
     * @return the whole content, or null when the server has no such file
     */
    public static InputStream read(FineFTP client, String path) throws IOException {
        // The whole file is buffered in memory before a stream is returned, so no transfer stays
        // open on the client, and a file costs its full size in heap.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        return client.retrieveFile(path, out) ? new ByteArrayInputStream(out.toByteArray()) : null;
    }

    public static String[] list(FineFTP client, String path, Filter<String> filter) {
        return run(() -> {
            List<String> names = new ArrayList<>();
            for (FTPFile file : children(client, path)) {
                // A null filter keeps every name.
                if (filter == null || filter.accept(file.getName())) {
                    names.add(file.getName());
                }
            }
            return names.toArray(new String[0]);
        });
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static boolean delete(FineFTP client, String path) {
        return run(() -> {
            FTPFile file = stat(client, path);
            if (file == null) {
                return false;
            }
            if (!file.isDirectory()) {
                return client.deleteFile(path);
            }
            // Children go first so that the folder is empty by the time it is removed; each
            // recursive call passes through run again.
            for (FTPFile child : children(client, path)) {
                // A child delete's result is ignored; a child left behind can make the final
                // removeDirectory return false.
                delete(client, StableUtils.pathJoin(path, child.getName()));
            }
            return client.removeDirectory(path);
        });
    }

    /**
     * @return false when the file already exists
     */
    public static boolean create(FineFTP client, String path) {
        // exist and write are separate round trips, so another client may create the file between
        // them.
        if (exist(client, path)) {
            return false;
        }
        // An empty stream stores a zero-byte file and makes missing folders just as write does.
        write(client, path, new ByteArrayInputStream(new byte[0]));
        return true;
    }

    /**
     * Replaces the file's content, making its missing folders.
     */
    public static void write(FineFTP client, String path, InputStream src) {
        run(() -> {
            // The mkdirs result is ignored; a folder that could not be made shows up as the store
            // failing in check.
            mkdirs(client, parent(path));
            check(client.storeFile(path, src), client);
            return null;
        });
    }

    public static void appendWrite(FineFTP client, String path, InputStream src) {
        run(() -> {
            mkdirs(client, parent(path));
            // Same steps as write, but the content is appended to any existing file.
            check(client.appendFile(path, src), client);
            return null;
        });
    }

    public static boolean exist(FineFTP client, String path) {
        return run(() -> stat(client, path) != null);
    }

    public static boolean createDirectory(FineFTP client, String path) {
        // Returns what mkdirs returns, so a folder that already exists gives false.
        return run(() -> mkdirs(client, path));
    }

    public static boolean isDirectory(FineFTP client, String path) {
        return run(() -> {
            FTPFile file = stat(client, path);
            return file != null && file.isDirectory();
        });
    }

    public static boolean rename(FineFTP client, String from, String to) {
        // The server's answer is returned as is; no folders are made for the target.
        return run(() -> client.rename(from, to));
    }

    /**
     * @return the time in milliseconds, or 0 when there is no such file
     */
    public static long getModificationTime(FineFTP client, String path) {
        return run(() -> {
            FTPFile file = stat(client, path);
            // A file without a timestamp also gives 0.
            return file == null || file.getTimestamp() == null ? 0L : file.getTimestamp().getTimeInMillis();
        });
    }

    /**
     * @return the size in bytes, or 0 when there is no such file
     */
    public static long getLength(FineFTP client, String path) {
        return run(() -> {
            FTPFile file = stat(client, path);
            return file == null ? 0L : file.getSize();
        });
    }
}
