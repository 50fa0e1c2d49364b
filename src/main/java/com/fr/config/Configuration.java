package com.fr.config;

import java.io.Serializable;

/**
 * A group of settings kept in Conf holders under one name space.
 */
public abstract class Configuration implements Cloneable, Serializable {
    public abstract String getNameSpace();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
