/*
 * Form validator that fails when the integer in the field named by id_total_item exceeds the
 * integer in the field named by id_sisa_stock. Both values are read from the submitted form data.
 * A failure is reported on the validated element's parameter name, using the configured message.
 */
package org.prinevik.sample;

import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormValidator;
import org.prinevik.apps.form.service.FormUtil;

public class QuantityValidator extends FormValidator {
    public final String pluginName = "JSP - Quantity Validator";
    public final String pluginClassName = getClass().getName();

    @Override
    public boolean validate(Element element, FormData formData, String[] values) {
        String idSisaStock = getPropertyString("id_sisa_stock");
        String idTotalItem = getPropertyString("id_total_item");
        String message = getPropertyString("message");

        String idField = FormUtil.getElementParameterName(element);
        
        Element elementSisaStock = FormUtil.findElement(idSisaStock, element, formData);
        Element elementTotalItem = FormUtil.findElement(idTotalItem, element, formData);
        
        String valueSisaStock = FormUtil.getElementPropertyValue(elementSisaStock, formData);
        String valueTotalItem = FormUtil.getElementPropertyValue(elementTotalItem, formData);
        
        // A blank stock value fails with a fixed message, but a blank total does not fail here.
        if (valueSisaStock.trim().isEmpty()) {
            formData.addFormError(idField, "Missing required value");
            return false;
        }
        
        // The stock value is already known to be non-blank at this point, so an empty total is
        // what skips the comparison and passes. Values are parsed without trimming, so parseInt
        // sees the raw strings.
        if (!valueSisaStock.isEmpty() && !valueTotalItem.isEmpty()) {
            int jmlSisaStock = Integer.parseInt(valueSisaStock);
            int jmlTotalItem = Integer.parseInt(valueTotalItem);
            
            // Example: stock 3 and total 4 fails because 3 < 4, while stock 3 and total 3 passes.
            if (jmlSisaStock < jmlTotalItem) {
                formData.addFormError(idField, message);
                return false;
            }
        }
        
        return true;
    }

    @Override
    public String getName() {
        return pluginName;
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public String getDescription() {
        return pluginName;
    }

    @Override
    public String getLabel() {
        return pluginName;
    }

    @Override
    public String getClassName() {
        return pluginClassName;
    }

    @Override
    public String getPropertyOptions() {
        return AppUtil.readPluginResource(getClass().getName(), "properties/QuantityValidator.json");
    }

    @Override
    public String getElementDecoration() {
        String decoration = "";

        // The decoration is "*" only when the mandatory property is exactly "true", and empty
        // otherwise.
        String mandatory = (String) this.getProperty("mandatory");
        if ("true".equals(mandatory)) {
            decoration += " * ";
        }

        if (!decoration.isEmpty()) {
            decoration = decoration.trim();
        }
        return decoration;
    }
}
