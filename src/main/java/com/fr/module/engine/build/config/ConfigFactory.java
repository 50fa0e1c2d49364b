package com.fr.module.engine.build.config;

/**
 * 从配置文件解析出ModuleConfig树.
 */
public interface ConfigFactory {

    /**
     * @param startConfigPath classpath path of the top file
     * @return root of the tree, or null when the file is missing or filtered out
     */
    ModuleConfig downParse(String startConfigPath);
}
