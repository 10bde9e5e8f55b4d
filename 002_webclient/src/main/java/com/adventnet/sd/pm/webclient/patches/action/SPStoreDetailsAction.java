/*
 * Serves the page that lists stored service packs. execute reads sort, search, paging and an
 * optional list of service pack IDs from the request, then builds a query through the
 * getStoredSPDetailsQuery overloads. It loads the query into a TableNavigatorModel and puts the
 * model, the next sort state and the paging values into request attributes. Both short overloads
 * delegate to the six-argument builder, which fixes the joins, columns and base filters and then
 * adds the ID filter and search filter. The forward depends on whether any rows came back and
 * whether a search was run.
 */
package com.adventnet.sd.pm.webclient.patches.action;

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
 * <code>SPStoreDetailsAction</code> Action used to get the details of stored
 * Windows Service Packs whose status is AVAILABLE.
 */
public class SPStoreDetailsAction extends Action{
	
	private Logger logger = Logger.getLogger(SPStoreDetailsAction.class.getName());
	/** 
	 * This Method will load the stored Service Packs whose status is AVAILABLE.
	 */
    public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String type=request.getParameter("type");
		
		String columnName=request.getParameter("colName");
		String sortType=request.getParameter("sortType");
		
		// The ID list is used only when taskType is exactly "11" and resultViewSPIds is non-empty.
		// For example, "5,7" with taskType "11" restricts the listing to service packs 5 and 7;
		// any other taskType ignores the list.
		String resultViewSPIds = request.getParameter("resultViewSPIds");
		String taskType = request.getParameter("taskType");
		ArrayList intSPIds = null;
		if(resultViewSPIds!= null && !resultViewSPIds.equals("") && 
				taskType != null && taskType.equals(String.valueOf(11))){
			intSPIds = convertAsIntegerList(resultViewSPIds,",");
		}
		
		String select = null;
		String searchVal = null;
		if(request.getParameter("operation")!=null && 
				request.getParameter("operation").equals("search")){
			select = request.getParameter("select");
			searchVal = request.getParameter("textCriteria");
			// When the search column is anything other than SERVICEPACKID, the text is wrapped in
			// asterisks before it goes to PMUtil.getSearchCriteria. The suffix is added first and
			// the prefix second, so "SP2" becomes "SP2*" and then "*SP2*". SERVICEPACKID values
			// are passed through unchanged.
			if(select!=null && !select.equals("SERVICEPACKID")){
				searchVal = searchVal.concat("*");
				String temp = "*";
				searchVal = temp.concat(searchVal);
			}
			request.setAttribute("result","Search Result");
		}
		
		TableNavigatorModel tableModel = null;
		SelectQuery sq = null;
		// The query has already been built with the incoming colName and sortType, so the toggling
		// below only affects what the page receives.
		if(intSPIds!= null){
			sq = getStoredSPDetailsQuery(intSPIds,columnName,sortType,select,searchVal);
			tableModel = ClientCommonUtil.getTableModel(sq);
		}else{
			sq = getStoredSPDetailsQuery(type,columnName,sortType,select,searchVal);
			tableModel = ClientCommonUtil.getTableModel(sq);
		}
		
		request.setAttribute("type",type);
		// The page receives the opposite of the sort just applied, so the next click on the same
		// column reverses the order. With no sort parameters, it receives
		// SERVICEPACKID/descending, which matches the builder's default order.
		if(columnName == null && sortType == null){
			columnName="SERVICEPACKID";
			sortType = "descending";
		}else if(sortType.equals("descending")){
			sortType = "ascending";
		}else if(sortType.equals("ascending")){
			sortType = "descending";
		}

		
		request.setAttribute("colName", columnName);
	
		request.setAttribute("sortType",sortType);
		// Paging attributes and the model are set only when at least one row matched. Otherwise
		// "spstoredb" is never set and the request is forwarded to the no-result or failure view.
		if(tableModel!=null && tableModel.getTotalRecordsCount() >= 1){
			String viewName = ClientCommonUtil.getMappingParameterValue(mapping.getParameter(),"viewName");
			int entryPerPage =ClientCommonUtil.getEntryPerPage(viewName,request.getRemoteUser());
			logger.log(Level.INFO,"The view name and entry per page : "+viewName+" : "+entryPerPage);
			request.setAttribute("viewName",viewName);
			request.setAttribute("entryPerPage",String.valueOf(entryPerPage));
			// The default window is rows 1 to entryPerPage. For example, with 25 entries per page
			// the window is 1–25. FROM_INDEX and TO_INDEX replace both bounds together, and a
			// non-numeric value throws NumberFormatException.
			long startIndex=1;
			long endIndex=entryPerPage;
			if(request.getParameter("FROM_INDEX")!=null){
				startIndex=new Long(request.getParameter("FROM_INDEX")).longValue();
				endIndex=new Long(request.getParameter("TO_INDEX")).longValue();
			}
			String pageNumber="1";
			if(request.getParameter("PAGE_NUMBER")!=null){
				pageNumber=request.getParameter("PAGE_NUMBER");
			}
			if(tableModel!=null){
				tableModel.showRange(startIndex,endIndex);	
			}
			
			request.setAttribute("Page_Number",pageNumber);
			request.setAttribute("spstoredb",tableModel);
			return mapping.findForward("success");
		}
		// With no rows, a search request goes to "nosearchresult" and every other request goes to
		// "failure".
		if("search".equals(request.getParameter("operation"))){
			return mapping.findForward("nosearchresult");
		}
		return mapping.findForward("failure");
	}
    
    /**
     * Overload for the normal listing. It passes a null ID list so the builder adds no ID
     * restriction.
     */
    private SelectQuery getStoredSPDetailsQuery(String type,String columnName,
    		String sortType,String select,String searchVal){
    	return getStoredSPDetailsQuery(type, null,columnName, sortType, 
    			select, searchVal);
    }
    /**
     * Overload for the result-view listing. It passes a null type and the parsed ID list.
     */
    private SelectQuery getStoredSPDetailsQuery(ArrayList resultViewSPIds,
			String columnName,String sortType,
			String select,String searchVal) {
    	return getStoredSPDetailsQuery(null,resultViewSPIds,columnName,sortType,select,searchVal);
	}
    /**
     * Builds the stored service pack query. It starts from ServicePackStoreLocation, inner-joins
     * MSServicePack, PMSPLocation (matched on both SERVICEPACKID and LANGUAGEID) and OSLanguage,
     * and left-joins PMMSServicePackInfo, so SIZE and INSTALLENABLED may be null for packs without
     * an info row.
     */
    private SelectQuery getStoredSPDetailsQuery(String type,ArrayList resultViewSPIds,
    		String columnName,String sortType,
    		String select,String searchVal)
    {
    	SelectQuery sq         = new SelectQueryImpl(new Table("ServicePackStoreLocation"));
    	Join join1 			   = new Join("ServicePackStoreLocation","MSServicePack",new String[]{"SERVICEPACKID"},new String[]{"SERVICEPACKID"},Join.INNER_JOIN);    	    	
    	Join join2 			   = new Join("MSServicePack", "PMMSServicePackInfo", new String[] {"SERVICEPACKID"}, new String[] {"SERVICEPACKID"}, Join.LEFT_JOIN);    	
    	Join join3 			   = new Join("ServicePackStoreLocation","PMSPLocation",new String[]{"SERVICEPACKID","LANGUAGEID"},new String[]{"SERVICEPACKID","LANGUAGEID"},Join.INNER_JOIN);    	    	
    	Join join4 			   = new Join("PMSPLocation","OSLanguage",new String[]{"LANGUAGEID"},new String[]{"LANGUAGEID"},Join.INNER_JOIN);    	    	
    	sq.addJoin(join1);
    	sq.addJoin(join2);
    	sq.addJoin(join3);
    	sq.addJoin(join4);
    	
    	Column col1		= new Column("MSServicePack","SERVICEPACKID");
    	Column col2		= new Column("MSServicePack","NAME","SPNAME");
    	Column col3		= new Column("MSServicePack","SHORTNAME");
    	Column col3a	= new Column("PMMSServicePackInfo","SIZE");
    	Column col4		= new Column("ServicePackStoreLocation","STATUS");
    	Column col5		= new Column("MSServicePack","RELEASEDATE");
    	Column col6		= new Column("PMMSServicePackInfo", "INSTALLENABLED");
    	Column col7		= new Column("ServicePackStoreLocation","LANGUAGEID");
    	Column col8		= new Column("OSLanguage","DESCRIPTION","LANGUAGENAME");
    	sq.addSelectColumn(col1);
    	sq.addSelectColumn(col2);
    	sq.addSelectColumn(col3);
    	sq.addSelectColumn(col3a);
    	sq.addSelectColumn(col4);
    	sq.addSelectColumn(col5);
    	sq.addSelectColumn(col6);
    	sq.addSelectColumn(col7);
    	sq.addSelectColumn(col8);
    	
    	//Sort order
    	SortColumn sortCol=null;
    	// When no column name is given, the order is SERVICEPACKID with the ascending flag false.
    	// Otherwise PMUtil.getSortColumn resolves the column and direction against this query.
    	if(columnName == null){
    		sortCol = new SortColumn(col1,false);
    		sq.addSortColumn(sortCol);
    	}else{
    		SortColumn sortColumn = PMUtil.getSortColumn(sq,columnName,sortType);
    		sq.addSortColumn(sortColumn);
    	}
    	
    	// Base filter, always applied: SHORTNAME is not "Gold", the store STATUS is "AVAILABLE",
    	// and, as added further down, PMSPLocation.TYPE is 0.
    	Criteria crt = new Criteria(new Column("MSServicePack","SHORTNAME"),"Gold",Criteria.NOT_EQUAL);
    	Criteria crt1 = new Criteria(new Column("ServicePackStoreLocation","STATUS"),"AVAILABLE",Criteria.EQUAL);
    	crt = crt.and(crt1);
    	
    	// The IDs become one OR group that is ANDed with the base filter. For example, [5, 7]
    	// yields (SERVICEPACKID = 5 OR SERVICEPACKID = 7). The list elements must be Integer or
    	// the cast throws ClassCastException.
    	if(resultViewSPIds != null){
    		Criteria resultCriteria = null;
    		for(int i = 0;i<resultViewSPIds.size();i++){
    			Integer spId = (Integer)resultViewSPIds.get(i);
    			if(i==0){
    				resultCriteria = new Criteria(new Column("MSServicePack",
    						"SERVICEPACKID"),spId,Criteria.EQUAL);
    			}else{
    				Criteria nextCrt = new Criteria(new Column("MSServicePack",
    						"SERVICEPACKID"),spId,Criteria.EQUAL);
    				resultCriteria = resultCriteria.or(nextCrt);
    			}
    		}
    		crt = crt.and(resultCriteria);
    	}
    	
    	if(select!=null && searchVal!=null){
    		Criteria searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
    		crt = crt.and(searchCri);    		
    	}   	  
    	Criteria crtType = new Criteria(new Column("PMSPLocation","TYPE"), new Integer("0"), Criteria.EQUAL);
    	crt = crt.and(crtType);
    	sq.setCriteria(crt);
    	
    	return sq;
    	
    }
    
    /**
     * Splits on any of the delimiter characters. StringTokenizer skips empty tokens, so "3,,4"
     * gives [3, 4]. A token that is not a plain integer, such as " 4" with a leading space, throws
     * NumberFormatException.
     */
    private ArrayList convertAsIntegerList(String str,String delim){
		StringTokenizer stt = new StringTokenizer(str,delim);
		ArrayList list = new ArrayList();
		while(stt.hasMoreTokens()){
			list.add(new Integer(stt.nextToken()));
		}
		return list;
	}

}
