/*
 * Builds the paged patch-store listing for a Struts view. execute reads the sort, search and
 * paging parameters from the request and passes them to getPatchDetailsTableModel. That method
 * queries Patch joined to PatchStoreLocation, Bulletin, PMPatchLocation and OSLanguage and returns
 * a TableNavigatorModel, which execute limits to the requested row range and stores as the
 * "patchstoredb" attribute. When taskType is "7" and a comma-separated resultViewPatchIds list is
 * given, the query is limited to those patch IDs. The sort direction put back on the request is
 * the opposite of the one just applied, so the next click on the column reverses the order.
 */
package com.adventnet.sd.pm.webclient.settings.action;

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
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * An action class to view  the details of patches available in PatchStoreDB
 */
public class PatchStoreConfigurationAction  extends Action
{
	
	private Logger logger = Logger.getLogger(PatchStoreConfigurationAction.class.getName());
	/**
	 * @param mapping <code>ActionMapping</code>
	 * @param form <code>form</code>
	 * @param request <code>HttpServletRequest</code>
	 * @param response <code>HttpServletResponse</code>
	 * @return <code>ActionForward</code>
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String type = request.getParameter("type");
		//the below code is to add search option to the patch store db page	
		String columnName=request.getParameter("colName");
		String sortType=request.getParameter("sortType");
		// This list is parsed only when taskType equals "7", and each comma-separated token must
		// parse as a long. For example "101,205" yields [101, 205], while a non-numeric token
		// throws NumberFormatException out of execute.
		String resultViewPatchIds = request.getParameter("resultViewPatchIds");
		String taskType = request.getParameter("taskType");
		ArrayList longPatchIds = null;	
		if(resultViewPatchIds != null && !resultViewPatchIds.equals("") && taskType != null && taskType.equals(String.valueOf(7))){
			longPatchIds = this.convertAsLongList(resultViewPatchIds, ",");
		}
		// Search Operation start
		String select = null;
		String searchVal = null;
		if(request.getParameter("operation") != null && request.getParameter("operation").equals("search"))
		{
			select = request.getParameter("select");
			searchVal=request.getParameter("textCriteria");
			// Every search column except PATCHID gets its value wrapped in asterisks, so "office"
			// becomes "*office*", while PATCHID searches keep the exact value. select must be
			// present whenever textCriteria is, because equals is called on it.
			if(searchVal!=null && !select.equals("PATCHID")){			
				searchVal=searchVal.concat("*");
                String temp="*";
				searchVal=temp.concat(searchVal);
			}
			request.setAttribute("result","Search Result");		
		}
		// Search Operation ends	
		
		
		TableNavigatorModel tableModel = null;
		// A parsed ID list takes precedence; otherwise the overload without IDs is used.
		if(longPatchIds != null ){
			tableModel = getPatchDetailsTableModel(longPatchIds, columnName, sortType, select, searchVal);
		}else{
			tableModel = getPatchDetailsTableModel(type, columnName, sortType, select, searchVal);
		}
		request.setAttribute("type", type);
		// The toggle runs after the query was built with the incoming values, so the attribute
		// holds the direction for the next request: an incoming "ascending" is stored as
		// "descending". With neither parameter present the page is told PATCHNAME/descending,
		// although the query itself sorted by Bulletin DATEREVISED.
		if((columnName == null) && (sortType == null))
                {
                    columnName = "PATCHNAME";
                    sortType = "descending";
                }
                else if(sortType.equals("descending"))
                {
                    sortType = "ascending";
                }
                else if(sortType.equals("ascending"))
                {
                    sortType = "descending";
                }
		request.setAttribute("colName", columnName);
		request.setAttribute("sortType", sortType);
		// To check whether the result is empty or not
		if(tableModel != null && tableModel.getTotalRecordsCount() >= 1)
		{
			// viewName comes from the mapping's parameter string, and the page size is looked up
			// for that view and the logged-in user.
			String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(), "viewName");
			int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName, request.getRemoteUser());
			logger.log(Level.INFO,"The view name and entry per page : "+viewName+" : "+entryPerPage);
			request.setAttribute("viewName", viewName);
			request.setAttribute("entryPerPage", String.valueOf(entryPerPage));
			
			// By default rows 1 to entryPerPage are shown. FROM_INDEX and TO_INDEX replace both
			// bounds together, so TO_INDEX must be present and numeric whenever FROM_INDEX is. For
			// example, with entryPerPage 25 the default is 1–25, and FROM_INDEX=26 with
			// TO_INDEX=50 shows the second page.
			long startIndex = 1;
			long endIndex = entryPerPage;
			if (request.getParameter("FROM_INDEX") != null)
			{
				startIndex = new Long(request.getParameter("FROM_INDEX")).longValue();
				endIndex = new Long(request.getParameter("TO_INDEX")).longValue();    
			}
			String pageNumber="1";
			if (request.getParameter("PAGE_NUMBER") != null)
			{
					pageNumber = request.getParameter("PAGE_NUMBER");
			}
			// To restrict the model to the range from startIndex to endIndex
			if (tableModel != null)
			{
				tableModel.showRange(startIndex, endIndex);
			}
			request.setAttribute("Page_Number", pageNumber);                                                      
			request.setAttribute("patchstoredb",tableModel);
			return mapping.findForward("success");
		}
		// To check whether Search operation is performed
		else if("search".equals(request.getParameter("operation")))
		{	
			return mapping.findForward("nosearchresult");
		}	
		else
		{
			return mapping.findForward("failure");
		}
		
	}
	
	private TableNavigatorModel getPatchDetailsTableModel(String type, String columnName, String sortType, String select, String searchVal)
	{
		return getPatchDetailsTableModel(type, null, columnName, sortType, select, searchVal);
	}	
	
	private TableNavigatorModel getPatchDetailsTableModel(ArrayList resultViewPatchIds, String columnName, String sortType, String select, String searchVal)
	{
		return getPatchDetailsTableModel(null, resultViewPatchIds, columnName, sortType, select, searchVal);
	}
	
	/**
	 * Builds the select query and runs it through the custom-view manager. Any exception during
	 * the fetch is logged and turned into a null return.
	 */
	private TableNavigatorModel getPatchDetailsTableModel(String type, ArrayList resultViewPatchIds, String columnName, String sortType, String select, String searchVal)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
		
		Join join1 = new Join("Patch", "PatchStoreLocation", new String[] {"PATCHID"}, new String[] {"PATCHID"}, 2);
		
		Join join2 = new Join("Patch", "Bulletin", new String[] {"BULLETINID"}, new String[] {"BULLETINID"}, 2);
		// PMPatchLocation is joined on both PATCHID and LANGUAGEID, so a patch stored in several
		// languages can appear once per language.
		Join join3 = new Join("PatchStoreLocation", "PMPatchLocation", new String[] {"PATCHID", "LANGUAGEID"}, new String[] {"PATCHID", "LANGUAGEID"}, 2);
		Join join4 = new Join("PMPatchLocation", "OSLanguage", new String[] {"LANGUAGEID"}, new String[] {"LANGUAGEID"}, 2);
		
		
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);

		// Adding Select columns : start
		Column col1 = new Column("Patch", "PATCHID");
		Column col2 = new Column("PMPatchLocation", "PATCHNAME");
		Column col3 = new Column("Patch", "BULLETINID");
		Column col4 = new Column("Patch", "NOREBOOT");
		
		Column col5 = new Column("Bulletin", "TITLE");
		Column col6 = new Column("Bulletin", "DATEPOSTED");
		Column col7 = new Column("Bulletin", "DATEREVISED");

		Column col8 = new Column("PatchStoreLocation", "LANGUAGEID");
		Column col9 = new Column("OSLanguage", "DESCRIPTION","LANGUAGENAME");
		
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		sq.addSelectColumn(col8);
		sq.addSelectColumn(col9);

		// Adding Select columns : end
		// Adding SortColumns : start
		SortColumn sortCol = null; 
		// Without a requested column, rows are ordered by Bulletin DATEREVISED with the ascending
		// flag false. A requested column is resolved against this query by PMUtil.getSortColumn.
		if(columnName == null)
		{
			sortCol = new SortColumn(col7, false);
			sq.addSortColumn(sortCol);
		}
		else
		{
			SortColumn sortColumn = PMUtil.getSortColumn(sq,columnName,sortType);	
			sq.addSortColumn(sortColumn);
		}
		// Adding SortColumns : end
		// Adding Criteria : start
		Criteria cri1 = new Criteria(new Column("PatchStoreLocation", "STATUS"), "AVAILABLE", 0);
		Criteria crtType = new Criteria(new Column("PMPatchLocation", "TYPE"), new Integer(0), 0);
		cri1 = cri1.and(crtType);

		if(resultViewPatchIds != null){
			Criteria crt = null;
			// The IDs are OR-ed into one criterion; for example [101, 205] gives PATCHID 101 OR
			// PATCHID 205. The combined criterion is then AND-ed onto the base conditions.
			for(int i = 0;i< resultViewPatchIds.size(); i++){
				Long ptchId =(Long) resultViewPatchIds.get(i);
				if(i == 0){
					crt = new Criteria(new Column("Patch", "PATCHID"), (ptchId), 0);
				}else{
					Criteria nextCrt =  new Criteria(new Column("Patch", "PATCHID"), (ptchId), 0);
					crt = crt.or(nextCrt);
				}
			}
			if(select != null && searchVal != null){
				Criteria searchCri = PMUtil.getSearchCriteria(sq,select,searchVal);				
				crt = crt.and(searchCri);
			}
			cri1 = cri1.and(crt);
		}
		Criteria searchCri = null;
		// The search criterion is built by PMUtil from the chosen column and the possibly
		// wildcarded value.
		if(select != null && searchVal != null)
		{
			searchCri = PMUtil.getSearchCriteria(sq,select,searchVal);				
			cri1 = cri1.and(searchCri);
		}
		
		sq.setCriteria(cri1);
		// Adding Criteria : end
		
                                                             
				try
				{
                    CustomViewManager manager=PMUtil.getCVManagerForTable();
					CustomViewRequest cvReq = new CustomViewRequest(sq);
					ViewData vData = manager.getData(cvReq);
					// The model is cast to TableNavigatorModel because execute relies on its
					// getTotalRecordsCount and showRange.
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
	 * StringTokenizer treats every character of delim as a separator and skips empty tokens, so
	 * "1,,2" gives [1, 2].
	 */
	private ArrayList convertAsLongList(String text,String delim)  {
		StringTokenizer tokenizer = new StringTokenizer(text, delim);
		ArrayList list = new ArrayList();
		while (tokenizer.hasMoreTokens()) {
			list.add(new Long(tokenizer.nextToken()));
		}
		return list;
	}
	
}
