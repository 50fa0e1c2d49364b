package com.fr.stable;

/**
 * Product-wide names and folders; each can be set by a system property.
 */
public class ProductConstants {
    public static final String COMPANY_NAME = System.getProperty("fr.company.name", "");
    /**
     * The years the product has been around, shown on error pages.
     */
    public static final String HISTORY = System.getProperty("fr.history", "");

    /**
     * The folder for the product's own files: the fr.env.home property, else .fr under the user home.
     */
    public static String getEnvHome() {
        return System.getProperty("fr.env.home", StableUtils.pathJoin(System.getProperty("user.home"), ".fr"));
    }
}
