package com.fr.stable.xml;

/**
 * A file value held in a template: its name and content.
 */
public class FRFile {
    private final String fileName;
    private final byte[] bytes;

    public FRFile(String fileName, byte[] bytes) {
        this.fileName = fileName;
        this.bytes = bytes;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
