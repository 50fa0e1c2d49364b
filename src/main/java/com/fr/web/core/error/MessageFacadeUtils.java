package com.fr.web.core.error;

import com.fr.intelligence.IntelligenceRuntimeException;

public class MessageFacadeUtils {

    /**
     * Takes the error code of the first IntelligenceRuntimeException in the cause chain.
     */
    public static MessageFacade parse(String message, Throwable exception) {
        for (Throwable t = exception; t != null; t = t.getCause()) {
            if (t instanceof IntelligenceRuntimeException) {
                return new MessageFacade(((IntelligenceRuntimeException) t).errorCode());
            }
        }
        return new MessageFacade(null);
    }
}
