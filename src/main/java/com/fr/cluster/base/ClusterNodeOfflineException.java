/*
 * Error for a node that is off line, building the message "The node <msg> is off line" and
 * reporting error code 000000.
 */
package com.fr.cluster.base;

import com.fr.intelligence.IntelligenceRuntimeException;

public class ClusterNodeOfflineException extends IntelligenceRuntimeException {

    public ClusterNodeOfflineException(String msg) {
        super("The node " + msg + " is off line");
    }

    @Override
    public String errorCode() {
        return "000000";
    }

}
