package com.fr.web.core.error;

/**
 * What an error page needs to know of an error: its code, if it has one.
 */
public class MessageFacade {

    private final String errorCode;

    public MessageFacade(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
