/*
 * Holds one user notice whose parameter object, text and link are set once at creation and only
 * read afterwards.
 */
package com.fr.message;

import com.fr.json.JSONObject;

/**
 * A notice for the users: its text, template parameters and an optional link.
 */
public class BaseMessage {
    private final JSONObject params;
    private final String message;
    private final String url;

    /**
     * Private, so that instances come from createBaseMessage; null arguments are stored as they
     * are.
     */
    private BaseMessage(JSONObject params, String message, String url) {
        this.params = params;
        this.message = message;
        this.url = url;
    }

    public static BaseMessage createBaseMessage(JSONObject params, String message, String url) {
        return new BaseMessage(params, message, url);
    }

    public JSONObject getParams() {
        return params;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
