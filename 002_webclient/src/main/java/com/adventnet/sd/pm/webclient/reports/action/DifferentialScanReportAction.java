/*
 * Builds the differential scan report that compares two patch scans of one device. The Struts
 * action reads the two scan ids, fills the request with HTML summary and statistics tables plus
 * one table model for each patch or service pack category, and forwards to the report page. When
 * an export or email parameter is present, it also builds a JasperReports print from a two-column
 * model of sub-report and data-provider pairs, then forwards it for export or mails it. The
 * sub-report titles that execute fills are read back by index in getDummyTableModel, so both
 * methods must place their titles in the same order.
 */
package com.adventnet.sd.pm.webclient.reports.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.jreport.ReportParams;
import com.adventnet.sd.pm.server.jreport.ReportUtil;
import com.adventnet.sd.pm.server.util.MailManager;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;
import com.adventnet.sd.pm.webclient.jreport.ScanReportDataProvider;

import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that holds no per-request state in fields, so every value travels through method
 * arguments and request attributes.
 */
public class DifferentialScanReportAction extends Action {

    /**
     * One logger shared by all requests; the exceptions caught in this class are written through
     * it at INFO or WARNING level.
     */
    private static Logger logger = Logger.getLogger(DifferentialScanReportAction.class.getName());

    /**
     * Collects the data for both scans first, then decides the forward: "export" or
     * "sendemailreport" when a report is requested and a JasperPrint is built, otherwise
     * "scandiffreport". Any exception in the collection phase is logged and the default forward is
     * still returned, carrying whatever attributes were set before the failure.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String scanID1 = null;
            String scanID2 = null;
            String deviceName = null;
            String osType = null;
            // Sized 15, but the highest index written is 8: three base titles, at most three
            // non-security titles (3 to 5), then three service pack titles placed after them.
            String[] subReportTitles = new String[15];
            // Scan ids selected in a list arrive as repeated rowSelection values; only the first
            // two are read, so extra selections are ignored and a single selection throws on
            // scanIds[1], which the outer catch absorbs.
            String[] scanIds = request.getParameterValues("rowSelection");
            String s1 = request.getParameter("scanID1");
            String s2 = request.getParameter("scanID2");
            String scanID = null;
            String scanName = null;
            boolean bothNS = false;
            boolean bothSec = false;
            String exportType = request.getParameter("export");
            String emailReport = request.getParameter("emailreport");

            // Falls back to the explicit scanID1/scanID2 parameters only when no list selection
            // exists and both are given. The non-short-circuit & still evaluates every operand,
            // which is harmless here because each operand is a plain null check.
            if (scanIds == null & s1 != null & s2 != null) {
                scanIds = new String[]{s1, s2};
            }
            // With no scan ids at all, no attribute is set and osType, deviceName and the titles
            // stay null; control goes straight to the export check and then to the default
            // forward.
            if (scanIds != null) {
                scanID1 = scanIds[0];
                scanID2 = scanIds[1];
                logger.log(Level.INFO, "Scan ID's used for Report Creation" + scanID1 + "       " + scanID2);
                // The two flags decide which non-security sections appear: bothNS when both scans
                // are default scans, bothSec when neither is, and neither flag when exactly one
                // is.
                boolean scan1Type = ScanReportDataProvider.isDefaultScan(scanID1);
                boolean scan2Type = ScanReportDataProvider.isDefaultScan(scanID2);
                bothNS = scan1Type&&scan2Type;
                bothSec = !scan1Type&&!scan2Type;
                // Device details come from the first scan only, so the page assumes both scans
                // belong to the same device; the OS name, service pack and version are read here
                // but not placed on the request.
                Integer deviceId = PMUtil.getDeviceIDForScanID(new Long(scanID1));
                Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceId);
                deviceName = deviceInfoProp.getProperty("DEVICENAME");
                String osName = deviceInfoProp.getProperty("OSNAME");
                String osSP = deviceInfoProp.getProperty("OSSERVICEPACK");
                String osVersion = deviceInfoProp.getProperty("VERSION");
                osType = deviceInfoProp.getProperty("TYPE");
                // Both HTML fragments are built before any table model is fetched; each helper
                // returns an empty string on failure instead of throwing, so the page may simply
                // show no table.
                String diffSummary = getDiffSummary(scanID1, scanID2);
                request.setAttribute("diffSummary", diffSummary);
                request.setAttribute("DEVICENAME", deviceName);
                request.setAttribute("scanID1", scanID1);
                request.setAttribute("scanID2", scanID2);
                // The statistics table uses osType, bothNS and bothSec to choose its rows, in the
                // same way the sections below do.
                String diffModel = getDiffStatistics(scanID1, scanID2, osType, bothNS, bothSec);
                request.setAttribute("diffModel", diffModel);
                request.setAttribute("rowSelection", scanIds);
                request.setAttribute("osType", osType);


                //#To get the Patches missing newly in Scan - I
                TableModel currentTM = ScanReportDataProvider.getNewPatchesInScan1(scanID1, scanID2, "Missing", osType, 0);
                ((TableNavigatorModel) currentTM).setPageLength(((TableNavigatorModel) currentTM).getTotalRecordsCount());
                // The table model key is prefixed with the OS type, for example
                // "LinuxScan1MissingTM"; a null osType yields the prefix "null", so the page must
                // look up the key with the same prefix.
                request.setAttribute(osType+"Scan1MissingTM", currentTM);
                // Each count is stored under a key without the OS prefix, next to its prefixed
                // model, so the page can test for emptiness without opening the model.
                request.setAttribute("Scan1MissingCount", ((TableNavigatorModel) currentTM).getTotalRecordsCount());
                if (((TableNavigatorModel) currentTM).getTotalRecordsCount() > 0) {
                    // The title ends with the record count when there are rows, and otherwise
                    // takes the "No Data Available" form; the same pattern repeats for every
                    // section below.
                    subReportTitles[0] = "Patches Found Missing Newly in Recent Scan [Scan - I]     " + ((TableNavigatorModel) currentTM).getTotalRecordsCount();
                } else {
                    subReportTitles[0] = "No Data Available Patches Found Missing Newly in Recent Scan [Scan - I]";
                }

                // #To get the Patches available in Scan - I
                currentTM = ScanReportDataProvider.getNewPatchesInScan1(scanID1, scanID2, "Available", osType, 0);
                ((TableNavigatorModel) currentTM).setPageLength(((TableNavigatorModel) currentTM).getTotalRecordsCount());
                request.setAttribute(osType+"Scan1AvailableTM", currentTM);
                request.setAttribute("Scan1AvailableCount", ((TableNavigatorModel) currentTM).getTotalRecordsCount());
                if (((TableNavigatorModel) currentTM).getTotalRecordsCount() > 0) {
                    subReportTitles[1] = "Patches Found Applied in  Recent Scan [Scan - I]     " + ((TableNavigatorModel) currentTM).getTotalRecordsCount();
                } else {
                    subReportTitles[1] = "No Data Available Patches Found Applied in  Recent Scan [Scan - I]";
                }

                // #To get the Patches Missing in Both Scans
                currentTM = ScanReportDataProvider.getPatchesFoundInBothScans(scanID1, scanID2, "Missing", osType, 0);
                ((TableNavigatorModel) currentTM).setPageLength(((TableNavigatorModel) currentTM).getTotalRecordsCount());
                request.setAttribute(osType+"BothMissingTM", currentTM);
                request.setAttribute("BothMissingCount", ((TableNavigatorModel) currentTM).getTotalRecordsCount());
                if (((TableNavigatorModel) currentTM).getTotalRecordsCount() > 0) {
                    subReportTitles[2] = "Patches Found Missing in Both Scans     " + ((TableNavigatorModel) currentTM).getTotalRecordsCount();
                } else {
                    subReportTitles[2] = "No Data Available Patches Found Missing in Both Scans";
                }
                // Index of the last title filled so far; titles 0 to 2 are always set, and the
                // non-security branches below advance it by the number of titles they add.
                int subReportTitleCount = 2;

                logger.log(Level.INFO, "OS Type ---> " + osType);
                // A null or "Linux" osType skips every non-security and service pack section,
                // leaving only the three base sections.
                if (osType != null && !osType.equals("Linux")) {
                    // When both scans are default scans, the two scans are compared for
                    // non-security patches with the final argument 1, filling titles 3 to 5 and
                    // attributes with "NonSecurity" in their names.
                    if (scan1Type&&scan2Type) {
                        // #To get the Non-Security Patches missing newly in Scan - I
                        currentTM = ScanReportDataProvider.getNewPatchesInScan1(scanID1, scanID2, "Missing", osType, 1);
                        ((TableNavigatorModel) currentTM).setPageLength(((TableNavigatorModel) currentTM).getTotalRecordsCount());
                        request.setAttribute(osType+"Scan1NonSecurityMissingTM", currentTM);
                        request.setAttribute("Scan1NonSecurityMissingCount", ((TableNavigatorModel) currentTM).getTotalRecordsCount());
                        if (((TableNavigatorModel) currentTM).getTotalRecordsCount() > 0) {
                            subReportTitles[3] = "Non-Security Patches Found Missing Newly in Recent Scan [Scan - I]     " + ((TableNavigatorModel) currentTM).getTotalRecordsCount();
                        } else {
                            subReportTitles[3] = "No Data Available Non-Security Patches Found Missing Newly in Recent Scan [Scan - I]";
                        }


                        // #To get the Non-Security Patches available in Scan - I
                        currentTM = ScanReportDataProvider.getNewPatchesInScan1(scanID1, scanID2, "Available", osType, 1);
                        ((TableNavigatorModel) currentTM).setPageLength(((TableNavigatorModel) currentTM).getTotalRecordsCount());
                        request.setAttribute(osType+"Scan1NonSecurityAvailableTM", currentTM);
                        request.setAttribute("Scan1NonSecurityAvailableCount", ((TableNavigatorModel) currentTM).getTotalRecordsCount());
                        if (((TableNavigatorModel) currentTM).getTotalRecordsCount() > 0) {
                            subReportTitles[4] = "Non-Security Patches Found Applied in  Recent Scan [Scan - I]     " + ((TableNavigatorModel) currentTM).getTotalRecordsCount();
                        } else {
                            subReportTitles[4] = "No Data Available Non-Security Patches Found Applied in  Recent Scan [Scan - I]";
                        }


                        // #To get the Non-Security Patches Missing in Both Scans
                        currentTM = ScanReportDataProvider.getPatchesFoundInBothScans(scanID1, scanID2, "Missing", osType, 1);
                        ((TableNavigatorModel) currentTM).setPageLength(((TableNavigatorModel) currentTM).getTotalRecordsCount());
                        request.setAttribute(osType+"BothNonSecurityMissingTM", currentTM);
                        request.setAttribute("BothNonSecurityMissingCount", ((TableNavigatorModel) currentTM).getTotalRecordsCount());
                        if (((TableNavigatorModel) currentTM).getTotalRecordsCount() > 0) {
                            subReportTitles[5] = "Non-Security Patches Found Missing in Both Scans     " + ((TableNavigatorModel) currentTM).getTotalRecordsCount();
                        } else {
                            subReportTitles[5] = "No Data Available Non-Security Patches Found Missing in Both Scans";
                        }

                        // These flags tell the page which non-security layout to render: the
                        // three-way comparison here or the single-scan listing in the next branch.
                        request.setAttribute("enableNonSecurityPatches", true);
                        request.setAttribute("enableSingleNonSecurityScan", false);
                        // After this, the title count is 5, so the service pack titles below go to
                        // indices 6, 7 and 8.
                        subReportTitleCount = subReportTitleCount + 3;
                    } else if (scan1Type || scan2Type) {
                        // Exactly one scan is a default scan, so only that scan is listed;
                        // scanName labels it as "Scan - I" or "Scan - II" for the titles and the
                        // page.
                        scanID = scan1Type ? scanID1 : scanID2;
                        scanName = scan1Type ? "Scan - I" : "Scan - II";
                        // #To get the Non-Security patches Missing in Scan
                        currentTM = ScanReportDataProvider.getPatchesFoundInBothScans(scanID, scanID, "Missing", osType, 1);
                        ((TableNavigatorModel) currentTM).setPageLength(((TableNavigatorModel) currentTM).getTotalRecordsCount());
                        request.setAttribute(osType+"NonSecurityMissingTM", currentTM);
                        request.setAttribute("NonSecurityMissingCount", ((TableNavigatorModel) currentTM).getTotalRecordsCount());
                        if (((TableNavigatorModel) currentTM).getTotalRecordsCount() > 0) {
                            subReportTitles[3] = "Non-Security Patches Found Missing in " + scanName + "            " + ((TableNavigatorModel) currentTM).getTotalRecordsCount();
                        } else {
                            subReportTitles[3] = "No Data Available Non-Security Patches Found Missing in " + scanName;
                        }

                        // #To get the Non-Security patches Available in Scan
                        currentTM = ScanReportDataProvider.getPatchesFoundInBothScans(scanID, scanID, "Available", osType, 1);
                        ((TableNavigatorModel) currentTM).setPageLength(((TableNavigatorModel) currentTM).getTotalRecordsCount());
                        request.setAttribute(osType+"NonSecurityAvailableTM", currentTM);
                        request.setAttribute("NonSecurityAvailableCount", ((TableNavigatorModel) currentTM).getTotalRecordsCount());
                        if (((TableNavigatorModel) currentTM).getTotalRecordsCount() > 0) {
                            subReportTitles[4] = "Non-Security Patches Found Available in " + scanName + "            " + ((TableNavigatorModel) currentTM).getTotalRecordsCount();
                        } else {
                            subReportTitles[4] = "No Data Available Non-Security Patches Found Available in " + scanName;
                        }
                        request.setAttribute("scanName", scanName);

                        // The flags are the reverse of the bothNS branch. When neither scan is a
                        // default scan, no branch runs and neither flag is set.
                        request.setAttribute("enableNonSecurityPatches", false);
                        request.setAttribute("enableSingleNonSecurityScan", true);
                        // After this, the title count is 4, so the service pack titles go to
                        // indices 5, 6 and 7; when neither scan is a default scan the count stays
                        // at 2 and they go to 3, 4 and 5.
                        subReportTitleCount = subReportTitleCount + 2;
                    }

                    // #To get the Service Pack Missing Newly in Scan - I
                    currentTM = ScanReportDataProvider.getLatestSPsFoundNewlyInScan1(scanID1, scanID2);
                    ((TableNavigatorModel) currentTM).setPageLength(((TableNavigatorModel) currentTM).getTotalRecordsCount());
                    request.setAttribute(osType+"Scan1NewSPsTM", currentTM);
                    request.setAttribute("Scan1NewSPsCount", ((TableNavigatorModel) currentTM).getTotalRecordsCount());
                    if (((TableNavigatorModel) currentTM).getTotalRecordsCount() > 0) {
                        // The pre-increment places each service pack title directly after the last
                        // non-security title. For example, with bothNS the count is 5, so this
                        // title lands at index 6.
                        subReportTitles[++subReportTitleCount] = "Service Packs Found Missing Newly in Recent Scan [Scan - I]     " + ((TableNavigatorModel) currentTM).getTotalRecordsCount();
                    } else {
                        subReportTitles[++subReportTitleCount] = "No Data Available Service Packs Found Missing Newly in Recent Scan [Scan - I]";
                    }

                    // #To get the Service Pack found installed Newly in Scan - I
                    currentTM = ScanReportDataProvider.getSPsNewlyInstalledInScan1(scanID1, scanID2);
                    ((TableNavigatorModel) currentTM).setPageLength(((TableNavigatorModel) currentTM).getTotalRecordsCount());
                    request.setAttribute(osType+"Scan1InstalledSPsTM", currentTM);
                    request.setAttribute("Scan1InstalledSPsCount", ((TableNavigatorModel) currentTM).getTotalRecordsCount());
                    if (((TableNavigatorModel) currentTM).getTotalRecordsCount() > 0) {
                        subReportTitles[++subReportTitleCount] = "Service Packs Found Updated in Recent Scan [Scan - I]     " + ((TableNavigatorModel) currentTM).getTotalRecordsCount();
                    } else {
                        subReportTitles[++subReportTitleCount] = "No Data Available Service Packs Found Updated in Recent Scan [Scan - I]";
                    }

                    // #To get the Service Packs Found in Both Scans
                    currentTM = ScanReportDataProvider.getServicePacksFoundInBothScans(scanID1, scanID2, "Installed");
                    ((TableNavigatorModel) currentTM).setPageLength(((TableNavigatorModel) currentTM).getTotalRecordsCount());
                    request.setAttribute(osType+"BothInstalledSPsTM", currentTM);
                    request.setAttribute("BothInstalledSPsCount", ((TableNavigatorModel) currentTM).getTotalRecordsCount());
                    if (((TableNavigatorModel) currentTM).getTotalRecordsCount() > 0) {
                        subReportTitles[++subReportTitleCount] = "Service Packs Found Installed on Both Scans     " + ((TableNavigatorModel) currentTM).getTotalRecordsCount();
                    } else {
                        subReportTitles[++subReportTitleCount] = "No Data Available Service Packs Found Installed on Both Scans";
                    }
                }
            }

            // The report is built only when an export format or an email request is present. The
            // plain page view ends at the default forward without building one.
            if (request.getParameter("export") != null || request.getParameter("emailreport") != null) {

                ReportParams params = new ReportParams();
                String reportTitle = request.getParameter("reportTitle");
                // The page title includes the device name when one was found. The reportTitle
                // parameter read above does not affect it.
                if(deviceName != null)
                params.setTitle("Differential Scan Report >> "+deviceName);
                else
                 params.setTitle("Differential Scan Report");
                // The two column keys must match the JASPER_EXPR and DATA_EXPR column names that
                // getDummyTableModel gives its model, because each row pairs a compiled sub-report
                // with its data provider.
                String[][] displayColumns = {{"JASPER_EXPR", "Jasper Expression", null, null, "80"}, {"DATA_EXPR", "Data Source Expression", null, null, "80"}};
                params.setFormat(displayColumns);
                params.setReportName("Differential Scan Report");
                // An email request takes its format from reportType; an export takes it from the
                // export parameter itself.
                if (request.getParameter("emailreport") != null) {
                    params.setReportType(request.getParameter("reportType"));
                } else {
                    params.setReportType(request.getParameter("export"));
                }
                try {
                    // Passes the same subReportTitles filled above, so each sub-report is named
                    // with the title at the matching index. scanID is null unless exactly one scan
                    // was a default scan.
                    TableModel dummyTM = getDummyTableModel(scanID1, scanID2, osType, subReportTitles, bothSec, bothNS, scanID);
                    JasperPrint jp;
                    jp = jp = ReportUtil.getScanDiffReport(params, dummyTM);
                    // A null print skips both outcomes and falls through to the default forward
                    // without a message.
                    if (jp != null) {
                        // When both export and emailreport are present, export wins and no mail is
                        // sent.
                        if (request.getParameter("export") != null) {
                            request.setAttribute("jasperprint", jp);
                            request.setAttribute("reportType", request.getParameter("export"));
                            return mapping.findForward("export");
                        }
                        if (request.getParameter("emailreport") != null) {
                           String reportType = request.getParameter("reportType");
                           // Without an explicit reportType, the mailed attachment is PDF.
                           if(reportType == null)
                               reportType = "pdf";
                           MailManager mail = MailManager.getInstance();
                           String toAddress = request.getParameter("To");
                           String emailSubject = request.getParameter("emailSubject");
		           String emailContent = request.getParameter("emailContent");
                           logger.info("Email Content ::"+emailContent);
                           // The JasperPrint is passed together with the format and the image URLs
                           // gathered in params, so the mail is built from the rendered report and
                           // not from the HTML tables.
                           int res = mail.sendMail(toAddress, emailSubject, emailContent, jp, reportType,request.getParameter("reportName"),params.getImageURLs());
                           // Only a return value of 1 counts as success; any other value shows the
                           // failure message on the email result page.
                           if (res == 1) {
                               request.setAttribute("message", "Report has been sent in "+reportType+" format");
                           } else {
                               request.setAttribute("message", "There is a problem in sending report");
                             }
                          // Returns here so that the mail outcome page is shown instead of the
                          // report page.
                          return mapping.findForward("sendemailreport");
                       }
                    }
                }catch(Exception e){
				 // Report building and mailing errors are caught separately, so a failure here
				 // still reaches the default forward with the on-screen attributes intact.
				 logger.log(Level.INFO,"Exception in Mailing Part  : ",e);
			}
            }
           }
        catch (Exception e) {
            // Any failure before the export step, such as a bad scan id that cannot be parsed as a
            // long, also ends in the default forward.
            logger.log(Level.INFO, "Exception in Diff Reports : ",e);
        }
        // Reached for a normal view, or when export or mail produced no forward.
        return mapping.findForward("scandiffreport");
    }

    /**
     * Returns an HTML table comparing the device name, start time, end time and time taken of the
     * two scans. Each start time comes from the task row linked to the scan, and each end time is
     * the scan's SCANTIME.
     */
    public String getDiffSummary(String scanID1, String scanID2) {
        StringBuffer strBuffer = new StringBuffer();

        Long taskID1 = null;
        Long taskID2 = null;
        Integer deviceID = null;
        Long startTime1 = null;
        Long completedTime1 = null;
        Long startTime2 = null;
        Long completedTime2 = null;
        try {
            Column col = new Column("PMScanInfo", "PMSCANID");
            // Both ids are parsed up front; a non-numeric id throws at this point and the method
            // returns an empty string.
            long scanids[] = new long[]{Long.parseLong(scanID1), Long.parseLong(scanID2)};
            // A single Criteria built from both ids loads the two scan rows in one query; each row
            // is then found in the result by setting only its PMSCANID on a template row.
            Criteria crt = new Criteria(col, scanids, 8);
            DataObject dObj = PMUtil.getPersistenceAPI().get("PMScanInfo", crt);
            Row row1 = new Row("PMScanInfo");
            row1.set("PMSCANID", new Long(scanID1));
            row1 = dObj.getRow("PMScanInfo", row1);
            taskID1 = (Long) row1.get("TASKID");
            deviceID = (Integer) row1.get("DEVICEID");
            completedTime1 = (Long) row1.get("SCANTIME");

            Row row2 = new Row("PMScanInfo");
            row2.set("PMSCANID", new Long(scanID2));
            row2 = dObj.getRow("PMScanInfo", row2);
            taskID2 = (Long) row2.get("TASKID");
            completedTime2 = (Long) row2.get("SCANTIME");
            Column taskCol = new Column("PMTaskDetails", "TASKID");
            // Unboxing the task ids into a long array throws if a scan row has no TASKID; the
            // catch then returns an empty table string.
            long taskids[] =
                    new long[]{taskID1, taskID2};
            Criteria taskCrt = new Criteria(taskCol, taskids, 8);
            // The task rows are fetched together and matched back by TASKID, in the same way as
            // the scan rows.
            DataObject taskObj = PMUtil.getPersistenceAPI().get("PMTaskDetails", taskCrt);
            Row row3 = new Row("PMTaskDetails");
            row3.set("TASKID", taskID1);
            row3 = taskObj.getRow("PMTaskDetails", row3);
            startTime1 = (Long) row3.get("STARTTIME");

            Row row4 = new Row("PMTaskDetails");
            row4.set("TASKID", taskID2);
            row4 = taskObj.getRow("PMTaskDetails", row4);
            startTime2 = (Long) row4.get("STARTTIME");

            // The Long values are unboxed here, so a missing STARTTIME or SCANTIME throws before
            // anything is appended, and the method returns an empty string.
            Date sd1 = new Date(startTime1);
            Date ed1 = new Date(completedTime1);
            // The time taken for each scan is formatted from its own start and end pair by
            // ScanReportDataProvider.getTimeTaken.
            String sDate1 = ScanReportDataProvider.getTimeTaken(sd1, ed1);
            Date sd2 = new Date(startTime2);
            Date ed2 = new Date(completedTime2);
            String sDate2 = ScanReportDataProvider.getTimeTaken(sd2, ed2);

            Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceID);
            // The device name is escaped because it is written straight into HTML markup; the
            // times and durations are inserted without escaping.
            String deviceName = ClientCommonUtil.escapeHtml(deviceInfoProp.getProperty("DEVICENAME"));

            // Header row with an empty label cell followed by the two scan columns; the rows below
            // alternate between the trowa and trowb styles.
            strBuffer.append("<table width='100%' align='center' border='0' cellspacing='0' cellpadding='2' class='outbrd1'>"
                    + "<tr height='25'><th align='left' class=\"graphSelector\"></th>"
                    + "<th align='left' class=\"trowa\"><b>SCAN - I</b></th>"
                    + "<th align='left' class=\"trowa\"><b>SCAN - II</b></th>"
                    + "</tr>");
            strBuffer.append("<tr height='25'><td width='175' class='graphSelector' align='left'><span class='trtext4'><b>System Name</b></span></td>"
                    + "<td class='trowb' align='left'>" + deviceName + "</td>"
                    + "<td class='trowb'align='left'>" + deviceName + "</td></tr>");

            strBuffer.append("<tr height='25'><td class='graphSelector' align='left'><span class='trtext4'><b>Start Time</b></span></td>"
                    + "<td class='trowa' align='left'><b>" + WebUtil.sdf.format(startTime1) + "</b></td>"
                    + "<td class='trowa' align='left'><b>" + WebUtil.sdf.format(startTime2) + "</b></td></tr>");

            strBuffer.append("<tr height='25'><td class='graphSelector' align='left'><span class='trtext4'><b>End Time</b></span></td>"
                    + "<td class='trowb'align='left'>" + WebUtil.sdf.format(completedTime1) + "</td>"
                    + "<td class='trowb' align='left'>" + WebUtil.sdf.format(completedTime2) + "</td></tr>");

            strBuffer.append("<tr height='25'><td class='graphSelector' align='left'><span class='trtext4'><b>Time Taken</b></span></td>"
                    + "<td class='trowa' align='left'>" + sDate1 + "</td>"
                    + "<td class='trowa' align='left'>" + sDate2 + "</td></tr>");
            strBuffer.append("</table>");
        } catch (Exception e) {
            // Only the message is logged, not the stack trace; on failure the caller receives
            // whatever had been appended, which is nothing if the error came before the first
            // append.
            logger.log(Level.WARNING, e.getMessage());
        }
        return strBuffer.toString();
    }

    public String getDiffStatistics(String scanID1, String scanID2, String osType, boolean bothNS, boolean bothSec) {
        Integer totalCount1 = null;
        Integer totalCount2 = null;
        Integer servicePackCount1 = null;
        Integer servicePackCount2 = null;
        Integer missingPatchCount1 = null;
        Integer missingPatchCount2 = null;
        Integer availablePatchCount1 = null;
        Integer availablePatchCount2 = null;
        Integer informationalCount1 = null;
        Integer informationalCount2 = null;
        Integer obsoleteCount1 = null;
        Integer obsoleteCount2 = null;
        Integer spInstalledCount1 = null;
        Integer spInstalledCount2 = null;
        Iterator itr1 = null;
        Iterator itr2 = null;
        Row r = null;
        StringBuffer strBuffer = new StringBuffer();
        try {
            Column col = new Column("PMScanVulDetails", "PMSCANID");
            // Loads the count row of scan I; if no row exists, the counters stay null and the
            // arithmetic below throws, so the method returns an empty string.
            Criteria crt1 = new Criteria(col, new Long(scanID1), 0);
            DataObject dObj1 = PMUtil.getPersistenceAPI().get("PMScanVulDetails", crt1);
            itr1 = dObj1.getRows("PMScanVulDetails");
            // If several rows match, each pass overwrites the counters, so the values from the
            // last row returned are used.
            while (itr1.hasNext()) {
                r = (Row) itr1.next();
                totalCount1 = (Integer) r.get("TOTALCOUNT");
                servicePackCount1 = (Integer) r.get("SERVICEPACKC");
                spInstalledCount1 = (Integer) r.get("INSTALLEDSERVICEPACKC");
                missingPatchCount1 = (Integer) r.get("MISSINGPATCHC");
                availablePatchCount1 = (Integer) r.get("AVAILABLEPATCHC");
                informationalCount1 = (Integer) r.get("INFORMATIONALITEMC");
                obsoleteCount1 = (Integer) r.get("OBSOLETEPATCHC");
            }
            // The patch total is the overall count minus both service pack counts; for example 50
            // - (3 + 7) = 40.
            Integer totalPatchCount1 = totalCount1 - (servicePackCount1 + spInstalledCount1);
            Criteria crt2 = new Criteria(col, new Long(scanID2), 0);
            DataObject dObj2 = PMUtil.getPersistenceAPI().get("PMScanVulDetails", crt2);
            itr2 = dObj2.getRows("PMScanVulDetails");
            while (itr2.hasNext()) {
                r = (Row) itr2.next();
                totalCount2 = (Integer) r.get("TOTALCOUNT");
                servicePackCount2 = (Integer) r.get("SERVICEPACKC");
                spInstalledCount2 = (Integer) r.get("INSTALLEDSERVICEPACKC");
                missingPatchCount2 = (Integer) r.get("MISSINGPATCHC");
                availablePatchCount2 = (Integer) r.get("AVAILABLEPATCHC");
                informationalCount2 = (Integer) r.get("INFORMATIONALITEMC");
                obsoleteCount2 = (Integer) r.get("OBSOLETEPATCHC");
            }
            Integer totalPatchCount2 = totalCount2 - (servicePackCount2 + spInstalledCount2);
            int totalCountDiff = totalCount1 - totalCount2;
            int servicePackDiff = servicePackCount1 - servicePackCount2;
            int spInstalledDiff = spInstalledCount1 - spInstalledCount2;
            int missingPatchDiff = missingPatchCount1 - missingPatchCount2;
            int availablePatchDiff = availablePatchCount1 - availablePatchCount2;
            int informationDiff = informationalCount1 - informationalCount2;
            int obsoleteDiff = obsoleteCount1 - obsoleteCount2;
            int totalPatchCountDiff = totalPatchCount1 - totalPatchCount2;
            strBuffer.append("<table width='100%' align='center' border='0' cellspacing='0' cellpadding='2' class='outbrd1'>"
                    + "<tr height='25'><th align='left' class='graphSelector' width='175'></th>"
                    + "<th align='left' class='trowa'><b>SCAN - I</b></th>"
                    + "<th align='left' class='trowa'><b>SCAN - II</b></th>"
                    + "<th align='left' class='trowa'><b>Difference</b></th></tr>");
            // For a non-Linux OS, the missing and available counts read from PMScanVulDetails are
            // replaced with counts from getPatchCount, using 0 for the security rows and 1 for the
            // non-security rows, and their differences are recomputed.
            if (osType != null && !osType.equals("Linux")) {
                missingPatchCount1 = ScanReportDataProvider.getPatchCount(scanID1, "Missing", 0);
                availablePatchCount1 = ScanReportDataProvider.getPatchCount(scanID1, "Available", 0);
                Integer missingNonSecurityPatchCount1 = ScanReportDataProvider.getPatchCount(scanID1, "Missing", 1);
                Integer availableNonSecurityPatchCount1 = ScanReportDataProvider.getPatchCount(scanID1, "Available", 1);
                missingPatchCount2 = ScanReportDataProvider.getPatchCount(scanID2, "Missing", 0);
                availablePatchCount2 = ScanReportDataProvider.getPatchCount(scanID2, "Available", 0);
                Integer missingNonSecurityPatchCount2 = ScanReportDataProvider.getPatchCount(scanID2, "Missing", 1);
                Integer availableNonSecurityPatchCount2 = ScanReportDataProvider.getPatchCount(scanID2, "Available", 1);
                missingPatchDiff = missingPatchCount1 - missingPatchCount2;
                availablePatchDiff = availablePatchCount1 - availablePatchCount2;
                int missingNonSecurityPatchDiff = missingNonSecurityPatchCount1 - missingNonSecurityPatchCount2;
                int availableNonSecurityPatchDiff = availableNonSecurityPatchCount1 - availableNonSecurityPatchCount2;
                // Service pack rows appear only on this branch; a Linux or null OS type shows no
                // service pack rows.
                strBuffer.append("<tr height='25'><td class='graphSelector' align='left' width='175'><span class='trtext4'><b>Missing Service Packs</b></span></td>"
                        + "<td class='trowb' align='left'>" + servicePackCount1 + "</td>"
                        + "<td class='trowb' align='left'>" + servicePackCount2 + "</td>"
                        + "<td class='trowb' align='left'><span class='" + getSpanClass(servicePackDiff, "missingSP") + "'><b>" + Math.abs(servicePackDiff) + "</b></span></td></tr>");
                strBuffer.append("<tr height='25'><td class='graphSelector' align='left' width='175'><span class='trtext4'><b>Installed Service Packs</b></span></td>"
                        + "<td class='trowa' align='left'>" + spInstalledCount1 + "</td>"
                        + "<td class='trowa' align='left'>" + spInstalledCount2 + "</td>"
                        + "<td class='trowa' align='left'><span class='" + getSpanClass(spInstalledDiff, "installedSP") + "'><b>" + Math.abs(spInstalledDiff) + "</b></span></td></tr>");
                // This header row opens a group; the available and missing rows after it are
                // indented by a nested table with a 50-pixel spacer cell.
                strBuffer.append("<tr height='25'><td class='graphSelector' align='left' width='175'><span class='trtext4'><b>Security Patches</b></span></td>"
                        + "<td colspan='4' class='trowb'></td></tr>");
                strBuffer.append("<tr height='25'><td class='graphSelector'><table cellspacing='0' cellpadding='0'><tr><td class='graphSelector' width='50'>&nbsp;</td><td class='graphSelector' align='left' width='125'><span class='trtext4'><b>Available Patches</b></span></td></tr></table></td>"
                        + "<td class='trowa' align='left'>" + availablePatchCount1 + "</td>"
                        + "<td class='trowa' align='left'>" + availablePatchCount2 + "</td>"
                        + "<td class='trowa' align='left'><span class='" + getSpanClass(availablePatchDiff, "availablePatches") + "'><b>" + Math.abs(availablePatchDiff) + "</b></span></td></tr>");
                strBuffer.append("<tr height='25'><td class='graphSelector'><table cellspacing='0' cellpadding='0'><tr><td class='graphSelector' width='50'>&nbsp;</td><td class='graphSelector' align='left' width='125'><span class='trtext4'><b>Missing Patches</b></span></td></tr></table></td>"
                        + "<td class='trowb' align='left'>" + missingPatchCount1 + "</td>"
                        + "<td class='trowb' align='left'>" + missingPatchCount2 + "</td>"
                        + "<td class='trowb' align='left'><span class='" + getSpanClass(missingPatchDiff, "missingPatches") + "'><b>" + Math.abs(missingPatchDiff) + "</b></span></td></tr>");
                // The non-security group is hidden only when neither scan is a default scan, which
                // mirrors the sections execute fills.
                if(!bothSec) {
                strBuffer.append("<tr height='25'><td class='graphSelector' align='left' width='175'><span class='trtext4'><b>Non-Security Patches</b></span></td>"
                        + "<td colspan='3' class='trowa'></td></tr>");

                // When both scans are default scans, the differences are coloured in the same way
                // as the security rows.
                if(bothNS) {
                strBuffer.append("<tr height='25'><td class='graphSelector'><table cellspacing='0' cellpadding='0'><tr><td class='graphSelector' width='50'>&nbsp;</td><td class='graphSelector' align='left' width='125'><span class='trtext4'><b>Available Patches</b></span></td></tr></table></td>"
                        + "<td class='trowb' align='left'>" + availableNonSecurityPatchCount1 + "</td>"
                        + "<td class='trowb' align='left'>" + availableNonSecurityPatchCount2 + "</td>"
                        + "<td class='trowb' align='left'><span class='" + getSpanClass(availableNonSecurityPatchDiff, "availablePatches") + "'><b>" + Math.abs(availableNonSecurityPatchDiff) + "</b></span></td></tr>");
                strBuffer.append("<tr height='25'><td class='graphSelector'><table cellspacing='0' cellpadding='0'><tr><td class='graphSelector' width='50'>&nbsp;</td><td class='graphSelector' align='left' width='125'><span class='trtext4'><b>Missing Patches</b></span></td></tr></table></td>"
                        + "<td class='trowa' align='left'>" + missingNonSecurityPatchCount1 + "</td>"
                        + "<td class='trowa' align='left'>" + missingNonSecurityPatchCount2 + "</td>"
                        + "<td class='trowa' align='left'><span class='" + getSpanClass(missingNonSecurityPatchDiff, "missingPatches") + "'><b>" + Math.abs(missingNonSecurityPatchDiff) + "</b></span></td></tr>");
                }else {
                // When only one scan is a default scan, the non-security differences are shown
                // uncoloured, because the two scans are not comparable on this category.
                strBuffer.append("<tr height='25'><td class='graphSelector'><table cellspacing='0' cellpadding='0'><tr><td class='graphSelector' width='50'>&nbsp;</td><td class='graphSelector' align='left' width='125'><span class='trtext4'><b>Available Patches</b></span></td></tr></table></td>"
                        + "<td class='trowb' align='left'>" + availableNonSecurityPatchCount1 + "</td>"
                        + "<td class='trowb' align='left'>" + availableNonSecurityPatchCount2 + "</td>"
                        + "<td class='trowb' align='left'><b>" + Math.abs(availableNonSecurityPatchDiff) + "</b></td></tr>");
                strBuffer.append("<tr height='25'><td class='graphSelector'><table cellspacing='0' cellpadding='0'><tr><td class='graphSelector' width='50'>&nbsp;</td><td class='graphSelector' align='left' width='125'><span class='trtext4'><b>Missing Patches</b></span></td></tr></table></td>"
                        + "<td class='trowa' align='left'>" + missingNonSecurityPatchCount1 + "</td>"
                        + "<td class='trowa' align='left'>" + missingNonSecurityPatchCount2 + "</td>"
                        + "<td class='trowa' align='left'><b>" + Math.abs(missingNonSecurityPatchDiff) + "</b></td></tr>");
                }
              }
            } else {
                // For Linux or a null OS type, the counts come straight from PMScanVulDetails,
                // with no security or non-security split.
                strBuffer.append("<tr height='25'><td class='graphSelector' align='left' width='175'><span class='trtext4'><b>Available Patches</b></span></td>"
                        + "<td class='trowb' align='left'>" + availablePatchCount1 + "</td>"
                        + "<td class='trowb' align='left'>" + availablePatchCount2 + "</td>"
                        + "<td class='trowb' align='left'><span class='" + getSpanClass(availablePatchDiff, "availablePatches") + "'><b>" + Math.abs(availablePatchDiff) + "</b></span></td></tr>");
                strBuffer.append("<tr height='25'><td class='graphSelector' align='left' width='175'><span class='trtext4'><b>Missing Patches</b></span></td>"
                        + "<td class='trowa' align='left'>" + missingPatchCount1 + "</td>"
                        + "<td class='trowa' align='left'>" + missingPatchCount2 + "</td>"
                        + "<td class='trowa' align='left'><span class='" + getSpanClass(missingPatchDiff, "missingPatches") + "'><b>" + Math.abs(missingPatchDiff) + "</b></span></td></tr>");
            }
            // The informational, obsolete and total rows are shared by both branches and always
            // use the PMScanVulDetails counts.
            strBuffer.append("<tr height='25'><td class='graphSelector' align='left' width='175'><span class='trtext4'><b>Informational Items</b></span></td>"
                    + "<td class='trowb' align='left'>" + informationalCount1 + "</td>"
                    + "<td class='trowb' align='left'>" + informationalCount2 + "</td>"
                    + "<td class='trowb' align='left'><span class='" + getSpanClass(informationDiff, "informationalItems") + "'><b>" + Math.abs(informationDiff) + "</b></span></td></tr>");
            strBuffer.append("<tr height='25'><td class='graphSelector' align='left' width='175'><span class='trtext4'><b>Obsolete Patches</b></span></td>"
                    + "<td class='trowa' align='left'>" + obsoleteCount1 + "</td>"
                    + "<td class='trowa' align='left'>" + obsoleteCount2 + "</td>"
                    + "<td class='trowa' align='left'><span class='" + getSpanClass(obsoleteDiff, "obsoletePatches") + "'><b>" + Math.abs(obsoleteDiff) + "</b></span></td></tr>");
            // The total row shows the raw difference without any colour class, whatever its sign.
            strBuffer.append("<tr height='25'><td class='graybg2'  align='left' width='175'><span class='trtext4'><b>Total Information Gathered</b></span></td>"
                    + "<td class='graybg2' align='left'><b>" + totalCount1 + "</b></td>"
                    + "<td class='graybg2' align='left'><b>" + totalCount2 + "</b></td>"
                    + "<td class='graybg2' align='left'><b>" + Math.abs(totalCountDiff) + "</b></td></tr>");
            strBuffer.append("</table>");
        } catch (Exception e) {
            // Same failure handling as getDiffSummary: the message is logged and any partial HTML
            // is returned.
            logger.log(Level.WARNING, e.getMessage());
        }
        return strBuffer.toString();
    }

    public String getSpanClass(int value, String callerName) {
        String diffspan;
        // The caller name "Count" is always uncoloured; no call in this class passes it.
        if (value == 0 || callerName.equals("Count")) {
            diffspan = "";
        } else if (callerName.equals("availablePatches") || callerName.equals("installedSP")) {
            if (value > 0) {
                diffspan = "green";
            } else {
                diffspan = "trredclr";
            }
        } else {
            // For every other category, such as missing patches, missing service packs,
            // informational items and obsolete patches, a rise is red and a drop is green; for
            // example getSpanClass(-4, "missingPatches") returns "green".
            if (value > 0) {
                diffspan = "trredclr";
            } else {
                diffspan = "green";
            }
        }
        return diffspan;
    }

    /**
     * Builds the report model: one row per sub-report, each holding the compiled Jasper sub-report
     * for a title and the data provider that fills it. The rows follow the same order and title
     * indices as execute, so adding a section in one method needs the matching change in the
     * other.
     */
    public TableModel getDummyTableModel(String scanID1, String scanID2, String osType, String[] subReportTitles, boolean bothSec, boolean bothNS, String scanID) {
        Vector listValues = new Vector();
        try {
            Vector vecRowObj = new Vector();
            // The summary and statistics sections come first and are named by fixed strings, not
            // by subReportTitles.
            vecRowObj.add(ReportUtil.getJasperReport("Difference Summary"));
            vecRowObj.add(ScanReportDataProvider.getReportDataProvider("DifferenceSummary", "Summary", scanID1, scanID2, osType));
            listValues.add(vecRowObj);

            vecRowObj = new Vector();
            vecRowObj.add(ReportUtil.getJasperReport("Statistics"));
            vecRowObj.add(ScanReportDataProvider.getReportDataProvider("DifferenceStatistics", "Statistics", scanID1, scanID2, osType));
            listValues.add(vecRowObj);

            vecRowObj = new Vector();
            // Base sections 0 to 2 always follow; their titles come from execute and include the
            // record count when there is data.
            vecRowObj.add(ReportUtil.getJasperReport(subReportTitles[0]));
            vecRowObj.add(ScanReportDataProvider.getReportDataProvider("Scan - I Missing Patches", "Scan1MissingPatches", scanID1, scanID2, osType));
            listValues.add(vecRowObj);

            vecRowObj = new Vector();
            // add data for jreport
            vecRowObj.add(ReportUtil.getJasperReport(subReportTitles[1]));
            vecRowObj.add(ScanReportDataProvider.getReportDataProvider("Scan - I Available Patches", "Scan1AvailablePatches", scanID1, scanID2, osType));
            listValues.add(vecRowObj);

            vecRowObj = new Vector();
            // add data for jreport
            vecRowObj.add(ReportUtil.getJasperReport(subReportTitles[2]));
            vecRowObj.add(ScanReportDataProvider.getReportDataProvider("Missing Patches in Both Scans", "BothMissingPatches", scanID1, scanID2, osType));
            listValues.add(vecRowObj);

            // Restarts the index at 2, just as execute does, so the pre-increments below pick the
            // same service pack titles.
            int subReportTitleCount = 2;
            if (osType != null && !osType.equals("Linux")) {
                // Checks !bothSec and then bothNS, which gives the same three cases as execute's
                // checks on the scan type flags.
                if (!bothSec) {
                    if(bothNS) {
                    vecRowObj = new Vector();
                    // add data for jreport
                    vecRowObj.add(ReportUtil.getJasperReport(subReportTitles[3]));
                    vecRowObj.add(ScanReportDataProvider.getReportDataProvider("Scan - I Missing Non-Security Patches", "Scan1MissingNon-SecurityPatches", scanID1, scanID2, osType));
                    listValues.add(vecRowObj);

                    vecRowObj = new Vector();
                    // add data for jreport
                    vecRowObj.add(ReportUtil.getJasperReport(subReportTitles[4]));
                    vecRowObj.add(ScanReportDataProvider.getReportDataProvider("Scan - I Available Non-Security Patches", "Scan1AvailableNon-SecurityPatches", scanID1, scanID2, osType));
                    listValues.add(vecRowObj);

                    vecRowObj = new Vector();
                    // add data for jreport
                    vecRowObj.add(ReportUtil.getJasperReport(subReportTitles[5]));
                    vecRowObj.add(ScanReportDataProvider.getReportDataProvider("Non-Security Patches Missing in Both Scans", "BothMissingNon-SecurityPatches", scanID1, scanID2, osType));
                    listValues.add(vecRowObj);
                    subReportTitleCount = subReportTitleCount + 3;
                    } else {

                        // One scan is a default scan, so scanID is used for both id arguments, as
                        // in execute's single-scan queries.
                        vecRowObj = new Vector();
                        // add data for jreport
                        vecRowObj.add(ReportUtil.getJasperReport(subReportTitles[3]));
                        vecRowObj.add(ScanReportDataProvider.getReportDataProvider("Non-Security Patches Missing in ", "MissingNon-SecurityPatches", scanID, scanID, osType));
                        listValues.add(vecRowObj);

                        vecRowObj = new Vector();
                        // add data for jreport
                        vecRowObj.add(ReportUtil.getJasperReport(subReportTitles[4]));
                        vecRowObj.add(ScanReportDataProvider.getReportDataProvider("Non-Security Patches Available in ", "AvailableNon-SecurityPatches", scanID, scanID, osType));
                        listValues.add(vecRowObj);

                        subReportTitleCount = subReportTitleCount + 2;
                    }
                }

                // The service pack rows sit after whichever non-security rows were added: at
                // titles 6 to 8 with bothNS, 5 to 7 with a single default scan, and 3 to 5 when
                // neither scan is a default scan.
                vecRowObj = new Vector();
                // add data for jreport
                vecRowObj.add(ReportUtil.getJasperReport(subReportTitles[++subReportTitleCount]));
                // The service pack providers are called without the OS type.
                vecRowObj.add(ScanReportDataProvider.getReportDataProvider("Newly Missing Service Packs in Scan - I", "Scan1MissingSP", scanID1, scanID2));
                listValues.add(vecRowObj);

                vecRowObj = new Vector();
                // add data for jreport
                vecRowObj.add(ReportUtil.getJasperReport(subReportTitles[++subReportTitleCount]));
                vecRowObj.add(ScanReportDataProvider.getReportDataProvider("Newly Deployed Service Packs in Scan - I", "Scan1AvailableSP", scanID1, scanID2));
                listValues.add(vecRowObj);

                vecRowObj = new Vector();
                // add data for jreport
                vecRowObj.add(ReportUtil.getJasperReport(subReportTitles[++subReportTitleCount]));
                vecRowObj.add(ScanReportDataProvider.getReportDataProvider("Service Packs Installed in Both Scans", "InstalledOnBothSP", scanID1, scanID2));
                listValues.add(vecRowObj);
            }

            //To create the listcolname
            Vector listColName = new Vector();
            // These names must match the keys in the displayColumns array that execute passes
            // through ReportParams.setFormat.
            listColName.add("JASPER_EXPR");
            listColName.add("DATA_EXPR");
            //to create the tablemodel for the report
            TableModel tm = new DefaultTableModel(listValues, listColName);
            return tm;
        } catch (Exception e) {
            // On any failure the model is null; execute hands it to ReportUtil.getScanDiffReport
            // unchanged, so that call receives null in this case.
            logger.log(Level.WARNING, e.getMessage());
            return null;
        }
    }
}
