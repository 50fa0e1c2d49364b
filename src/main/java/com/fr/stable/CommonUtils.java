package com.fr.stable;

import java.io.File;
import java.io.IOException;

public class CommonUtils {
    public static String getCanonicalPath(String path) throws IOException {
        return new File(path).getCanonicalPath().replace('\\', '/');
    }
}
