package com.fr.stable.web;

/**
 * Listens to the servlet's start and stop; override what is needed.
 */
public abstract class ServletContextAdapter {
    public void onServletStart() {
    }

    public void onServletStop() {
    }
}
