/*
 * Holds one parsed module entry: its tag name, its attributes, the path of the file it came from,
 * and links to its parent and child entries. getAttribute falls back to the attribute's default
 * when the stored value is missing or blank. getRef resolves a relative reference against the
 * folder of the owning file.
 */
package com.fr.module.engine.build.config;

import com.fr.module.ModuleAttribute;
import com.fr.stable.CommonUtils;
import com.fr.stable.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FineModuleConfig implements ModuleConfig {
    private final String name;
    private final String configPath;
    /**
     * Folder part of configPath, including the trailing slash, so "/a/b/m.xml" gives "/a/b/". A
     * blank path is kept as given.
     */
    private final String currentFolder;
    private final boolean relativeRoot;
    private final Map<ModuleAttribute, String> attributes = new HashMap<ModuleAttribute, String>();

    private ModuleConfig parent;
    private List<ModuleConfig> subs = new ArrayList<ModuleConfig>();

    FineModuleConfig(String name, Map<ModuleAttribute, String> attributes, String configPath, boolean relativeRoot) {
        this.name = name;
        this.configPath = configPath;
        this.currentFolder = getFolderPath(configPath);
        this.relativeRoot = relativeRoot;
        // The entries are copied in, so later changes to the caller's map don't reach this config.
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
    }

    private String getFolderPath(String path) {
        if (StringUtils.isBlank(path)) {
            return path;
        }
        return path.substring(0, path.lastIndexOf("/") + 1);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getConfigPath() {
        return configPath;
    }

    @Override
    public boolean isRelativeRoot() {
        return relativeRoot;
    }

    @Override
    public String getRef() {
        // Blank refs and absolute refs (leading "/") are returned as they are. Others are joined
        // to currentFolder, so "../x.xml" in "/a/b/m.xml" becomes "/a/b/../x.xml" before
        // CommonUtils.getCanonicalPath. An IOException from that call is rethrown as a
        // RuntimeException.
        String ref = getAttribute(ModuleAttribute.Ref);
        if (StringUtils.isBlank(ref) || ref.startsWith("/")) {
            return ref;
        }
        try {
            ref = CommonUtils.getCanonicalPath(currentFolder + ref);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return ref;
    }

    @Override
    public String getAttribute(ModuleAttribute attribute) {
        String r = attributes.get(attribute);
        if (StringUtils.isBlank(r)) {
            return attribute.getDefault();
        }
        return r;
    }

    @Override
    public Map<ModuleAttribute, String> getAttributes() {
        // Returns the stored map itself, without defaults applied, so callers can change this
        // config's attributes through it.
        return attributes;
    }

    @Override
    public ModuleConfig getParent() {
        return parent;
    }

    @Override
    public List<ModuleConfig> getSubs() {
        return subs;
    }

    @Override
    public void setParent(ModuleConfig parent) {
        this.parent = parent;
    }

    @Override
    public void addSub(ModuleConfig sub) {
        if (sub == null) {
            return;
        }
        subs.add(sub);
    }

}
