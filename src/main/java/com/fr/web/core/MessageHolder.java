package com.fr.web.core;

/**
 * A live message and the file slot it is kept in.
 */
public class MessageHolder<T> {

    private final int index;
    private T message;

    public MessageHolder(int index, T message) {
        this.index = index;
        this.message = message;
    }

    public int getIndex() {
        return index;
    }

    public void setMessage(T message) {
        this.message = message;
    }
}
