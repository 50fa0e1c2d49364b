package com.fr.io.base.exception;

/**
 * The repository's remote end cannot be reached.
 */
public class ConnectionException extends RuntimeException {

    public ConnectionException(String message) {
        super(message);
    }
}
