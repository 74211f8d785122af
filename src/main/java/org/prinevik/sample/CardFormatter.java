/*
 * Renders each data list cell as an HTML card built from the row's title, description, link and
 * image. Each of these is read from the row through a configured column expression. Description
 * and link can instead come from a text template whose {columnId} placeholders are filled from the
 * same row. The values go into a FreeMarker template. A request attribute keyed by the class name
 * means the shared stylesheets, table CSS and optional popup script are written only by the first
 * cell formatted in a request.
 */
package org.prinevik.sample;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.datalist.model.DataList;
import org.prinevik.apps.datalist.model.DataListColumn;
import org.prinevik.apps.datalist.model.DataListColumnFormatDefault;
import org.prinevik.apps.datalist.service.DataListService;
import org.prinevik.commons.util.FileManager;
import org.prinevik.commons.util.StringUtil;
import org.prinevik.plugin.base.PluginManager;
import org.prinevik.workflow.util.WorkflowUtil;

public class CardFormatter extends DataListColumnFormatDefault {

    /**
     * Resource bundle path shared by the label, description and property option lookups.
     */
    private final static String MESSAGE_PATH = "messages/CardFormatter";

    @Override
    public String getName() {
        return "Card Viewer Datalist Formatter";
    }

    @Override
    public String getVersion() {
        return "7.0.0";
    }

    @Override
    public String getDescription() {
        return AppPluginUtil.getMessage("org.prinevik.sample.CardFormatter.pluginDesc", getClassName(), MESSAGE_PATH);
    }

    /**
     * Output is built from the row and the plugin properties; the column and value arguments are
     * not read.
     */
    public String format (DataList dataList, DataListColumn column, Object row, Object value) {
        AppDefinition appDef = AppUtil.getCurrentAppDefinition();
        
        String title = (String) DataListService.evaluateColumnValueFromRow(row, getPropertyString("title"));
        String description = (String) DataListService.evaluateColumnValueFromRow(row, getPropertyString("description"));
        String link =  (String) DataListService.evaluateColumnValueFromRow(row, getPropertyString("link"));
        String formDefId = getPropertyString("formDefId");
        String image = (String) DataListService.evaluateColumnValueFromRow(row, getPropertyString("image"));
        String recordId = (String) DataListService.evaluateColumnValueFromRow(row, "id");
        String imageFilePath = null;
        
        String datalistId = dataList.getId();
        // Matches placeholders such as {order_no} made of letters, digits and underscores; group 1
        // is the column id.
        Pattern pattern = Pattern.compile("\\{([a-zA-Z0-9_]+)\\}");
        
        description = StringUtil.stripHtmlRelaxed(description);
        
        // Fallback when the property does not resolve to a row value: the property text is
        // processed for hash variables, then used as a template, so "Order {id}" on a row with id
        // 42 becomes "Order 42", and a null column value becomes empty text.
        if (description == null && getPropertyString("description") != null && !getPropertyString("description").isEmpty()) {
            description = AppUtil.processHashVariable(getPropertyString("description"), null, null, null);
            Matcher descMatcher = pattern.matcher(description);
            while (descMatcher.find()) {
                String columnId = descMatcher.group(1); 
                // replace swaps every occurrence, so a repeated placeholder is filled on its first
                // match, while the matcher keeps scanning the unmodified text.
                description = description.replace("{"+columnId+"}", Objects.toString(DataListService.evaluateColumnValueFromRow(row, columnId), "")); 
            }
        }    
        
        // Same template fallback as the description, applied to the link property.
        if (link == null && getPropertyString("link") != null && !getPropertyString("link").isEmpty()) {
            link = AppUtil.processHashVariable(getPropertyString("link"), null, null, null);
            Matcher linkMatcher = pattern.matcher(link);
            while (linkMatcher.find()) {
                String columnId = linkMatcher.group(1); 
                link = link.replace("{"+columnId+"}", Objects.toString(DataListService.evaluateColumnValueFromRow(row, columnId), "")); 
            }
        }    
        // A download URL is built only when a record id exists and the value is not found as a
        // file by the file manager. The URL joins context path, app id and version, form id,
        // record id and the URL-encoded file name, with + turned into %20 so spaces survive. Any
        // exception leaves imageFilePath null.
        if(image != null && !image.trim().isEmpty()) {
            try{
                File file = FileManager.getFileByPath(image);
                if (recordId != null && !recordId.isEmpty() && file == null){
                    String encodedFileName = URLEncoder.encode(image, "UTF8").replaceAll("\\+", "%20");
                    imageFilePath = AppUtil.getRequestContextPath() + "/web/client/app/" + appDef.getAppId() + "/" + appDef.getVersion() + "/form/download/" + formDefId + "/" + recordId + "/" + encodedFileName + ".";
                }
            }catch(Exception e){
                //do nothing
            }
        }
        
        String cardContent = "";
        // The request can be null, for example outside a web request; the shared header block is
        // then skipped entirely.
        HttpServletRequest request = WorkflowUtil.getHttpServletRequest();
        
        if (request != null && request.getAttribute(getClassName()) == null) {
            cardContent += "<link rel=\"stylesheet\" href=\"" + request.getContextPath() + "/plugin/"+getClassName()+"/lib/w3-v4.css\" />\n";
            cardContent += "<link rel=\"stylesheet\" href=\"" + request.getContextPath() + "/plugin/"+getClassName()+"/lib/CardFormatter.css\" />\n";
            cardContent += "<style type=\"text/css\">\n";
            // Scoped to this list's table id: removes borders and the header row and floats each
            // row left, turning the table into a grid of cards.
            cardContent += "table#"+ datalistId +" {border: none;}\n";
            cardContent += "table#"+ datalistId +" tr {float: left;background: none;}\n";
            cardContent += "table#"+ datalistId +" thead {display: none;}\n";
            cardContent += "table#"+ datalistId +" tr td {padding: 0;}\n";
            cardContent += "</style>\n";
            // The injected function appends embed=true to the url, using & when a query string
            // already exists and ? otherwise, before opening it in a popup dialog.
            if (getPropertyString("cardUrlTarget").equalsIgnoreCase("popup")) {
                cardContent += "<script>\n";
                cardContent += "function cardviewer_showDialog(url) {\n";
                cardContent += "if (url.includes('?')) {\n";
                cardContent += "url += \"&embed=true\";\n";
                cardContent += "} else {\n";
                cardContent += "url += \"?embed=true\";\n";
                cardContent += "}\n";
                cardContent += "var cardPopup = new PopupDialog(url,\"\");\n";
                cardContent += "cardPopup.init();\n";
                cardContent += "}\n";
                cardContent += "</script>\n";
            }
            // Marks the request so later cells in the same request skip this block.
            request.setAttribute(getClassName(), true);
        }

        PluginManager pluginManager = (PluginManager)AppUtil.getApplicationContext().getBean("pluginManager");
        
        // Keys read by the card template; element gives the template access to this plugin's
        // properties.
        Map model = new HashMap();
        model.put("title", title);
        model.put("description", description);
        model.put("link", link);
        model.put("imageFilePath",imageFilePath);
        model.put("element", this);
        
        // Template output is appended after any header content written above.
        cardContent += pluginManager.getPluginFreeMarkerTemplate(model, getClass().getName(), "/templates/CardFormatter.ftl", null);
        return cardContent;
    }

    @Override
    public String getLabel() {
        return AppPluginUtil.getMessage("org.prinevik.sample.CardFormatter.pluginLabel", getClassName(), MESSAGE_PATH);
    }

    @Override
    public String getClassName() {
        return getClass().getName();
    }

    @Override
    public String getPropertyOptions() {
        // Loads the JSON property definition, localised from the same message bundle.
        return AppUtil.readPluginResource(getClassName(), "/properties/CardFormatter.json", null, true, MESSAGE_PATH);
    }
}
