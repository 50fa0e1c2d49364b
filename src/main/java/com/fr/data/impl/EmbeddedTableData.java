package com.fr.data.impl;

import java.util.function.Function;

/**
 * Table data kept inside the template; gives the column class names stored with its rows.
 */
public class EmbeddedTableData {
    public static final Function<Class, String> CLASS2NAME = Class::getName;

    public static Class classForName(String name) throws ClassNotFoundException {
        return Class.forName(name.trim());
    }
}
