package com.fr.stable.xml;

/**
 * The version a document was written in, a yyyyMMdd number from its root's xmlVersion attribute.
 * A document without one is taken as current.
 */
public class XMLVersion {
    /**
     * From this version on, byte arrays hold UTF-8 text.
     */
    private static final long EM_CODE_XML_VERSION = 20120203L;

    private final long version;

    private XMLVersion(long version) {
        this.version = version;
    }

    public static XMLVersion from(String text) {
        return new XMLVersion(text == null || text.trim().isEmpty() ? Long.MAX_VALUE : Long.parseLong(text.trim()));
    }

    public boolean isAfterEM_CODE_XML_VERSION() {
        return version >= EM_CODE_XML_VERSION;
    }
}
