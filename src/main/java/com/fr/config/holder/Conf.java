/*
 * Wraps one value with an optional name and name space; the value field is volatile, so a set on
 * one thread is seen by later gets on other threads.
 */
package com.fr.config.holder;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds one setting's value; two holders are equal when their values are.
 */
public class Conf<T> implements Cloneable, Serializable {
    private final String name;
    private final String nameSpace;
    private volatile T value;

    public Conf(String name, T value, String nameSpace) {
        this.name = name;
        this.value = value;
        this.nameSpace = nameSpace;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Conf<T> clone() {
        try {
            return (Conf<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only the value counts, so name and name space are ignored, and holders with different
        // type arguments but equal values are equal; hashCode follows the same rule.
        return o instanceof Conf && Objects.equals(value, ((Conf) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
