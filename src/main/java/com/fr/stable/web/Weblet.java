package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves one kind of request.
 */
public interface Weblet {
    void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
