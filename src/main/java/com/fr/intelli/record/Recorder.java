package com.fr.intelli.record;

/**
 * Records messages of type T.
 */
public interface Recorder<T> {
}
