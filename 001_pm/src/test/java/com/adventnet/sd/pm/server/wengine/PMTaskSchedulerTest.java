package com.adventnet.sd.pm.server.wengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.TestDatabase;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Operations run now and on schedule through the work engine. The two patches are already in the store,
 * so their download tasks need no outside server.
 */
public class PMTaskSchedulerTest
{
    private static final Long[] PATCHES = {new Long(1001), new Long(1002)};
    private static ArrayList files = new ArrayList();

    @BeforeClass
    public static void twoPatchesInTheStore() throws Exception
    {
        TestDatabase.fresh();
        String store = PMUtil.getPatchStoreConfiguration().getProperty("STOREDIR");
        new File(store).mkdirs();
        for (int i = 0; i < PATCHES.length; i++) {
            Row patch = new Row("Patch");
            patch.set("PATCHID", PATCHES[i]);
            patch.set("BULLETINID", "MS06-00" + i);
            Row location = new Row("PMPatchLocation");
            location.set("PMLOCATIONID", PATCHES[i]);
            location.set("PATCHID", PATCHES[i]);
            location.set("LANGUAGEID", new Integer(1));
            location.set("PATCHNAME", "KB" + PATCHES[i] + ".exe");
            location.set("PATH", "http://127.0.0.1:9/KB" + PATCHES[i] + ".exe");
            location.set("TYPE", new Integer(0));
            DataObject dobj = PMUtil.getPersistenceAPI().constructDataObject();
            dobj.addRow(patch);
            dobj.addRow(location);
            PMUtil.getPersistenceAPI().add(dobj);
            File file = new File(store, PATCHES[i] + "-KB" + PATCHES[i] + ".exe");
            new FileOutputStream(file).close();
            files.add(file);
        }
    }

    @AfterClass
    public static void removeFiles()
    {
        for (int i = 0; i < files.size(); i++) {
            ((File) files.get(i)).delete();
        }
    }

    @Test
    public void executeNowRunsTheDownloadTaskOncePerPatch() throws Exception
    {
        Properties prop = patchDownload();
        Long taskId = new PMTaskScheduler().executeNow(prop);
        Row task = waitForTask(taskId, "STATUS", "COMPLETED");
        assertEquals(new Integer(2), task.get("COUNTER"));
        assertEquals("2 Patch(es) downloaded successfully.", task.get("REMARKS"));
        assertAuditOfBothPatches(taskId);
    }

    @Test
    public void onceScheduleFiresTheFanOutWhichRunsAChildFlowPerPatch() throws Exception
    {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.SECOND, 65);   // the next whole minute at least 5 s ahead
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        Properties prop = patchDownload();
        prop.put("workflowName", "EPMWorkFlow");
        prop.put("scheduleType", "Once");
        prop.put("timeOfDay", String.valueOf(at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE) / 60f));
        prop.put("dateOfMonth", String.valueOf(at.get(Calendar.DATE)));
        prop.put("monthOfYear", String.valueOf(at.get(Calendar.MONTH)));
        prop.put("yearOfDecade", String.valueOf(at.get(Calendar.YEAR)));
        Long taskId = new PMTaskScheduler().addSchedule(prop);
        assertEquals("SCHEDULED", PMUtil.getPMTaskDetailsDO(taskId).getFirstRow("PMTaskDetails").get("STATUS"));

        // DummyTask, then MultipleExternalPatchDownloadTask starts a flow per patch; the last one ends the run
        Row task = waitForTask(taskId, "REMARKS", "2 Patch(es) downloaded successfully.");
        assertEquals("COMPLETED", task.get("STATUS"));
        assertEquals(new Integer(2), task.get("COUNTER"));
        assertTrue(((Long) task.get("STARTTIME")).longValue() >= at.getTimeInMillis());
        assertAuditOfBothPatches(taskId);
    }

    @Test
    public void dailyAndMonthlySchedulesKeepTheirTimeAndDays() throws Exception
    {
        Properties daily = new Properties();
        daily.put("operationType", "10");
        daily.put("workflowName", "EPMWorkFlow");
        daily.put("scheduleType", "Daily");
        daily.put("timeOfDay", "1.05");    // 01:03 as the forms give it
        daily.put("dateOfMonth", "31");
        daily.put("monthOfYear", "0");
        daily.put("yearOfDecade", "2031");
        Row calendar = calendarRow(new PMTaskScheduler().addSchedule(daily));
        assertEquals("Daily 63 31/0/2031", calendar.get("REPEAT_FREQUENCY") + " " + calendar.get("TIME_OF_DAY") + " "
                + calendar.get("DATE_OF_MONTH") + "/" + calendar.get("MONTH_OF_YEAR") + "/" + calendar.get("YEAR_OF_DECADE"));

        Properties monthly = new Properties();
        monthly.put("operationType", "10");
        monthly.put("workflowName", "EPMWorkFlow");
        monthly.put("scheduleType", "Monthly");
        monthly.put("timeOfDay", "1.05");
        monthly.put("dateOfMonth", "1");
        ArrayList months = new ArrayList();
        months.add("1");
        monthly.put("monthsList", months);
        calendar = calendarRow(new PMTaskScheduler().addSchedule(monthly));
        assertEquals("Monthly 63 1/1", calendar.get("REPEAT_FREQUENCY") + " " + calendar.get("TIME_OF_DAY") + " "
                + calendar.get("DATE_OF_MONTH") + "/" + calendar.get("MONTH_OF_YEAR"));
    }

    @Test
    public void addingByAnIPRangeTakesEveryAddressAcrossAnOctetBoundary() throws Exception
    {
        Properties prop = new Properties();
        prop.setProperty("operationType", "1");
        prop.setProperty("mode", "Remote");
        prop.setProperty("type", "Windows");
        prop.setProperty("addDeviceType", "ip");
        prop.setProperty("startIP", "127.0.254.250");
        prop.setProperty("endIP", "127.1.0.3");   // .250 to .254, then 127.1.0.1 to .3
        prop.setProperty("win_admin_loginname", "admin");
        prop.setProperty("win_admin_password", "secret");
        Long taskId = new PMTaskScheduler().executeNow(prop);
        Object count = null;
        for (int i = 0; i < 100 && (count == null || new Integer(0).equals(count)); i++) {
            Thread.sleep(100);
            count = PMUtil.getPMTaskDetailsDO(taskId).getFirstRow("PMTaskDetails").get("COUNTER");
        }
        assertEquals(new Integer(8), count);
    }

    private static Properties patchDownload()
    {
        ArrayList patches = new ArrayList();
        ArrayList languages = new ArrayList();
        for (int i = 0; i < PATCHES.length; i++) {
            patches.add(PATCHES[i]);
            languages.add(new Integer(1));
        }
        Properties prop = new Properties();
        prop.put("operationType", "7");
        prop.put("patches", patches);
        prop.put("languageList", languages);
        return prop;
    }

    /** Waits up to 90 s for the task's column to hold the value. */
    private static Row waitForTask(Long taskId, String column, String value) throws Exception
    {
        Row row = null;
        for (int i = 0; i < 900; i++) {
            row = PMUtil.getPMTaskDetailsDO(taskId).getFirstRow("PMTaskDetails");
            if (value.equals(row.get(column))) {
                break;
            }
            Thread.sleep(100);
        }
        assertEquals(value, row.get(column));
        return row;
    }

    private static void assertAuditOfBothPatches(Long taskId) throws Exception
    {
        DataObject audit = PMUtil.getPersistenceAPI().get("PatchStoreAuditInfo",
                new Criteria(new Column("PatchStoreAuditInfo", "TASKID"), taskId, 0));
        assertEquals(2, audit.size("PatchStoreAuditInfo"));
        for (Iterator it = audit.getRows("PatchStoreAuditInfo"); it.hasNext();) {
            Row row = (Row) it.next();
            assertEquals("Available", row.get("STATUS"));
            assertEquals("Patch already available in the server store.", row.get("REMARKS"));
        }
    }

    private static Row calendarRow(Long taskId) throws Exception
    {
        Persistence per = PMUtil.getPersistenceAPI();
        Object scheduleId = per.get("PMScheduledTaskDetails", new Criteria(new Column("PMScheduledTaskDetails", "TASKID"), taskId, 0))
                .getFirstRow("PMScheduledTaskDetails").get("SCHEDULE_ID");
        return per.get("Calendar", new Criteria(new Column("Calendar", "SCHEDULE_ID"), scheduleId, 0)).getFirstRow("Calendar");
    }
}
