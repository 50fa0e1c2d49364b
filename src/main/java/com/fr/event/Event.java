package com.fr.event;

/**
 * An event whose listeners receive a parameter of type T.
 */
public interface Event<T> {
}
