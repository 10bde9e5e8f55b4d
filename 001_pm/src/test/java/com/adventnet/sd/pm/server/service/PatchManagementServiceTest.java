package com.adventnet.sd.pm.server.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.TestDatabase;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.FileInputStream;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.Properties;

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
        // the port the service reads: conf/ports.properties of the server root (server.home)
        Properties ports = new Properties();
        FileInputStream in = new FileInputStream(PMUtil.getServerRoot() + "/conf/ports.properties");
        ports.load(in);
        in.close();
        int port = Integer.parseInt(ports.getProperty("pmservice.bindingPort"));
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
