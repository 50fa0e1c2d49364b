package com.fr.module.engine.build.config;

import com.fr.module.ModuleAttribute;

import java.util.List;
import java.util.Map;

/**
 * 模块配置树的一个节点.
 */
public interface ModuleConfig {

    String getName();

    String getConfigPath();

    /**
     * True for the top element of a file.
     */
    boolean isRelativeRoot();

    /**
     * The Ref attribute as a classpath path, relative refs resolved against this file's folder.
     */
    String getRef();

    String getAttribute(ModuleAttribute attribute);

    Map<ModuleAttribute, String> getAttributes();

    ModuleConfig getParent();

    List<ModuleConfig> getSubs();

    void setParent(ModuleConfig parent);

    void addSub(ModuleConfig sub);
}
