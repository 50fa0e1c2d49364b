package com.fr.general;

import java.util.UUID;

public class GeneralUtils {
    /**
     * Null gives the empty string, anything else its toString.
     */
    public static String objectToString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
