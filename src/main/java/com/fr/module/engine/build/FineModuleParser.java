package com.fr.module.engine.build;

import com.fr.module.Module;
import com.fr.module.engine.build.config.ModuleConfig;
import com.fr.module.engine.build.config.ModuleConfigFactory;

/**
 * 由模块配置文件得到可以启动的Module树.
 */
public final class FineModuleParser {

    private FineModuleParser() {
    }

    /**
     * @param path classpath path of the module XML file, e.g. "/module.xml"
     * @return root module, or null when the file is missing or its root is dropped
     */
    public static Module parse(String path) {
        ModuleConfig config = ModuleConfigFactory.create().downParse(path);
        return config == null ? null : ModuleBuilder.build(config);
    }
}
