/*
 * Web endpoint that returns product prices as JSON. It binds the produk request parameter into a
 * query on app_fd_produk and adds one object per matching row to a data array. Database or JSON
 * errors are logged and answered with status 500. The other members return fixed strings, and
 * execute returns null.
 */
package org.prinevik.sample;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.commons.util.LogUtil;
import org.prinevik.plugin.base.DefaultApplicationPlugin;
import org.prinevik.plugin.base.PluginWebSupport;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetPrice extends DefaultApplicationPlugin implements PluginWebSupport {

    @Override
    public Object execute(Map properties) {
        return null;
    }

    @Override
    public String getName() {
        return "sample-price";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getDescription() {
        return "Coba ambil harga";
    }
    
    @Override
    public void webService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String query = "select c_harga_produk from app_fd_produk where c_nama_produk = ?";
        
        LogUtil.info(getClassName(), "callWebService");
        
        // The connection is borrowed from the application's "setupDataSource" bean and is closed
        // in the finally block.
        DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");

        try {
            con = ds.getConnection();
            stmt = con.prepareStatement(query);
            // The product name is bound as a statement parameter rather than concatenated into the
            // SQL text.
            stmt.setString(1, request.getParameter("produk"));
            rs = stmt.executeQuery();

            JSONObject jsonResponse = new JSONObject();
            JSONArray data = new JSONArray();
            
            // Example: two rows priced 100 and 200 produce
            // {"data":[{"harga_produk":"100"},{"harga_produk":"200"}]}. No matching rows produce
            // {"data":[]}.
            while (rs.next()) {
                JSONObject jsonObj = new JSONObject();
                
                // The price is read with getString, so it is written as a JSON string whatever the
                // column type.
                jsonObj.put("harga_produk", rs.getString("c_harga_produk"));
                
                LogUtil.info(getClass().getName(), rs.getString("c_harga_produk"));
                
                data.put(jsonObj);
            }
            
            jsonResponse.put("data", data);
            jsonResponse.write(response.getWriter());
        } catch (Exception e) {
            // Errors are logged and answered with a server error status.
            LogUtil.error(getName(), e, "Error: " + e.getMessage());
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Each close has its own try, so a failure closing one resource is logged and the
            // remaining closes still run. Close failures never reach the client.
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                LogUtil.error(getName(), e, "Error: " + e.getMessage());
            }
            
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                LogUtil.error(getName(), e, "Error: " + e.getMessage());
            }
            
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                LogUtil.error(getName(), e, "Error: " + e.getMessage());
            }
        }
    }

    @Override
    public String getLabel() {
        return "sample";
    }

    @Override
    public String getClassName() {
        return "sample";
    }

    @Override
    public String getPropertyOptions() {
        return "sample";
    }
    
}
