package com.fr.stable.lifecycle;

import com.fr.event.Event;
import com.fr.event.Null;

/**
 * The points in a module's life that listeners can wait for.
 */
public enum LifecycleEvent implements Event<Null> {
    BeforeStart, AfterStart, BeforeStop, AfterStop
}
