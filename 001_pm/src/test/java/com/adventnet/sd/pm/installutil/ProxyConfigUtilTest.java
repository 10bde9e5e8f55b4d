package com.adventnet.sd.pm.installutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sd.pm.server.service.PatchManagementService;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The installer's proxy tool: "write" makes the bin/proxy.conf that the service imports (and deletes) when it is
 * created at the start; "check" opens a URL through the given proxy with its user and password.
 */
public class ProxyConfigUtilTest
{
    @Test
    public void writtenProxyIsImportedByTheServiceAtItsStart() throws Exception
    {
        File file = new File(PMUtil.getServerRoot(), "bin" + File.separator + "proxy.conf");
        ProxyConfigUtil.writeProxyConfiguration(file.getPath(), "127.0.0.1", "3128", "puser", "ppass");
        Connection c = RelationalAPI.getInstance().getConnection();
        c.createStatement().executeUpdate("DELETE FROM ProxyConfiguration");

        new PatchManagementService().create(null);

        assertFalse(file.exists());
        ResultSet rs = c.createStatement().executeQuery("SELECT HTTPPROXYHOST, HTTPPROXYPORT, HTTPPROXYUSER, HTTPPROXYPASSWORD FROM ProxyConfiguration");
        assertTrue(rs.next());
        assertEquals("127.0.0.1:3128:puser:ppass", rs.getString(1) + ":" + rs.getInt(2) + ":" + rs.getString(3) + ":"
                + PMUtil.getDecodedString(rs.getString(4)));
        c.close();
    }

    @Test
    public void checkPassesOnlyWhenTheProxyLetsTheUserIn() throws Exception
    {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                // Basic puser:ppass
                boolean in = "Basic cHVzZXI6cHBhc3M=".equals(ex.getRequestHeaders().getFirst("Proxy-Authorization"));
                ex.sendResponseHeaders(in ? 200 : 407, -1);
                ex.close();
            }
        });
        proxy.start();
        String port = String.valueOf(proxy.getAddress().getPort());
        try {
            assertTrue(ProxyConfigUtil.checkConnection("127.0.0.1", port, "puser", "ppass", "http://updates.invalid/crs/updates.do"));
            assertFalse(ProxyConfigUtil.checkConnection("127.0.0.1", port, "puser", "wrong", "http://updates.invalid/crs/updates.do"));
        } finally {
            proxy.stop(0);
            String[] props = {"proxySet", "proxyHost", "proxyPort", "ftp.proxySet", "ftp.proxyHost", "ftp.proxyPort"};
            for (int i = 0; i < props.length; i++) {
                System.clearProperty(props[i]);
            }
        }
    }
}
