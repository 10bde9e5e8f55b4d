/*
 * Handles a web request for one device's patch scan results. It resolves the device, picks which
 * patch or service-pack table to load, and adds summary tables, per-status counts, paging and sort
 * settings as request attributes for the view. When an export or email parameter is present, it
 * instead builds a JasperReports print from the same table and forwards to an export page or mails
 * it. The static helpers build the Windows product summary and the Linux group summary from
 * per-status patch counts. The only field is the logger, so all data moves through locals and
 * request attributes.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.beans.rangenavigator.NavigationModel;
import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.DefaultTableNavigatorModel;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.jreport.ReportParams;
import com.adventnet.sd.pm.server.jreport.ReportUtil;
import com.adventnet.sd.pm.server.jreport.SubReportParams;
import com.adventnet.sd.pm.server.util.MailManager;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.ScanUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;
import com.adventnet.sd.pm.webclient.common.ext.PMDefaultTableNavigatorModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Keeps no per-request data in fields; execute passes everything to the view through request
 * attributes, and getTitle later reads some of those attributes back.
 */
public class ScanResultByGroupAction extends Action {

    /**
     * Shared by the instance and static helpers; failures in report building, CVE lookup and
     * summary building are logged here at INFO level and then swallowed.
     */
    private static Logger logger = Logger
            .getLogger(ScanResultByGroupAction.class.getName());

    /**
     * Returns one of the mapping forwards export, sendemailreport, scanresult, servicepackdetails,
     * nosearchresult or invaliddata. Every path except invaliddata needs device info for the
     * resolved device id.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // DEVICEID is parsed with new Integer, so a non-numeric value throws NumberFormatException
        // out of execute instead of reaching the invaliddata forward.
        Integer deviceId = null;
        if (request.getParameter("DEVICEID") != null) {
            deviceId = new Integer(request.getParameter("DEVICEID"));
        }
        Integer productId = null;
        Integer servicePackId = null;
        String linuxgroupname = null;
        String isServicePack = null;
        // When a task id is given, the first device added to that task replaces any DEVICEID
        // parameter; an empty or null list leaves the earlier value in place.
        if (request.getParameter("resultViewTaskId") != null) {
            String resultViewTaskId = request.getParameter("resultViewTaskId");
            Long taskId = new Long(resultViewTaskId);
            ArrayList dev = SystemListAction.getAddedDeviceIds(taskId);
            if (dev != null && !dev.isEmpty()) {
                deviceId = (Integer) dev.get(0);
            }
        }
        if (request.getParameter("PRODUCTID") != null) {
            productId = new Integer(request.getParameter("PRODUCTID"));
        }
        if (request.getParameter("SERVICEPACKID") != null) {
            servicePackId = new Integer(request.getParameter("SERVICEPACKID"));
        }
        if (request.getParameter("LINUXGROUPNAME") != null) {
            linuxgroupname = request.getParameter("LINUXGROUPNAME");
            // Both this line and the PRODUCTNAME branch below write heading; because PRODUCTNAME
            // is handled second, it wins when both parameters are present.
            request.setAttribute("heading", linuxgroupname);
        }
        if (request.getParameter("PRODUCTNAME") != null) {
            request.setAttribute("heading",
                    request.getParameter("PRODUCTNAME"));
        }
        if (request.getParameter("isServicePack") != null) {
            isServicePack = request.getParameter("isServicePack");
        }
        // Called even when deviceId is null; the check below needs both the id and the returned
        // properties, otherwise the request goes to invaliddata.
        Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceId);
        if (deviceId != null && deviceInfoProp != null) {
            String deviceName = deviceInfoProp.getProperty("DEVICENAME");
            String osType = deviceInfoProp.getProperty("TYPE");
            String osName = deviceInfoProp.getProperty("OSNAME");
            deviceInfoProp.getProperty("OSSERVICEPACK");
            deviceInfoProp.getProperty("VERSION");

            String displayName = deviceInfoProp.getProperty("DISPLAYNAME");
            // Read with get rather than getProperty because Properties.getProperty returns null
            // for values that are not Strings, and LANGUAGEID is stored as an Integer.
            Integer languageId = (Integer) deviceInfoProp.get("LANGUAGEID");

            // optype keeps the raw OS type, while the OSTYPE attribute set later may be replaced
            // by a Linux distribution name.
            request.setAttribute("optype", osType);
            String updateType = null;
            // updates picks the patch filter: absent gives Security, AllUpdates gives null,
            // meaning no filter, and any other value is passed on unchanged to every count and
            // detail query below.
            updateType = request.getParameter("updates");
            if (updateType == null) {
                updateType = "Security";
            } else if (updateType.equals("AllUpdates")) {
                updateType = null;
            }

            // Defaults give newest bulletins first: column BULLETINID, order descending.
            String columnName = request.getParameter("colName");
            String sortType = request.getParameter("sortType");
            if (columnName == null) {
                columnName = "BULLETINID";
            }
            if (sortType == null) {
                sortType = "descending";
            }

            String select = null;
            String searchVal = null;
            // Search only applies when operation is exactly search; select names the column and
            // textCriteria holds the text the user typed.
            if (request.getParameter("operation") != null) {
                if (request.getParameter("operation").equals("search")) {
                    select = request.getParameter("select");
                    searchVal = request.getParameter("textCriteria");

                    // These four columns get exact codes from the conversions below, so they skip
                    // wildcard wrapping; PATCHID is passed through exactly as typed.
                    if (select.equals("PATCHID") || select.equals("SEVERITYID")
                            || select.equals("NOREBOOT")
                            || select.equals("DOWNLOADSTATUS")) {
                    } else {
                        // Other columns become a contains pattern: for select STATUS and text
                        // missing, MapToCaseSensitive gives Missing and the result is *Missing*;
                        // for TITLE and text ie the result is *ie*.
                        searchVal = MapToCaseSensitive(select, searchVal);
                        searchVal = searchVal.concat("*");
                        String temp = "*";
                        searchVal = temp.concat(searchVal);
                    }
                    if (select.equals("SEVERITYID")) {
                        // Severity text is turned into its numeric code by getSeverityInt, and the
                        // empty-string concatenation makes it a String again for the query.
                        searchVal = ClientCommonUtil.getSeverityInt(searchVal)
                                + "";
                    }
                    else if(select.equals("NOREBOOT")) {
                    	// Matching ignores case: required or reboot becomes 0, and notrequired,
                    	// not required or no reboot becomes 1, so searching No Reboot yields 1 and
                    	// searching yes yields -1.
                    	if(searchVal != null) {
                    		if("required".equalsIgnoreCase(searchVal) || "reboot".equalsIgnoreCase(searchVal)) {
                    			searchVal = "0";
                    		}
                    		else if("notrequired".equalsIgnoreCase(searchVal) || "not required".equalsIgnoreCase(searchVal) || "no reboot".equalsIgnoreCase(searchVal)) {
                    			searchVal = "1";
                    		}
                    		else { // insignificant values that we do not want to show up in the search results
                    			searchVal = "-1";
                    		}
                    	}
                    }
                    else if (select.equals("DOWNLOADSTATUS")) {
                        // Download status text is normalised by ClientCommonUtil before it reaches
                        // the query.
                        searchVal = ClientCommonUtil
                                .getCorrectDownloadStatus(searchVal);
                    }
                    // getTitle reads result and notSearchResult to decide whether the export title
                    // ends in Search Result.
                    request.setAttribute("result", "Search Result");
                    if (request.getParameter("isSearchResult") != null) {
                        request.setAttribute("notSearchResult", "true");
                    }
                }
            }
            TableModel tableModel = null;
            // The first matching branch wins. Product plus service pack with no isServicePack
            // gives patches for that product and pack; with isServicePack true it gives that
            // product's service packs; with neither id and isServicePack true it gives all service
            // packs. If isServicePack is false, or only one id is present, control falls to the
            // Linux group or whole-device branches.
            if ((productId != null) && (servicePackId != null & isServicePack == null)) {
                tableModel = ScanUtil.getPatchDetails(deviceId, productId,
                        servicePackId, columnName, sortType, select, searchVal,
                        updateType);
            } else if (productId != null && servicePackId != null
                    && isServicePack != null && isServicePack.equals("true")) {
                // resultType tells the view the table holds service packs rather than patches.
                tableModel = ScanUtil.getServicePackDetails(deviceId, productId, servicePackId, select, searchVal);
                request.setAttribute("resultType", "ServicePacks");
            } else if (productId == null && servicePackId == null
                    && isServicePack != null && isServicePack.equals("true")) {
                tableModel = ScanUtil.getServicePackDetails(deviceId, select, searchVal);
                request.setAttribute("resultType", "ServicePacks");
            } else if (linuxgroupname != null) {
                // The trailing true and the stored LINUXGROUPNAME limit the listing to one Linux
                // application group; the view gets the group name back.
                tableModel = ScanUtil.getPatchDetails(deviceId, linuxgroupname,
                        columnName, sortType, select, searchVal, true);
                request.setAttribute("LINUXGROUPNAME", linuxgroupname);
            } else {
                // Default case lists all patches of the device, filtered by updateType and the
                // search settings.
                tableModel = ScanUtil.getPatchDetails(deviceId, columnName,
                        sortType, select, searchVal, updateType);
            }

            // Linux devices get the per-group summary, Windows devices get the product summary and
            // related lists, and any other OS type gets neither.
            if (osType.equals("Linux")) {
                TableModel linuxapp = null;
                linuxapp = getLinuxGroupsSummary(deviceId, osType);
                request.setAttribute("linuxappgroups", linuxapp);
                request.setAttribute("linuxappgroupsRowCount", new Integer(
                        linuxapp.getRowCount()));
            } else if (osType.equals("Windows")) {
                TableModel tm = getProductSummary(deviceId, osType, updateType);
                request.setAttribute("productList", tm);
                request.setAttribute("productListRowCount", new Integer(
                        tm.getRowCount()));
                // Only the total record count of the all-service-packs model is used here, read
                // through the NavigationModel interface, so the view can show a service-pack total
                // next to the product list.
                TableModel spTabMod = ScanUtil.getServicePackDetails(deviceId, null, null);
                request.setAttribute("AllServicePackCount", new Integer(
                        String.valueOf(((NavigationModel) spTabMod)
                                .getTotalRecordsCount())));
                // Both lists go to the view unchanged, so it can mark prohibited patches and OS
                // patches in the result table.
                TableNavigatorModel prohibitedPatches = ClientCommonUtil
                        .getProhibitedPatchIds();
                request.setAttribute("prohibitedPatches", prohibitedPatches);

                TableNavigatorModel OSPatches = ClientCommonUtil
                        .getOSPatchIds(deviceId);
                request.setAttribute("OSPatches", OSPatches);

            }
            // These device-wide counts use the same updateType filter as the detail table. The
            // status keys are passed exactly as written, including the Obselete spelling, so the
            // headline numbers agree with the listing.
            Integer count2 = ScanUtil.getPatchCount(deviceId, "Available",
                    null, null, null, updateType);
            Integer count3 = ScanUtil.getPatchCount(deviceId, "Missing", null,
                    null, null, updateType);
            Integer count4 = ScanUtil.getPatchCount(deviceId, "Obselete",
                    null, null, null, updateType);

            request.setAttribute("PatchesAvailableCount", count2);
            request.setAttribute("PatchesMissingCount", count3);
            request.setAttribute("ObseletePatchesCount", count4);

            Integer count5 = ScanUtil.getPatchCount(deviceId, "Informational",
                    null, null, null, updateType);

            request.setAttribute("InformationalPatchesCount", count5);

            request.setAttribute("DEVICENAME", deviceName);
            request.setAttribute("DISPLAYNAME", displayName);
            request.setAttribute("LANGUAGEID", languageId);
            request.setAttribute("DEVICEID", deviceId);
            request.setAttribute("OSTYPE", osType);
            request.setAttribute("PRODUCTID", productId);
            request.setAttribute("SERVICEPACKID", servicePackId);

            // Since both values were defaulted earlier, the else branch runs: the attribute
            // carries the opposite of the order just used, so descending becomes ascending and
            // vice versa, and any other text is left as it is.
            if (columnName == null && sortType == null) {
                columnName = "BULLETINID";
                sortType = "descending";
            } else {
                if (sortType.equals("descending")) {
                    sortType = "ascending";
                } else if (sortType.equals("ascending")) {
                    sortType = "descending";
                }
            }
            request.setAttribute("colName", columnName);
            request.setAttribute("sortType", sortType);

            // The view name comes from the action mapping's parameter string, and the page size is
            // looked up for that view and the logged-in user.
            String viewName = ClientCommonUtil.getMappingParameterValue(
                    mapping.getParameter(), "viewName");
            int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName,
                    request.getRemoteUser());

            request.setAttribute("viewName", viewName);
            request.setAttribute("entryPerPage", String.valueOf(entryPerPage));

            // Default page is the first entryPerPage rows, so with 25 per page rows 1 to 25.
            // FROM_INDEX must come with TO_INDEX, because new Long(null) throws
            // NumberFormatException.
            long startIndex = 1;
            long endIndex = entryPerPage;

            if (request.getParameter("FROM_INDEX") != null) {
                startIndex = new Long(request.getParameter("FROM_INDEX"))
                        .longValue();
                endIndex = new Long(request.getParameter("TO_INDEX"))
                        .longValue();
            }

            // PAGE_NUMBER is passed through as text only for the view; the actual row window comes
            // from FROM_INDEX and TO_INDEX.
            String pageNumber = "1";
            if (request.getParameter("PAGE_NUMBER") != null) {
                pageNumber = request.getParameter("PAGE_NUMBER");
            }
            // The page window is applied only for on-screen display; export and email runs keep
            // the range the model came back with, so reports are not cut to the current page.
            if (tableModel != null) {
                if ((request.getParameter("export") == null)
                        && (request.getParameter("emailreport")) == null) {
                    ((TableNavigatorModel) tableModel).showRange(startIndex,
                            endIndex);
                }
            }
            // Service-pack listings set their page length to the total record count, so every pack
            // shows on a single page whatever the paging parameters were.
            if (isServicePack != null) {
                ((TableNavigatorModel) tableModel)
                        .setPageLength(((TableNavigatorModel) tableModel)
                                .getTotalRecordsCount());
                request.setAttribute("servicepackdetails", tableModel);

                if (tableModel != null) {
                    // Both lists are derived from the rows currently in the model, letting the
                    // view flag packs that are already scheduled or have history; empty lists
                    // stand in when there is no model.
                    ArrayList scheduledSPIdList = ClientCommonUtil
                            .getServicePackListOfScheduled(tableModel);
                    request.setAttribute("scheduledSPIdList", scheduledSPIdList);
                    ArrayList historySPIdList = ClientCommonUtil
                            .getServicePackListOfHistory(tableModel);
                    request.setAttribute("historySPIdList", historySPIdList);
                } else {
                    request.setAttribute("scheduledSPIdList", new ArrayList());
                    request.setAttribute("historySPIdList", new ArrayList());
                }

                // Maps each failed service pack id to a task id for the view; for a null device it
                // is an empty map.
                HashMap failedSPTaskIdMap = getFailedSPTaskIdMap(deviceId);
                request.setAttribute("failedSPTaskIdMap", failedSPTaskIdMap);
                request.setAttribute("Page_Number", pageNumber);
                request.setAttribute("userdata", tableModel);
                request.setAttribute("OSTYPE", osType);
            } else {
                // Non-Windows OS types are narrowed by substring of the OS name: a name containing
                // Debian or debian gives Debian, one containing SuSE gives SuSE, and anything
                // else, for example a CentOS name, gives RedHat.
                if (!osType.equals("Windows")) {
                    // determine the Linux distribution from the OS name
                    if ((osName.indexOf("Debian") >= 0)
                            || (osName.indexOf("debian") >= 0)) {
                        osType = "Debian";
                    } else {
                        if (osName.indexOf("SuSE") >= 0) {
                            osType = "SuSE";
                        } else {
                            osType = "RedHat";
                        }
                    }
                    // Linux results get an extra CVEID column built from each row's BULLETINID;
                    // the model is rebuilt with the same total and window, so paging still works.
                    tableModel = populateCVEIDForLinux(tableModel);
                }
                // OSTYPE is rewritten here with the distribution name for non-Windows devices, and
                // the report subreport choice below also reads this changed osType.
                request.setAttribute("OSTYPE", osType);
                request.setAttribute("scandata", tableModel);
                request.setAttribute("Page_Number", pageNumber);
                request.setAttribute("userdata", tableModel);

                // As for service packs, scheduled and history patch ids come from the rows now in
                // the model, with empty lists when there is none.
                if (tableModel != null) {
                    ArrayList scheduledPatchIdList = ClientCommonUtil.getPatchListOfScheduled(tableModel);
                    request.setAttribute("scheduledPatchIdList", scheduledPatchIdList);
                    ArrayList historyPatchIdList = ClientCommonUtil.getPatchListOfHistory(tableModel);
                    request.setAttribute("historyPatchIdList", historyPatchIdList);
                } else {
                    request.setAttribute("scheduledPatchIdList", new ArrayList());
                    request.setAttribute("historyPatchIdList", new ArrayList());
                }
            }

            // Any exception inside report building is only logged, after which the method falls
            // through to the normal page forward, so a failed export shows the regular result
            // page.
            try {
                // code added for the JasperReports
                if ((request.getParameter("export") != null)
                        || (request.getParameter("emailreport") != null)) {

                    ReportParams params = new ReportParams();
                    // v collects the logo URL and graph URL and is passed to sendMail only; it
                    // stays empty for service-pack reports.
                    Vector v = new Vector();
                    String graphTitle = "";
                    String graphURL = "";
                    int graphWidth = 0;
                    int graphHeight = 0;

                    // Only patch reports get a graph; the graph parameter picks its type and
                    // defaults to SeverityStatus.
                    if (isServicePack == null) { // only for Patches
                        String graphType = "SeverityStatus";
                        String graphHeading = "Severity Status Graph";
                        if (request.getParameter("graph") != null) {
                            graphType = request.getParameter("graph");
                        }
                        String[] graphTypes = { "SeverityStatus",
                                "VulnerabilityStatus", "DownloadStatus",
                                "Reboot" };
                        String[] graphHeadings = { "Severity Status",
                                "Vulnerability Status", "Download Status",
                                "Reboot Status" };

                        // The two arrays are parallel by index: graph Reboot gives the heading
                        // Reboot Status Graph. An unknown graph value keeps the default heading
                        // but is still sent as the URL's graphTitle.
                        for (int gt = 0; gt < graphTypes.length; gt++) {
                            if (graphType.equals(graphTypes[gt])) {
                                graphHeading = graphHeadings[gt] + " Graph";
                            }
                        }

                        String graphParams = "";
                        // Each present parameter appends one query pair, so PRODUCTID 5 with
                        // updates Security gives &productId=5&updates=Security, and a null
                        // updateType appends nothing.
                        graphParams += request.getParameter("SERVICEPACKID") != null ? "&servicePackId="
                                + request.getParameter("SERVICEPACKID")
                                : "";
                        graphParams += request.getParameter("PRODUCTID") != null ? "&productId="
                                + request.getParameter("PRODUCTID")
                                : "";
                        graphParams += request.getParameter("LINUXGROUPNAME") != null ? "&groupName="
                                + request.getParameter("LINUXGROUPNAME")
                                : "";
                        graphParams += (updateType != null) ? ("&updates=" + updateType)
                                : "" ;
                        graphTitle = graphHeading;
                        // Despite its name, the graphTitle URL parameter carries graphType, not
                        // the heading; width and height in the URL match graphWidth and
                        // graphHeight below.
                        graphURL = ClientCommonUtil.getPQWebURL(false)
                                + "/graph?name=ScanResult&graphTitle="
                                + graphType + "&deviceId=" + deviceId
                                + "&width=285&height=186" + graphParams;
                        v.add(ClientCommonUtil.getPQWebURL(false)
                                + "/images/logo.gif");
                        v.add(graphURL);
                        graphWidth = 285;
                        graphHeight = 186;

                        // the column format
                        String[][] displayColumns = {
                                { "PATCHID", "Patch ID", null, null, "50" },
                                { "STATUS", "Patch Status", null, null, "70" },
                                { "BULLETINID", "Bulletin ID", null, null,
                                        "70" },
                                { "PATCHNAME", "Patch Name", null, null, null },
                                { "TITLE", "Title", null, null, null },
                                { "PATCHSTATUS", "Installation Status", "NA",
                                        null, null },
                                { "DOWNLOADSTATUS", "Download Status",
                                        "Not Available", null, "80" },
                                {
                                        "SEVERITYID",
                                        "Severity",
                                        null,
                                        "com.adventnet.sd.pm.webclient.common.ClientCommonUtil.getSeverityString( ( new Integer($F{SEVERITYID}.toString()) ).intValue() )",
                                        "60" },
                                { "CVEID", "CVEID", "NA", null, "70" },
                                { "SUPERCEDED", "Superseded By", "NA", null,
                                        "70" }, };

                        // Each format row gives the field name, the column header, then three
                        // entries handed to ReportParams: a text such as NA or Not Available, an
                        // optional expression evaluated per row (here turning the severity code
                        // into its name), and a number kept as text.
                        params.setFormat(displayColumns);
                    } else {
                        // Service-pack reports use product and pack columns; INSTALLENABLED is
                        // rendered as Supported when its text is true and as Not Supported
                        // otherwise.
                        String[][] displayColumns = {
                                { "PRODUCTNAME", "Product Name", null, null,
                                        null },
                                { "SPSHORTNAME", "SP Name", null, null, "50" },
                                { "RELEASEDATE", "Release Date", null, null,
                                        "75" },
                                {
                                        "INSTALLENABLED",
                                        "Support Status",
                                        null,
                                        "( ($F{INSTALLENABLED}.toString().equals(\"true\"))?\"Supported\":\"Not Supported\")",
                                        "100" },
                                { "DOWNLOADSTATUS", "Download Status",
                                        "Not Available", null, "80" },
                                { "INSTALLSTATUS", "Install Status", null,
                                        null, "80" },
                                { "REMARKS", "Remarks", null, null, null }, };
                        params.setFormat(displayColumns);

                    }
                    // getTitle reads DEVICENAME, DISPLAYNAME, heading, result and notSearchResult,
                    // so it must run after those attributes were set above.
                    params.setTitle(getTitle(request));
                    params.setReportName("scanresultbygroupreport");

                    // convert the data to string types for the report
                    TableModel tm = ReportUtil
                            .convertFieldsToStringDataTypes(tableModel);

                    // Email requests take the format from reportType, while export requests use
                    // the value of the export parameter itself as the format.
                    if (request.getParameter("emailreport") != null) {
                        params.setReportType(request
                                .getParameter("reportType"));
                    } else {
                        params.setReportType(request.getParameter("export"));
                    }

                    // Patch reports carry two subreports, the summary and its graph; service-pack
                    // reports carry only the summary.
                    SubReportParams subparams[] = null;

                    if (isServicePack == null) { // patches
                        subparams = new SubReportParams[2];
                        // sub report parameters as object
                        subparams[0] = new SubReportParams();
                        subparams[1] = new SubReportParams(); // graph
                    } else { // servicepacks
                        subparams = new SubReportParams[1];
                        subparams[0] = new SubReportParams();
                    }

                    // Subreport names follow osType: ProductSummary for Windows and GroupSummary
                    // for everything else, the graph one adding _graph.
                    String subrep_name = "ProductSummary";
                    if (!osType.equals("Windows")) {
                        subrep_name = "GroupSummary";
                    }
                    subparams[0].setReportName(subrep_name);
                    subparams[0].setX(1);
                    // The subreport is located by an expression string that the report engine
                    // evaluates, so the name is embedded inside quotes in Java source text.
                    subparams[0].setExpression("com.adventnet.sd.pm.server.jreport.ReportUtil.getJasperReport(\""
                            + subrep_name + "\")");
                    // deviceId and updateType are embedded as quoted literals, so updateType is
                    // escaped to keep quotes or backslashes from ending the literal early; a null
                    // updateType turns into the text null inside the quotes.
                    subparams[0]
                            .setDataSourceExpression("com.adventnet.sd.pm.webclient.jreport.VulnerabilityDataProvider.getReportDataProvider(\""
                                    + subrep_name
                                    + "\",\""
                                    + deviceId
                                    + "\",\"" + escapeForExpression(updateType) + "\")");

                    if (isServicePack == null) {
                        // sub report parameters as object
                        subparams[1].setReportName(subrep_name + "_graph");
                        subparams[1].setX(1);
                        subparams[1].setIsGraphSubReport(true);
                        subparams[1].setGraphHeight(graphHeight);
                        subparams[1].setGraphWidth(graphWidth);
                        // Title and URL are escaped for the same reason; width and height go in as
                        // quoted numbers, here 285 and 186.
                        subparams[1]
                                .setExpression("com.adventnet.sd.pm.server.jreport.ReportUtil.getGraphJasperReport(\""
                                        + subrep_name
                                        + "\",\""
                                        + escapeForExpression(graphTitle)
                                        + "\",\""
                                        + escapeForExpression(graphURL)
                                        + "\",\""
                                        + graphWidth
                                        + "\",\""
                                        + graphHeight + "\")");
                    }

                    JasperPrint jp = null;

                    // Patch reports go through getReport and service-pack reports through
                    // getDeploymentReport; both receive the string-converted copy tm rather than
                    // the live table model.
                    if (isServicePack == null) {
                        jp = ReportUtil.getReport(params, subparams, tm, 0);
                    } else {
                        jp = ReportUtil.getDeploymentReport(params, tm, 1,
                                false, subparams);
                    }

                    // For export, the print and its format go to the export forward as request
                    // attributes.
                    if (request.getParameter("export") != null) {
                        request.setAttribute("jasperprint", jp);
                        request.setAttribute("reportType", request.getParameter("export"));
                        return mapping.findForward("export");
                    } else {
                        if (request.getParameter("emailreport") != null) {
                            String reportType = request
                                    .getParameter("reportType");
                            // pdf is the fallback format for the mail attachment and the result
                            // message when reportType is missing.
                            if (reportType == null) {
                            	reportType = "pdf";
                            }
                            MailManager mail = MailManager.getInstance();
                            String toAddress = request.getParameter("To");
                            String emailSubject = request
                                    .getParameter("emailSubject");
                            String emailContent = request
                                    .getParameter("emailContent");
                            // Only a return of 1 counts as sent; any other value shows the failure
                            // message, and both cases end at sendemailreport.
                            int res = mail.sendMail(toAddress, emailSubject,
                                    emailContent, jp, reportType,
                                    request.getParameter("reportName"), v);
                            if (res == 1) {
                                request.setAttribute("message",
                                        "Report has been sent in " + reportType
                                                + " format");
                            } else {
                                request.setAttribute("message",
                                        "There is a problem in sending report");
                            }
                            return mapping.findForward("sendemailreport");
                        }
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
                logger.info("Exception in report generation" + ee);
            }

            // Because && binds tighter than ||, nosearchresult is reached only when operation is
            // search and the table is null or empty; a non-search request with no rows still gets
            // the normal result page.
            if ((tableModel != null) && (tableModel.getRowCount() >= 1)
                    || (!"search".equals(request.getParameter("operation")))) {
                if (isServicePack == null) {
                    return mapping.findForward("scanresult");
                } else {
                    return mapping.findForward("servicepackdetails");
                }
            } else {
                return mapping.findForward("nosearchresult");
            }
        } else { // no device found
            // Reached when no device id resolved or no device info was found for it.
            String message = "There is no data  available for this device.<br>Possible Reason: Device might have been deleted ";
            request.setAttribute("message", message);
            request.setAttribute("title", "No Device Information found");
            return mapping.findForward("invaliddata");
        }
    }

    /**
     * Escapes a value so it can be embedded in a quoted string of a report expression.
     */
    private static String escapeForExpression(String value) {
        // null passes through as null, so callers concatenating the result get the text null.
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled before quotes are escaped; otherwise the backslash added
        // before each quote would be doubled too. For example a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private void checkTableModel(TableModel tm) {
        TableNavigatorModel tnm = (TableNavigatorModel) tm;
    }

    /**
     * Returns null for a null model. Every cell is copied into new row vectors with a trailing
     * CVEID cell, giving one extra column; the total count and start and end index are copied from
     * the source so the new model covers the same window.
     */
    private TableModel populateCVEIDForLinux(TableModel tableModel) {
        if (tableModel == null)
            return null;
        // Starts at 0, so column 0 is used as the advisory id when no column is named BULLETINID.
        int advisoryIdIndex = 0;
        Vector cols = new Vector();
        Vector rows = new Vector();
        long totalCount = ((TableNavigatorModel) tableModel)
                .getTotalRecordsCount();
        int rowCount = tableModel.getRowCount();
        int colCount = tableModel.getColumnCount();
        long startIndex = ((TableNavigatorModel) tableModel).getStartIndex();
        long endIndex = ((TableNavigatorModel) tableModel).getEndIndex();
        for (int i = 0; i < colCount; i++) {
            Object colName = tableModel.getColumnName(i);
            cols.add(colName);
            if (colName.equals("BULLETINID")) {
                advisoryIdIndex = i;
            }
        }
        // Added after the source columns so CVEID is always the last column, matching the value
        // appended to each row below.
        cols.add("CVEID");
        for (int row = 0; row < rowCount; row++) {
            Vector dataVec = new Vector();
            String advisoryId = null;
            for (int col = 0; col < colCount; col++) {
                if (col == advisoryIdIndex) {
                    // The cell is read with toString, so this column needs a non-null value in
                    // every row.
                    advisoryId = tableModel.getValueAt(row, col).toString();
                }
                Object value = tableModel.getValueAt(row, col);
                dataVec.add(value);
            }
            String cveIdStr = getCVEIDForLinux(advisoryId);
            dataVec.add(cveIdStr);
            rows.add(dataVec);
        }

        PMDefaultTableNavigatorModel tm = new PMDefaultTableNavigatorModel(
                rows, cols);
        tm.setTotalRecordsCount(totalCount);
        // Total count is set before showRange so the rebuilt model reports the same paging bounds
        // as the one it replaces.
        tm.showRange(startIndex, endIndex);
        return tm;
    }

    /**
     * Looks up all CVEDetail rows for one advisory id and joins their CVEID values. Returns an
     * empty string when nothing matches or when the lookup fails.
     */
    private String getCVEIDForLinux(String advisoryId) {
        String cveId = "";
        try {
            Persistence perAPI = PMUtil.getPersistenceAPI();
            Criteria crt = new Criteria(new Column("CVEDetail", "ADVISORYID"),
                    advisoryId, 0);
            DataObject dobj = perAPI.get("CVEDetail", crt);
            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("CVEDetail");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    String val = row.get("CVEID").toString();
                    // With values A then B, the result is A ,B; the first value gets no separator
                    // because cveId is still empty.
                    cveId += (cveId.equals("") ? val : " ," + val);
                }
            }

        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception : ", ex);
        }
        return cveId;
    }

    /**
     * Lists the distinct Linux application group names that have patches on the device, for the
     * device's Linux OS name. Returns null when there are no groups or the query fails.
     */
    public static TableModel getLinuxAppGroupTableModel(Integer deviceId) {
        TableModel tableModel = null;
        SelectQuery sq = new SelectQueryImpl(new Table("LinuxPatch"));
        Properties deviceInfoProp = null;
        deviceInfoProp = PMUtil.getDeviceInfo(deviceId);
        // The OS id from device info is turned into the Linux OS name used to match LinuxAppGroup
        // rows.
        Integer osId = (Integer) deviceInfoProp.get("OSID");
        String osName = PMUtil.getLinuxOSName(osId);
        // Patches are linked to groups by APPNAME, and only groups defined for this device's OS
        // name take part in the join.
        Criteria joinCrt1 = new Criteria(
                new Column("LinuxPatch", "APPNAME"),
                new Column("LinuxAppGroup", "APPNAME"), 0);
        Criteria joinCrt2 = new Criteria(new Column("LinuxAppGroup", "OSNAME"),
                osName, 0);
        Criteria joinCrt = joinCrt1.and(joinCrt2);
        Join join1 = new Join("LinuxPatch", "LinuxAppGroup", joinCrt,
                1);
        // The join to DeviceToPatch by PATCHID lets the criteria below restrict patches to this
        // device.
        Join join2 = new Join("LinuxPatch", "DeviceToPatch", new String[] {
                "PATCHID", }, new String[] { "PATCHID", }, 2);
        sq.addJoin(join1);
        sq.addJoin(join2);
        Column col1 = new Column("LinuxAppGroup", "GROUPNAME");
        // Only distinct group names are selected, sorted by GROUPNAME; getLinuxGroupsSummary reads
        // them from column 0.
        sq.addSelectColumn(col1.distinct());
        SortColumn sortCol = new SortColumn(col1, true);
        sq.addSortColumn(sortCol);
        Criteria crt = new Criteria(new Column("DeviceToPatch", "DEVICEID"),
                deviceId, 0);
        sq.setCriteria(crt);
        try {
            CustomViewManager manager = PMUtil.getCVManagerForTable();
            CustomViewRequest cvReq = new CustomViewRequest(sq);
            ViewData vData = manager.getData(cvReq);
            tableModel = (TableModel) vData.getModel();
            long rowCount = ((NavigationModel) tableModel).getTotalRecordsCount();
            // No rows gives null instead of an empty model.
            if (rowCount < 1) {
                return null;
            }
            ((NavigationModel) tableModel).setPageLength(rowCount + 1);
            return tableModel;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Lists installed Microsoft software for the device as product name, product id and service
     * pack id. Returns null when there are none or the query fails.
     */
    public static TableModel getProductList(Integer deviceId) {

        TableModel tableModel = null;
        SelectQuery sq = new SelectQueryImpl(new Table("DeviceToMSSoftware"));
        Join join1 = new Join("DeviceToMSSoftware", "Product", new String[] {
                "PRODUCTID", }, new String[] { "PRODUCTID", }, 2);
        sq.addJoin(join1);
        Column col1 = new Column("Product", "NAME");
        Column col2 = new Column("DeviceToMSSoftware", "PRODUCTID");
        Column col3 = new Column("DeviceToMSSoftware", "SERVICEPACKID");
        // Column order is a contract: getProductSummary reads name, product id and service pack id
        // from columns 0, 1 and 2.
        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2);
        sq.addSelectColumn(col3);
        Criteria crt1 = new Criteria(
                new Column("DeviceToMSSoftware", "DEVICEID"), deviceId,
                0);
        sq.setCriteria(crt1);
        try {
            CustomViewManager manager = PMUtil.getCVManagerForTable();
            CustomViewRequest cvReq = new CustomViewRequest(sq);
            ViewData vData = manager.getData(cvReq);
            tableModel = (TableModel) vData.getModel();
            long rowCount = ((NavigationModel) tableModel)
                    .getTotalRecordsCount();
            if (rowCount < 1) {
                return null;
            }
            ((NavigationModel) tableModel).setPageLength(rowCount);
            return tableModel;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Builds one row per Linux group with its available, missing, informational and obsolete patch
     * counts. A null group list gives an empty model; null is returned only when building fails.
     */
    public static TableModel getLinuxGroupsSummary(Integer deviceId,
            String type) {
        try {
            TableModel groupList = getLinuxAppGroupTableModel(deviceId);

            Vector listValues = new Vector();

            if (groupList != null) {
                int rowCount = groupList.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    // Reads column 0, the single group name column from
                    // getLinuxAppGroupTableModel.
                    String linuxGroupName = (String) groupList.getValueAt(i, 0);
                    Integer missingCount = null;
                    Integer availableCount = null;
                    Integer obseleteCount = null;
                    Integer informationalCount = null;
                    if (linuxGroupName == null) {
                        // A group with no name is shown and counted as Others.
                        linuxGroupName = "Others";
                    }
                    // Group counts pass null as the update type, so they are not limited to one
                    // patch category.
                    missingCount = ScanUtil.getPatchCount(deviceId, "Missing",
                            null, null, linuxGroupName, null);

                    availableCount = ScanUtil.getPatchCount(deviceId,
                            "Available", null, null, linuxGroupName, null);
                    obseleteCount = ScanUtil.getPatchCount(deviceId, "Obselete",
                            null, null, linuxGroupName, null);
                    informationalCount = ScanUtil
                            .getPatchCount(deviceId, "Informational", null,
                                    null, linuxGroupName, null);

                    Vector vecRowObj = new Vector();
                    // Cell order must match listColName: name, available, missing, informational,
                    // obsolete.
                    vecRowObj.add(linuxGroupName);
                    vecRowObj.add(availableCount);
                    vecRowObj.add(missingCount);
                    vecRowObj.add(informationalCount);
                    vecRowObj.add(obseleteCount);
                    listValues.add(vecRowObj);
                }
            }

            Vector listColName = new Vector();
            listColName.add("NAME");
            listColName.add("PatchesAvailable");
            listColName.add("PatchesMissing");
            listColName.add("InformationalPatches");
            listColName.add("PatchesObselete");
            DefaultTableNavigatorModel defaultTM = new DefaultTableNavigatorModel(
                    listValues, listColName);
            // Page length equals the total so all groups show at once.
            defaultTM.setPageLength(defaultTM.getTotalRecordsCount());
            return defaultTM;
        } catch (Exception e) {
            logger.info("Exception while getting the data from DeviceToMsSoftware table");
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Method to get Product and Service Pack Summary
     */
    public static TableModel getProductSummary(Integer deviceId, String type,
            String updateType) {
        // The first row is the operating system itself, whose product and service pack ids are
        // looked up from the device's OS name and service pack. It is followed by one row per
        // entry in getProductList, each with the service pack count and four patch counts filtered
        // by updateType. Returns null only when an exception occurs.
        try {

            Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceId);
            deviceInfoProp.getProperty("DEVICENAME");
            String osName = deviceInfoProp.getProperty("OSNAME");
            String spName = deviceInfoProp.getProperty("OSSERVICEPACK");
            deviceInfoProp.getProperty("VERSION");

            TableModel productList = getProductList(deviceId);
            Integer osProductId = PMUtil.getProductId(osName);
            Integer osServicePackId = PMUtil.getServicePackId(spName);

            Vector listValues = new Vector();

            String productName1 = osName;
            // The OS row is marked by appending (OS) to its service pack short name.
            String spShortName1 = PMUtil.getSPShortName(osServicePackId)
                    + " (OS)";
            Integer productId1 = osProductId;
            Integer servicePackId1 = osServicePackId;
            Integer missingCount1 = null;
            Integer availableCount1 = null;
            Integer spCount1 = null;
            Integer informationalCount1 = null;
            Integer obseleteCount1 = null;
            TableModel tableModel1 = null;

            missingCount1 = ScanUtil.getPatchCount(deviceId, "Missing",
                    productId1, servicePackId1, null, updateType);
            availableCount1 = ScanUtil.getPatchCount(deviceId, "Available",
                    productId1, servicePackId1, null, updateType);
            informationalCount1 = ScanUtil.getPatchCount(deviceId,
                    "Informational", productId1, servicePackId1, null,
                    updateType);
            obseleteCount1 = ScanUtil.getPatchCount(deviceId, "Obselete",
                    productId1, servicePackId1, null, updateType);
            tableModel1 = ScanUtil.getServicePackDetails(deviceId, productId1,
                    servicePackId1, null, null);
            // spCount is the row count of the service-pack model for that product and pack.
            spCount1 = new Integer(tableModel1.getRowCount());

            Vector vecRowObj1 = new Vector();
            vecRowObj1.add(productName1);
            vecRowObj1.add(spShortName1);
            vecRowObj1.add(productId1);
            vecRowObj1.add(servicePackId1);
            vecRowObj1.add(spCount1);
            vecRowObj1.add(availableCount1);
            vecRowObj1.add(missingCount1);
            vecRowObj1.add(informationalCount1);
            vecRowObj1.add(obseleteCount1);
            listValues.add(vecRowObj1);

            // Without a product list only the OS row is returned.
            if (productList != null) {
                productList.getRowCount();

                for (int i = 0; i < productList.getRowCount(); i++) {
                    new Integer(45);
                    String productName = (String) productList
                            .getValueAt(i, 0);
                    Integer productId = (Integer) productList.getValueAt(i, 1);
                    Integer servicePackId = (Integer) productList
                            .getValueAt(i, 2);
                    String spShortName = PMUtil
                            .getSPShortName(servicePackId);
                    Integer missingCount = null;
                    Integer availableCount = null;
                    Integer spCount = null;
                    Integer informationalCount = null;
                    Integer obseleteCount = null;
                    TableModel tableModel = null;

                    missingCount = ScanUtil.getPatchCount(deviceId, "Missing",
                            productId, servicePackId, null, updateType);
                    availableCount = ScanUtil.getPatchCount(deviceId,
                            "Available", productId, servicePackId, null,
                            updateType);
                    informationalCount = ScanUtil.getPatchCount(deviceId,
                            "Informational", productId, servicePackId, null,
                            updateType);
                    obseleteCount = ScanUtil.getPatchCount(deviceId, "Obselete",
                            productId, servicePackId, null, updateType);
                    tableModel = ScanUtil.getServicePackDetails(deviceId,
                            productId, servicePackId, null, null);
                    spCount = new Integer(tableModel.getRowCount());

                    // Cell order must match listColName: name, short name, product id, service
                    // pack id, pack count, then available, missing, informational and obsolete
                    // counts.
                    Vector vecRowObj = new Vector();
                    vecRowObj.add(productName);
                    vecRowObj.add(spShortName);
                    vecRowObj.add(productId);
                    vecRowObj.add(servicePackId);
                    vecRowObj.add(spCount);
                    vecRowObj.add(availableCount);
                    vecRowObj.add(missingCount);
                    vecRowObj.add(informationalCount);
                    vecRowObj.add(obseleteCount);
                    listValues.add(vecRowObj);
                }
            }

            Vector listColName = new Vector();
            listColName.add("NAME");
            listColName.add("SPSHORTNAME");
            listColName.add("PRODUCTID");
            listColName.add("SERVICEPACKID");
            listColName.add("ServicePacksCount");
            listColName.add("PatchesAvailable");
            listColName.add("PatchesMissing");
            listColName.add("InformationalPatches");
            listColName.add("ObseletePatches");
            DefaultTableNavigatorModel defaultTM = new DefaultTableNavigatorModel(
                    listValues, listColName);
            // Page length equals the total so every product shows on one page.
            defaultTM.setPageLength(defaultTM.getTotalRecordsCount());
            return defaultTM;
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception : ", e);
        }
        return null;
    }

    /**
     * Restores the stored capitalisation of known values, so for STATUS missing becomes Missing
     * and for PATCHSTATUS failed becomes Failed; other columns and unknown values are returned as
     * typed.
     */
    private String MapToCaseSensitive(String select, String searchVal) {
        if (select != null && select.equals("STATUS")) {
            if (searchVal.equalsIgnoreCase("available"))
                return "Available";
            else if (searchVal.equalsIgnoreCase("missing"))
                return "Missing";
        }
        if (select != null && select.equals("PATCHSTATUS")) {
            if (searchVal.equalsIgnoreCase("installed"))
                return "Installed";
            else if (searchVal.equalsIgnoreCase("failed"))
                return "Failed";
        }
        return searchVal;
    }

    /**
     * Builds the export title from request attributes. For example, with display name host1,
     * heading Office and no search it gives Scan Result >>host1 >> Office. The reports value of
     * called changes the prefix to Vulnerability Report >>.
     */
    private String getTitle(HttpServletRequest request) {
        String called = "system";
        if (request.getParameter("called") != null) {
            called = request.getParameter("called");
        }
        String export_title = new String("");
        String export_heading = new String();
        String deviceName = (String) request.getAttribute("DEVICENAME");
        String result = (String) request.getAttribute("result");
        String notSearchResult = (String) request
                .getAttribute("notSearchResult");
        String displayName = (String) request.getAttribute("DISPLAYNAME");
        if (request.getAttribute("heading") != null) {
            export_heading = " >> "
                    + (String) request.getAttribute("heading");
        }

        if (deviceName != null) {
            String export_caption = "Scan Result >>";
            if ("reports".equals(called)) {
                export_caption = "Vulnerability Report >> ";
            }
            String select = request.getParameter("select");
            String isSearch = request.getParameter("isSearchResult");
            String criteria = request.getParameter("textCriteria");
            String statusType = "";
            String export_statusType = "";
            // A status filter adds a suffix only when isSearchResult is false; Obselete is shown
            // as Obsolete, giving >> Obsolete Patches.
            if ("STATUS".equals(select) && "false".equals(isSearch)) {
                String temp = criteria;
                if(temp.equals("Obselete")) {
                	temp = "Obsolete";
                }
                export_statusType = " >> " + temp + " Patches";
            }
            // No result attribute means a plain listing; a search without notSearchResult ends in
            // Search Result, while a search with it keeps the status suffix instead.
            if (result == null) {
                export_title = export_caption
                        + displayName + export_heading + export_statusType;
            } else if (notSearchResult == null) {
                export_title = export_caption
                        + displayName + export_heading + " >> Search Result";
            } else {
                export_title = export_caption
                        + displayName + export_heading + export_statusType;
            }
        } else {
            export_title = "Scan Result";
        }
        return export_title;
    }

    /**
     * Maps service pack id to task id for failed service-pack rows of one device. A null device id
     * or a failed query gives an empty map.
     */
    public HashMap getFailedSPTaskIdMap(Integer deviceId) {
	HashMap taskIdMap = new HashMap();
	if ( deviceId != null) {
	    Criteria crt = null;
	    // Only rows whose STATUS is Failed for this device are read.
	    Criteria crt1 = new Criteria(new Column("DeviceToServicePack","STATUS"), "Failed", 0);
	    Criteria crt2 = new Criteria(new Column("DeviceToServicePack","DEVICEID"), deviceId, 0);
	    crt = crt1.and(crt2);
	    try {
	        Persistence perAPI = PMUtil.getPersistenceAPI();
	        DataObject dobj = perAPI.get("DeviceToServicePack", crt);
	        if (!dobj.isEmpty()) {
	            Iterator itr = dobj.getRows("DeviceToServicePack");
	            while (itr.hasNext()) {
	                Row row = (Row) itr.next();
	                Long taskId= (Long)row.get("TASKID");
	                Integer spId = (Integer)row.get("SERVICEPACKID");
	                if(!taskIdMap.containsKey(spId)) { // keep the first task id found for each service pack
				taskIdMap.put(spId,taskId);
		    	}
	            }
	        }
	    } catch (Exception ex) {
	        logger.log(Level.INFO, "Exception : ", ex);
	    }
	}
        return taskIdMap;
    }
}
