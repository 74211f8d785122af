package org.prinevik.apps.form.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the platform's form data: the submitted values and the form errors.
 */
public class FormData {
    private final Map<String, String> requestParameters = new HashMap<>();
    private final Map<String, String> formErrors = new LinkedHashMap<>();

    public String getRequestParameter(String name) {
        return requestParameters.get(name);
    }

    public void addRequestParameterValue(String name, String value) {
        requestParameters.put(name, value);
    }

    public void addFormError(String id, String message) {
        formErrors.put(id, message);
    }

    public Map<String, String> getFormErrors() {
        return formErrors;
    }
}
