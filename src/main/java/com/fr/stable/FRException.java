/*
 * Unchecked exception with an optional numeric error code. Neither constructor sets the code, so
 * it stays 0 until setErrorCode is called.
 */
package com.fr.stable;

public class FRException extends RuntimeException {
    private int errorCode;

    public FRException(String message) {
        super(message);
    }

    public FRException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
