/*
 * Wraps a growable list as an array value. It starts empty or with the given array's elements
 * added, grows by add, and hands out elements by index.
 */
package com.fr.general;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The array value of the formula engine.
 */
public class FArray<T> {
    private final List<T> list = new ArrayList<T>();

    public FArray() {
    }

    public FArray(T[] array) {
        list.addAll(Arrays.asList(array));
    }

    public void add(T t) {
        list.add(t);
    }

    public int length() {
        return list.size();
    }

    /**
     * An index outside 0 to length()-1 throws from the list.
     */
    public T elementAt(int index) {
        return list.get(index);
    }

    public Object[] asObjects() {
        return list.toArray();
    }
}
