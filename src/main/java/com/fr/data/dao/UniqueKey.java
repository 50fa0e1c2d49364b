package com.fr.data.dao;

import java.io.Serializable;

/**
 * Base of the objects stored through the data access layer.
 */
public class UniqueKey implements Cloneable, Serializable {
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
