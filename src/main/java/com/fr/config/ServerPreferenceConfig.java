/*
 * Keeps the error template in one Conf holder on the instance shared through ConfigContext; the
 * template starts as an empty string, and the getter and setter read and replace the holder's
 * value directly.
 */
package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * Server preferences: the custom error template, a page path or a URL.
 */
public class ServerPreferenceConfig extends DefaultConfiguration {
    @Identifier("errorTemplate")
    private Conf<String> errorTemplate = Holders.simple("");

    public static ServerPreferenceConfig getInstance() {
        return ConfigContext.getConfigInstance(ServerPreferenceConfig.class);
    }

    public String getErrorTemplate() {
        return errorTemplate.get();
    }

    public void setErrorTemplate(String errorTemplate) {
        this.errorTemplate.set(errorTemplate);
    }
}
