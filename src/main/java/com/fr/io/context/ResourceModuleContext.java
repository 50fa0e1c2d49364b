package com.fr.io.context;

import com.fr.io.context.info.RepositoryProfile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The resource module's installed repositories and the profile of the one in use.
 */
public class ResourceModuleContext {

    private static final Map<String, RepositoryProfile<?>> INSTALLED = new ConcurrentHashMap<>();

    private static volatile RepositoryProfile<?> config;

    /**
     * Installs the profile and makes it the one in use.
     */
    public static void setConfig(RepositoryProfile<?> profile) {
        INSTALLED.put(profile.getRepoName(), profile);
        config = profile;
    }

    public static RepositoryProfile<?> getConfig() {
        return config;
    }

    public static RepositoryProfile<?> getInstalledComponent(String repoName) {
        return INSTALLED.get(repoName);
    }
}
