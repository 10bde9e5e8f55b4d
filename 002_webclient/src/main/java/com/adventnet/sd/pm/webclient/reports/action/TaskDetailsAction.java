/*
 * Handles the task-status report page as a Struts action. It reads the search, sort, task-type and
 * paging parameters from the request, builds a query-backed table model in
 * getTaskDetailsTableModel, and stores it and the navigation state as request attributes for the
 * view. When an export or email is requested, the same model is turned into a JasperReports print
 * with fixed columns and two graphs. That print is then either handed to the export forward or
 * mailed through MailManager. The model is loaded with every matching row, and only the on-screen
 * listing is narrowed to one page.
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

public class TaskDetailsAction extends Action
{ 
	private static Logger logger = Logger.getLogger(TaskDetailsAction.class.getName());

    public ActionForward perform( ActionMapping mapping,
	                              ActionForm        form,
	                              HttpServletRequest  request,
	                              HttpServletResponse response)
    {
        // Both stay null unless operation is "search", and getTaskDetailsTableModel then adds no
        // search criterion.
        String select = null,searchVal = null; 
        if( request.getParameter("operation") != null && request.getParameter("operation").equals("search")) 
        {
            select = request.getParameter("select");
            searchVal = request.getParameter("textCriteria");
            // Every field except TASKID and TYPE has its text wrapped in asterisks before it
            // reaches the search criteria, so "backup" becomes "*backup*".
            if( !select.equals("TASKID") && !select.equals("TYPE"))
            {
                searchVal = "*" + searchVal + "*";
            }
            if(select.equals("TYPE")) 
            {
                // A TYPE search turns the typed name into its numeric task-type constant in string
                // form, so the criterion compares against the stored TYPE value.
                searchVal = String.valueOf(ClientCommonUtil.getTaskTypeConstant(searchVal.trim()));
            } 
            // Lets the page show that the listing is a search result rather than the full list.
            request.setAttribute("result","Search Result"); 
        }

        String columnName = request.getParameter("colName");
        String sortType = request.getParameter("sortType");
        String taskType = request.getParameter("taskType");
        // With no taskType parameter the report covers "All". The same value is passed back to the
        // page at the end.
        if( taskType == null )
        {
            taskType = "All";
        }
        // The model is built with the sort the user just asked for. The sortType attribute set
        // below is the opposite, so the next click on the same column reverses the order.
        TableNavigatorModel tableModel = getTaskDetailsTableModel(taskType,columnName,sortType,select,searchVal);
        if( columnName == null && sortType == null)
        {
            // On a first visit the page is told the listing is sorted by TASKID, ascending.
            columnName = "TASKID";
            sortType = "ascending";
        }
        else if(sortType.equals("descending"))
        {
            // Each branch flips the direction: "descending" becomes "ascending" for the next
            // request, and the reverse.
            sortType = "ascending";
        }
        else if(sortType.equals("ascending"))
        {
            sortType = "descending";
        }

        // For table Navigation
        request.setAttribute("colName",columnName);
        request.setAttribute("sortType",sortType);

        // find view name and get entry per page count for the view
        String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(),"viewName");
        // Page size is looked up per view name and per logged-in user.
        int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName,request.getRemoteUser());
        logger.log(Level.INFO, "The view name and entry per page : "+viewName+" : "+entryPerPage);

        request.setAttribute("viewName",viewName);
        request.setAttribute("entryPerPage", String.valueOf(entryPerPage));

        // find from and to index
        long startIndex = 1;
        long endIndex = entryPerPage;
        if (request.getParameter("FROM_INDEX") != null)
        {
            // Both bounds come from the request together; otherwise the first page runs from 1 to
            // entryPerPage.
            startIndex =  new Long(request.getParameter("FROM_INDEX")).longValue();
            endIndex = new Long(request.getParameter("TO_INDEX")).longValue();
        }

        // find current page number
        String pageNumber = "1";
        if (request.getParameter("PAGE_NUMBER") != null)
        {
            pageNumber = request.getParameter("PAGE_NUMBER");
        }
        // The range is only narrowed for on-screen display. Export and email keep the model as
        // loaded, which holds every matching row because getTaskDetailsTableModel sets the page
        // length to the total count.
        if(tableModel != null && request.getParameter("export") == null && request.getParameter("emailreport") == null)
        {
            tableModel.showRange(startIndex,endIndex);
        }
        // A search with no model or with zero matching records goes to the "nosearchresult" page
        // instead of an empty table.
        if( request.getParameter("operation") != null && request.getParameter("operation").equals("search") && (tableModel == null || ( tableModel != null && tableModel.getTotalRecordsCount() == 0) ) )
        {
            return (mapping.findForward("nosearchresult")); 
        }

        request.setAttribute("taskType",taskType);
        request.setAttribute("Page_Number",pageNumber);
        request.setAttribute("taskdetailsdata",tableModel);
        try
        {
            if(request.getParameter("export") != null || request.getParameter("emailreport") != null)
            {
                // Each row gives a field name, a column heading, a third value that is null or a
                // fallback text, a report expression over $F{} fields, and an optional width. For
                // COMPLETIONTIME the expression prints the formatted completion time. Without one
                // it prints "Elapsed" when SCHEDULE_TIME is empty and STATUS is "SCHEDULED",
                // otherwise "Not Yet Completed".
                String[][] displayColumns = {{"TASKID", "Task ID", null, "$F{TASKID}", "60"} ,
                                             {"TYPE", "Task Type",null,"com.adventnet.sd.pm.webclient.common.ClientCommonUtil.getTaskTypeConstant(  (new Integer( $F{TYPE}.toString() )).intValue()   )",null}, 
                                             {"CREATIONTIME", "Creation Time" ,null,"(new SimpleDateFormat(\"MMM dd, yyyy HH:mm:ss\")).format(new Long($F{CREATIONTIME}.toString()))",null},
                                             {"COMPLETIONTIME", "Completion Time", "Not Yet Completed","(($F{COMPLETIONTIME}!=null && !$F{COMPLETIONTIME}.toString().equals(\"\"))?(new SimpleDateFormat(\"MMM dd, yyyy HH:mm:ss\")).format(new Long($F{COMPLETIONTIME}.toString())):(((($F{SCHEDULE_TIME}.equals(\"\")) || ($F{SCHEDULE_TIME} == null)) && ($F{STATUS}.toString().equals(\"SCHEDULED\")))?\"Elapsed\":\"Not Yet Completed\") )",null},
                                             {"STATUS", "Status" ,null,"$F{STATUS}",null},
                                             {"REMARKS", "Audit Info", "-","$F{REMARKS}","200"}};

                ReportParams params  =  new ReportParams();

                // Each graph entry holds a title, a graph URL on this server carrying its name and
                // size, then the width and height, here 340 by 195.
                String[][] graphParams = { {"Task Type Count Graph",ClientCommonUtil.getPQWebURL(false)+"/graph?name=TaskTypeCount&width=340&height=195", "340","195"},
                                           {"Task Status Count Graph",ClientCommonUtil.getPQWebURL(false)+"/graph?name=TaskStatusCount&width=340&height=195", "340","195"}
                                         };

                params.setGraphParams(graphParams);
                params.setFormat(displayColumns);
                params.setTitle("Task Status Report");
                params.setReportName("taskstatusreport");
                // Emailed reports take their format from the reportType parameter, while exports
                // use the value of the export parameter itself.
                if( request.getParameter("emailreport") != null)
                {
                    params.setReportType(request.getParameter("reportType"));
                }
                else
                {
                    params.setReportType(request.getParameter("export"));
                }
                // The creation and completion expressions above build their values from toString()
                // of each field, and the table passes through
                // ReportUtil.convertFieldsToStringDataTypes before the report is filled.
                TableModel tm = ReportUtil.convertFieldsToStringDataTypes(tableModel);
                JasperPrint jp = ReportUtil.getReport(params,null,tm);

                if(request.getParameter("export") != null)
                {
                    request.setAttribute("jasperprint", jp);  
                    request.setAttribute("reportType", request.getParameter("export"));
                    return (mapping.findForward("export"));
                }
                else if(request.getParameter("emailreport") != null)
                {
                    String reportType = request.getParameter("reportType");
                    // With no reportType the mail goes out and is described as "pdf".
                    if(reportType == null)
                    {
                        reportType = "pdf";
                    }
                    MailManager mail = MailManager.getInstance();                        
                    String toAddress = request.getParameter("To");
                    String emailSubject = request.getParameter("emailSubject"); 
                    String emailContent = request.getParameter("emailContent"); 
                    logger.info("Email Content ::"+emailContent);
                    int res = mail.sendMail(toAddress,emailSubject,emailContent,jp,reportType,request.getParameter("reportName"),params.getImageURLs());
                    // The code treats a result of 1 from sendMail as success; any other value
                    // shows the failure message.
                    if(res == 1)
                    {
                        request.setAttribute("message", "Report has been sent in "+reportType+" format" );  
                    }
                    else
                    {
                        request.setAttribute("message", "There is a problem in sending report");
                    }
                    return (mapping.findForward("sendemailreport"));
                }
            }
        }
        catch(Exception e)
        {
            // Any exception while building, exporting or mailing the report is logged and sends
            // the user to the "failure" forward.
            logger.log(Level.INFO, "Exception : ", e);
            return (mapping.findForward("failure"));
        }
        return (mapping.findForward("taskdetails"));
    }

    /**
     * Construct TableNavigatorModel for generating TaskStatus Report
     * @return TableModel - containing all the values from DB
     */
    public static TableNavigatorModel getTaskDetailsTableModel(String taskType,String columnName, String sortType,String select,String searchVal)
    {
        // The query starts at PMTaskDetails and joins PMScheduledTaskDetails on TASKID, then
        // Task_Input on SCHEDULE_ID. This lets each task row carry the SCHEDULE_TIME the report
        // expressions read.
        SelectQuery sq  = new SelectQueryImpl(new Table("PMTaskDetails"));
        Join join1 = new Join("PMTaskDetails","PMScheduledTaskDetails",new String[]{"TASKID"},new String[]{"TASKID"},1);
        Join join2 = new Join("PMScheduledTaskDetails","Task_Input",new String[]{"SCHEDULE_ID"},new String[]{"SCHEDULE_ID"},1);
        sq.addJoin(join1);
        sq.addJoin(join2);

        Column col1 = new Column("PMTaskDetails","TASKID");
        Column col2 = new Column("PMTaskDetails","TYPE");
        Column col3 = new Column("PMTaskDetails","OWNER");
        Column col4 = new Column("PMTaskDetails","CREATIONTIME");
        Column col5 = new Column("PMTaskDetails","STARTTIME");
        Column col6 = new Column("PMTaskDetails","COMPLETIONTIME");
        Column col7 = new Column("PMTaskDetails","STATUS");
        Column col8 = new Column("PMTaskDetails","REMARKS");

        Column col9 = new Column("Task_Input","SCHEDULE_TIME");

        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2);
        sq.addSelectColumn(col3);
        sq.addSelectColumn(col4);
        sq.addSelectColumn(col5);
        sq.addSelectColumn(col6);
        sq.addSelectColumn(col7);
        sq.addSelectColumn(col8);
        sq.addSelectColumn(col9);

        if(taskType == null)
        {
            taskType = "All";
        }
        // The task-type name, or "All" when none is given, is mapped to its numeric constant.
        Integer intTaskType = new Integer(ClientCommonUtil.getTaskTypeConstant(taskType));

        Criteria criteriaObj = null;

        // A constant of 0 adds no type filter, so all task types are listed.
        if( intTaskType.intValue() != 0)
        {
            criteriaObj = new Criteria(col2,intTaskType,0);
        }
        Criteria searchCri = null;
        if( select != null && searchVal != null)
        {    
            searchCri = PMUtil.getSearchCriteria(sq,select,searchVal);
            if(criteriaObj != null)
            {
                // When both a type filter and a search are present, the two criteria are ANDed.
                criteriaObj = criteriaObj.and(searchCri);
            }
            else
            {
                criteriaObj = searchCri;
            }
        }
        sq.setCriteria(criteriaObj);
        SortColumn sortCol = null;
        // Without a sort column the rows are ordered on TASKID; otherwise PMUtil builds the sort
        // from the column name and direction.
        if(columnName == null) 
        {
            sortCol = new SortColumn(col1,false);
            sq.addSortColumn(sortCol);
        }
        else
        {
            SortColumn sortColumn = PMUtil.getSortColumn(sq,columnName,sortType);
            sq.addSortColumn(sortColumn);
        }
        try
        {
            CustomViewManager manager = PMUtil.getCVManagerForTable();
            CustomViewRequest cvReq = new CustomViewRequest(sq);
            ViewData vData = manager.getData(cvReq);
            TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
            // Setting the page length to the total record count loads every matching row into the
            // model. Callers narrow the display with showRange afterwards.
            tableModel.setPageLength(tableModel.getTotalRecordsCount());
            return tableModel;
        }
        catch( Exception ex)
        {
            logger.log(Level.INFO, "Exception : ", ex);
            // On any query failure null is returned; perform then skips paging and treats a search
            // as having no result.
            return null;
        }
    }
}
