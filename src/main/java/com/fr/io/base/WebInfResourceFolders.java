package com.fr.io.base;

/**
 * The top-level folders under the work root that hold resources.
 */
public class WebInfResourceFolders {

    private static final String[] FOLDERS = {"assets", "reportlets", "resources"};

    public static String[] get() {
        return FOLDERS.clone();
    }
}
