/*
 * Serves the paged list of global credentials for one operating system family. execute reads the
 * sort, type and paging parameters and has getCredentialListTableModel build and run a query over
 * the GlobalCredential table. It then narrows the returned model to the requested row range and
 * stores it as a request attribute for the page chosen by type. The sort direction stored for the
 * page is the reverse of the one just used, so the next header click flips the order.
 */
package com.adventnet.sd.pm.webclient.settings.action;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GlobalCredentialListAction extends Action
{
	private Logger logger = Logger.getLogger(GlobalCredentialListAction.class.getName());
	public ActionForward execute(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response)throws Exception {
		
		String columnName = request.getParameter("colName");
		String sortType=request.getParameter("sortType");
		String type = request.getParameter("type");     // The collected request type value is stored in the String type
		// The query runs with the raw request values, before the sort defaults below are filled
		// in, so a first visit with no colName sorts by the helper's own default order.
		TableNavigatorModel tableModel = getCredentialListTableModel(columnName,sortType,type);
		
		// These values only feed the page's next sort link: with no sort parameters the page gets
		// CredentialName and descending; otherwise the direction is swapped, e.g.
		// sortType=ascending is stored as descending. When colName is sent, sortType must be sent
		// too, since equals is called on it.
		if ((columnName==null) && (sortType==null)) {
			columnName="CredentialName";
			sortType="descending";
		} else if (sortType.equals("descending")){
			sortType="ascending";
		} else if (sortType.equals("ascending")){
			sortType="descending";
		}
		request.setAttribute("colName",columnName);
		request.setAttribute("sortType",sortType);		
		String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(), "viewName");
		int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName,request.getRemoteUser());
		logger.log(Level.INFO,"The view name and entry per page : "+viewName+" : "+entryPerPage);
		request.setAttribute("viewName",viewName);
		request.setAttribute("entryPerPage",String.valueOf(entryPerPage));
		// Default range is the first page, e.g. with 20 entries per page rows 1 to 20. When
		// FROM_INDEX is sent, TO_INDEX must also be sent as a number, or the Long constructor
		// throws NumberFormatException.
		long startIndex = 1;
		long endIndex = entryPerPage;
		if (request.getParameter("FROM_INDEX")!=null) {
			startIndex = new Long(request.getParameter("FROM_INDEX")).longValue();
			endIndex = new Long(request.getParameter("TO_INDEX")).longValue();
		}
		String pageNumber = "1";
		if (request.getParameter("PAGE_NUMBER")!=null) {
			pageNumber = request.getParameter("PAGE_NUMBER");
		}
		// Narrows the model to the rows of the current page before it is handed to the view.
		tableModel.showRange(startIndex, endIndex);
		request.setAttribute("Page_Number",pageNumber);
		
		// <type = win> requests the list of Windows credentials
	    if ("win".equals(type)){	
	   	 // Save the tableModel for the list page of Windows Credentials
		request.setAttribute("winglobalcreddata",tableModel);
		ActionForward forward=mapping.findForward("winform");
		return forward;
		}
	    
	    // <type = linux> requests the list of Linux credentials
          else if ("linux".equals(type)){
	   	 // Save the tableModel for the list page of Linux Credentials
		request.setAttribute("linglobalcreddata",tableModel);
		ActionForward forward=mapping.findForward("linuxform");
		return forward;
		}
	    else {
	    	// Any other type, including a missing one, reaches this branch and goes to the invalid
	    	// forward.
	    	System.out.println("GlobalCredentialListAction: invalid type request ("+type+")");
			ActionForward forward=mapping.findForward("invalid");
			return forward;
	    }
	}

	/**
	 * Builds a select over GlobalCredential returning the name, aliased CredentialName to match
	 * the default sort key in execute, and the user name. A type of win filters OSTYPE to Windows;
	 * any other value, including null, filters to Linux and also selects LOGIN_USERNAME. Returns
	 * null after logging if fetching the view data fails.
	 */
	private TableNavigatorModel getCredentialListTableModel(String columnName, String sortType,String type) 
	{
		SelectQuery sq=new SelectQueryImpl(new Table("GlobalCredential"));
		
		Column col1=new Column("GlobalCredential","GCNAME","CredentialName");
		Column col2=new Column("GlobalCredential","USERNAME");
		
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		
		String type_toquery=null;					
		if("win".equals(type)){								
			type_toquery="Windows";						
		}						
		else {									
			type_toquery="Linux";									
			Column col3 = new Column("GlobalCredential","LOGIN_USERNAME");									
			sq.addSelectColumn(col3);								
			}					
			Criteria cri=new Criteria(new Column("GlobalCredential","OSTYPE"),type_toquery, QueryConstants.EQUAL);
		
		sq.setCriteria(cri);

		// With no column requested the query sorts by credential name with the ascending flag set;
		// otherwise PMUtil resolves the requested column and direction against this query.
		if (columnName==null) {
			SortColumn sortCol=new SortColumn(col1,true);
			sq.addSortColumn(sortCol);
		} else {
			SortColumn sortColumn = PMUtil.getSortColumn(sq,columnName,sortType);
			sq.addSortColumn(sortColumn);	
		}
		
		try{
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			// The view data's model is cast to TableNavigatorModel so execute can apply the page
			// range to it.
			TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
			return tableModel;
		}catch(Exception ex){
			logger.log(Level.INFO,"Exception : ",ex);
			return null;
		}
	}

}
