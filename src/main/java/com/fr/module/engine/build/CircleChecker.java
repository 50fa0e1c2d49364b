package com.fr.module.engine.build;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 记录已解析的配置路径, 同一路径再次出现即为循环引用.
 */
public class CircleChecker {

    private final Set<String> parsed = new LinkedHashSet<String>();

    /**
     * Records path and tells whether it was recorded before.
     */
    public boolean checkCircle(String path) {
        return !parsed.add(path);
    }

    @Override
    public String toString() {
        return parsed.toString();
    }
}
