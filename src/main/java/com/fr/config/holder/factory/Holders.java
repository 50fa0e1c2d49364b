/*
 * Factory for Conf holders; the one-argument form leaves name and name space null.
 */
package com.fr.config.holder.factory;

import com.fr.config.holder.Conf;

public class Holders {
    public static <T> Conf<T> simple(T value) {
        return new Conf<T>(null, value, null);
    }

    public static <T> Conf<T> simple(String name, T value, String nameSpace) {
        return new Conf<T>(name, value, nameSpace);
    }
}
