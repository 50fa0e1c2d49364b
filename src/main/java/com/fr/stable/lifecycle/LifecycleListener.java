/*
 * Callback with nothing passed in or returned; on is its only method.
 */
package com.fr.stable.lifecycle;

public interface LifecycleListener {
    void on();
}
