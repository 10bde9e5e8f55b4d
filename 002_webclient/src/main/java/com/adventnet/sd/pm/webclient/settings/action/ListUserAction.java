/*
 * Lists application users with their login, role and e-mail, optionally filtered by a search, for
 * a paged view. execute turns a search request into a wildcard pattern and has
 * getUserListTableModel build and run a join query over the login, account, role and contact
 * tables. It then stores the model, the search values, the reversed sort direction and the paging
 * range as request attributes before forwarding to the user page.
 */
package com.adventnet.sd.pm.webclient.settings.action;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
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

public class ListUserAction extends Action
{
	private Logger logger = Logger.getLogger(ListUserAction.class.getName());
	
	public ActionForward execute(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		String columnName = request.getParameter("colName");
		String sortType=request.getParameter("sortType");
		String select =null;
		String searchVal = null;

		// Only operation=search enables filtering, and textCriteria must then be present because
		// concat is called on it. The value is wrapped in asterisks on both sides, so bob becomes
		// *bob*, and that wrapped form is also what goes back to the page as textCriteria.
		if(request.getParameter("operation")!=null && request.getParameter("operation").equals("search"))
		{
			select=request.getParameter("select");
			searchVal = request.getParameter("textCriteria");
			searchVal = searchVal.concat("*");
			String temp="*";
			searchVal=temp.concat(searchVal);
			request.setAttribute("result","Search Result");
		}
		
		// The query runs with the raw sort parameters; the defaults and the swapped direction
		// below only affect the attributes for the page's next sort link.
		TableNavigatorModel tableModel = getUserListTableModel(columnName, sortType,select,searchVal);
		request.setAttribute("select",select);
		request.setAttribute("textCriteria",searchVal);
		
		// With no sort parameters the page gets LOGIN_NAME and descending; otherwise the direction
		// is reversed, so ascending is stored as descending. When colName is sent, sortType must
		// be sent too.
		if ((columnName==null) && (sortType==null)) {
			columnName="LOGIN_NAME";
			sortType="descending";
		} else if (sortType.equals("descending")){
			sortType="ascending";
		} else if (sortType.equals("ascending")){
			sortType="descending";
		}
		request.setAttribute("colName",columnName);
		request.setAttribute("sortType",sortType);		
		request.setAttribute("userlist",tableModel);
		
		String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(), "viewName");
		int entryPerPage = ClientCommonUtil.getEntryPerPage(viewName,request.getRemoteUser());
		logger.log(Level.INFO,"The view name and entry per page : "+viewName+" : "+entryPerPage);
		request.setAttribute("viewName",viewName);
		request.setAttribute("entryPerPage",String.valueOf(entryPerPage));
		long startIndex = 1;
		long endIndex = entryPerPage;
		
		// Paging defaults to rows 1 to entryPerPage; FROM_INDEX and TO_INDEX must arrive together
		// as numbers.
		if (request.getParameter("FROM_INDEX")!=null) {
			startIndex = new Long(request.getParameter("FROM_INDEX")).longValue();
			endIndex = new Long(request.getParameter("TO_INDEX")).longValue();
		}
		
		String pageNumber = "1";
		if (request.getParameter("PAGE_NUMBER")!=null) {
			pageNumber = request.getParameter("PAGE_NUMBER");
		}
				
		tableModel.showRange(startIndex, endIndex);
		
		request.setAttribute("Page_Number",pageNumber);
		// The same model is exposed to the page under both userlist and userdata.
		request.setAttribute("userdata",tableModel);
		ActionForward forward=mapping.findForward("user"); 
		return forward;
	}
	
	 
	/**
	 * Returns null after logging if the view data cannot be fetched.
	 */
	private TableNavigatorModel getUserListTableModel(String columnName, String sortType,String select,String searchVal) 
	{
		
		SelectQuery sq=new SelectQueryImpl(new Table("AaaLogin"));
		
		// The inner joins keep only logins that have a user, an account and an authorized role.
		// The left joins to the contact tables keep users who have no contact record, with a null
		// EMAILID.
		Join join1=new Join("AaaLogin","AaaUser",new String[] {"USER_ID"},new String[] {"USER_ID"},Join.INNER_JOIN);
		Join join2=new Join("AaaLogin","AaaAccount",new String[] {"LOGIN_ID"},new String[] {"LOGIN_ID"},Join.INNER_JOIN);
		Join join3=new Join("AaaAccount","AaaAuthorizedRole",new String[] {"ACCOUNT_ID"},new String[] {"ACCOUNT_ID"},Join.INNER_JOIN);
		Join join4=new Join("AaaAuthorizedRole","AaaRole",new String[] {"ROLE_ID"},new String[] {"ROLE_ID"},Join.INNER_JOIN);
		Join join5 =new Join("AaaUser","AaaUserContactInfo",new String[] {"USER_ID"},new String[] {"USER_ID"},Join.LEFT_JOIN);
		Join join6 =new Join("AaaUserContactInfo","AaaContactInfo",new String[] {"CONTACTINFO_ID"},new String[] {"CONTACTINFO_ID"},Join.LEFT_JOIN);
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		sq.addJoin(join5);
		sq.addJoin(join6);
		
		
		Column col1=new Column("AaaUser","USER_ID");
		Column col2=new Column("AaaUser","FIRST_NAME","USER_NAME");
		Column col3=new Column("AaaLogin","NAME","LOGIN_NAME");
		Column col4=new Column("AaaRole","NAME","ROLE_NAME");
		Column col5=new Column("AaaContactInfo","EMAILID");
		
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		
		// Only users holding one of the two application roles are listed. A search criterion from
		// PMUtil is ANDed on when one is returned and ignored when it is null.
		Criteria crt1=new Criteria(new Column("AaaRole","NAME"),"SDPMAppAdmin",QueryConstants.EQUAL);
		Criteria crt2=new Criteria(new Column("AaaRole","NAME"),"SDPMAppGuest",QueryConstants.EQUAL);
		Criteria crt=crt1.or(crt2);
		if(select!=null && searchVal!=null)
		{
			Criteria searchCri = PMUtil.getSearchCriteria(sq,select,searchVal);
			if(searchCri!=null)
			{
				crt=crt.and(searchCri);
			}
	
		}
		sq.setCriteria(crt);

		// Default order is by login name (col3) with the ascending flag set.
		if (columnName==null) {
			SortColumn sortCol=new SortColumn(col3,true);
			sq.addSortColumn(sortCol);
		} else {
			SortColumn sortColumn = PMUtil.getSortColumn(sq,columnName,sortType);
			sq.addSortColumn(sortColumn);
			
		}
		
		try{
			
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
			return tableModel;
		}catch(Exception ex){
			logger.log(Level.INFO,"Exception : ",ex);
			return null;
		}
	}
}
