/*
 * Handles a Struts request for a paged, sortable and searchable list of rows from PMTaskDetails.
 * The rows are filtered to one fixed TYPE value and, when groupName is given, to that group's task
 * IDs. perform reads the request parameters and calls the static getDeploymentReportTableModel,
 * which builds the SelectQuery and fetches a TableNavigatorModel through the custom view manager.
 * perform then narrows the model to the requested page and stores it and the sort state as request
 * attributes. When export or emailreport is present, the same model is rendered through ReportUtil
 * into a JasperPrint, with a status graph, and is either forwarded for download or mailed.
 */
package com.adventnet.sd.pm.webclient.reports.action;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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

public class DeploymentReportAction extends Action
{     
        private static Logger logger = Logger.getLogger(DeploymentReportAction.class.getName());

        public ActionForward perform(ActionMapping mapping, ActionForm form,
                           HttpServletRequest request, HttpServletResponse 
                           response)
        {
           /*** Searching ***/
           String select = null;
	   String searchVal = null;
           if(request.getParameter("operation")!= null && request.getParameter("operation").equals("search"))
           {
               select = request.getParameter("select");
               searchVal = request.getParameter("textCriteria");
               // The search text is wrapped in asterisks before it reaches
               // PMUtil.getSearchCriteria, so "abc" becomes "*abc*". select and searchVal stay
               // null unless operation is "search".
               searchVal=searchVal.concat("*");
               String temp = "*";
               searchVal=temp.concat(searchVal);
               request.setAttribute("result","Search Result");
           }

    	   /***  Handling Sorting **/
    	   String columnName = request.getParameter("colName");
    	   String sortType = request.getParameter("sortType");
    	   String groupName = request.getParameter("groupName");
           // The group filter is URL-encoded for the graph URL built later, so the graph counts
           // the same group as the table, e.g. "My Group" becomes "&groupName=My+Group". With no
           // group, nothing is appended.
           String groupParamsGraph = groupName!=null? "&groupName="+URLEncoder.encode(groupName, StandardCharsets.UTF_8) :"";
    	   // The query runs with the sort values exactly as received, before the toggle below
    	   // rewrites them, so this page is ordered as the user asked.
    	   TableNavigatorModel tableModel = (TableNavigatorModel)getDeploymentReportTableModel(columnName,sortType,select, searchVal, groupName);

	  	   // The values stored below are the opposite of the ones just applied: a request with
	  	   // "ascending" stores "descending", so the next column-header link reverses the order.
	  	   // When neither value is sent, CREATIONTIME/ascending is stored for the view.
	  	   if (columnName == null && sortType == null)
    	   {
    		  columnName = "CREATIONTIME";
    		  sortType = "ascending";    
    	   }
    	   else if (sortType.equals("descending"))
    	   {
    		  sortType = "ascending";            
    	   }
    	   else if (sortType.equals("ascending"))
    	   {
    		  sortType = "descending";    
    	   }

           request.setAttribute("colName",columnName);
	   request.setAttribute("sortType",sortType);


    	   /***  Handling Pagination **/

	   String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(), "viewName");
	   // The page size is looked up per view name and per logged-in user, and both are echoed to
	   // the view for its paging controls.
	   int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName, request.getRemoteUser());
	   logger.log(Level.INFO, "The view name and entry per page : "+viewName+" : "+entryPerPage);
	   request.setAttribute("viewName", viewName);
	   request.setAttribute("entryPerPage",String.valueOf(entryPerPage));

    	   // By default the first page is shown, from 1 to entryPerPage. TO_INDEX is only read
    	   // when FROM_INDEX is present, so the two must be sent together; e.g. with 25 per page,
    	   // FROM_INDEX=26 and TO_INDEX=50 show the second page.
    	   long startIndex = 1;
    	   long endIndex = entryPerPage;

    	   if(request.getParameter("FROM_INDEX")!= null)
    	   {
        	  startIndex = (new Long(request.getParameter("FROM_INDEX"))).longValue();
        	  endIndex = (new Long(request.getParameter("TO_INDEX"))).longValue();
    	   }
    	   String pageNumber = "1";
    	   if(request.getParameter ("PAGE_NUMBER")!= null)
    	   {
        	  pageNumber =(String)request.getParameter ("PAGE_NUMBER");
    	   }

	   if(tableModel != null)
	   {
        	  tableModel.showRange(startIndex,endIndex);
	   }
	   // A search that returned no rows, or whose query failed and gave a null model, goes to the
	   // no-result page before any list attributes are set.
	   if(request.getParameter("operation")!= null && request.getParameter("operation").equals("search") && (tableModel == null || tableModel.getTotalRecordsCount() < 1))
	   {
	   	return mapping.findForward("nosearchresult");
           }
    	   request.setAttribute("Page_Number",pageNumber);
    	   request.setAttribute("deployreportdata",tableModel);

		   /************** Report Handling Comes Here ************/
		   try
		   {
			   if(request.getParameter("export")!= null || request.getParameter("emailreport")!= null){
					// Field values are converted to strings before being handed to the report
					// engine, alongside the column format below.
					TableModel tm = (TableModel)ReportUtil.convertFieldsToStringDataTypes(tableModel);
					// Each row gives the column name, display name, display type, report
					// expression and sub-data source. The three time columns go through
					// ReportUtil.formatDate with a different fallback text for each.
					String columns[][] = {
						//column name     display name       display type		expression		subdata source
						{"CREATIONTIME",  "Created at", 	null,			"com.adventnet.sd.pm.server.jreport.ReportUtil.formatDate($F{CREATIONTIME},\"NA\")", null},
						{"STARTTIME", 	  "Started at",		null,			"com.adventnet.sd.pm.server.jreport.ReportUtil.formatDate($F{STARTTIME},\"Not yet started\")", null},
						{"COMPLETIONTIME","Completed  at", 	null,			"com.adventnet.sd.pm.server.jreport.ReportUtil.formatDate($F{COMPLETIONTIME},\"Not yet completed\")", null},
                                		{"STATUS" ,	 "Status",		null,	                 null, null}
						};
			    		ReportParams params = new ReportParams();
                                        // Each graph row holds a title, the graph servlet URL
                                        // (which carries the same group filter as the table), a
                                        // width and a height. The URL size arguments match the 370
                                        // and 195 given as the last two entries.
                                        String graph[][] = 
                                        {
                                                 {
                                                         "Deployment Status Count Graph",
                                                          ClientCommonUtil.getPQWebURL(false) + 
                                                          "/graph?name=TaskStatusCount&taskType=Patch%20Deployment&width=370&height=195"+groupParamsGraph,
                                                         "370", "195"
                                                 }
                                        };
                                        String graphReportTitle = "Deployment Status Report";
                                        // With a group, the title becomes for example "Deployment
                                        // Status Report >> Servers".
                                        graphReportTitle = (groupName!=null?graphReportTitle+" >> "+groupName:graphReportTitle);
                                        params.setGraphParams(graph);
			    		params.setFormat(columns);
			    		params.setTitle(graphReportTitle);
			    		params.setReportName("deploymentreport");
			    		// An emailed report takes its format from reportType, while a download
			    		// takes it from the value of the export parameter itself.
			    		if(request.getParameter("emailreport")!= null){
			            		params.setReportType(request.getParameter("reportType"));
			    		}else{
			            		params.setReportType(request.getParameter("export"));
			    		}
					JasperPrint jp = ReportUtil.getReport(params,null,tm);
					// If both export and emailreport are sent, export is handled and no mail is
					// sent.
					if(request.getParameter("export")!= null){
		                        	request.setAttribute("jasperprint",jp);
                                		request.setAttribute("reportType", request.getParameter("export"));
		                        	return mapping.findForward("export");
					}else if(request.getParameter("emailreport")!= null){
                                        	String typeofReport = request.getParameter("reportType");
                                        	// Without reportType, the mail message still names
                                        	// "pdf" and that value is passed to sendMail.
                                        	if(typeofReport == null)
                                                	typeofReport = "pdf";
                                        	MailManager mail = MailManager.getInstance();
                                        	String toAddress = request.getParameter("To");
                                        	String emailSubject = request.getParameter("emailSubject");
                                        	String emailContent = request.getParameter("emailContent");
                                        	logger.info("Email Content ::"+emailContent);
                                        	// The graph image URLs collected in params are passed
                                        	// along with the report. A return value of 1 is
                                        	// treated as success; anything else produces the
                                        	// failure message.
                                        	int res = mail.sendMail(toAddress,emailSubject,emailContent,jp,typeofReport,request.getParameter("reportName"),params.getImageURLs());
                                        	if(res == 1) request.setAttribute("message","Report has been sent in "+typeofReport+" format");
                                        	else request.setAttribute("message","There is a problem in sending report");
                                        	return mapping.findForward("sendemailreport");
				  	}
			   }
		   }catch(Exception e){
			// Any exception while building or sending the report is only logged, and control falls
			// through to the normal list page.
			logger.log(Level.INFO, "Exception : ", e);
		   }
       		return mapping.findForward("deploymentreport");
       }
       /**
        * Builds and runs the list query. It returns the TableNavigatorModel from the custom view,
        * or null if fetching the data throws.
        */
       public static TableNavigatorModel getDeploymentReportTableModel(String columnName, String sortType, String select, String searchVal, String groupName)
       {
           SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));
	  
	   Column col1 = new Column("PMTaskDetails","TASKID");
           Column col2 = new Column("PMTaskDetails","TYPE");	
           Column col3 = new Column("PMTaskDetails","OWNER");	
	   Column col4 = new Column("PMTaskDetails","CREATIONTIME");	
	   Column col5 = new Column("PMTaskDetails","STARTTIME");	
	   Column col6 = new Column("PMTaskDetails","COMPLETIONTIME");	
	   Column col7= new Column("PMTaskDetails","STATUS");	

           sq.addSelectColumn(col1);
		   sq.addSelectColumn(col2);
		   sq.addSelectColumn(col3);
           sq.addSelectColumn(col4);
	       sq.addSelectColumn(col5);
	       sq.addSelectColumn(col6);
		   sq.addSelectColumn(col7);
		   Integer deptype = new Integer(5);
           // Every result is limited by this TYPE criterion, and the search and group criteria
           // below are ANDed onto it.
           Criteria criteriaObj =  new Criteria( col2,   deptype,  0);
           Criteria searchCri = null;
           if(select != null && searchVal !=  null)	
           {
                // The search criterion is added only when both the column selector and the wrapped
                // search value are present.
                searchCri = PMUtil.getSearchCriteria( sq, select,  searchVal);
                criteriaObj = criteriaObj.and(searchCri);
           }
           Criteria ctrGroup = null;
           if( groupName != null )
           {
                 // The group's task IDs are copied into a Long array and used as a criterion on
                 // TASKID. An empty list gives an empty array.
                 ArrayList deviceList =ClientCommonUtil.getDeploymentTaskForSystemGroups(groupName);
                 int size = deviceList.size();
                 Long intDeviceIds[] = new Long[size];
                 for(int i=0; i<size; i++)
                 {
                     intDeviceIds[i] = (Long)((Long)deviceList.get(i));
                 }
                 ctrGroup = new Criteria( new Column("PMTaskDetails","TASKID"),intDeviceIds,8);
                 criteriaObj =  (ctrGroup!=null ) ? criteriaObj.and(ctrGroup): criteriaObj;
           }

		   sq.setCriteria(criteriaObj);

		   SortColumn sortCol = null;
		   // Without a requested column the list is ordered by CREATIONTIME with the flag false.
		   // Otherwise PMUtil.getSortColumn maps the column name and direction onto this query.
		   if(columnName == null)
	       {
          		 sortCol =  new SortColumn(col4,false);
	  	    	 sq.addSortColumn(sortCol);
	   	   }
	   	   else
	   	   {
       		  	 SortColumn sortColumn = PMUtil.getSortColumn(sq,columnName,sortType);
          		 sq.addSortColumn(sortColumn);
           }

       try{		     
           CustomViewManager manager = PMUtil.getCVManagerForTable();
           CustomViewRequest cvReq = new CustomViewRequest(sq);
           ViewData vData = manager.getData(cvReq);
           TableNavigatorModel tableModel = (TableNavigatorModel) vData.getModel();
           return tableModel;
       	   }catch(Exception ex){
		// A failed fetch is logged and null is returned; perform skips showRange for a null model.
		logger.log(Level.INFO, "Exception : ", ex);
	   }
           return null;
       }
}
