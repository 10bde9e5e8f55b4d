package com.adventnet.sd.pm.server.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.adventnet.sd.pm.server.TestDatabase.query;
import static com.adventnet.sd.pm.server.TestDatabase.sql;

import com.adventnet.sd.pm.server.TestDatabase;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.PackageDownloadHelper;
import com.adventnet.sd.pm.server.util.PatchDownloadHelper;
import com.adventnet.sd.pm.server.util.SPDownloadHelper;
import com.adventnet.sd.pm.server.wengine.PMTaskScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import updateserver.UpdateServer;

/** The vulnerability-database update and the store downloads against the update / download stand-in. */
public class UpdateDBTaskTest {

    private static UpdateServer server;
    private static String home;

    @BeforeClass
    public static void startServer() throws Exception {
        TestDatabase.fresh();
        server = new UpdateServer(0);
        server.start();
        // a server root of its own whose pq.properties names the stand-in
        home = System.getProperty("server.home");
        File root = Files.createTempDirectory("pqhome").toFile();
        new File(root, "conf").mkdirs();
        File[] conf = new File(home, "conf").listFiles();
        for (int i = 0; i < conf.length; i++) {
            if (conf[i].isFile() && !conf[i].getName().equals("pq.properties")) {
                Files.copy(conf[i].toPath(), new File(root, "conf/" + conf[i].getName()).toPath());
            }
        }
        FileOutputStream out = new FileOutputStream(new File(root, "conf/pq.properties"));
        out.write(("crs.server=http://localhost:" + server.getPort() + "\n").getBytes());
        out.close();
        System.setProperty("server.home", root.getPath());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        System.setProperty("server.home", home);
    }

    @Test
    public void updateLoadsTheCatalogueOnceThenDownloadsIntoTheStore() throws Exception {
        Long taskId = runUpdate();
        assertEquals("1.0.0.1", query("SELECT DATAVERSION FROM BulletinDatastore WHERE TYPE='Windows'"));
        assertEquals("1.0.0.1", query("SELECT DATAVERSION FROM BulletinDatastore WHERE TYPE='Linux'"));
        assertEquals("3", query("SELECT COUNT(*) FROM Patch WHERE PATCHID BETWEEN 9001 AND 9003"));
        assertEquals("2", query("SELECT COUNT(*) FROM LinuxPatch WHERE PATCHID IN (100001, 100002)"));
        assertTrue(query("SELECT REMARKS FROM PMTaskDetails WHERE TASKID=" + taskId).indexOf("updated successfully for Linux") > 0);

        Long second = runUpdate();
        assertTrue(query("SELECT REMARKS FROM PMTaskDetails WHERE TASKID=" + second).indexOf("in sync with the latest patch information") > 0);

        Properties patch = PatchDownloadHelper.externalDownloadOfPatch(new Long(9001), new Integer(1033), taskId);
        assertEquals(Boolean.TRUE, patch.get("status"));
        assertEquals("AVAILABLE", query("SELECT STATUS FROM PatchStoreLocation WHERE PATCHID=9001"));
        assertEquals("Success", query("SELECT STATUS FROM PatchStoreAuditInfo WHERE PATCHID=9001 AND TASKID=" + taskId));
        File stored = new File(query("SELECT STOREPATH FROM PatchStoreLocation WHERE PATCHID=9001"));
        assertEquals(new File(PMUtil.getServerRoot(), "store/en/9001-WindowsXP-KB921883-x86-ENU.exe").getCanonicalPath(),
                stored.getCanonicalPath());
        assertEquals(4096, stored.length());

        Properties sp = SPDownloadHelper.externalDownloadOfSP(new Integer(202), new Integer(1033), taskId);
        assertEquals(Boolean.TRUE, sp.get("status"));
        File spFile = new File(query("SELECT STOREPATH FROM ServicePackStoreLocation WHERE SERVICEPACKID=202"));
        assertEquals(Long.parseLong(query("SELECT SIZE FROM PMMSServicePackInfo WHERE SERVICEPACKID=202")), spFile.length());
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(Files.readAllBytes(spFile.toPath()));
        assertEquals(query("SELECT CHECKSUM FROM PMMSServicePackInfo WHERE SERVICEPACKID=202"), String.valueOf(crc.getValue()));
        assertEquals("Success", query("SELECT STATUS FROM ServicePackStoreAuditInfo WHERE SERVICEPACKID=202 AND TASKID=" + taskId));

        // the Linux package a deployment of patch 100002 needs
        Properties pkg = PackageDownloadHelper.externalDownloadOfPackage(new Long(700001), taskId);
        assertEquals(Boolean.TRUE, pkg.get("status"));
        assertTrue(new File(query("SELECT STOREPATH FROM PackageStoreLocation WHERE PACKAGEID=700001")).isFile());

        // a proxy that is not there: the download fails with the code's remark
        sql("INSERT INTO ProxyConfiguration (PCID, HTTPPROXYHOST, HTTPPROXYPORT, HTTPPROXYUSER, HTTPPROXYPASSWORD) VALUES (1, 'localhost', 1, '', '')");
        try {
            PatchDownloadHelper.externalDownloadOfPatch(new Long(9002), new Integer(1033), taskId);
        } finally {
            sql("DELETE FROM ProxyConfiguration");
            System.clearProperty("proxyHost");
            System.clearProperty("proxyPort");
            System.clearProperty("proxySet");
        }
        assertEquals("The download of the patch failed. Connection refused",
                query("SELECT REMARKS FROM PatchStoreAuditInfo WHERE PATCHID=9002 AND TASKID=" + taskId));
        assertEquals("DLOAD_FAILED", query("SELECT STATUS FROM PatchStoreLocation WHERE PATCHID=9002"));
    }

    /** Starts the update the way the web client starts tasks and waits for it to finish. */
    private static Long runUpdate() throws Exception {
        Properties prop = new Properties();
        prop.put("operationType", "10");
        Long taskId = new PMTaskScheduler().executeNow(prop);
        for (int i = 0; i < 600 && !"COMPLETED".equals(query("SELECT STATUS FROM PMTaskDetails WHERE TASKID=" + taskId)); i++) {
            Thread.sleep(100);
        }
        assertEquals("COMPLETED", query("SELECT STATUS FROM PMTaskDetails WHERE TASKID=" + taskId));
        return taskId;
    }
}
