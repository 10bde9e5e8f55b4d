/*
 * Struts action that shows the per-target audit results of a task, with optional search, column
 * sorting and paging. It can also export the same results as a Jasper report or email it. The task
 * id comes from the request parameters, or from a request attribute set by a scheduling flow,
 * which picks a different forward at the end. The task type picks which request attribute the
 * table model is stored under, so the JSP can choose its layout. Query building and task lookup
 * are handed to TaskReportUtil through thin static wrappers.
 */
package com.adventnet.sd.pm.webclient.reports.action;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sd.pm.server.jreport.ReportParams;
import com.adventnet.sd.pm.server.jreport.ReportUtil;
import com.adventnet.sd.pm.server.jreport.SubReportParams;
import com.adventnet.sd.pm.server.jreport.TaskReportUtil;
import com.adventnet.sd.pm.server.util.MailManager;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AuditInfoAction extends Action
{
    private static Logger logger;
    
    public AuditInfoAction() {
    }
    
    public ActionForward execute(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        String select = null;
        String searchVal = null;
        // A search narrows the query by the chosen column. Every column except PATCHID is matched
        // by wildcard, so "KB12" becomes "*KB12*", while patch ids must match exactly.
        if (request.getParameter("operation") != null && request.getParameter("operation").equals("search")) {
            select = request.getParameter("select");
            searchVal = request.getParameter("textCriteria");
            if (!select.equals("PATCHID")) {
                searchVal = "*" + searchVal + "*";
            }
            request.setAttribute("result", "Search Result");
        }
        String columnName = request.getParameter("colName");
        String sortType = request.getParameter("sortType");
        Integer taskType = null;
        Long taskId = null;
        boolean isScheduled = false;
        // With no taskId parameter, the id is taken from a request attribute placed by a
        // forwarding action. That case is remembered as a scheduled view so the result goes to the
        // "scheduleinfo" forward instead of "auditinfo".
        if (request.getParameter("taskId") != null) {
            taskId = new Long(request.getParameter("taskId"));
        }
        else {
            taskId = (Long)request.getAttribute("taskId");
            isScheduled = true;
        }
        final Properties taskDetailsProp = getTaskDetails(taskId);
        // Task type is resolved in order: request parameter, then request attribute, then the
        // stored task details. If all three are absent, the task is treated as deleted and the
        // invalid-data page is shown.
        if (request.getParameter("taskType") != null) {
            taskType = new Integer(request.getParameter("taskType"));
        }
        else if (request.getAttribute("taskType") != null) {
            taskType = (Integer)request.getAttribute("taskType");
        }
        else {
            if (taskDetailsProp == null || taskDetailsProp.getProperty("INT_TASKTYPE") == null) {
                final String message = "There is no audit information available for this task.<br>Possible Reason: Task might have been deleted";
                request.setAttribute("message", message);
                request.setAttribute("title", "No Audit Information found");
                return mapping.findForward("invaliddata");
            }
            final String strTaskType = taskDetailsProp.getProperty("INT_TASKTYPE");
            taskType = new Integer(strTaskType);
        }
        String groupName = null;
        String exportGrpNameParams = "";
        String exportHeading = "";
        // The group name is kept in three forms: raw for the query, URL-encoded for the graph link
        // in emailed reports, and prefixed with ">> " for the report title.
        if (request.getParameter("groupName") != null) {
            groupName = request.getParameter("groupName");
            exportGrpNameParams = "&groupName=" + URLEncoder.encode(groupName, StandardCharsets.UTF_8);
            exportHeading = ">> " + groupName;
        }
        final SelectQuery sq = getAuditInfoSelectQuery(taskId, taskType, columnName, sortType, select, searchVal, groupName);
        if (sq == null) {
            request.setAttribute("message", "There is no audit information available for this task.");
            request.setAttribute("title", "No Audit Information found");
            return mapping.findForward("invaliddata");
        }
        // The table model is built from the incoming sort settings, before the toggle below
        // changes them.
        final TableNavigatorModel tableModel = ClientCommonUtil.getTableModel(sq);
        // With no sort requested, the page defaults to STATUS descending. Otherwise the returned
        // sortType is the opposite of the one just applied, so the next header click reverses the
        // order. For example, a request with "ascending" sorts ascending and hands "descending"
        // back to the page.
        if (columnName == null && sortType == null) {
            columnName = "STATUS";
            sortType = "descending";
        }
        else if (sortType.equals("descending")) {
            sortType = "ascending";
        }
        else if (sortType.equals("ascending")) {
            sortType = "descending";
        }
        request.setAttribute("colName", columnName);
        request.setAttribute("sortType", sortType);
        final String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(), "viewName");
        final int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName, request.getRemoteUser());
        AuditInfoAction.logger.log(Level.INFO, "The view name and entry per page : " + viewName + " : " + entryPerPage);
        request.setAttribute("viewName", viewName);
        request.setAttribute("entryPerPage", String.valueOf(entryPerPage));
        // By default the first page is shown: rows 1 to entryPerPage, for example 1 to 25 when the
        // view is set to 25. FROM_INDEX and TO_INDEX replace both bounds together.
        long startIndex = 1L;
        long endIndex = entryPerPage;
        if (request.getParameter("FROM_INDEX") != null) {
            startIndex = new Long(request.getParameter("FROM_INDEX"));
            endIndex = new Long(request.getParameter("TO_INDEX"));
        }
        String pageNumber = "1";
        if (request.getParameter("PAGE_NUMBER") != null) {
            pageNumber = request.getParameter("PAGE_NUMBER");
        }
        tableModel.showRange(startIndex, endIndex);
        request.setAttribute("taskId", taskId);
        request.setAttribute("taskType", taskType);
        request.setAttribute("Page_Number", pageNumber);
        request.setAttribute("taskDetailsProp", taskDetailsProp);
        // Task types 1 and 13 share the device view, 2 and 9 the scan view, and 5 and 8 the
        // deployment view. Types 7, 11, 12 and 16 each have their own attribute. Any other type
        // sets none of them, so the page receives no table.
        final int intTaskType = (int)taskType;
        if (intTaskType != 1 && intTaskType != 13) {
            if (intTaskType != 2 && intTaskType != 9) {
                if (intTaskType != 5 && intTaskType != 8) {
                    if (intTaskType == 7) {
                        request.setAttribute("downloadauditinfo", tableModel);
                    }
                    else if (intTaskType == 11) {
                        request.setAttribute("spdownloadauditinfo", tableModel);
                    }
                    else if (intTaskType == 12) {
                        request.setAttribute("spinstallauditinfo", tableModel);
                    }
                    else if (intTaskType == 16) {
                        request.setAttribute("agentconfigauditinfo", tableModel);
                    }
                }
                else {
                    request.setAttribute("deploymentauditinfo", tableModel);
                }
            }
            else {
                request.setAttribute("scanauditinfo", tableModel);
            }
        }
        else {
            request.setAttribute("deviceauditinfo", tableModel);
        }
        try {
            if (request.getParameter("export") != null || request.getParameter("emailreport") != null) {
                // Each entry gives a result column key and its report heading, followed by further
                // per-column settings passed to ReportParams as strings.
                final String[][] displayColumns = { { "DISPLAYNAME", "Display Name", null, null, "150" }, { "STATUS", "Status", "Not yet executed", null, "60" }, { "REMARKS", "Remarks", "None", null, "200" }, { "BULLETINID", "Bulletin ID", null, null, "70" }, { "PATCHID", "Patch ID", null, null, "60" }, { "PATCHNAME", "Patch Name", null, null, null }, { "NAME", "Service Pack Name", null, null, null } };
                final ReportParams params = new ReportParams();
                params.setFormat(displayColumns);
                params.setTitle("Task Audit Report" + exportHeading);
                params.setReportName("taksauditreport");
                // An email request takes its format from reportType, while an export takes it from
                // the value of the export parameter itself.
                if (request.getParameter("emailreport") != null) {
                    params.setReportType(request.getParameter("reportType"));
                }
                else {
                    params.setReportType(request.getParameter("export"));
                }
                params.setSelectQuery(sq);
                final SubReportParams[] subparams = { null };
                subparams[0] = new SubReportParams();
                subparams[0].setReportName("TaskDetails");
                subparams[0].setX(0);
                // the group name goes into a report expression string literal, so quotes and backslashes are escaped
                final String exprGroupName = (groupName == null) ? null : groupName.replace("\\", "\\\\").replace("\"", "\\\"");
                // A null group name is concatenated as the text "null" inside the expression.
                subparams[0].setExpression("com.adventnet.sd.pm.server.jreport.ReportUtil.getTaskDetailsReport(\"" + taskId + "\",\"" + exprGroupName + "\")");
                final JasperPrint jp = ReportUtil.getReport(params, subparams, 0);
                if (request.getParameter("export") != null) {
                    request.setAttribute("jasperprint", jp);
                    request.setAttribute("reportType", request.getParameter("export"));
                    return mapping.findForward("export");
                }
                if (request.getParameter("emailreport") != null) {
                    String reportType = request.getParameter("reportType");
                    // The default of pdf only affects the mail call and the confirmation message.
                    // The report itself was already built with the original, possibly null,
                    // reportType.
                    if (reportType == null) {
                        reportType = "pdf";
                    }
                    final MailManager mail = MailManager.getInstance();
                    final String toAddress = request.getParameter("To");
                    final String emailSubject = request.getParameter("emailSubject");
                    final String emailContent = request.getParameter("emailContent");
                    AuditInfoAction.logger.info("Email Content ::" + emailContent);
                    // The logo and a 320 by 155 audit-count graph for this task, and for the group
                    // if one is given, are passed to the mailer along with the report.
                    final Vector v = new Vector();
                    v.add(ClientCommonUtil.getPQWebURL(false) + "/images/logo.gif");
                    v.add(ClientCommonUtil.getPQWebURL(false) + "/graph?name=AuditInfoCount&taskId=" + taskId + "&width=320&height=155" + exportGrpNameParams);
                    final int res = mail.sendMail(toAddress, emailSubject, emailContent, jp, reportType, request.getParameter("reportName"), v);
                    // Only a result of 1 from sendMail is reported as success.
                    if (res == 1) {
                        request.setAttribute("message", "Report has been sent in " + reportType + " format");
                    }
                    else {
                        request.setAttribute("message", "There is a problem in sending report");
                    }
                    return mapping.findForward("sendemailreport");
                }
            }
        }
        catch (Exception e) {
            AuditInfoAction.logger.log(Level.INFO, "Exception : ", e);
        }
        if (isScheduled) {
            request.setAttribute("isScheduled", new Boolean(true));
            return mapping.findForward("scheduleinfo");
        }
        return mapping.findForward("auditinfo");
    }
    
    /**
     * Returns the stored details of the task; execute reads INT_TASKTYPE from them when no task
     * type is supplied.
     */
    public static Properties getTaskDetails(final Long taskId) {
        return TaskReportUtil.getTaskDetails(taskId);
    }
    
    public static SelectQuery getAuditInfoSelectQuery(final Long taskId, final Integer taskType, final String columnName, final String sortType, final String select, final String searchVal, final String groupName) {
        return TaskReportUtil.getAuditInfoSelectQuery(taskId, taskType, columnName, sortType, select, searchVal, groupName);
    }
    
    private static SelectQuery getDeviceAuditInfoSQ(final Long taskId) {
        return TaskReportUtil.getDeviceAuditInfoSQ(taskId);
    }
    
    private static SelectQuery getScanAuditInfoSQ(final Long taskId) {
        return TaskReportUtil.getScanAuditInfoSQ(taskId);
    }
    
    private static SelectQuery getPatchDeploymentAuditInfoSQ(final Long taskId) {
        return TaskReportUtil.getPatchDeploymentAuditInfoSQ(taskId);
    }
    
    private static SelectQuery getPatchDownloadAuditInfoSQ(final Long taskId) {
        return TaskReportUtil.getPatchDownloadAuditInfoSQ(taskId);
    }
    
    private static SelectQuery getSPDownloadAuditInfoSQ(final Long taskId) {
        return TaskReportUtil.getSPDownloadAuditInfoSQ(taskId);
    }
    
    private static SelectQuery getSPInstallAuditInfoSQ(final Long taskId) {
        return TaskReportUtil.getSPInstallAuditInfoSQ(taskId);
    }
    
    static {
        AuditInfoAction.logger = Logger.getLogger(AuditInfoAction.class.getName());
    }
}
