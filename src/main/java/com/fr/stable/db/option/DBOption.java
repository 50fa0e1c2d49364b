/*
 * The fluent setters store values in one Properties map under fixed keys, with raw pool settings
 * under the "raw." prefix. The getters read the same keys back, and read and write load and store
 * the whole map as properties text. Setting null removes a key, so its getter then returns null.
 */
package com.fr.stable.db.option;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * How to reach a database: dialect, JDBC driver, URL and user, plus raw properties for the
 * connection pool. Written and read as properties text.
 */
public class DBOption {
    /**
     * The prefix keeps raw pool keys apart from the fixed keys; addRawProperty("maxActive", 50)
     * stores the key "raw.maxActive" with the text "50".
     */
    private static final String RAW = "raw.";

    private final Properties props = new Properties();

    public DBOption dialectClass(String dialectClass) {
        return set("dialectClass", dialectClass);
    }

    public DBOption driverClass(String driverClass) {
        return set("driverClass", driverClass);
    }

    public DBOption url(String url) {
        return set("url", url);
    }

    public DBOption username(String username) {
        return set("username", username);
    }

    public DBOption password(String password) {
        return set("password", password);
    }

    public DBOption addRawProperty(String key, Object value) {
        // String.valueOf turns null into the text "null", so a null raw value is stored instead of
        // removing the key.
        return set(RAW + key, String.valueOf(value));
    }

    public String getDriverClass() {
        return props.getProperty("driverClass");
    }

    public String getUrl() {
        return props.getProperty("url");
    }

    public String getUsername() {
        return props.getProperty("username");
    }

    public String getPassword() {
        return props.getProperty("password");
    }

    public void read(InputStream in) throws IOException {
        // Loads on top of the current entries: keys in the stream overwrite existing ones, and all
        // other keys are kept.
        props.load(in);
    }

    public void write(OutputStream out) throws IOException {
        // Writes all entries, raw ones included, with no header comment.
        props.store(out, null);
    }

    /**
     * The single setter behind all the fluent methods; it returns this so that calls can be
     * chained.
     */
    private DBOption set(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
        return this;
    }
}
