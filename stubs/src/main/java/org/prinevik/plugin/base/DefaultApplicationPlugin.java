package org.prinevik.plugin.base;

import java.util.Map;

/**
 * Stands in for the platform's process tool plugin type.
 */
public abstract class DefaultApplicationPlugin extends ExtDefaultPlugin {
    public abstract Object execute(Map properties);
}
