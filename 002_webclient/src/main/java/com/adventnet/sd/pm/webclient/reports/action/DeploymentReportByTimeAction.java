/*
 * Handles a Struts request that lists per-device patch status rows for tasks whose CREATIONTIME
 * equals the "time" parameter. getDeploymentDetailsTableModel joins PMTaskDetails to
 * DeviceToPatchStatus and from there to Patch, DeviceInfo, Product and PMPatchLocation, then
 * fetches a TableNavigatorModel through the custom view manager. perform handles search, sort
 * toggling and paging in the same way as the other report actions, but with a fixed page size of
 * 25. When export or emailreport is present, it renders the model with JasperReports and forwards
 * it for download or mails it.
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

public class DeploymentReportByTimeAction extends Action
{     
        private static Logger logger = Logger.getLogger(DeploymentReportByTimeAction.class.getName());

        public ActionForward perform(ActionMapping mapping, ActionForm form,
                           HttpServletRequest request, HttpServletResponse
                           response)
        {
	   String time = null;
	   Long deploytime = null;
	   if(request.getParameter("time")!= null)
	   {
		 time =request.getParameter("time");
		 // The raw string is kept in time so it can be echoed back to the view, while the parsed
		 // Long is used in the query.
		 deploytime = new Long (Long.parseLong(time));
	   }
           /*** Searching ***/
           String select = null;
           String searchVal = null;
           if(request.getParameter("operation")!= null && request.getParameter("operation").equals("search"))
           {
               select = request.getParameter("select");
               searchVal = request.getParameter("textCriteria");
               searchVal=searchVal.concat("*");
                String temp = "*";
                // As in the deployment list, "abc" becomes "*abc*" before it is turned into a
                // search criterion.
                searchVal=temp.concat(searchVal);
               request.setAttribute("result","Search Result");
           }
	   /***  Handling Sorting **/
	   String columnName = request.getParameter("colName");
	   String sortType = request.getParameter("sortType");

	   TableNavigatorModel tableModel = (TableNavigatorModel)getDeploymentDetailsTableModel(deploytime , columnName, sortType,select, searchVal);
	   // This page is rejected only for a plain (non-search) request with a time whose query
	   // returned null. A model with zero rows still goes on to the list page.
	   if(deploytime != null && request.getParameter("operation")== null && tableModel== null)
	   {
		String message = "There is no deployment information available for this time.";
                request.setAttribute("message", message);
                request.setAttribute("title", "No Deployment Information found");
                return mapping.findForward("invaliddata");
	   }

	   // Defaults to DEVICENAME/descending for the view when no sort is sent. Otherwise the stored
	   // direction is the opposite of the one just used, so the next header click reverses it.
	   if (columnName == null && sortType == null)
	   {
       		  columnName = "DEVICENAME";
       		  sortType = "descending";
	   }
	   else if (sortType.equals("descending"))
	   {
		  sortType = "ascending";
	   }
	   else if (sortType.equals("ascending"))
	   {
	 	  sortType = "descending";
	   }

	   request.setAttribute("time",time);
	   request.setAttribute("colName",columnName);
	   request.setAttribute("sortType",sortType);

	   /***  Handling Pagination **/

           long startIndex = 1;
           // The page size here is fixed at 25 rows, not looked up per user. FROM_INDEX and
           // TO_INDEX replace both bounds together, e.g. 26 and 50 for page two.
           long endIndex = 25;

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
	   request.setAttribute("Page_Number",pageNumber);
	   request.setAttribute("deploydetailsdata",tableModel);

		   /************** Report Handling Comes Here ************/
		   try{
			   if(request.getParameter("export")!= null || request.getParameter("emailreport")!= null){
				// The column names match the aliases given in the query (DEVICENAME, OSNAME,
				// OSVERSION, INSTALLEDSTATUS), so each $F{...} expression finds its field in the
				// converted table model.
				String columns[][] = {
						{"DEVICENAME",   "Device Name", 	null,	"$F{DEVICENAME}", null},
						{"ARCHITECTURE", "OS Architecture", 	null,	"$F{ARCHITECTURE}", null},
						{"OSNAME",	 "OS Name",		null,	"$F{OSNAME}", null},
						{"OSVERSION",	 "OS Version",		null,	"$F{OSVERSION}", null},
						{"BULLETINID",   "Bulletin ID",		null, 	"$F{BULLETINID}", null},
						{"PATCHNAME",    "Patch Name",		null, 	"$F{PATCHNAME}", null},
						{"INSTALLEDSTATUS","Installation Status",null, "$F{INSTALLEDSTATUS}", null}
						};
			    		ReportParams params = new ReportParams();
			    		params.setFormat(columns);
			    		params.setTitle("Deployment Report By Time");
			    		params.setReportName("deploymentreportbytime");
			    		// An emailed report takes its format from reportType, and a download takes
			    		// it from the export parameter's value.
			    		if(request.getParameter("emailreport")!= null){
			            		params.setReportType(request.getParameter("reportType"));
			    		}else{
			            		params.setReportType(request.getParameter("export"));
			    		}
					TableModel tm = (TableModel)ReportUtil.convertFieldsToStringDataTypes(tableModel);
					JasperPrint jp = ReportUtil.getReport(params,null,tm);
                                        // If both export and emailreport are sent, export wins and
                                        // no mail is sent.
                                        if(request.getParameter("export")!= null){
                                                request.setAttribute("jasperprint",jp);
                                                request.setAttribute("reportType", request.getParameter("export"));
                                                return mapping.findForward("export");
                                        }else if(request.getParameter("emailreport")!= null){
                                                String typeofReport = request.getParameter("reportType");
                                                // A missing reportType is reported to the user as
                                                // "pdf" and is passed on to sendMail as that value.
                                                if(typeofReport == null)
                                                        typeofReport = "pdf";
                                                MailManager mail = MailManager.getInstance();
                                                String toAddress = request.getParameter("To");
                                                String emailSubject = request.getParameter("emailSubject");
                                                String emailContent = request.getParameter("emailContent");
                                                logger.info("Email Content ::"+emailContent);
                                                // This report has no graph, so sendMail is called
                                                // without the image URL argument. A return of 1
                                                // means success.
                                                int res = mail.sendMail(toAddress,emailSubject,emailContent,jp,typeofReport,request.getParameter("reportName"));
                                                if(res == 1) request.setAttribute("message","Report has been sent in "+typeofReport+" format");
                                                else request.setAttribute("message","There is a problem in sending report");
                                                return mapping.findForward("sendemailreport");
                                          }
			   }
		   }catch(Exception e){
			// Exceptions from report building or mailing are logged and the user is returned to
			// the details page.
			logger.log(Level.INFO, "Exception : ", e);
			return mapping.findForward("deploymentdetails");
		   }
       return mapping.findForward("deploymentdetails");
       }

       /**
        * Builds the joined detail query for one creation time. It returns the view model, or null
        * when fetching the data throws.
        */
       public static TableNavigatorModel getDeploymentDetailsTableModel(Long deploytime, String columnName, String sortType, String select, String searchVal)
       {
           SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));

           // DeviceInfo is reached through DeviceToPatchStatus, Product through DeviceInfo.OSID =
           // PRODUCTID, and PMPatchLocation through the device's LANGUAGEID.
           Join join1 =  new Join ("PMTaskDetails","DeviceToPatchStatus", new String[]{"TASKID"}, new String[]{"TASKID"},1);
	   Join join2 =  new Join ("DeviceToPatchStatus","Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"},2);
           Join join3 =  new Join ("DeviceToPatchStatus","DeviceInfo", new String[]{"DEVICEID"}, new String[]{"DEVICEID"},2);

	   Join join4 =  new Join ("DeviceInfo","Product", new String[]{"OSID"}, new String[]{"PRODUCTID"},2);
		   Join join4a =  new Join ("DeviceInfo","PMPatchLocation", new String[]{"LANGUAGEID"}, new String[]{"LANGUAGEID"},2);

           sq.addJoin(join1);
	   sq.addJoin(join2);
           sq.addJoin(join3);
           sq.addJoin(join4);
		   sq.addJoin(join4a);
		   // The alias argument renames the selected column, so two NAME columns from different
		   // tables become DEVICENAME and OSNAME in the result.
		   Column col1 = new Column("DeviceInfo","NAME", "DEVICENAME");
           Column col2 = new Column("DeviceInfo","ARCHITECTURE");
           Column col3 = new Column("Product","NAME","OSNAME");
           Column col4 = new Column("Product","VERSION","OSVERSION");
           Column col5 = new Column("Patch","BULLETINID");
           Column col6 = new Column("PMPatchLocation","PATCHNAME");
           Column col7 = new Column("DeviceToPatchStatus","STATUS","INSTALLEDSTATUS");
           Column col8 = new Column("Patch","PATCHID");

		   sq.addSelectColumn(col1);
           sq.addSelectColumn(col2);
           sq.addSelectColumn(col3);
           sq.addSelectColumn(col4);
           sq.addSelectColumn(col5);
           sq.addSelectColumn(col6);
           sq.addSelectColumn(col7);
		   sq.addSelectColumn(col8);
		   Column col = new Column("PMTaskDetails","CREATIONTIME");
           // The task's CREATIONTIME is compared to the parsed time, and search criteria are ANDed
           // on only when both search values exist.
           Criteria criteriaObj =  new Criteria( col,   deploytime, 0);
           Criteria searchCri = null;
           if(select != null && searchVal !=  null){
		searchCri = PMUtil.getSearchCriteria( sq, select,  searchVal);
		criteriaObj = criteriaObj.and(searchCri);
	   }    

	   // PMPatchLocation is joined only on LANGUAGEID, so this criterion ties each location row to
	   // the row's own PATCHID. Without it, each device row would pair with every location in its
	   // language. The TYPE criterion further narrows the location rows.
	   Criteria crtA= new Criteria(new Column("Patch","PATCHID"), new Column("PMPatchLocation","PATCHID"), 0);
           Criteria crtB = new Criteria(new Column("PMPatchLocation","TYPE"), new Integer(0), 0);
           criteriaObj = criteriaObj.and(crtA).and(crtB);
	  sq.setCriteria(criteriaObj);

	   SortColumn sortCol = null;
           if(columnName == null)
           {
                 // With no requested column, rows are ordered by the DEVICENAME alias with the
                 // flag true. Otherwise PMUtil.getSortColumn maps the name and direction.
                 sortCol =  new SortColumn(  col1,true);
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
		logger.log(Level.INFO, "Exception : ", ex);
	   }
           return null;
       }
}
