// Stand-in for the maker's web server's patch store download: serves /store?f=FILE$LANGUAGEID (the web path the
// download helpers store in PatchStoreLocation and the deployment requests give the systems) from the store
// directory (PatchStoreConfiguration.STOREDIR, else <server root>/store), in the language's folder unless it is 1,
// and /store/PATH (/store/<lang>/<file>, /store/<file>: the web paths ManualSPStoreUpdateAction and the package
// downloads write) as the file PATH under the store directory.
package com.adventnet.mfw.webserver;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.Starter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StoreServlet extends HttpServlet {
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String rel = request.getPathInfo();
        if (rel != null && rel.length() > 1) {
            if (rel.indexOf("..") >= 0 || rel.indexOf('\\') >= 0) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            send(new File(storeDir(), rel.substring(1)), rel, response);
            return;
        }
        String f = request.getParameter("f");
        int i = f == null ? -1 : f.lastIndexOf('$');
        String name = i < 0 ? f : f.substring(0, i);
        if (name == null || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.startsWith(".")) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        String lang = i < 0 ? "1" : f.substring(i + 1);
        String dir = storeDir();
        if (!"1".equals(lang)) {
            String abbr = value("select ABBREVIATION from OSLanguage where LANGUAGEID = ?", lang);
            dir = dir + File.separator + (abbr == null ? lang : abbr);
        }
        send(new File(dir, name), name, response);
    }

    private static String storeDir() {
        String dir = value("select STOREDIR from PatchStoreConfiguration", null);
        return dir != null ? dir : Starter.getServerRoot() + File.separator + "store";
    }

    private static void send(File file, String name, HttpServletResponse response) throws IOException {
        if (!file.isFile()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, name);
            return;
        }
        response.setContentType("application/octet-stream");
        response.setContentLength((int) file.length());
        InputStream in = new FileInputStream(file);
        OutputStream out = response.getOutputStream();
        try {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0;) {
                out.write(b, 0, n);
            }
        } finally {
            in.close();
        }
    }

    private static String value(String sql, String arg) {
        try {
            Connection c = RelationalAPI.getInstance().getConnection();
            try {
                PreparedStatement ps = c.prepareStatement(sql);
                if (arg != null) {
                    ps.setInt(1, Integer.parseInt(arg));
                }
                ResultSet rs = ps.executeQuery();
                return rs.next() ? rs.getString(1) : null;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
