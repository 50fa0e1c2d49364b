package com.fr.web.factory;

import com.fr.stable.web.Weblet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the embedded weblets registered under an id.
 */
public class WebletFactory {

    private static final Map<String, Class<? extends Weblet>> EMBEDDED = new ConcurrentHashMap<String, Class<? extends Weblet>>();

    public static void registerEmbeddedWeblet(String id, Class<? extends Weblet> type) {
        EMBEDDED.put(id, type);
    }

    /**
     * @return a new weblet of the type registered under id, or null if none is
     */
    public static Weblet createEmbeddedWeblet(String id) {
        Class<? extends Weblet> type = EMBEDDED.get(id);
        if (type == null) {
            return null;
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
