package com.fr.intelligence;

/**
 * A runtime error that carries its own error code.
 */
public abstract class IntelligenceRuntimeException extends RuntimeException {
    public IntelligenceRuntimeException(String message) {
        super(message);
    }

    public abstract String errorCode();
}
