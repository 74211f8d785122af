package org.prinevik.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.h2.jdbcx.JdbcDataSource;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Entities;
import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.datalist.model.DataList;
import org.prinevik.apps.datalist.model.DataListColumn;
import org.prinevik.apps.datalist.model.DataListColumnFormatDefault;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormValidator;
import org.prinevik.apps.form.service.FormUtil;
import org.prinevik.plugin.base.ExtDefaultPlugin;
import org.prinevik.plugin.base.PluginManager;
import org.prinevik.plugin.base.PluginWebSupport;
import org.prinevik.workflow.util.WorkflowUtil;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Stands in for the platform's web application: creates the plugins by class name, configures them
 * from the app definition and calls them from HTTP requests.
 */
public class Host extends HttpServlet {
    private final JSONObject app;
    private final PluginManager pluginManager = new PluginManager();

    private Host(JSONObject app) {
        this.app = app;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("port", 8080)).join();
    }

    /**
     * Starts the host on the port, 0 for a free one, and returns the started server.
     */
    public static Server start(int port) throws Exception {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(System.getProperty("db.url", "jdbc:h2:./target/sample"));
        try (Connection con = dataSource.getConnection(); Statement stmt = con.createStatement()) {
            stmt.execute("RUNSCRIPT FROM 'classpath:schema.sql'");
        }
        String appFile = System.getProperty("app");
        Host host = new Host(new JSONObject(appFile == null
                ? AppUtil.readPluginResource(null, "app.json") : Files.readString(Paths.get(appFile))));
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean("setupDataSource", DataSource.class, () -> dataSource);
        context.registerBean("pluginManager", PluginManager.class, () -> host.pluginManager);
        context.refresh();
        AppUtil.setApplicationContext(context);
        AppUtil.setCurrentAppDefinition(new AppDefinition(host.app.getString("appId"), host.app.getString("version")));

        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(host), "/*");
        Server server = new Server(port);
        server.setHandler(handler);
        server.start();
        return server;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        WorkflowUtil.setHttpServletRequest(request);
        try {
            dispatch(request, response);
        } finally {
            WorkflowUtil.setHttpServletRequest(null);
        }
    }

    private void dispatch(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = request.getPathInfo() == null ? "" : request.getPathInfo();
        String[] parts = path.split("/");
        if (path.startsWith("/web/json/plugin/") && parts.length == 6 && parts[5].equals("service")) {
            ExtDefaultPlugin plugin = pluginManager.getPlugin(parts[4]);
            if (plugin instanceof PluginWebSupport) {
                response.setContentType("application/json;charset=UTF-8");
                ((PluginWebSupport) plugin).webService(request, response);
                return;
            }
        } else if (path.startsWith("/web/plugin/") && parts.length == 4) {
            ExtDefaultPlugin plugin = pluginManager.getPlugin(parts[3]);
            if (plugin != null) {
                response.setContentType("application/json;charset=UTF-8");
                new JSONObject().put("className", parts[3]).put("name", plugin.getName())
                        .put("version", plugin.getVersion()).put("label", plugin.getLabel())
                        .put("description", plugin.getDescription())
                        .put("propertyOptions", plugin.getPropertyOptions()).write(response.getWriter());
                return;
            }
        } else if (path.startsWith("/web/form/") && parts.length == 4 && app.getJSONObject("forms").has(parts[3])) {
            form(parts[3], request, response);
            return;
        } else if (path.startsWith("/web/list/") && parts.length == 4 && app.getJSONObject("lists").has(parts[3])) {
            list(parts[3], response);
            return;
        } else if (path.startsWith("/plugin/") && parts.length > 3) {
            String name = path.substring(path.indexOf('/', 8) + 1);
            InputStream in = Host.class.getClassLoader().getResourceAsStream("resources/" + name);
            if (in != null) {
                send(in, name, response);
                return;
            }
        } else if (path.startsWith("/web/client/app/") && parts.length == 11 && path.endsWith(".")) {
            String fileName = parts[10].substring(0, parts[10].length() - 1);
            File file = Paths.get(System.getProperty("uploads", "target/uploads"), parts[8], parts[9], fileName).toFile();
            if (file.isFile()) {
                send(Files.newInputStream(file.toPath()), fileName, response);
                return;
            }
        }
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }

    private ExtDefaultPlugin createPlugin(JSONObject definition) {
        ExtDefaultPlugin plugin = pluginManager.getPlugin(definition.getString("className"));
        plugin.setProperties(definition.getJSONObject("properties").toMap());
        return plugin;
    }

    /**
     * Shows the form; on POST, with each field's validator run on the submitted values.
     */
    private void form(String formId, HttpServletRequest request, HttpServletResponse response) throws IOException {
        Element form = new Element(formId, null);
        FormData formData = new FormData();
        Map<Element, FormValidator> validators = new LinkedHashMap<>();
        JSONArray fields = app.getJSONObject("forms").getJSONArray(formId);
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            Element element = new Element(field.getString("id"), form);
            formData.addRequestParameterValue(element.getId(), request.getParameter(element.getId()));
            if (field.has("validator")) {
                validators.put(element, (FormValidator) createPlugin(field.getJSONObject("validator")));
            }
        }
        boolean post = request.getMethod().equals("POST");
        if (post) {
            validators.forEach((element, validator) -> validator.validate(element, formData,
                    new String[] {FormUtil.getElementPropertyValue(element, formData)}));
        }

        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><body>\n<form method=\"post\">\n");
        for (Element element : form.getChildren()) {
            String id = element.getId();
            FormValidator validator = validators.get(element);
            html.append("<p><label>").append(id).append(validator == null ? "" : " " + validator.getElementDecoration())
                    .append("</label> <input name=\"").append(id).append("\" value=\"")
                    .append(Entities.escape(FormUtil.getElementPropertyValue(element, formData))).append("\">");
            String error = formData.getFormErrors().get(id);
            if (error != null) {
                html.append(" <span class=\"error\">").append(Entities.escape(error)).append("</span>");
            }
            html.append("</p>\n");
        }
        if (post && formData.getFormErrors().isEmpty()) {
            html.append("<p>The data is valid.</p>\n");
        }
        html.append("<button type=\"submit\">Submit</button>\n</form>\n</body></html>\n");
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write(html.toString());
    }

    /**
     * Shows every row of the list's table, each as its formatter renders it.
     */
    private void list(String listId, HttpServletResponse response) throws IOException {
        JSONObject list = app.getJSONObject("lists").getJSONObject(listId);
        DataListColumnFormatDefault formatter = (DataListColumnFormatDefault) createPlugin(list.getJSONObject("formatter"));
        DataList dataList = new DataList(listId);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">\n"
                + "<script>function PopupDialog(url){this.init=function(){window.open(url);};}</script>\n"
                + "</head><body>\n<table id=\"" + listId + "\">\n");
        DataSource dataSource = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
        try (Connection con = dataSource.getConnection(); Statement stmt = con.createStatement();
                ResultSet rs = stmt.executeQuery("select * from app_fd_" + list.getString("table"))) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toLowerCase().replaceFirst("^c_", ""), rs.getString(i));
                }
                html.append("<tr><td>").append(formatter.format(dataList, new DataListColumn(), row, row.get("id")))
                        .append("</td></tr>\n");
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
        html.append("</table>\n</body></html>\n");
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write(html.toString());
    }

    private void send(InputStream in, String name, HttpServletResponse response) throws IOException {
        response.setContentType(getServletContext().getMimeType(name));
        try (in) {
            in.transferTo(response.getOutputStream());
        }
    }
}
