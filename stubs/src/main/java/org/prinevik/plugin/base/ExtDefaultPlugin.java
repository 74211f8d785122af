package org.prinevik.plugin.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the platform's plugin base class: a plugin configured by a property map.
 */
public abstract class ExtDefaultPlugin {
    private Map<String, Object> properties = new HashMap<>();

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public String getPropertyString(String name) {
        Object value = properties.get(name);
        return value == null ? "" : value.toString();
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public abstract String getName();

    public abstract String getVersion();

    public abstract String getDescription();

    public abstract String getLabel();

    public abstract String getClassName();

    public abstract String getPropertyOptions();
}
