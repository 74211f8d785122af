package org.prinevik.apps.form.model;

import org.prinevik.plugin.base.ExtDefaultPlugin;

/**
 * Stands in for the platform's form field validator plugin type.
 */
public abstract class FormValidator extends ExtDefaultPlugin {
    public abstract boolean validate(Element element, FormData formData, String[] values);

    public String getElementDecoration() {
        return "";
    }
}
