package com.adventnet.sd.pm.server.jreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.customview.CustomViewRequest;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.TestDatabase;
import com.adventnet.sd.pm.server.task.TaskUtil;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.wengine.PMTaskScheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The audit list of a scheduled scan: every system of the task, left-joined to its scan status.
 */
public class TaskReportUtilTest
{
    private static Long taskId;

    /** Systems db-a (scan Success), web-b (not scanned yet) and mail-c (Failed) of a scheduled scan. */
    @BeforeClass
    public static void scheduledScanOfThreeSystems() throws Exception
    {
        TestDatabase.fresh();
        ArrayList devices = new ArrayList();
        String[] names = {"db-a", "web-b", "mail-c"};
        for (int i = 0; i < names.length; i++) {
            DataObject dobj = PMUtil.getPersistenceAPI().constructDataObject();
            Row row = new Row("DeviceInfo");
            row.set("NAME", names[i]);
            dobj.addRow(row);
            devices.add(PMUtil.getPersistenceAPI().add(dobj).getFirstRow("DeviceInfo").get("DEVICEID"));
        }
        Properties prop = new Properties();
        prop.put("workflowName", "EPMWorkFlow");
        prop.put("operationType", "2");
        prop.put("devices", devices);
        prop.put("scheduleType", "Once");   // a date gone by: it never runs
        prop.put("timeOfDay", "10.0");
        prop.put("dateOfMonth", "1");
        prop.put("monthOfYear", "0");
        prop.put("yearOfDecade", "2020");
        taskId = new PMTaskScheduler().addSchedule(prop);

        ArrayList scanned = new ArrayList();
        scanned.add(devices.get(0));
        scanned.add(devices.get(2));
        TaskUtil.createDeviceToScanInfoRows(taskId, scanned, "Running");
        TaskUtil.processScanAuditInfo(taskId, (Integer) devices.get(0), "Success", "Scanned");
        TaskUtil.processScanAuditInfo(taskId, (Integer) devices.get(2), "Failed", "No answer");
    }

    @Test
    public void leftJoinedSortedRangeOfTheAuditQuery() throws Exception
    {
        SelectQuery sq = TaskReportUtil.getAuditInfoSelectQuery(taskId, new Integer(2), "SYSTEMNAME", "descending", null, null, null);
        sq.setRange(new Range(1, 2));
        DataObject dobj = PMUtil.getPersistenceAPI().get(sq);
        ArrayList names = new ArrayList();
        for (Iterator it = dobj.getRows("DeviceInfo"); it.hasNext();) {
            names.add(((Row) it.next()).get("NAME"));
        }
        assertEquals("[web-b, mail-c]", names.toString());
        assertEquals(1, dobj.size("DeviceToScanInfo"));
        assertEquals("Failed", dobj.getFirstRow("DeviceToScanInfo").get("SCANSTATUS"));
    }

    @Test
    public void starSearchOnTheStatusAliasFindsOnlyMatchingSystems() throws Exception
    {
        TableModel tm = auditList("*fail*");
        assertEquals(1, tm.getRowCount());
        assertEquals("mail-c", tm.getValueAt(0, 0));
        assertEquals("Failed", tm.getValueAt(0, 2));

        // "Yet to start" finds the systems with no status yet
        tm = auditList("*Yet to start*");
        assertEquals(1, tm.getRowCount());
        assertEquals("web-b", tm.getValueAt(0, 0));
        assertNull(tm.getValueAt(0, 2));
    }

    private static TableModel auditList(String searchVal) throws Exception
    {
        SelectQuery sq = TaskReportUtil.getAuditInfoSelectQuery(taskId, new Integer(2), null, null, "STATUS", searchVal, null);
        return (TableModel) PMUtil.getCVManagerForTable().getData(new CustomViewRequest(sq)).getModel();
    }
}
