package com.adventnet.sd.pm.server.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.TestDatabase;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service's start seeds the mail and patch-store settings in the database.
 */
public class PatchManagementServiceTest
{
    @BeforeClass
    public static void freshDatabase() throws Exception
    {
        TestDatabase.fresh();
    }

    @Test
    public void createSeedsSettingsOnceAndFollowsTheWebPort() throws Exception
    {
        String port = System.getProperty("port.check");
        try {
            // the seed points the mail settings at this machine's test server: start without them
            PMUtil.getPersistenceAPI().delete(new com.adventnet.ds.query.Criteria(
                    new com.adventnet.ds.query.Column("SmtpConfiguration", "PORT"), null, 1));
            PMUtil.getPersistenceAPI().delete(new com.adventnet.ds.query.Criteria(
                    new com.adventnet.ds.query.Column("PatchStoreConfiguration", "PORT"), null, 1));
            new PatchManagementService().create(null);
            new PatchManagementService().create(null);
            DataObject smtp = PMUtil.getPersistenceAPI().get("SmtpConfiguration", null);
            assertEquals(1, smtp.size("SmtpConfiguration"));
            assertEquals(new Integer(25), smtp.getFirstRow("SmtpConfiguration").get("PORT"));
            Row store = storeRow();
            assertEquals(PMUtil.getDefaultPatchStoreDirectory(), store.get("STOREDIR"));
            assertEquals(new Integer(port), store.get("PORT"));

            // the web port changed: the row is made again with the new port and the same store
            System.setProperty("port.check", "8181");
            new PatchManagementService().create(null);
            store = storeRow();
            assertEquals(PMUtil.getDefaultPatchStoreDirectory(), store.get("STOREDIR"));
            assertEquals(new Integer(8181), store.get("PORT"));
        } finally {
            System.setProperty("port.check", port);
        }
    }

    @Test
    public void startOpensTheAgentSocketAndStopClosesIt() throws Exception
    {
        // the service reads its port from conf/ports.properties of the server root: the test's own root, on a free port
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        File root = new File(System.getProperty("java.io.tmpdir"), "pq-service-" + System.nanoTime());
        new File(root, "conf").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(root, "conf/ports.properties"));
        out.write(("pmservice.bindingPort=" + port + "\n").getBytes());
        out.close();
        PMUtil.getPersistenceAPI();
        String home = System.getProperty("server.home");
        System.setProperty("server.home", root.getPath());
        try {
            PatchManagementService service = new PatchManagementService();
            service.create(null);
            service.start();
            try {
                SSLSocket socket = null;
                for (int i = 0; socket == null && i < 50; i++) {
                    try {
                        socket = (SSLSocket)trustAll().createSocket("localhost", port);
                    } catch (java.io.IOException notYet) {
                        Thread.sleep(200);
                    }
                }
                socket.startHandshake();
                socket.close();
            } finally {
                service.stop();
            }
            Thread.sleep(500);
            try {
                new Socket("localhost", port).close();
                fail("the agent port still answers after stop");
            } catch (java.net.ConnectException closed) {
            }
        } finally {
            System.setProperty("server.home", home);
        }
    }

    private static javax.net.ssl.SSLSocketFactory trustAll() throws Exception
    {
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[] {new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            public void checkClientTrusted(X509Certificate[] c, String a) {}
            public void checkServerTrusted(X509Certificate[] c, String a) {}
        }}, null);
        return ctx.getSocketFactory();
    }

    private static Row storeRow() throws Exception
    {
        DataObject dobj = PMUtil.getPersistenceAPI().get("PatchStoreConfiguration", null);
        assertEquals(1, dobj.size("PatchStoreConfiguration"));
        return dobj.getFirstRow("PatchStoreConfiguration");
    }
}
