/*
 * A Struts action that finds the patches marked "Missing" on a chosen set of devices and either
 * shows them as a page, exports them as a Jasper report, or emails that report. execute first
 * turns an optional search request into a column name and a search value. Both of its branches
 * then pass the device ids and that search pair to getMissingPatchDetails, which runs a joined
 * device-to-patch query through a custom view manager. Failures in the report branch or in the
 * query are logged, and the caller gets null.
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sd.pm.server.jreport.ReportParams;
import com.adventnet.sd.pm.server.jreport.ReportUtil;
import com.adventnet.sd.pm.server.util.MailManager;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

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

public class DeployAllMissingPatchesAction extends Action
{
	private static Logger logger = Logger.getLogger(DeployPatchGroupListAction.class.getName());

    public DeployAllMissingPatchesAction()
    {
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
    	// Both stay null unless operation is "search", and they are passed on to the query as they
    	// are.
    	String select = null;
    	String searchVal = null;
    	if( (request.getParameter("operation") != null) && request.getParameter("operation").equals("search"))
		{
    		select = request.getParameter("select");
    		searchVal = request.getParameter("textCriteria");
    		// The raw inputs go onto the request before any rewriting, so the page can show what
    		// the user typed.
    		request.setAttribute("select", select);
    		request.setAttribute("textCriteria", searchVal);
    		// Free-text columns get asterisks around the value, for example "KB12" becomes
    		// "*KB12*". The three coded columns keep the exact value.
    		if(!(select.equals("PATCHID") || select.equals("DOWNLOADSTATUS") || select.equals("SEVERITYID"))) 
    		{
    			searchVal = "*"+searchVal+"*";	
    		}
    		if(select.equals("SEVERITYID"))
    		{
    			// Severity text is mapped to its integer code and kept as a string.
    			searchVal = ClientCommonUtil.getSeverityInt(searchVal)+"";
    		}
    		else if(select.equals("DOWNLOADSTATUS"))
    		{
    			searchVal = ClientCommonUtil.getCorrectDownloadStatus(searchVal);
    			// A status that maps to NOT_AVAILABLE leaves the search value null.
    			if(searchVal.equals("NOT_AVAILABLE"))
            	{
            		searchVal=null;
            	}
    		}
    		request.setAttribute("result", "Search Result");
		}
    	// If both export and emailreport are present, the report type comes from reportType,
    	// because emailreport is checked first below. The request is still returned as an export,
    	// because export is checked first there.
    	if(request.getParameter("export") != null || request.getParameter("emailreport") != null) {
    		try {
	    		// In the report path, device ids come only from DeviceIdStr, never from
	    		// rowSelection.
	    		ArrayList deviceList = ClientCommonUtil.convertAsIntegerList(request.getParameter("DeviceIdStr"),",");
	    		Integer[] deviceArr = (Integer[]) deviceList.toArray(new Integer[0]);
	    		// Fields are turned into strings before the model reaches the report. The same
	    		// search pair as the page view filters the report rows.
	    		TableModel missingPatchDetails = ReportUtil.convertFieldsToStringDataTypes(getMissingPatchDetails(deviceArr,select,searchVal));
	    		ReportParams params = new ReportParams();
	    		params.setReportName("deployallreport");
	    		// Each row starts with a query column key, which must match a column name or alias
	    		// selected in getMissingPatchDetails, followed by its header text.
	    		String[][] displayColumns = {{"SYSTEMNAME","System Name",null,null,null},{"PATCHID","Patch ID",null,null,null},{"PATCHNAME","Patch Name",null,null,null},{"BULLETINID","Bulletin ID",null,null,null},{"DESCRIPTION","Severity",null,null,null},{"DOWNLOADSTATUS","Download Status","Not Available",null,"80"}};
	    		params.setFormat(displayColumns);
	    		params.setTitle("Deployment Report"+" "+" >> "+" Systemwise Missing Patches List");
	    		if (request.getParameter("emailreport") != null) {
	    			params.setReportType(request.getParameter("reportType"));
	    		} else {
	    			params.setReportType(request.getParameter("export"));
	    		}
	    		JasperPrint jp = ReportUtil.getDeploymentReport(params, missingPatchDetails, 1, false);
	    		if(request.getParameter("export") != null) {
	    			request.setAttribute("jasperprint",jp);
	    			request.setAttribute("reportType",request.getParameter("export"));
	        		return mapping.findForward("export");
	    		}
	    		else if (request.getParameter("emailreport") != null) {
	    			String reportType = request.getParameter("reportType");
	    			// pdf is the default. It sets the attachment format and the format named in
	    			// the success message.
	    			if (reportType == null)
	    			{
	    				reportType = "pdf";
	    			}
	    			MailManager mail = MailManager.getInstance();
	    			String toAddress = request.getParameter("To");
	    			String emailSubject = request.getParameter("emailSubject");
	    			String emailContent = request.getParameter("emailContent");
	    			logger.info("Email Content ::"+emailContent);
	    			int res = mail.sendMail(toAddress,emailSubject,emailContent,jp,reportType,request.getParameter("reportName"),params.getImageURLs());
	    			// Only a result of 1 counts as success. Any other value reports a failure.
	    			if(res == 1)
	    			{
	    				request.setAttribute("message", "Report has been sent in "+reportType+" format");
	    			}
	    			else
	    			{
	    				request.setAttribute("message", "There is a problem in sending report");
	    			}
	    			
	    			return mapping.findForward("sendemailreport");
	    		} else {
	    			return mapping.findForward("export");
	    		}
    		} catch (Exception e) {
    			logger.log(Level.INFO,"Exception : ",e);
    			// Null is returned to Struts in place of a forward.
    			return null;
    		}
    	} else {
    		String deviceStr;
    		// A search request reuses the id list carried in DeviceIdStr. A first request builds
    		// it from the checked rowSelection values.
    		if( (request.getParameter("operation") != null) && request.getParameter("operation").equals("search"))
    		{
    			deviceStr = request.getParameter("DeviceIdStr");
    		}
    		else
    		{
    			String[] deviceStrArr = request.getParameterValues("rowSelection");
    			deviceStr = ClientCommonUtil.convertAsString(deviceStrArr);
    		}
    		ArrayList deviceList = ClientCommonUtil.convertAsIntegerList(deviceStr,",");
    		Integer[] deviceArr = (Integer[]) deviceList.toArray(new Integer[0]);
    		TableModel missingPatchDetails = getMissingPatchDetails(deviceArr,select,searchVal);
    		request.setAttribute("MissingPatchDetails", missingPatchDetails);
    		request.setAttribute("DeviceIds",deviceStr);
    		// Because && binds tighter than ||, any request that is not a search always shows the
    		// list, even when the model is null or empty. Only a search that fails or finds no
    		// rows goes to nosearchresult.
    		if ((missingPatchDetails != null) && ( missingPatchDetails.getRowCount()>=1 ) || !("search".equals(request.getParameter("operation")))){
    			return mapping.findForward("deployallmissingpatches");
    		} else {
    			return mapping.findForward("nosearchresult");
    	    }
    	}
    }
    private TableModel getMissingPatchDetails(Integer[] deviceIds,String select,String searchVal)
    {
    	try
    	{
    		// DeviceInfo links to DeviceToPatch and then to Patch with one join kind.
    		// PatchStoreLocation and MSSeverity are attached to Patch with a different join kind.
    		SelectQuery sq = new SelectQueryImpl(new Table("DeviceInfo"));
    		Join join1 = new Join("DeviceInfo", "DeviceToPatch", new String[]{"DEVICEID"}, new String[]{"DEVICEID"}, 2);
    		sq.addJoin(join1);
    		Join join2 = new Join("DeviceToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
    		sq.addJoin(join2);
    		Join join3 = new Join("Patch", "PatchStoreLocation", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 1);
    		sq.addJoin(join3);
    		Join join4 = new Join("Patch", "MSSeverity", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 1);
    		sq.addJoin(join4);
    		// Rows are limited to the given device ids, to a DeviceToPatch status of "Missing",
    		// and to Patch SBID "0". All three conditions are joined with and.
    		Criteria crt1 = new Criteria(new Column("DeviceInfo","DEVICEID"), deviceIds, 8);
    		Criteria crt2 = new Criteria(new Column("DeviceToPatch","STATUS"), "Missing", 0);
    		Criteria crt3 = new Criteria(new Column("Patch","SBID"), "0", 0);
    		Criteria crt = crt1.and(crt2).and(crt3);
    		Column col1 = new Column("DeviceInfo","DEVICEID");
    		sq.addSelectColumn(col1);
    		// The aliases SYSTEMNAME and DOWNLOADSTATUS match the keys in the report's
    		// displayColumns.
    		col1 = new Column("DeviceInfo","NAME","SYSTEMNAME");
    		sq.addSelectColumn(col1);
    		col1 = new Column("DeviceToPatch","PATCHID");
    		sq.addSelectColumn(col1);
    		col1 = new Column("DeviceToPatch","STATUS", "PATCHSTATUS");
    		sq.addSelectColumn(col1);
    		col1 = new Column("DeviceToPatch","LANGUAGEID");
    		sq.addSelectColumn(col1);
    		col1 = new Column("Patch","BULLETINID");
    		sq.addSelectColumn(col1);
    		col1 = new Column("Patch","PATCHNAME");
    		sq.addSelectColumn(col1);
    		col1 = new Column("Patch","SEVERITYID");
    		sq.addSelectColumn(col1);
    		col1 = new Column("MSSeverity","DESCRIPTION");
    		sq.addSelectColumn(col1);
    		col1 = new Column("PatchStoreLocation","STATUS","DOWNLOADSTATUS");
    		sq.addSelectColumn(col1);
    		// The search condition built from select and searchVal is added to the fixed filters
    		// with and.
    		Criteria searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
    		crt = crt.and(searchCri);
    		sq.setCriteria(crt);
    		CustomViewManager manager = PMUtil.getCVManagerForTable();
    		ViewData vData = manager.getData(new CustomViewRequest(sq));
    		// The model must be a TableNavigatorModel, because the next line casts it. If it is
    		// not, the ClassCastException is caught below and the method returns null.
    		TableModel tableModel = (TableModel) vData.getModel();
    		// Show all records on a single page
    		((TableNavigatorModel)tableModel).setPageLength((((TableNavigatorModel) tableModel).getTotalRecordsCount()));
    		return tableModel;
    	}
    	catch(Exception e)
    	{
    		logger.log(Level.INFO,"Exception while fetching patchids in DeployAllMissingPatches  : ",e);
    		// Callers get null here. The page path checks for null before reading the row count.
    		return null;
    	}
    }

}
