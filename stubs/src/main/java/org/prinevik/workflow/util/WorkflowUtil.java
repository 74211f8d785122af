package org.prinevik.workflow.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Stands in for the platform's workflow helpers: the request the current thread serves.
 */
public class WorkflowUtil {
    private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<>();

    public static HttpServletRequest getHttpServletRequest() {
        return currentRequest.get();
    }

    public static void setHttpServletRequest(HttpServletRequest request) {
        currentRequest.set(request);
    }
}
