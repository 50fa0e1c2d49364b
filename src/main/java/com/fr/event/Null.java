package com.fr.event;

/**
 * The parameter type of events that carry none.
 */
public final class Null {
    private Null() {
    }
}
