package org.prinevik.plugin.base;

import java.io.StringWriter;
import java.util.Map;

import org.prinevik.commons.util.LogUtil;

import freemarker.template.Configuration;

/**
 * Stands in for the platform's plugin manager: creates plugins by class name and renders their
 * FreeMarker templates.
 */
public class PluginManager {
    private final Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);

    public PluginManager() {
        configuration.setClassLoaderForTemplateLoading(PluginManager.class.getClassLoader(), "");
    }

    /**
     * Returns a new instance of the plugin class, null when there is none.
     */
    public ExtDefaultPlugin getPlugin(String className) {
        try {
            return (ExtDefaultPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LogUtil.error(PluginManager.class.getName(), e, "No plugin " + className);
            return null;
        }
    }

    public String getPluginFreeMarkerTemplate(Map model, String className, String templatePath, String messagePath) {
        StringWriter out = new StringWriter();
        try {
            configuration.getTemplate(templatePath.replaceFirst("^/", "")).process(model, out);
        } catch (Exception e) {
            LogUtil.error(className, e, "Error: " + e.getMessage());
        }
        return out.toString();
    }
}
