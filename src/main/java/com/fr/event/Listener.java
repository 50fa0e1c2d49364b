/*
 * Receives the fired event and its parameter; events with no parameter pass null.
 */
package com.fr.event;

public abstract class Listener<T> {
    public abstract void on(Event event, T param);
}
