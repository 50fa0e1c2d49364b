/*
 * Keeps one shared list of notices: inserts append to a copy-on-write list, so readers on other
 * threads always see a consistent list.
 */
package com.fr.message.impl;

import com.fr.message.BaseMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the notices inserted so far, in order.
 */
public class BaseMessagePoolImpl {
    private static final BaseMessagePoolImpl INSTANCE = new BaseMessagePoolImpl();

    private final List<BaseMessage> messages = new CopyOnWriteArrayList<BaseMessage>();

    public static BaseMessagePoolImpl getInstance() {
        return INSTANCE;
    }

    public void insertMessage(BaseMessage message) {
        messages.add(message);
    }

    public List<BaseMessage> getMessages() {
        // Returns a copy, so callers can change it without touching the pool.
        return new ArrayList<BaseMessage>(messages);
    }
}
