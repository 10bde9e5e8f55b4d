/*
 * Lists patch groups for a paged, sortable and searchable view. execute turns an optional search
 * into a wildcard pattern, and getPatchGroupListTableModel fetches the rows through the
 * custom-view manager with a search filter and sort order. execute then asks isPatchGroupEmpty
 * about every group and collects the quoted names of empty ones. It flips the sort direction for
 * the next header click and narrows the model to the requested page. It forwards to success,
 * nosearchresult or nopatchgroup.
 */
package com.adventnet.sd.pm.webclient.patches.action;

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
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetPatchGroupListAction extends Action
{ 
    private Logger logger = Logger.getLogger(GetPatchGroupListAction.class.getName());
    public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
    { 
	String select=null,searchVal=null;
	
	// On a search, the text gets a wildcard on each side, e.g. "abc" becomes "*abc*", before being
	// handed to PMUtil.getSearchCriteria.
	if("search".equals(request.getParameter("operation")))
	{
	    select=request.getParameter("select");
	    searchVal=request.getParameter("textCriteria");
	    
	    // wrap the search text in wildcards on both sides
	    searchVal= searchVal.concat("*");
	    
	    String temp = "*";
	    
	    searchVal=temp.concat(searchVal);
	    
	    request.setAttribute("result","Search Result");
	    
	}
	
	String columnName=request.getParameter("colName");
	
	String sortType=request.getParameter("sortType");
	
	TableNavigatorModel tableModel=getPatchGroupListTableModel(columnName,sortType,select,searchVal);
	
	ArrayList emptyPatchGroupNames = new ArrayList();
	
	if(tableModel!=null)
	{
	// Page length is set to the full count so the loop below can read every record by index before
	// showRange narrows the model to one page.
	tableModel.setPageLength(tableModel.getTotalRecordsCount());
	
	for(int i=0;i<tableModel.getTotalRecordsCount();i++)
	{
	    // Column 0 is GROUP_ID and column 1 is GROUP_NAME, following the order of the select
	    // columns; each group costs one extra PatchToGroup query.
	    int groupId=Integer.parseInt(tableModel.getValueAt(i,0).toString());
	    
	    boolean isPatchGroupEmpty = isPatchGroupEmpty(new Integer(groupId));
	    
	    if(isPatchGroupEmpty)
	    {
		// Names are trimmed and wrapped in double quotes, e.g. " Office " becomes "Office" in
		// quotes; the char '"' is concatenated as text because the other operand is a String.
		emptyPatchGroupNames.add('"'+tableModel.getValueAt(i,1).toString().trim()+'"');
	    }
	    
	}
	}
	
	request.setAttribute("EmptyPatchGroupNames",emptyPatchGroupNames);
	
	// On first load, with neither parameter, the stored defaults are GROUP_NAME and descending.
	// Otherwise the stored direction is the opposite of the one just applied, so the next header
	// click reverses the order. Any value other than ascending or descending is kept unchanged.
	if(columnName==null && sortType==null)
	{
	    columnName="GROUP_NAME";
	    sortType="descending";	
	}
	else
	{ 
	    if(sortType.equals("descending"))
	    	sortType="ascending";
	    else if(sortType.equals("ascending"))
	    	sortType="descending";
	}
	
	request.setAttribute("colName",columnName); 
	
	request.setAttribute("sortType",sortType);
	if(tableModel!=null && tableModel.getTotalRecordsCount()>=1)
	{
		String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(),"viewName");
		int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName,request.getRemoteUser());
		logger.log(Level.INFO,"The view name and entry per page : "+viewName+" : "+entryPerPage);
		request.setAttribute("viewName",viewName);
		request.setAttribute("entryPerPage",String.valueOf(entryPerPage));
		// The page defaults to records 1 through entryPerPage; FROM_INDEX and TO_INDEX, e.g. 26
		// and 50, replace both bounds, and PAGE_NUMBER is only echoed back.
		long startIndex = 1;
		long endIndex = entryPerPage;
		if(request.getParameter("FROM_INDEX")!=null)
		{
			startIndex=new Long(request.getParameter("FROM_INDEX")).longValue();
			endIndex=new Long(request.getParameter("TO_INDEX")).longValue();
		}
		String pageNumber = "1";
		if(request.getParameter("PAGE_NUMBER")!=null)
		{
			pageNumber=request.getParameter("PAGE_NUMBER");
		}
		tableModel.showRange(startIndex,endIndex);
		request.setAttribute("Page_Number",pageNumber);
	    request.setAttribute("PatchGroupTableModel",tableModel);
	    return mapping.findForward("success");
	}
	else
	{
		// A null model or zero records leads here, and a search gets its own no-result page.
		if("search".equals(request.getParameter("operation")))
		{
	    	return mapping.findForward("nosearchresult");
		}
		else
		{
	    	return mapping.findForward("nopatchgroup");
		}
	}
	}
	/**
	 * The selected columns are aliased GROUP_ID, GROUP_NAME and DESCRIPTION, and the alias names
	 * are what the sort and search helpers receive. A filter is added only when both select and
	 * searchVal are present, which is the search case. Without a column name, the sort is by group
	 * name with the flag true. Any exception returns null, which execute treats as no groups.
	 */
	private TableNavigatorModel getPatchGroupListTableModel(String columnName, String sortType, String select, String searchVal)
	{
	SelectQuery sq = new SelectQueryImpl(new Table("PatchGroup"));
	Column col1 = new Column("PatchGroup","PATCHGROUPID","GROUP_ID");
	Column col2 = new Column("PatchGroup","GROUPNAME", "GROUP_NAME");
	Column col3 = new Column("PatchGroup","GROUPDESCRIPTION","DESCRIPTION");
	Column col4 = new Column("PatchGroup","PATCHGROUPID");
	sq.addSelectColumn(col1);
	sq.addSelectColumn(col2);
	sq.addSelectColumn(col3);

	if(select!=null && searchVal!=null)
	{
		Criteria filterCriteria = PMUtil.getSearchCriteria(sq,select,searchVal); 
		sq.setCriteria(filterCriteria);
	}
	 
	 if (columnName == null)
	  {
	    SortColumn sortCol = new SortColumn(col2,true);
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
    	TableNavigatorModel tableModel=(TableNavigatorModel)vData.getModel();
	return tableModel;
	}
	catch(Exception ex)
	{
	logger.log(Level.INFO,"Exception : ",ex);
	return null;
	}
	}  
	/**
	 * A group is empty when no PatchToGroup row references it. On an error this returns false, so
	 * the group is not listed as empty.
	 */
	private boolean isPatchGroupEmpty(Integer groupId)
	{
		try
		{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			Criteria crt = new Criteria(new Column("PatchToGroup","PATCHGROUPID"),groupId,QueryConstants.EQUAL);
			DataObject dobj = perAPI.get("PatchToGroup",crt);
			return dobj.isEmpty();
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception while checking isGroupEmpty : ",ex);
			return false;
		}
	}
}
