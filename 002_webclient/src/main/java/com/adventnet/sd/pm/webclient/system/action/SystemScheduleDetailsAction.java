/*
 * Lists the scheduled tasks of one device as a sortable, searchable, paged table, and can render
 * the same rows as a Jasper report to download or email. execute turns the search and sort request
 * parameters into values for getDeviceScheduleTaskTableModel, which narrows the device's task
 * query and fetches the rows through the custom view manager. execute then sets the page range and
 * stores the model, the search values, the next sort order and the paging values as request
 * attributes for the page. When an export or emailreport parameter is present, the model feeds a
 * report that is forwarded to "export" or mailed and forwarded to "sendemailreport". Otherwise, or
 * if building the report throws, the request goes to "systemschedule".
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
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

public class SystemScheduleDetailsAction extends Action {
	
	private Logger logger = Logger.getLogger(SystemScheduleDetailsAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String columnName = request.getParameter("colName");
        String sortType = request.getParameter("sortType");
        String select = null;
        String searchVal = null;   
        // A search runs only when operation equals "search"; otherwise select and searchVal stay
        // null and the helper adds no search criterion.
        if(request.getParameter("operation") != null && request.getParameter("operation").equals("search")){
        	select = request.getParameter("select");
        	searchVal = request.getParameter("textCriteria");
        	// wildcard match for all columns except the exact-match ones
        	if (!(select.equals("TASKID") || select.equals("TYPE"))) {
        		searchVal = "*" + searchVal + "*";
			}
        	// TYPE is skipped by the wildcard step above, so the raw text is trimmed and mapped
        	// through ClientCommonUtil.getTaskTypeConstant, and that constant, as a string,
        	// becomes the value searched.
        	if(select.equals("TYPE")){
        		searchVal = String.valueOf(ClientCommonUtil.getTaskTypeConstant(searchVal.trim()));
        	}
        	request.setAttribute("result", "Search Result");
        	
        }
        // deviceId is required: the Integer constructor throws on a missing or non-numeric value
        // before any attribute is set.
        Integer deviceId = new Integer(request.getParameter("deviceId"));
        Properties prop = PMUtil.getDeviceInfo(deviceId);
        
        request.setAttribute("deviceId", deviceId);
        request.setAttribute("deviceName", prop.getProperty("DEVICENAME"));
		// The model is built from the sort values as they arrived, before the flip below, so this
		// page shows the order the user asked for.
		TableNavigatorModel tableModel = getDeviceScheduleTaskTableModel(deviceId , columnName, sortType, select, searchVal);
		request.setAttribute("select", select);
        // textCriteria holds the transformed search value (wrapped in asterisks or turned into a
        // type constant), not the text the user typed.
        request.setAttribute("textCriteria", searchVal);	
        // the sort type handed to the page is the one to use on the next click
        if (columnName == null && sortType == null) {
            columnName = "CREATIONTIME";
            sortType = "descending";
        } else if (sortType.equals("descending")) {
            sortType = "ascending";
        } else if (sortType.equals("ascending")) {
            sortType = "descending";
        }	
        request.setAttribute("colName", columnName);
        request.setAttribute("sortType", sortType);
        // The view name comes from the mapping's parameter string, and the page size is looked up
        // for that view and the logged-in user.
        String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(),"viewName");
        int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName,request.getRemoteUser() );
        logger.log(Level.INFO, "The view name and entry per page : "+viewName+" : "+entryPerPage);
        request.setAttribute("viewName", viewName);
        request.setAttribute("entryPerPage", String.valueOf(entryPerPage));
        	
        // By default the first page is shown, e.g. rows 1 to 25 when entryPerPage is 25. When
        // FROM_INDEX is given, TO_INDEX must be given too, or the Long constructor throws.
        long startIndex = 1, endIndex = entryPerPage;
        if (request.getParameter("FROM_INDEX") != null) {
            startIndex = (new Long(request.getParameter("FROM_INDEX"))).longValue();
            endIndex = (new Long(request.getParameter("TO_INDEX"))).longValue();
        }
        String pageNumber = "1";
        if (request.getParameter("PAGE_NUMBER") != null) {
            pageNumber = request.getParameter("PAGE_NUMBER");
        }
		
		// The range is applied before the model is stored, so the page reads only the rows from
		// startIndex to endIndex.
		tableModel.showRange(startIndex, endIndex);
		
        request.setAttribute("Page_Number", pageNumber);
        request.setAttribute("systemscheduledata", tableModel);
        try{
        if((request.getParameter("export") != null) || (request.getParameter("emailreport") != null)){
        	TableModel tm = ReportUtil.convertFieldsToStringDataTypes(tableModel);
        	// Each row starts with a field name and the header label shown in the report. A fourth
        	// entry, when present, is a Jasper expression over $F{field} that formats the value,
        	// such as turning the TYPE code back into its constant or formatting dates.
        	String[][] displayColumns = {
        			{"TASKID","Task ID",null,null,"60"},
        			{"TYPE","Task Type",null,"com.adventnet.sd.pm.webclient.common.ClientCommonUtil.getTaskTypeConstant(  (new Integer( $F{TYPE}.toString() )).intValue() )","100"},
        			{"CREATIONTIME","Creation Time",null,"com.adventnet.sd.pm.server.jreport.ReportUtil.formatDate($F{CREATIONTIME},\"NA\")",null},
        			{"COMPLETIONTIME","Completion Time",null,"com.adventnet.sd.pm.server.jreport.ReportUtil.formatDate($F{COMPLETIONTIME},\"NA\")",null},
        			{"SCHEDULE_TIME","Scheduled Time",null,"com.adventnet.sd.pm.server.jreport.ReportUtil.formatTimestamp($F{SCHEDULE_TIME},\"Elapsed\")",null},
        			{"STATUS","Status",null,null,"100"},
        			{"REPEAT_FREQUENCY","Task Frequency",null,null,null},
        			{"ADMIN_STATUS","Admin Status",null,"(($F{ADMIN_STATUS}.equals(\"3\"))?\"Enabled\":\"Disabled\")",null}
        	};
        	ReportParams params = new ReportParams();
        	// The graph row gives a title, the URL of this device's task-type count graph, and the
        	// same width and height (370, 195) as the URL's query string.
        	String graphParams[][] = {
        			{"Task Type Count Graph",
        				ClientCommonUtil.getPQWebURL(false)+"/graph?name=DeviceScheduledTaskTypeCount&deviceId="+deviceId+"&width=370&height=195",
                        "370","195" }
        	};
        	params.setGraphParams(graphParams);
        	params.setFormat(displayColumns);
        	params.setTitle("Schedule Task Report >>"+prop.getProperty("DEVICENAME"));
        	params.setReportName("scheduletaskreport");
        	// For email the format comes from reportType; for a download it is the value of the
        	// export parameter itself.
        	if(request.getParameter("emailreport") != null){
        		params.setReportType(request.getParameter("reportType"));
        	}else{
        		params.setReportType(request.getParameter("export"));
        	}
        	JasperPrint jp = ReportUtil.getReport(params,null,tm);
        	// If both export and emailreport are present, export is checked first and wins.
        	if( request.getParameter("export") != null ) {
				request.setAttribute("jasperprint", jp);
				request.setAttribute("reportType", request.getParameter("export"));
				return mapping.findForward("export");
			} else if( request.getParameter("emailreport") != null ){
				String reportType = request.getParameter("reportType");
				// A missing reportType falls back to "pdf" for the mail attachment and the result
				// message.
				if( reportType == null ) reportType = "pdf";
				MailManager mail = MailManager.getInstance();
				String toAddress = request.getParameter("To");
				String emailSubject = request.getParameter("emailSubject");
				String emailContent = request.getParameter("emailContent");
				logger.info("Email Content ::"+emailContent);
				int res = mail.sendMail(toAddress,emailSubject,emailContent,jp,reportType,request.getParameter("reportName"),params.getImageURLs());
				// Only a sendMail result of 1 is reported as sent; any other value gives the
				// failure message, and both cases forward to "sendemailreport".
				if( res == 1 ) request.setAttribute("message","Report has been sent in "+reportType+" format");
				else request.setAttribute("message","There is a problem in sending report");
				return mapping.findForward("sendemailreport");
			}
        }
        } catch (Exception e) {
			// Any exception while building or sending the report is logged, and the request falls
			// through to the normal table page.
			logger.log(Level.INFO, "Exception : ", e);
		}
		
		return (mapping.findForward("systemschedule"));
	}
	/**
	 * Starts from the device's scheduled-task query. It ANDs in a search criterion only when both
	 * select and searchVal are given and PMUtil builds a non-null criterion, then adds one sort
	 * column. On any exception from the custom view fetch it logs and returns null.
	 */
	private TableNavigatorModel getDeviceScheduleTaskTableModel(Integer deviceId, String columnName, String sortType,
			String select, String searchVal) {
        SelectQuery sq = ClientCommonUtil.getDeviceScheduledTaskSQ(deviceId);
        Criteria searchCri=null;
        Criteria crt = sq.getCriteria();
        if(select != null && searchVal != null){
        	searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
        	if(searchCri != null){
        		crt = crt.and(searchCri);
        	}
        }
        sq.setCriteria(crt);
        SortColumn sortCol = null;
        // Uses the same CREATIONTIME descending default as execute, so a first load sorts the same
        // way the page reports.
        if (columnName == null) {
            sortType = "descending";
            columnName = "CREATIONTIME";
        }
        SortColumn sortColumn = PMUtil.getSortColumn(sq, columnName, sortType);
        sq.addSortColumn(sortColumn);
        try {
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
            ViewData vData = manager.getData(cvReq);
            TableNavigatorModel tableModel = (TableNavigatorModel) vData.getModel();
			return tableModel;
		} catch (Exception ex) {
			logger.log(Level.INFO, "Exception : ", ex);
			return null;
		}
	}
}
