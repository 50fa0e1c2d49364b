/*
 * Maps a message type's class name to the name of the file holding its live messages. The mapping
 * is kept in a configuration holder, and the one instance is obtained from ConfigContext.
 */
package com.fr.web.core;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

import java.util.HashMap;
import java.util.Map;

/**
 * The name of the file that keeps each message type's live messages, by the type's class name.
 */
public class StoreFileConfig extends DefaultConfiguration {

    @Identifier("paths")
    private Conf<Map<String, String>> paths = Holders.simple(new HashMap<String, String>());

    public static StoreFileConfig getInstance() {
        return ConfigContext.getConfigInstance(StoreFileConfig.class);
    }

    public String getPath(String type) {
        // Returns null when no path has been set for the type.
        return paths.get().get(type);
    }

    public void setPath(String type, String path) {
        // The holder's map is copied and the change made to the copy, which is then set back,
        // rather than editing the map the holder returned.
        Map<String, String> map = new HashMap<String, String>(paths.get());
        map.put(type, path);
        paths.set(map);
    }
}
