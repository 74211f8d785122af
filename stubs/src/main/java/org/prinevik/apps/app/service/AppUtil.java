package org.prinevik.apps.app.service;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.commons.util.LogUtil;
import org.prinevik.workflow.util.WorkflowUtil;
import org.springframework.context.ApplicationContext;

/**
 * Stands in for the platform's app helpers: the application context, the current app and plugin
 * resources.
 */
public class AppUtil {
    private static ApplicationContext applicationContext;
    private static AppDefinition currentAppDefinition;

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    public static AppDefinition getCurrentAppDefinition() {
        return currentAppDefinition;
    }

    public static void setCurrentAppDefinition(AppDefinition appDef) {
        currentAppDefinition = appDef;
    }

    public static String readPluginResource(String className, String path) {
        return readPluginResource(className, path, null, false, null);
    }

    /**
     * Returns the resource's text; with translate, each @@key@@ becomes that key's message.
     */
    public static String readPluginResource(String className, String path, Object[] args, boolean translate, String messagePath) {
        try (InputStream in = AppUtil.class.getClassLoader().getResourceAsStream(path.replaceFirst("^/", ""))) {
            if (in == null) {
                return null;
            }
            String content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (translate) {
                content = Pattern.compile("@@(.+?)@@").matcher(content).replaceAll(m -> Matcher.quoteReplacement(
                        AppPluginUtil.getMessage(m.group(1), className, messagePath)));
            }
            return content;
        } catch (IOException e) {
            LogUtil.error(className, e, "Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * A plain stand-in: hash variables are not rebuilt, so the content comes back unchanged.
     */
    public static String processHashVariable(String content, Object record, String escapeFormat, Map replaceMap) {
        return content;
    }

    public static String getRequestContextPath() {
        HttpServletRequest request = WorkflowUtil.getHttpServletRequest();
        return request == null ? "" : request.getContextPath();
    }
}
