/*
 * Serves a patch's task history page and, on request, exports or emails it as a report. execute
 * reads the patch and language ids plus optional search and sort parameters. It loads one page of
 * rows through getPatchHistoryTableModel, which builds its query by calling
 * getPatchHistorySelectQuery, and stores everything as request attributes for the view. When
 * "export" or "emailreport" is present, a query from getPatchHistorySelectQuery feeds a report
 * built with ReportParams and ReportUtil. That report is either handed to the export forward or
 * mailed through MailManager.
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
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

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PatchHistoryAction extends Action
{
    /**
     * Static so the static helper methods below can log as well.
     */
    private static Logger logger = Logger.getLogger( PatchHistoryAction.class.getName() );

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response )
    {
        // colName and sortType come from a column-header click; both are null on a plain load,
        // which selects the default sort in the helpers and below.
        String columnName = request.getParameter( "colName" );
        String sortType = request.getParameter( "sortType" );
        String select = null;
        String searchVal = null;
        // Only a search request sets select and searchVal; otherwise both stay null and the query
        // gets no search criterion.
        if (request.getParameter( "operation" ) != null && request.getParameter( "operation" ).equals( "search" ) )
        {
            select = request.getParameter( "select" );
            searchVal = request.getParameter( "textCriteria" ) ;
            // Columns other than TASKID and TYPE get a contains match: searching DISPLAYNAME for
            // "abc" becomes "*abc*", while a TASKID value stays exact.
            if(!(select.equals("TASKID")||select.equals("TYPE")))
                searchVal = "*"+searchVal+"*";
            if(select.equals("TYPE"))
            {
                // For TYPE the entered task-type label is replaced by its numeric constant from
                // ClientCommonUtil.getTaskTypeConstant, so the criterion is built on the number.
                searchVal = String.valueOf(ClientCommonUtil.getTaskTypeConstant(searchVal.trim()));
            }
            request.setAttribute( "result", "Search Result" );
        }
        Long patchId ;
        // The id is read from "patchId" when present, otherwise from "PatchIdStr"; the language id
        // below follows the same pattern.
        if( request.getParameter("patchId")!=null )
        {
            patchId = new Long( request.getParameter( "patchId" ) );
        } 
        else 
        {
            patchId = new Long( request.getParameter( "PatchIdStr" ) );
        }
        Integer languageId ;
        if( request.getParameter("languageId")!=null )
        {
            languageId = new Integer( request.getParameter( "languageId" ) );
        } 
        else 
        {
            languageId = new Integer( request.getParameter( "LanguageIdStr" ) );
        }
        String patchName = PMUtil.getPatchName( patchId, languageId ) ;

        request.setAttribute( "patchId", patchId );
        request.setAttribute( "languageId", languageId );
        request.setAttribute( "patchName", patchName );

        // Both calls receive the request's original sort values, before the toggle below rewrites
        // sortType for the page.
        TableNavigatorModel tableModel = getPatchHistoryTableModel( patchId, languageId, columnName, sortType, select, searchVal ) ;
        SelectQuery sq = getPatchHistorySelectQuery( patchId, languageId, columnName, sortType, select, searchVal ) ;
        request.setAttribute( "select", select );
        request.setAttribute( "textCriteria", searchVal );
        // The stored sortType is the reverse of the one just applied, so the next click on the
        // same header flips the order: a request with "ascending" is queried ascending and stores
        // "descending". With no sort given, the query sorts COMPLETIONTIME descending and the page
        // receives "ascending".
        if( columnName == null && sortType == null )
        {
            columnName = "COMPLETIONTIME";
            sortType = "ascending";
        }
        else if( sortType.equals( "descending" ) )
        {
            sortType = "ascending" ;
        }
        else if( sortType.equals( "ascending" ) )
        {
            sortType = "descending" ;
        }
        request.setAttribute( "colName", columnName );
        request.setAttribute( "sortType", sortType );

        // Only a search whose model is null or has no rows goes to "nosearchresult"; requests that
        // are not searches continue even with an empty history.
        if(!((tableModel!=null && tableModel.getTotalRecordsCount()>=1) || !"search".equals( request.getParameter("operation") ) ))
            return mapping.findForward( "nosearchresult" );

        // The view name comes from the action mapping's parameter string and determines the
        // per-user page size.
        String viewName = ClientCommonUtil.getMappingParameterValue( mapping.getParameter() , "viewName" ) ;
        int entryPerPage = ClientCommonUtil.getEntryPerPage( viewName, request.getRemoteUser() ) ;
        logger.log( Level.INFO,"The view name and entry per page : "+viewName+" : "+entryPerPage );
        request.setAttribute( "viewName", viewName );
        request.setAttribute( "entryPerPage", String.valueOf(entryPerPage) );
        // Defaults to the first page, for example rows 1 to 25 with 25 entries per page;
        // FROM_INDEX and TO_INDEX from the pager replace both bounds.
        long startIndex = 1 ; long endIndex = entryPerPage ;
        if( request.getParameter( "FROM_INDEX" ) != null )
        {
            startIndex = new Long(request.getParameter( "FROM_INDEX" )).longValue();
            endIndex = new Long(request.getParameter( "TO_INDEX" )).longValue();
        }
        String pageNumber = "1";
        if(request.getParameter("PAGE_NUMBER")!=null)
        {
            pageNumber = request.getParameter("PAGE_NUMBER");
        }

        // Limits the model to the requested rows before the view renders it.
        tableModel.showRange(startIndex,endIndex) ;
        request.setAttribute( "Page_Number", pageNumber );
        request.setAttribute( "patchhistorydata", tableModel );
        try
        {
            // Export and email build the same report; which parameter is present decides where it
            // goes afterwards.
            if ( request.getParameter( "export" ) != null || request.getParameter( "emailreport" ) != null )
            {
                // Each row names a result column and its report heading, then an optional text, an
                // optional JasperReports expression over $F{...} fields and an optional number;
                // Action Status and Remarks pass the install value to ReportUtil.getNonEmptyData
                // with the download value as the second argument.
                String displayColumns[][] = {
                {"TASKID", "Task ID", null, null , "60"},
                {"TYPE", "Task Type", null, "com.adventnet.sd.pm.webclient.common.ClientCommonUtil.getTaskTypeConstant(  (new Integer( $F{TYPE}.toString() )).intValue() )", "100"},
                {"COMPLETIONTIME", "Completion Time", null, "com.adventnet.sd.pm.server.jreport.ReportUtil.formatDate($F{COMPLETIONTIME},\"NA\")", null},
                {"REPEAT_FREQUENCY", "Repeat Frequency", "Instant", null, null},
                {"DISPLAYNAME", "Display Name", "NA", null, null},
                {"DOWNLOADSTATUS", "Action Status" , null, "com.adventnet.sd.pm.server.jreport.ReportUtil.getNonEmptyData($F{INSTALLSTATUS},$F{DOWNLOADSTATUS},null)", "100"},
                {"DOWNLOADREMARKS", "Remarks" , null, "com.adventnet.sd.pm.server.jreport.ReportUtil.getNonEmptyData($F{INSTALLREMARKS},$F{DOWNLOADREMARKS},null)", null},
                };
                com.adventnet.sd.pm.server.jreport.ReportParams params = new com.adventnet.sd.pm.server.jreport.ReportParams();
                // Each graph entry holds a title, a graph URL carrying this patch and language,
                // and a width and height that match those in the URL.
                String[][] graphParams = { {"Task Type Count Graph" , ClientCommonUtil.getPQWebURL(false)+"/graph?name=PatchHistoryTaskTypeCount&patchId="+patchId+"&languageId="+languageId+"&width=340&height=195","340","195"},
                {"Task Status Count Graph" , ClientCommonUtil.getPQWebURL(false)+"/graph?name=PatchHistoryTaskStatusCount&patchId="+patchId+"&languageId="+languageId+"&width=340&height=195","340","195"} };
                params.setGraphParams(graphParams);
                params.setFormat( displayColumns );
                params.setTitle("Patch History Report >>"+patchName);
                params.setReportName("patchhistoryreport");
                // Email requests take the format from "reportType", export requests from the value
                // of "export" itself.
                if( request.getParameter( "emailreport" ) != null )
                 {
                    params.setReportType( request.getParameter( "reportType" ) );
                }
                else 
                {
                    params.setReportType( request.getParameter( "export" ) );
                }
                params.setSelectQuery( sq );
                // The report is generated from the query sq rather than from the paged table
                // model.
                JasperPrint jp = com.adventnet.sd.pm.server.jreport.ReportUtil.getReport( params, null );
                if( request.getParameter( "export" ) != null ) 
                {
                    request.setAttribute( "jasperprint", jp ) ;
                    request.setAttribute( "reportType", request.getParameter( "export" ) ) ;
                    return ( mapping.findForward( "export" ) );
                }
                else if( request.getParameter( "emailreport" ) != null ) 
                {
                    // Defaults to pdf when absent, both for sendMail and for the confirmation
                    // message.
                    String reportType = request.getParameter( "reportType" ) ; 
                    if(reportType == null)
                    {
                        reportType = "pdf" ;
                    }
                    MailManager mail = MailManager.getInstance();
                    String toAddress = request.getParameter( "To" ) ;
                    String emailSubject = request.getParameter( "emailSubject" ) ;
                    String emailContent = request.getParameter( "emailContent" ) ;
                    logger.info("Email Content ::"+emailContent);
                    // Only a result of 1 counts as sent; any other value produces the failure
                    // message, and either way the sendemailreport page shows it.
                    int res = mail.sendMail(toAddress, emailSubject, emailContent, jp, reportType, request.getParameter("reportName") ,params.getImageURLs() ) ;
                    if(res == 1)
                    {
                        request.setAttribute("message","Report has been sent in "+reportType+" format") ;
                    }
                    else 
                    {
                        request.setAttribute("message", "There is a problem in sending report" ) ;
                    }
                    return ( mapping.findForward( "sendemailreport" ) ) ;
                } 
            }
        }
        catch( Exception e )
        {
            // Report or mail failures are logged and the request falls through to the normal
            // history page.
            logger.log( Level.INFO,"Exception : ",e );
        }
        return ( mapping.findForward( "patchhistory" ) );
    }
    /**
     * Starts from the query ClientCommonUtil.getPatchHistoryAction returns for the patch and
     * language, ANDs in any search criterion and adds one sort column; with no column given it
     * sorts by COMPLETIONTIME descending whatever sortType was passed.
     */
    public static SelectQuery getPatchHistorySelectQuery(Long patchId, Integer languageId, String columnName, String sortType, String select, String searchVal)
    {
        SelectQuery sq =  ClientCommonUtil.getPatchHistoryAction( patchId, languageId );
        Criteria searchCri = null;
        Criteria crt = sq.getCriteria();
        if( select!= null && searchVal!= null ) 
        {
            // A STATUS search matches when either DOWNLOADSTATUS or INSTALLSTATUS matches the
            // pattern.
            if( select.equals("STATUS"))
            {
                Criteria searchCri1 = PMUtil.getSearchCriteria( sq, "DOWNLOADSTATUS", searchVal);
                Criteria searchCri2 =  PMUtil.getSearchCriteria( sq, "INSTALLSTATUS", searchVal );
                // A search for "success", already wrapped as "*success*", widens the match: the
                // download side also accepts "Available" but only for tasks of TYPE 7, and the
                // install side also accepts "Installed", "UnInstalled" and "AIP Synched".
                if(searchVal.equalsIgnoreCase("*success*"))
                { 
                    Criteria taskTypeCrt = new Criteria(new Column( "PMTaskDetails","TYPE"),new Integer("7"), QueryConstants.EQUAL);
                    searchCri1 = taskTypeCrt.and((searchCri1.or(PMUtil.getSearchCriteria( sq, "DOWNLOADSTATUS", "Available"))));
                    searchCri2 = (searchCri2.or(PMUtil.getSearchCriteria( sq, "INSTALLSTATUS", "Installed"))); 
                    searchCri2 = (searchCri2.or(PMUtil.getSearchCriteria( sq, "INSTALLSTATUS", "UnInstalled"))); 
                    searchCri2 = (searchCri2.or(PMUtil.getSearchCriteria( sq, "INSTALLSTATUS", "AIP Synched"))); 
                }
                searchCri =  searchCri1.or( searchCri2 );
                crt = crt.and( searchCri );
            }
            else 
            {    
                // For other columns PMUtil.getSearchCriteria builds the criterion; a null result
                // leaves the base criteria unchanged.
                searchCri =  PMUtil.getSearchCriteria( sq, select, searchVal );
                if( searchCri != null )
                {    
                    crt = crt.and( searchCri );
                }
            } 
        }
        sq.setCriteria( crt );
        SortColumn sortCol = null;
        if( columnName == null ) 
        {
            sortType = "descending";
            columnName = "COMPLETIONTIME";
        }
        // PMUtil.getSortColumn resolves the column name against sq and the chosen direction.
        SortColumn sortColumn = PMUtil.getSortColumn( sq, columnName, sortType );
        sq.addSortColumn( sortColumn );

        return sq;
    }
    /**
     * Runs the query through the table custom-view manager and returns its TableNavigatorModel,
     * which execute pages with showRange; on any exception it logs and returns null, which
     * execute's search check counts as no result.
     */
    public static TableNavigatorModel getPatchHistoryTableModel(Long patchId, Integer languageId, String columnName, String sortType, String select, String searchVal )
    {
        SelectQuery sq =  getPatchHistorySelectQuery( patchId, languageId, columnName, sortType, select, searchVal );
        try
        {
            CustomViewManager manager = PMUtil.getCVManagerForTable();
            CustomViewRequest cvReq = new CustomViewRequest( sq );
            ViewData vData = manager.getData( cvReq );
            TableNavigatorModel tableModel = (TableNavigatorModel) vData.getModel();
            return tableModel;
        }
        catch( Exception ex )
        {
            logger.log( Level.INFO,"Exception : ",ex );
        }
        return null;
    }
}
