/*
 * Builds a paged table of user-defined device groups for the group list page, with optional
 * wildcard search, column sorting, and a list of the groups that hold no devices. execute prepares
 * the search value and sort parameters, getGroupListTableModel runs the DeviceGroup query through
 * the custom-view manager, and isGroupEmpty checks DeviceToGroup for each row of the result. The
 * sort order is flipped before it is stored, so the next click on a column header reverses it. The
 * request forwards to "success" when there are rows, and otherwise to a no-result or no-group
 * view.
 */
package com.adventnet.sd.pm.webclient.groups.action;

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

//By executing this action we will get the table model of the custom-groups
public class GetGroupListAction extends Action
{
	private Logger logger = Logger.getLogger(GetGroupListAction.class.getName());

	public ActionForward execute(ActionMapping mapping,  ActionForm form, HttpServletRequest request,HttpServletResponse response)
	{
		String select = null;
		String searchVal = null;
		// A search wraps the text in asterisks, e.g. "lab" becomes "*lab*". Under the "search"
		// operation textCriteria must be present, since concat is called on it.
		if("search".equals(request.getParameter("operation")))
		{
			select = request.getParameter("select");
			searchVal = request.getParameter("textCriteria");
			searchVal = searchVal.concat("*");
			String temp = "*";
			searchVal = temp.concat(searchVal);
			request.setAttribute("result","Search Result");
		}

		if("systemgroupreport".equals(request.getParameter("operation")))
		{
			request.setAttribute("report","systemgroupreport");
		}
		String columnName = request.getParameter("colName");
		String sortType = request.getParameter("sortType");
		TableNavigatorModel tableModel = getGroupListTableModel(columnName,sortType,select,searchVal);
		if(tableModel != null)
		{
			// The page length is widened to the full record count before the loop reads every
			// record by index from 0; showRange later narrows what is displayed.
			tableModel.setPageLength(tableModel.getTotalRecordsCount());	
			java.util.ArrayList emptyGroupNames = new java.util.ArrayList();
			for(int i=0;i<tableModel.getTotalRecordsCount();i++)
			{
				// Column 0 is GROUP_ID and column 1 is GROUP_NAME, following the order of the
				// select columns in getGroupListTableModel.
				int groupId = Integer.parseInt(tableModel.getValueAt(i,0).toString());
				boolean isGroupEmpty = isGroupEmpty(new Integer(groupId));
				if(isGroupEmpty)
				{
					// Names are trimmed and wrapped in double quotes, so a group called Lab is
					// stored as "Lab" with the quotes included.
					emptyGroupNames.add('"'+tableModel.getValueAt(i,1).toString().trim()+'"');
				}
			}
			request.setAttribute("EmptyGroupNames",emptyGroupNames);
		}
		// With no sort requested, the page is given GROUP_NAME and "descending" as the next order.
		// Otherwise the requested order is flipped, and any other value passes unchanged. sortType
		// must be non-null whenever colName is sent.
		if(columnName == null && sortType == null)
		{
			columnName = "GROUP_NAME";
			sortType = "descending";
		}
		else
		{
			if(sortType.equals("descending"))
			sortType = "ascending";
			else if (sortType.equals("ascending"))
			sortType = "descending";
		}
		request.setAttribute("colName",columnName);
		request.setAttribute("sortType",sortType);
		if(tableModel != null && tableModel.getTotalRecordsCount() >= 1)
		{
			String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(),"viewName");
			int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName,request.getRemoteUser());
			logger.log(Level.INFO , "The view name and entry per page : "+viewName+" : "+entryPerPage);
			request.setAttribute("viewName",viewName);
			request.setAttribute("entryPerPage",String.valueOf(entryPerPage));
			// The default range is 1 to entryPerPage, e.g. 1 to 25. When FROM_INDEX is sent,
			// TO_INDEX must be sent too, and both must parse as longs.
			long startIndex = 1;
			long endIndex = entryPerPage;
			if(request.getParameter("FROM_INDEX") != null)
			{
				startIndex = new Long(request.getParameter("FROM_INDEX")).longValue();
				endIndex = new Long(request.getParameter("TO_INDEX")).longValue();
			}
			String pageNumber = "1";
			if(request.getParameter("PAGE_NUMBER") != null)
			pageNumber = request.getParameter("PAGE_NUMBER");
			tableModel.showRange(startIndex,endIndex);
			request.setAttribute("Page_Number",pageNumber);
			request.setAttribute("CustomGroupTableModel",tableModel);
			return mapping.findForward("success");
		}
		else
		{
			// Reached when the query failed or found no rows; a search then gets its own no-result
			// view rather than the no-group view.
			if("search".equals(request.getParameter("operation")))
			return mapping.findForward("nosearchresult");
			else
			return mapping.findForward("nocustomgroup");
		}
	}

	/**
	 * Returns null when the view query throws, which execute treats the same as an empty result.
	 */
	private TableNavigatorModel getGroupListTableModel(String columnName,String sortType,String select,String searchVal)
	{	
		SelectQuery sq = new SelectQueryImpl(new Table("DeviceGroup"));
		Column col1 = new Column("DeviceGroup","GROUPID","GROUP_ID");
		Column col2 = new Column("DeviceGroup","GROUPNAME","GROUP_NAME");
		Column col3 = new Column("DeviceGroup","GROUPDESCRIPTION","DESCRIPTION");
		Column col4 = new Column("DeviceGroup","GROUPID");
		sq.addSelectColumn(col1);	
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);

		// Only groups whose GROUPTYPE is "USER" are listed; a search adds its criteria with AND,
		// so it never widens the result beyond user groups.
		Criteria filterCriteria = new Criteria(new Column("DeviceGroup","GROUPTYPE"),"USER",QueryConstants.EQUAL);
		if(select != null && searchVal != null)
		{
			Criteria searchCri = PMUtil.getSearchCriteria(sq,select,searchVal);
			filterCriteria = filterCriteria.and(searchCri);
		}
		sq.setCriteria(filterCriteria);
		// Without a column the result is sorted on GROUP_NAME; otherwise PMUtil builds the sort
		// column from the requested name and direction.
		if(columnName == null)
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
			TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
			return tableModel;
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception : ",ex);
			return null;
		}
	}

	/**
	 * Reports true only when DeviceToGroup has no row for the id. On an exception it logs and
	 * returns false, so that group is left out of EmptyGroupNames.
	 */
	private boolean isGroupEmpty(Integer groupId)
	{
		boolean isEmpty = false;
		try
		{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			Criteria crt = new Criteria(new Column("DeviceToGroup","GROUPID"),groupId,QueryConstants.EQUAL);
			DataObject dobj = perAPI.get("DeviceToGroup",crt);
			return dobj.isEmpty();

		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception while checking isGroupEmpty : ",ex);
		}
		return isEmpty;
	}
}
