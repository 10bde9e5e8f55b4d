package com.adventnet.sd.pm.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.TestDatabase;
import com.adventnet.sd.pm.server.wengine.PMTaskScheduler;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.message.WorkFlowMessage;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules the server's facade carries for its callers.
 */
public class PMUtilTest
{
    @BeforeClass
    public static void freshDatabase() throws Exception
    {
        TestDatabase.fresh();
    }

    @Test
    public void passwordSurvivesEncodeThenDecode()
    {
        String encoded = PMUtil.getEncodedString("Adm1n pass!");
        assertFalse(encoded.contains("Adm1n"));
        assertEquals("Adm1n pass!", PMUtil.getDecodedString(encoded));
    }

    @Test
    public void updatePMTaskDetailsChangesTheTaskRow() throws Exception
    {
        Row task = new Row("PMTaskDetails");
        task.set("TYPE", new Integer(2));
        task.set("STATUS", "RUNNING");
        Long taskId = (Long) add("PMTaskDetails", task).get("TASKID");
        Properties prop = new Properties();
        prop.setProperty("STATUS", "COMPLETED");
        prop.put("COMPLETIONTIME", new Long(1234L));
        PMUtil.updatePMTaskDetails(taskId, prop);
        Row row = PMUtil.getPMTaskDetailsDO(taskId).getFirstRow("PMTaskDetails");
        assertEquals("COMPLETED", row.get("STATUS"));
        assertEquals(new Long(1234L), row.get("COMPLETIONTIME"));
        assertEquals(new Integer(2), row.get("TYPE"));
    }

    @Test
    public void deviceInfoAnswersWhatTheTasksRead() throws Exception
    {
        Row product = new Row("Product");
        product.set("PRODUCTID", new Integer(9001));
        product.set("NAME", "Windows XP Professional");
        product.set("VERSION", "5.1");
        add("Product", product);
        Row device = new Row("DeviceInfo");
        device.set("NAME", "desk-7");
        device.set("TYPE", "Windows");
        device.set("MODE", "Remote");
        device.set("OSID", new Integer(9001));
        device.set("LANGUAGEID", new Integer(1033));
        device.set("OSSERVICEPACK", "Service Pack 2");
        device.set("ARCHITECTURE", "x86");
        Integer deviceId = (Integer) add("DeviceInfo", device).get("DEVICEID");

        Properties info = PMUtil.getDeviceInfo(deviceId);
        assertEquals("desk-7", info.getProperty("DEVICENAME"));
        assertEquals("Windows XP Professional", info.getProperty("OSNAME"));
        assertEquals("5.1", info.getProperty("VERSION"));
        assertEquals("Windows", info.getProperty("TYPE"));
        assertEquals("Remote", info.getProperty("MODE"));
        assertEquals(new Integer(9001), info.get("OSID"));
        assertEquals(new Integer(1033), info.get("LANGUAGEID"));
        assertEquals("Service Pack 2", info.getProperty("OSSERVICEPACK"));
        assertEquals("x86", info.getProperty("ARCHITECTURE"));
    }

    @Test
    public void eachOperationTypeGetsTheTemplateTheEngineRuns()
    {
        int[] ops = {1, 13, 2, 6, 9, 5, 8, 7, 10, 11, 12, 16};
        String[] templates = {"AddDevice", "AddDevice", "ScanDevice", "Inventory", "Inventory", "DownloadInstall",
                "UnInstall", "ExternalPatchDownload", "UpdateDB", "ExternalSPDownload", "SPDownloadInstall", "DeviceConfig"};
        for (int i = 0; i < ops.length; i++) {
            assertEquals("operation " + ops[i], templates[i], PMUtil.getWETemplateName(ops[i]));
            WorkEngine.getInstance().initWorkFlowMessage(templates[i], new WorkFlowMessage());
        }
    }

    @Test
    public void withNoLicenceAddingASystemIsRefused() throws Exception
    {
        Properties prop = new Properties();
        prop.setProperty("operationType", "1");
        prop.setProperty("addDeviceType", "name");
        prop.setProperty("deviceName", "127.0.0.1");
        prop.setProperty("mode", "Remote");
        prop.setProperty("type", "Windows");
        prop.setProperty("protocol", "");
        prop.setProperty("protocolPort", "");
        prop.setProperty("prompts", "");
        Long taskId = new PMTaskScheduler().executeNow(prop);

        for (int i = 0; i < 100 && !"COMPLETED".equals(PMUtil.getPMTaskDetailsDO(taskId).getFirstRow("PMTaskDetails").get("STATUS")); i++) {
            Thread.sleep(100);
        }
        Row audit = PMUtil.getPersistenceAPI().get("DeviceAuditInfo",
                new Criteria(new Column("DeviceAuditInfo", "TASKID"), taskId, 0)).getFirstRow("DeviceAuditInfo");
        assertEquals("Failed", audit.get("STATUS"));
        assertEquals("License limit of 0 systems to manage exceeded, so system addition cannot proceed further.",
                audit.get("REMARKS"));
        assertEquals("COMPLETED", PMUtil.getPMTaskDetailsDO(taskId).getFirstRow("PMTaskDetails").get("STATUS"));
    }

    private static Row add(String table, Row row) throws Exception
    {
        DataObject dobj = PMUtil.getPersistenceAPI().constructDataObject();
        dobj.addRow(row);
        return PMUtil.getPersistenceAPI().add(dobj).getFirstRow(table);
    }
}
