package org.prinevik.apps.form.service;

import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.FormData;

/**
 * Stands in for the platform's form helpers.
 */
public class FormUtil {

    public static String getElementParameterName(Element element) {
        return element.getId();
    }

    /**
     * Returns the field with that id in the form that holds the given element.
     */
    public static Element findElement(String id, Element element, FormData formData) {
        Element form = element;
        while (form.getParent() != null) {
            form = form.getParent();
        }
        for (Element child : form.getChildren()) {
            if (child.getId().equals(id)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the submitted value of the element, "" when there is none.
     */
    public static String getElementPropertyValue(Element element, FormData formData) {
        String value = element == null ? null : formData.getRequestParameter(element.getId());
        return value == null ? "" : value;
    }
}
