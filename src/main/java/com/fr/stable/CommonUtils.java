package com.fr.stable;

import java.io.IOException;
import java.nio.file.Paths;

public class CommonUtils {
    /**
     * Resolves "." and ".." in the path, with slashes as separators; "/a/b/../x.xml" gives "/a/x.xml".
     */
    public static String getCanonicalPath(String path) throws IOException {
        return Paths.get(path).normalize().toString().replace('\\', '/');
    }
}
