package com.adventnet.sd.pm.webclient.reports.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.sd.pm.webclient.TestDatabase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.Test;

/**
 * The report actions. The task status report exported as PDF: the report is designed in code by ReportUtil and
 * compiled at run time, so its expressions must find the project's classes (ClientCommonUtil) on the report
 * compiler's class path.
 */
public class ReportActionsTest
{
    @Test
    public void exportedTaskReportHoldsTheTasksOfTheTypeAsked() throws Exception
    {
        TestDatabase.sql("DELETE FROM PMTaskDetails WHERE TASKID IN (901, 902)",
                "INSERT INTO PMTaskDetails (TASKID, TYPE, OWNER, CREATIONTIME, COMPLETIONTIME, STATUS, REMARKS) VALUES "
                + "(901, 9, 'admin', 1136160000000, 1136160120000, 'COMPLETED', 'Scanned hosta'), (902, 1, 'admin', 1136073600000, NULL, 'RUNNING', 'Adding hostb')");

        Map params = new HashMap();
        params.put("export", "pdf");
        params.put("taskType", "Scan");
        Map attrs = new HashMap();
        HttpServletRequest request = request(params, attrs);
        ActionMapping mapping = new ActionMapping();
        mapping.setParameter("viewName=TaskDetails");
        mapping.addForwardConfig(new ActionForward("export", "/jsp/export.jsp", false));

        ActionForward forward = new TaskDetailsAction().perform(mapping, null, request, null);

        assertEquals("export", forward.getName());
        JasperPrint print = (JasperPrint) attrs.get("jasperprint");
        assertNotNull(print);
        StringBuffer text = new StringBuffer();
        for (Iterator p = print.getPages().iterator(); p.hasNext();) {
            for (Iterator e = ((JRPrintPage) p.next()).getElements().iterator(); e.hasNext();) {
                JRPrintElement element = (JRPrintElement) e.next();
                if (element instanceof JRPrintText) text.append(((JRPrintText) element).getText()).append('|');
            }
        }
        assertTrue(text.toString(), text.indexOf("Task Status Report") >= 0);
        assertTrue(text.toString(), text.indexOf("Scanned hosta") >= 0);
        assertFalse(text.toString(), text.indexOf("Adding hostb") >= 0);
        byte[] pdf = JasperExportManager.exportReportToPdf(print);
        assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
    }

    @Test
    public void auditReportOfAnUnknownTaskOrOfAVulnerabilityUpdateIsRefused() throws Exception
    {
        TestDatabase.sql("DELETE FROM PMTaskDetails WHERE TASKID = 903",
                "INSERT INTO PMTaskDetails (TASKID, TYPE, OWNER, CREATIONTIME, STATUS, REMARKS) VALUES (903, 10, 'admin', 1136160000000, 'COMPLETED', 'Updated')");
        String[] tasks = {"987654", "903"};
        for (int i = 0; i < tasks.length; i++) {
            Map params = new HashMap();
            params.put("taskId", tasks[i]);
            Map attrs = new HashMap();
            ActionMapping mapping = new ActionMapping();
            mapping.setParameter("viewName=AuditInfo");
            mapping.addForwardConfig(new ActionForward("invaliddata", "/jsp/invaliddata.jsp", false));

            ActionForward forward = new AuditInfoAction().execute(mapping, null, request(params, attrs), null);

            assertEquals("invaliddata", forward.getName());
            assertEquals("No Audit Information found", attrs.get("title"));
        }
    }

    @Test
    public void customReportListsTheSystemsWhoseOperatingSystemHasTheServicePack() throws Exception
    {
        TestDatabase.sql("DELETE FROM MSServicePack WHERE SERVICEPACKID IN (9702, 9703)", "DELETE FROM DeviceInfo WHERE DEVICEID = 9701",
                "INSERT INTO MSServicePack (SERVICEPACKID, NAME) VALUES (9702, 'Test XP Service Pack 2'), (9703, 'Test XP Service Pack 3')",
                "INSERT INTO DeviceInfo (DEVICEID, NAME, OSSERVICEPACK) VALUES (9701, 'sp-host', 'Test XP Service Pack 2')");
        ActionMapping mapping = new ActionMapping();
        mapping.addForwardConfig(new ActionForward("customreport", "/jsp/customreport.jsp", false));
        Map params = new HashMap();
        params.put("action", "show");
        Map attrs = new HashMap();

        params.put("SPID", "9702");
        new CustomReportAction().perform(mapping, null, request(params, attrs), null);
        TableModel installed = (TableModel) attrs.get("installedsystems");
        assertEquals(1, installed.getRowCount());
        assertEquals(new Integer(9701), installed.getValueAt(0, 0));

        params.put("SPID", "9703");
        new CustomReportAction().perform(mapping, null, request(params, attrs), null);
        assertEquals(0, ((TableModel) attrs.get("installedsystems")).getRowCount());
    }

    /** A request answering the given parameters and keeping its attributes in attrs. */
    private static HttpServletRequest request(final Map params, final Map attrs)
    {
        return (HttpServletRequest) Proxy.newProxyInstance(ReportActionsTest.class.getClassLoader(),
                new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] a) {
                        String n = m.getName();
                        if (n.equals("getParameter")) return params.get(a[0]);
                        if (n.equals("getAttribute")) return attrs.get(a[0]);
                        if (n.equals("setAttribute")) attrs.put(a[0], a[1]);
                        if (n.equals("getRemoteUser")) return "admin";
                        return null;
                    }
                });
    }
}
