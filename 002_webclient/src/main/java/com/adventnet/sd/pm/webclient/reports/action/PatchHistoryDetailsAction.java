/*
 * Serves the patch history details page. It builds one query over patch store audit rows joined
 * with patch, bulletin and download-location data, grouped per patch ID, and optionally narrows it
 * by a search and sorts it by a request column. The resulting table model is either paged for
 * display or, when an export or email is requested, widened to every record and rendered as a
 * Jasper report. getSearchVal rewrites the typed search text into the value handed to
 * PMUtil.getSearchCriteria. Request attributes set along the way carry the search, sort and paging
 * state back to the view, and the final forward depends on whether rows came back.
 */
package com.adventnet.sd.pm.webclient.reports.action;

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

public class PatchHistoryDetailsAction  extends Action {

    private static Logger logger = Logger.getLogger(PatchHistoryDetailsAction.class.getName());

    /**
     * Failures inside the try blocks are logged instead of thrown; control then reaches the row
     * check at the end, which picks the forward.
     */
    public ActionForward execute (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        
        // Stays null if the query or model load fails, and the final check turns that into the
        // failure or nosearchresult forward.
        TableModel patchHistoryDetails = null;
        try {

            SelectQuery sq = new SelectQueryImpl(new Table("PatchStoreAuditInfo"));
            Join join1 = new Join("PatchStoreAuditInfo", "Patch", new String[] { "PATCHID" }, new String[] { "PATCHID"}, 2);
            sq.addJoin(join1);

            Join join2 = new Join("Patch", "MSPatch", new String[] { "PATCHID" }, new String[] { "PATCHID"}, 2);
            sq.addJoin(join2);

            // Joined from Patch rather than from the audit table, so location rows attach through
            // the patch.
            Join join3 = new Join("Patch", "PatchStoreLocation", new String[] { "PATCHID" }, new String[] { "PATCHID"}, 1);
            sq.addJoin(join3);
            
            // Bulletin is reached through the patch's BULLETINID, so TITLE and DATEPOSTED describe
            // the bulletin of each patch.
            Join join4 = new Join("Patch","Bulletin", new String[] { "BULLETINID" }, new String[] { "BULLETINID"}, 1);
            sq.addJoin(join4);

            // Group by column
            sq.addGroupByColumn(new Column("PatchStoreAuditInfo", "PATCHID"));

            Column col1 = new Column("Patch", "PATCHID");
            sq.addSelectColumn(col1);
            
            col1 = new Column("Patch", "BULLETINID");
            sq.addSelectColumn(col1);

            col1 = new Column("MSPatch", "SQNUMBER");
            sq.addSelectColumn(col1);

            col1 = new Column("Patch", "PATCHNAME");
            sq.addSelectColumn(col1);
            
            col1 = new Column("Bulletin","TITLE");
            sq.addSelectColumn(col1);
            
            // Aliased as DOWNLOADSTATUS, the name the report format below uses for this column.
            col1 = new Column("PatchStoreLocation", "STATUS" ,"DOWNLOADSTATUS");
            sq.addSelectColumn(col1);

            col1 = new Column("Patch", "NOREBOOT");
            sq.addSelectColumn(col1);
            
            col1 = new Column("Bulletin", "DATEPOSTED");
            sq.addSelectColumn(col1);

            col1 = new Column("PatchStoreLocation" , "LANGUAGEID");
            sq.addSelectColumn(col1);
            
            col1 = new Column("Patch", "SEVERITYID");
            sq.addSelectColumn(col1);
            
            // SBID is selected under the alias SUPERCEDED, the field the report passes to
            // PatchDetailsAction.getSuperseded.
            col1 = new Column("Patch", "SBID" ,"SUPERCEDED");
            sq.addSelectColumn(col1);
            
            col1 = new Column("MSPatch", "CVEID");
            sq.addSelectColumn(col1);
            
            col1 = new Column("MSPatch", "BUGTRAQID");
            sq.addSelectColumn(col1);
            
            col1 = new Column("Patch", "ISCONFIGURATION");
            sq.addSelectColumn(col1);

            String select = null;
            String searchVal = null;
            // The raw select and textCriteria are echoed to the request before getSearchVal
            // rewrites the value, so the page shows what the user typed, not the wildcarded or
            // coded form.
            if (request.getParameter("operation") != null && request.getParameter("operation").equals("search")) {
                select = request.getParameter("select");
                searchVal = request.getParameter("textCriteria");

                request.setAttribute("select", select);
                request.setAttribute("textCriteria", searchVal);
                searchVal = getSearchVal( select, searchVal);
                // The criteria built from the query, column key and rewritten value become the
                // only criteria set on the query.
                Criteria searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
                sq.setCriteria(searchCri);

                request.setAttribute("result", "Search Result");
            }

            String columnName = request.getParameter("colName");
            String sortType = request.getParameter("sortType");

            // Defaults apply only when both colName and sortType are absent.
            if (columnName == null && sortType == null) {
                // default columns
                columnName = "PATCHID";
                sortType = "ascending";
            }
            else {
                if (sortType.equals("descending")) {
                    sortType = "ascending";
                }
                else if (sortType.equals("ascending")) {
                    sortType = "descending";
                }
            }

            // The inverted direction drives both the query's sort and the colName and sortType
            // attributes, so the two agree.
            SortColumn sortColumn = PMUtil.getSortColumn(sq, columnName, sortType);
            sq.addSortColumn(sortColumn);
            request.setAttribute("colName", columnName);
            request.setAttribute("sortType", sortType);

            // Runs the query; the model is later cast to TableNavigatorModel for paging and for
            // the page-length change in the report branch.
            patchHistoryDetails = ClientCommonUtil.getTableModel(sq);
            // Paging applies only to on-screen display; export and email skip this block so the
            // report is not cut to one page.
            if(request.getParameter("export")==null && request.getParameter("emailreport")==null){	//To avoid pagination if the page is exported or emailed.
            String pageNumber = "1";
            if (request.getParameter("PAGE_NUMBER") != null) {
                pageNumber = request.getParameter("PAGE_NUMBER");
            }
            request.setAttribute("Page_Number", pageNumber);

            // viewName is read from the action mapping's parameter string and, together with the
            // logged-in user, sets how many rows a page holds.
            String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(), "viewName");
            int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName, request.getRemoteUser());

            logger.log(Level.INFO, "The view name and entry per page : "+ viewName + " : "+ entryPerPage);
            
            request.setAttribute("viewName", viewName);
            request.setAttribute("entryPerPage",String.valueOf(entryPerPage));

            // Without FROM_INDEX the first page runs from row 1 to entryPerPage, e.g. rows 1 to 25
            // when entryPerPage is 25; TO_INDEX is read only when FROM_INDEX is present.
            long startIndex = 1L;
            long endIndex =  (long)entryPerPage ;

            if (request.getParameter("FROM_INDEX") != null) {
                startIndex = new Long(request.getParameter("FROM_INDEX")).longValue();
                endIndex = new Long(request.getParameter("TO_INDEX")).longValue();
            }
            ((TableNavigatorModel) patchHistoryDetails).showRange(startIndex, endIndex);
            }
            // Stored before the report branch, so the view receives the model whichever forward is
            // taken later.
            request.setAttribute("PatchHistoryDetails", patchHistoryDetails);
            
            // Report errors are caught here so they fall through to the row check below rather
            // than the outer handler.
            try {
                if(request.getParameter("export")!=null || request.getParameter("emailreport")!=null){
                    ReportParams params = new ReportParams();
                    // Each row gives column name, display name, text for null values, a Jasper
                    // field expression and a width. The Reboot expression shows "0" as Required,
                    // the same code getSearchVal maps the word required to.
                    String[][] displayColumns=new String[][]{
                    // column name, display name, null string, field expression, field width
                    {"PATCHID","Patch ID" ,null,null,"50"},
                    {"BULLETINID","Bulletin ID" ,null,null,"70"},
                    {"PATCHNAME","Patch Name" ,null,null,null},
                    {"SQNUMBER","QNumber" ,null,null,"50"},
                    {"TITLE","Title"   ,null,null,null},
                    {"DOWNLOADSTATUS","Download Status" ,"Not Available",null,"100"},
                    {"NOREBOOT","Reboot" ,null,"($F{NOREBOOT}.equals(\"0\")?\"Required\":\"Not Required\")","70"},
                    {"DATEPOSTED","Posted On",null,null,"70"},
                    {"SEVERITYID","Severity",null,"com.adventnet.sd.pm.webclient.common.ClientCommonUtil.getSeverityString(new Integer($F{SEVERITYID}.toString()).intValue())","60"},
                    {"SUPERCEDED","Superseded By","NA","com.adventnet.sd.pm.webclient.patches.action.PatchDetailsAction.getSuperseded($F{SUPERCEDED})","70"},
                    {"CVEID","CVEID","NA",null,"70" },
                    {"BUGTRAQID","BUGTRAQID","NA",null,"70"}
                    };
                    params.setFormat(displayColumns);
                    params.setTitle("Patch History Details Report");
                    params.setReportName("patchhistorydetailsreport");
                    // Email takes the format from the reportType parameter, export from the value
                    // of the export parameter itself.
                    if(request.getParameter("emailreport")!=null) {
                    	params.setReportType(request.getParameter("reportType"));
                    	}
                    else{
                    	params.setReportType(request.getParameter("export"));
                    	}
                    ((TableNavigatorModel) patchHistoryDetails).setPageLength(((TableNavigatorModel) patchHistoryDetails).getTotalRecordsCount()); //Not to do pagination while exporting or mailing the report
                    // Just before this the page length was raised to the total record count, so
                    // every matching row, not one page, goes into the report; fields are then
                    // converted to strings for it.
                    TableModel tm = ReportUtil.convertFieldsToStringDataTypes(patchHistoryDetails);      
                    JasperPrint jp= ReportUtil.getReport(params,null,tm);
                    // Export hands the filled report to the export forward through the jasperprint
                    // and reportType attributes.
                    if(request.getParameter("export")!=null){
                    request.setAttribute("jasperprint",jp);
                    request.setAttribute("reportType",request.getParameter("export"));
                    return mapping.findForward("export");
                    }
        
                    else if(request.getParameter("emailreport")!=null){
                    	// The mail format defaults to pdf when reportType is missing, while params
                    	// keeps the raw value set above.
                    	String reportType = request.getParameter("reportType");
			if(reportType == null){
				reportType = "pdf";
			}
                        MailManager mail=MailManager.getInstance();
                        String toAddress=request.getParameter("To");
                        String emailSubject=request.getParameter("emailSubject");
                        String emailContent = request.getParameter("emailContent");
                        logger.info("Email Content ::"+emailContent);
                        int res=mail.sendMail(toAddress,emailSubject,emailContent,jp,reportType,request.getParameter("reportName"),params.getImageURLs());
        
                        // A return of 1 counts as sent; any other value sets the problem message,
                        // and both cases forward to sendemailreport.
                        if(res==1){
                        request.setAttribute("message","Report has been sent in "+reportType+" format");
                        }
                        else{
                        request.setAttribute("message","There is a problem in sending report");
                        }
                        return mapping.findForward("sendemailreport");
                    }
                    else{
                        return mapping.findForward("export");
                    } 
                }
            }catch(Exception e) {
                logger.log(Level.INFO,"Exception in export part of Patch History Details Action : ",e);
            }
        } 
        catch (Exception e) {
            // A failure before the model is assigned leaves it null, so the check below forwards
            // to failure or nosearchresult.
            logger.log(Level.INFO, "Exception in Patch History Details Action: ", e);
        }

        // A null model or one with no rows yields nosearchresult for searches and failure
        // otherwise; anything else forwards to success.
        if (patchHistoryDetails == null || patchHistoryDetails.getRowCount() < 1) {
            if ("search".equals(request.getParameter("operation"))) {
                return mapping.findForward("nosearchresult");
            }
            else { 
                return mapping.findForward("failure");
            }
        }
        else { 
           return mapping.findForward("success");
        }
    }

    /**
     * Turns the typed search value into the value passed to PMUtil.getSearchCriteria, depending on
     * the column key in select. Free-text columns get an asterisk on each side, e.g. select
     * PATCHNAME with kb gives *kb*, while PATCHID, ISNEWPATCH, DOWNLOADSTATUS, SEVERITYID,
     * NOREBOOT and PATCHTYPE keep their value unwrapped.
     */
    private String getSearchVal(String select, String searchVal) {

        // True only when select is none of the six exempt keys.
        if( !( select.equals("PATCHID") ||
           select.equals("ISNEWPATCH") ||
           select.equals("DOWNLOADSTATUS") ||
           select.equals("SEVERITYID") ) &
            !( select.equals("NOREBOOT")    ) & !(select.equals("PATCHTYPE")) )
        {
            searchVal = "*" + searchVal + "*";
        }

        if (select.equals("SEVERITYID")) {
            // Severity text becomes its numeric code from ClientCommonUtil.getSeverityInt, carried
            // on as a string.
            searchVal = ClientCommonUtil.getSeverityInt(searchVal)+"";
        }

        if (select.equals("NOREBOOT")) {
            if (searchVal != null) {
               // Matching ignores case: required maps to 0, notrequired or not required to 1; any
               // other text is left as typed.
               if (searchVal.toLowerCase().equals("required")) {
                  searchVal = "0"; 
               }
               else if ( searchVal.toLowerCase().equals("notrequired") || searchVal.toLowerCase().equals("not required") ) {
                  searchVal = "1"; 
               }
            }
        }
        else if (select.equals("DOWNLOADSTATUS")) {
            // Status text is normalized by getCorrectDownloadStatus, and a NOT_AVAILABLE result
            // becomes null.
            searchVal = ClientCommonUtil.getCorrectDownloadStatus(searchVal);
            if ( searchVal.equals("NOT_AVAILABLE") ) {
                 searchVal = null;
            }
        }

        return searchVal;
    }
}
