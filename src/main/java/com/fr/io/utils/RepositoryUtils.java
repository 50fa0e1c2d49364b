package com.fr.io.utils;

/**
 * Path helpers for repositories.
 */
public class RepositoryUtils {

    /**
     * Whether the path is an absolute Windows path such as C:\env\WEB-INF.
     */
    public static boolean isWindowsPath(String path) {
        return path.matches("[a-zA-Z]:\\\\.*");
    }
}
