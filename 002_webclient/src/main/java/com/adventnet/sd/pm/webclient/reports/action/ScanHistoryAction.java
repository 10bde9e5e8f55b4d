/*
 * Serves the scan history page, optionally for a single device. It reads sort, search and device
 * parameters, loads scan task rows through getScanStatusTableModel, then pages them for display or
 * turns them into a Jasper report for export or email. getScanStatusTableModel builds the query
 * over scan tasks and their scan info, ANDs the device and search filters, and fetches through a
 * custom view manager, returning null on failure. execute calls it with the raw colName and
 * sortType before defaulting or inverting them, so the sort used in the query and the sort stored
 * on the request can differ.
 */
package com.adventnet.sd.pm.webclient.reports.action;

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
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sd.pm.server.jreport.ReportParams;
import com.adventnet.sd.pm.server.jreport.ReportUtil;
import com.adventnet.sd.pm.server.util.MailManager;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.util.Properties;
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

public class ScanHistoryAction extends Action {
    
    private static Logger logger = Logger.getLogger(ScanHistoryAction.class.getName());
    
    public ActionForward execute( ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response ) { 
        
        
        String columnName = request.getParameter("colName");
        String sortType = request.getParameter("sortType");
        String deviceId = request.getParameter("deviceid");
        
        
        // With a deviceid the device name is looked up and both go to the view; the same id later
        // restricts the query to that device.
        if (deviceId != null) {
            Properties deviceInfoProp = PMUtil.getDeviceInfo(new Integer(deviceId));
            String deviceName = deviceInfoProp.getProperty("DEVICENAME");
            request.setAttribute("DEVICEID", deviceId);
            request.setAttribute("DEVICENAME", deviceName);
        }
        
        String select = null;
        String searchVal = null;
        if(request.getParameter("operation") != null){
            if(request.getParameter("operation").equals("search")) {
                select = request.getParameter("select");
                searchVal = request.getParameter("textCriteria");
                // Wraps the search text with an asterisk on each side in two steps, e.g. abc
                // becomes abc* and then *abc*; no column key is exempt here.
                searchVal = searchVal.concat("*");
                String temp = "*";
                searchVal = temp.concat(searchVal);
                request.setAttribute("result", "Search Result");
            }
        }

        // Called before the defaults and inversion below, so it receives the sort exactly as
        // requested; with no colName it uses its own COMPLETIONTIME sort.
        TableNavigatorModel tableModel = getScanStatusTableModel(columnName, sortType, select, searchVal, deviceId);

        // These defaults and the inversion affect only the colName and sortType attributes sent
        // back to the page, not the query already run. For example sortType=ascending is queried
        // ascending but stored as descending.
        if (columnName == null && sortType == null) {
            columnName = "COMPLETIONTIME";
            sortType = "ascending";
        }
        else{
            if(sortType.equals("descending")){
                sortType = "ascending";
            }
            else if(sortType.equals("ascending")){
                sortType = "descending";
            }
        }
        request.setAttribute("colName", columnName);
        request.setAttribute("sortType", sortType);

        // Default window is rows 1 to 25; FROM_INDEX and TO_INDEX replace it together, and
        // TO_INDEX is read only when FROM_INDEX is present.
        long startIndex = 1L;
        long endIndex = 25L;
        if (request.getParameter("FROM_INDEX") != null) {
            startIndex = new Long(request.getParameter("FROM_INDEX")).longValue();
            endIndex = new Long(request.getParameter("TO_INDEX")).longValue();
        }

        String pageNumber = "1";
        if (request.getParameter("PAGE_NUMBER") != null) {
            pageNumber = request.getParameter("PAGE_NUMBER");
        }
        // A null model, returned when the fetch fails, is still stored on the request but skips
        // paging.
        if (tableModel != null) {
            tableModel.showRange(startIndex, endIndex);
        }
        request.setAttribute("Page_Number", pageNumber);
        request.setAttribute("statusdata",tableModel);

        try {
            if(request.getParameter("export")!=null || request.getParameter("emailreport")!=null){
                TableModel tm=ReportUtil.convertFieldsToStringDataTypes(tableModel);
                // Each date column is formatted by ReportUtil.formatDate with its own fallback
                // text.
                String [][] displayColumns=new String[][]{
// column name, display name, null string, field expression, field width
                {"CREATIONTIME","Scan Created at",null,"com.adventnet.sd.pm.server.jreport.ReportUtil.formatDate($F{CREATIONTIME},\"NA\")",null},
                {"STARTTIME","Scan Started at",null,"com.adventnet.sd.pm.server.jreport.ReportUtil.formatDate($F{STARTTIME},\"Not yet started\")",null},
                {"COMPLETIONTIME","Scan Completed at",null,"com.adventnet.sd.pm.server.jreport.ReportUtil.formatDate($F{COMPLETIONTIME},\"Not yet completed\")",null}
                };
                ReportParams params = new ReportParams();
                // Each graph entry gives a title, a URL under /graph built from
                // ClientCommonUtil.getPQWebURL, and a width and height of 276 and 156, which also
                // appear as query parameters in that URL.
                String[][] graphParams = {
		{"Scan Status Count Graph" ,ClientCommonUtil.getPQWebURL(false)+"/graph?name=TaskStatusCount&taskType=Scan&width=276&height=156","276","156"}
            	};
            	params.setGraphParams(graphParams);
        		params.setFormat(displayColumns);
                params.setTitle(" Differential Scan Report");
                params.setReportName("DifferentialScanReport");
                // Email takes the format from reportType, export from the value of the export
                // parameter.
                if(request.getParameter("emailreport")!=null)
                	params.setReportType(request.getParameter("reportType"));
                else
                	params.setReportType(request.getParameter("export"));
                
                JasperPrint jp = ReportUtil.getReport(params,null,tm);
                // Export hands the report to the export forward through the jasperprint and
                // reportType attributes.
                if(request.getParameter("export")!=null){
                    request.setAttribute("jasperprint",jp);
                    request.setAttribute("reportType",request.getParameter("export"));
                    return mapping.findForward("export");
                }

                else if(request.getParameter("emailreport")!=null){
                	// The mail format defaults to pdf when reportType is absent.
                	String reportType = request.getParameter("reportType");
			if(reportType == null){
				reportType = "pdf";
			}
                    MailManager mail = MailManager.getInstance();
                    String toAddress = request.getParameter("To");
                    String emailSubject = request.getParameter("emailSubject");
                    String emailContent = request.getParameter("emailContent");
                    logger.info("Email Content ::"+emailContent);
                    int res = mail.sendMail(toAddress,emailSubject,emailContent,jp,reportType,request.getParameter("reportName"),params.getImageURLs());

                    // A return of 1 counts as sent; any other value sets the problem message, and
                    // both forward to sendemailreport.
                    if(res == 1){
                    request.setAttribute("message","Report has been sent in "+reportType+" format");
                    }
                    else{
                    request.setAttribute("message","There is a problem in sending report");
                    }
                    return mapping.findForward("sendemailreport");
                }
            }
        }

        catch(Exception e) {
            // Report failures are logged and fall through to the normal forwards below.
            logger.log(Level.INFO, "Exception : ", e);
            
        }

        // Only searches can reach nosearchresult, which fires when the model is null or its total
        // record count, not just the current page, is below one.
        if( (request.getParameter("operation") != null) && (request.getParameter("operation").equals("search")) && ( (tableModel== null) || (tableModel.getTotalRecordsCount() < 1) ) ) {
            return mapping.findForward("nosearchresult");
        }

        // With no caller parameter this forwards to scanhistory; any caller value, including
        // vulReport, is copied to the request and selects scanhistorytile.
        if (request.getParameter("caller") == null && request.getParameter("caller")!="vulReport") {
            return mapping.findForward("scanhistory");
        }
        else {
            request.setAttribute("caller", request.getParameter("caller"));
            return mapping.findForward("scanhistorytile");
        }
    }

    /**
     * Builds and runs the scan task query. columnName and sortType go straight to
     * PMUtil.getSortColumn, and a search filter is added only when both select and searchVal are
     * non-null. Returns null if the fetch throws.
     */
    public static TableNavigatorModel getScanStatusTableModel(String columnName, String sortType, String select, String searchVal, String deviceId) {
        SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));
        
        Join join2 = new Join("PMTaskDetails", "PMScheduledTaskDetails", new String[] { "TASKID" }, new String[] { "TASKID"}, 1);
        sq.addJoin(join2);

        // PMScanInfo supplies the scan ID, the completion time and the device and status columns
        // filtered on below.
        Join join3 = new Join("PMTaskDetails", "PMScanInfo", new String[] { "TASKID" }, new String[] { "TASKID"}, 1);
        sq.addJoin(join3);
        
        Column col1 = new Column("PMTaskDetails", "TASKID");
        Column col2 = new Column("PMScanInfo", "PMSCANID");
        Column col3 = new Column("PMTaskDetails", "OWNER");
        Column col4 = new Column("PMTaskDetails", "CREATIONTIME");
        Column col5 = new Column("PMTaskDetails", "STARTTIME");
        // SCANTIME is exposed as COMPLETIONTIME, the name used by execute's default sort and the
        // report format.
        Column col6 = new Column("PMScanInfo", "SCANTIME", "COMPLETIONTIME");
        Column col7 = new Column("PMTaskDetails", "STATUS");


        sq.addSelectColumn(col1);
        sq.addSelectColumn(col3);
        sq.addSelectColumn(col4);
        sq.addSelectColumn(col5);
        sq.addSelectColumn(col6);
        sq.addSelectColumn(col7);
        sq.addSelectColumn(col2);

        Criteria criteriaObj = null;
        Criteria crt = null;

        // For a device, rows are limited by its DEVICEID and by a SCANSTATUS value of Completed,
        // combined with AND.
        if (deviceId != null) {
            int deviceIdValue = Integer.parseInt(deviceId);
            Integer deviceID = new Integer(deviceIdValue);
            
            Column col8 = new Column("PMScanInfo", "DEVICEID");
            Column col9 = new Column("PMScanInfo", "SCANSTATUS");
           
            criteriaObj = new Criteria(col8, deviceID, 0);
            crt = new Criteria(col9,"Completed", 0);
        
            if (crt != null) {
                if (criteriaObj != null) {
                    criteriaObj = (criteriaObj).and(crt);
                }
                else {
                    criteriaObj = crt;
                }
            }
        }

        Criteria searchCri = null;
        // The search criteria are ANDed onto the device filter when there is one and stand alone
        // otherwise; with neither, criteriaObj is still null when it is set on the query.
        if (select != null && searchVal != null) {
            searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
            if (criteriaObj != null) {
                criteriaObj = (criteriaObj).and(searchCri);
            }
            else {
                criteriaObj = searchCri;
            }
        }

        sq.setCriteria(criteriaObj);

        SortColumn sortCol = null;
        // A null columnName alone selects the default sort, and sortType is then ignored.
        if (columnName == null) {
            sortCol = new SortColumn(col6, false); // sorting in descending order of COMPLETIONTIME
            sq.addSortColumn(sortCol);
        }
        else {
            SortColumn sortColumn = PMUtil.getSortColumn(sq, columnName, sortType);
            sq.addSortColumn(sortColumn);
        }

        try{
            // The data comes through the custom view manager from PMUtil, and its model is cast to
            // TableNavigatorModel so execute can page it.
            CustomViewManager manager = PMUtil.getCVManagerForTable();
            CustomViewRequest cvReq = new CustomViewRequest(sq);
            ViewData vData = manager.getData(cvReq);
            TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
            return tableModel;
        } 
        catch (Exception ex) {
            logger.log(Level.INFO, "Exception : ", ex);
        }

        return null;
    }
}
