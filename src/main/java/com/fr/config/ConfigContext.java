/*
 * Instances are built by reflection through the class's no-argument constructor, which may be
 * private, and cached so that every later call returns the same object.
 */
package com.fr.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one instance per configuration class, created on first request.
 */
public class ConfigContext {
    private static final Map<Class<?>, Configuration> INSTANCES = new ConcurrentHashMap<Class<?>, Configuration>();

    @SuppressWarnings("unchecked")
    public static <T extends Configuration> T getConfigInstance(Class<T> clazz) {
        // computeIfAbsent runs the factory at most once per class even under concurrent calls; if
        // no such constructor exists or it throws, an IllegalStateException is raised and nothing
        // is cached.
        return (T) INSTANCES.computeIfAbsent(clazz, c -> {
            try {
                java.lang.reflect.Constructor<?> constructor = c.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (Configuration) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create configuration " + c.getName(), e);
            }
        });
    }
}
