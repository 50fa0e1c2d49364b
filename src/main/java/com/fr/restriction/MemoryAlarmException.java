package com.fr.restriction;

/**
 * Thrown when a request is refused because memory is short.
 */
public class MemoryAlarmException extends RuntimeException {
    public MemoryAlarmException(String message) {
        super(message);
    }
}
