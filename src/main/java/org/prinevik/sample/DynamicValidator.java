/*
 * Form validator that checks a requested total against a remaining quantity chosen by a selector
 * field. Field ids and the error text come from plugin properties, and each id is resolved to the
 * value submitted in the same form. The value of the id_dari_gudang field picks which quantity to
 * compare: "gudang_produksi" uses the id_sisa_gudang_produksi field and "gudang_packing" uses the
 * id_sisa_gudang_packing field. Any other selector value skips the comparison. Every error is
 * attached to the parameter name of the element being validated, not to the fields it reads.
 */
package org.prinevik.sample;

import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormValidator;
import org.prinevik.apps.form.service.FormUtil;

public class DynamicValidator extends FormValidator {
    public final String pluginName = "JSP - Dynamic Validator";
    public final String pluginClassName = getClass().getName();

    @Override
    public boolean validate(Element element, FormData formData, String[] values) {
        // Each id names another field in the same form, and message is the text used when the
        // total exceeds the chosen quantity.
        String idDariGudang = getPropertyString("id_dari_gudang");
        String idSisaGudangProduksi = getPropertyString("id_sisa_gudang_produksi");
        String idSisaGudangPacking = getPropertyString("id_sisa_gudang_packing");
        String idTotalItem = getPropertyString("id_total_item");
        String message = getPropertyString("message");

        // Errors are keyed by this name, so they appear on the validated element even though the
        // numbers come from other fields.
        String idField = FormUtil.getElementParameterName(element);

        Element elementDariGudang = FormUtil.findElement(idDariGudang, element, formData);

        Element elementSisaGudangProduksi = FormUtil.findElement(idSisaGudangProduksi, element, formData);
        Element elementSisaGudangPacking = FormUtil.findElement(idSisaGudangPacking, element, formData);
        Element elementTotalItem = FormUtil.findElement(idTotalItem, element, formData);

        String valueDariGudang = FormUtil.getElementPropertyValue(elementDariGudang, formData);

        String valueSisaGudangProduksi = FormUtil.getElementPropertyValue(elementSisaGudangProduksi, formData);
        String valueSisaGudangPacking = FormUtil.getElementPropertyValue(elementSisaGudangPacking, formData);
        String valueTotalItem = FormUtil.getElementPropertyValue(elementTotalItem, formData);

        // A blank total, or a blank remaining stock of the selected source, fails with a fixed
        // message before any parsing.
        if (valueTotalItem.trim().isEmpty()
                || ("gudang_produksi".equals(valueDariGudang) && valueSisaGudangProduksi.trim().isEmpty())
                || ("gudang_packing".equals(valueDariGudang) && valueSisaGudangPacking.trim().isEmpty())) {
            formData.addFormError(idField, "Missing required value");
            return false;
        }

        // With a selector of neither value, a non-blank total passes without any parsing.
        if ("gudang_produksi".equals(valueDariGudang)) {
            // Example: remaining "10" and total "12" gives 10 < 12, so the configured message is
            // added and validation fails. Equal values such as 10 and 10 pass. Text that is not a
            // plain integer, such as "5.5", makes parseInt throw NumberFormatException instead of
            // adding a form error.
            int jmlSisaGudangProduksi = Integer.parseInt(valueSisaGudangProduksi);
            int jmlTotalItem = Integer.parseInt(valueTotalItem);
            
            if (jmlSisaGudangProduksi < jmlTotalItem) {
                formData.addFormError(idField, message);
                return false;
            }
        } else if ("gudang_packing".equals(valueDariGudang)) {
            // Same rule as the production branch, applied to the packing quantity.
            int jmlSisaGudangPacking = Integer.parseInt(valueSisaGudangPacking);
            int jmlTotalItem = Integer.parseInt(valueTotalItem);
            
            if (jmlSisaGudangPacking < jmlTotalItem) {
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
        // The property options are the JSON definition bundled with the plugin, located through
        // this class's name.
        return AppUtil.readPluginResource(pluginClassName, "properties/DynamicValidator.json");
    }

    @Override
    public String getElementDecoration() {
        String decoration = "";

        // When the mandatory property is exactly "true", the decoration is "*", because the padded
        // " * " is trimmed. Any other value, including a missing property, gives an empty string.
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
