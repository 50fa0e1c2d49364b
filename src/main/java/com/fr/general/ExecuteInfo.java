package com.fr.general;

/**
 * What one run of a template was given and took: its parameters as text, the time spent and
 * the client's user agent.
 */
public class ExecuteInfo {
    private final String parameterMapString;
    private final long executeTime;
    private final String userAgent;

    public ExecuteInfo(String parameterMapString) {
        this(parameterMapString, 0, null);
    }

    public ExecuteInfo(String parameterMapString, long executeTime, String userAgent) {
        this.parameterMapString = parameterMapString;
        this.executeTime = executeTime;
        this.userAgent = userAgent;
    }

    public String getParameterMapString() {
        return parameterMapString;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
