package com.fr.config.utils;

import java.io.Serializable;

/**
 * Base of the objects kept as configuration entries.
 */
public class UniqueKey implements Cloneable, Serializable {
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
