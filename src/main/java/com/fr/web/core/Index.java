package com.fr.web.core;

/**
 * A read position in an encoded message.
 */
public class Index {

    private int index;

    public Index(int index) {
        this.index = index;
    }

    /**
     * @return the position before moving it on by delta
     */
    public int getAndAdd(int delta) {
        int old = index;
        index += delta;
        return old;
    }
}
