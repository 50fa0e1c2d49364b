/*
 * Describes one remote call as a serializable value: the caller's connection, the method name, and
 * parallel arrays of parameter types and argument values.
 */
package com.fr.workspace.engine.server.rpc.model;

import com.fr.workspace.connect.WorkspaceConnection;

import java.io.Serializable;

/**
 * A remote call: the connection it comes from, the method name, its parameter types and values.
 */
public class MessageRequest implements Serializable {

    /**
     * The whole request can only be serialized if every field can be; WorkspaceConnection is
     * Serializable, and each argument value has to be as well.
     */
    private final WorkspaceConnection connection;
    private final String methodName;
    private final Class<?>[] parameterTypes;
    /**
     * Value i is the argument for parameter type i, so both arrays must be the same length.
     */
    private final Object[] parametersVal;

    public MessageRequest(WorkspaceConnection connection, String methodName, Class<?>[] parameterTypes, Object[] parametersVal) {
        this.connection = connection;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
        this.parametersVal = parametersVal;
    }

    public WorkspaceConnection getConnection() {
        return connection;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * Returns the stored array itself, so changes a caller makes show up in this request.
     */
    public Class<?>[] getParameterTypes() {
        return parameterTypes;
    }

    public Object[] getParametersVal() {
        return parametersVal;
    }
}
