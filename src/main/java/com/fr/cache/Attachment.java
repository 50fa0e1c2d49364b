package com.fr.cache;

/**
 * A file uploaded with a report: its name and content.
 */
public class Attachment {
    private final String filename;
    private final byte[] bytes;

    public Attachment(String filename, byte[] bytes) {
        this.filename = filename;
        this.bytes = bytes;
    }

    public String getFilename() {
        return filename;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
