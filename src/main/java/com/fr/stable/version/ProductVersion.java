package com.fr.stable.version;

/**
 * One product part's version: the locale key of its name and the build time of its jar.
 */
public class ProductVersion implements java.io.Serializable {
    private final String nameLocaleKey;
    private final String jarTime;

    public ProductVersion(String nameLocaleKey, String jarTime) {
        this.nameLocaleKey = nameLocaleKey;
        this.jarTime = jarTime;
    }

    public String getNameLocaleKey() {
        return nameLocaleKey;
    }

    public String getJarTime() {
        return jarTime;
    }
}
