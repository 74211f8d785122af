package org.prinevik.plugin.base;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stands in for the platform's interface of plugins that answer web requests.
 */
public interface PluginWebSupport {
    void webService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
