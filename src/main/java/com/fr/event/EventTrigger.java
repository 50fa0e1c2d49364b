package com.fr.event;

/**
 * Fires events to their listeners, now or on another thread.
 */
public interface EventTrigger {
    void fire(Event<Null> event);

    <T> void fire(Event<T> event, T data);

    void asyncFire(Event<Null> event);

    <T> void asyncFire(Event<T> event, T data);
}
