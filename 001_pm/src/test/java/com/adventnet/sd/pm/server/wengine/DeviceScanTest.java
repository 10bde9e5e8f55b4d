package com.adventnet.sd.pm.server.wengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.adventnet.sd.pm.server.TestDatabase.query;
import static com.adventnet.sd.pm.server.TestDatabase.sql;

import com.adventnet.sd.pm.server.PMServer;

import devicesim.DeviceSimulator;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs through the agent channel on a managed system: the device simulator (its Linux system, an agent on 127.0.0.2)
 * answers on the server's agent socket; the scan tables follow from its packages and the catalogue.
 */
public class DeviceScanTest {
    private static PMServer server;
    private static DeviceSimulator sim;

    @BeforeClass
    public static void start() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        server = new PMServer();
        server.openServerSocket(port);
        daemon(new Runnable() {
            public void run() {
                try {
                    server.startListening();
                } catch (Exception e) {
                    // closed by stop()
                }
            }
        });
        sim = new DeviceSimulator(0, "localhost", port, new File(System.getProperty("java.io.tmpdir"), "devicesim-" + System.nanoTime()));
        daemon(sim);
        sql("INSERT IGNORE INTO Product (PRODUCTID, NAME, VERSION) VALUES (10001,'Red Hat Enterprise Linux 4','4')",
            "INSERT IGNORE INTO Patch (PATCHID, PATCHNAME, SBID) VALUES (100001,'openssl','0'),(100002,'openssh','0')",
            "INSERT IGNORE INTO LinuxPatch (PATCHID, APPNAME, APPVERSION, APPRELEASE, ARCHITECTURE) VALUES "
                + "(100001,'openssl','0.9.7a','43.14','i386'),(100002,'openssh','3.9p1','8.RHEL4.17','i386')",
            "INSERT IGNORE INTO AffectedProduct (PATCHID, PRODUCTID) VALUES (100001,10001),(100002,10001)",
            "DELETE FROM DeviceInfo WHERE NAME IN ('127.0.0.2','127.0.0.3')",
            // the managed system as a licensed installation holds it (no licence here lets it be added)
            "INSERT INTO DeviceInfo (NAME, DISPLAYNAME, TYPE, MODE, OSID, ARCHITECTURE, LANGUAGEID, PORT, IPADDRESS, OSSERVICEPACK, STATUS) "
                + "VALUES ('127.0.0.2','127.0.0.2','Linux','Agent',10001,'i686',1," + sim.getPort() + ",'127.0.0.2','','Running')",
            "INSERT INTO DeviceToGroup (DEVICEID, GROUPID, STATUS) SELECT d.DEVICEID, g.GROUPID, 'Compliant' FROM DeviceInfo d, DeviceGroup g "
                + "WHERE d.NAME='127.0.0.2' AND g.GROUPNAME IN ('All Systems','Linux','Red Hat')");
    }

    @AfterClass
    public static void stop() throws Exception {
        sim.close();
        server.stop();
    }

    @Test
    public void scanFindsMissingAndInstalledPackages() throws Exception {
        String device = query("SELECT DEVICEID FROM DeviceInfo WHERE NAME='127.0.0.2'");
        String task = scan(device);
        assertEquals("Completed", query("SELECT SCANSTATUS FROM DeviceToScanInfo WHERE TASKID=" + task));
        assertEquals("Missing", query("SELECT STATUS FROM DeviceToPatch WHERE DEVICEID=" + device + " AND PATCHID=100001"));
        assertEquals("Available", query("SELECT STATUS FROM DeviceToPatch WHERE DEVICEID=" + device + " AND PATCHID=100002"));
        assertEquals("1/1", query("SELECT CONCAT(v.MISSINGPATCHC,'/',v.AVAILABLEPATCHC) FROM PMScanVulDetails v, PMScanInfo s "
                + "WHERE v.PMSCANID=s.PMSCANID AND s.TASKID=" + task));
    }

    @Test
    public void i686SystemIsNotCheckedForAnI386PatchWhoseBulletinHasAnI686One() throws Exception {
        sql("UPDATE Patch SET BULLETINID=CONCAT('RHSA-', PATCHID) WHERE PATCHID IN (100001,100002)",
            "INSERT INTO Patch (PATCHID, PATCHNAME, SBID, BULLETINID) VALUES (100003,'openssl','0','RHSA-100001'),(100004,'zlib','0','RHSA-100004')",
            "INSERT INTO LinuxPatch (PATCHID, APPNAME, APPVERSION, APPRELEASE, ARCHITECTURE) VALUES "
                + "(100003,'openssl','0.9.7a','43.14','i686'),(100004,'zlib','1.2.1.2','1.2','i686')",
            "INSERT INTO AffectedProduct (PATCHID, PRODUCTID) VALUES (100003,10001),(100004,10001)");
        try {
            String task = scan(query("SELECT DEVICEID FROM DeviceInfo WHERE NAME='127.0.0.2'"));
            assertEquals("100002,100003,100004", query("SELECT GROUP_CONCAT(PATCHID ORDER BY PATCHID) FROM LinuxCheckDetail WHERE TASKID=" + task));
        } finally {
            sql("DELETE FROM AffectedProduct WHERE PATCHID IN (100003,100004)", "DELETE FROM LinuxPatch WHERE PATCHID IN (100003,100004)",
                "DELETE FROM Patch WHERE PATCHID IN (100003,100004)");
        }
    }

    @Test
    public void systemThatDoesNotAnswerFailsTheScan() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        sql("INSERT INTO DeviceInfo (NAME, DISPLAYNAME, TYPE, MODE, OSID, ARCHITECTURE, LANGUAGEID, PORT, IPADDRESS, OSSERVICEPACK) "
                + "VALUES ('127.0.0.3','127.0.0.3','Linux','Agent',10001,'x86_64',1033," + port + ",'127.0.0.3','')");
        String task = scan(query("SELECT DEVICEID FROM DeviceInfo WHERE NAME='127.0.0.3'"));
        assertEquals("Failed", query("SELECT SCANSTATUS FROM DeviceToScanInfo WHERE TASKID=" + task));
        assertTrue(query("SELECT REMARKS FROM DeviceToScanInfo WHERE TASKID=" + task).startsWith("Unable to send inventory scan request"));
    }

    @Test
    public void configurationChangeReachesTheAgent() throws Exception {
        Properties prop = new Properties();
        ArrayList devices = new ArrayList();
        devices.add(new Integer(query("SELECT DEVICEID FROM DeviceInfo WHERE NAME='127.0.0.2'")));
        prop.put("operationType", "16");
        prop.put("devices", devices);
        prop.put("config_sname", "pqserver");
        String task = run(prop).toString();
        assertEquals("Success", query("SELECT STATUS FROM DeviceConfigAuditInfo WHERE TASKID=" + task));
    }

    /** Scans the system now (inventory, then scan) and waits for the task to complete; answers the task id. */
    private static String scan(String device) throws Exception {
        Properties prop = new Properties();
        ArrayList devices = new ArrayList();
        devices.add(new Integer(device));
        prop.put("operationType", "9");
        prop.put("devices", devices);
        prop.put("updateType", "All");
        prop.put("updateDB", Boolean.FALSE);
        return run(prop).toString();
    }

    /** Runs the task now and waits for it to complete. */
    private static Long run(Properties prop) throws Exception {
        Long taskId = new PMTaskScheduler().executeNow(prop);
        for (int i = 0; i < 150 && !"COMPLETED".equals(query("SELECT STATUS FROM PMTaskDetails WHERE TASKID=" + taskId)); i++) {
            Thread.sleep(200);
        }
        assertEquals("COMPLETED", query("SELECT STATUS FROM PMTaskDetails WHERE TASKID=" + taskId));
        return taskId;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }
}
