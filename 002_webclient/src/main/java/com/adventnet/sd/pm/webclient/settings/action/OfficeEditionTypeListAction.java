/*
 * Lists office edition types with their product name, check id, edition type and media and AIP
 * paths, with optional search and sorting, for a paged view. execute wraps any search text in
 * wildcards and has getOfficeEditionTypeList build and run the join query. It then restricts the
 * model to the requested rows and publishes the model, its row count, the paging values and the
 * reversed sort direction as request attributes. datasourceName tells the page which attribute
 * holds the model.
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

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.TableModel;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class OfficeEditionTypeListAction extends Action
{
	private Logger logger = Logger.getLogger(UpdateVulnerabilityScheduleAction.class.getName());
	
	public ActionForward execute(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) 
	{
		String select =null;
		String searchVal = null;
		// Only operation=search sets the filter. A missing textCriteria leaves searchVal null,
		// which turns the filter off, while abc becomes *abc*.
		if(request.getParameter("operation")!=null && (request.getParameter("operation")).equals("search"))
		{
			select=request.getParameter("select");
			searchVal = request.getParameter("textCriteria");
			if(searchVal!=null){
				searchVal = "*"+searchVal+"*";
			}
			request.setAttribute("result","Search Result");
		}
		
		String columnName = request.getParameter("colName");
		String sortType=request.getParameter("sortType");
			
		// The helper is declared to return the Swing TableModel type, so the result is cast back.
		// The query uses the raw sort parameters, before the defaults below apply.
		TableNavigatorModel tableModel =  (TableNavigatorModel)getOfficeEditionTypeList(columnName,sortType,select,searchVal);
			
		// For the page's next sort link: with no parameters the page gets OEDITIONID and
		// descending; otherwise the current direction is swapped. When colName is sent, sortType
		// must be sent too.
		if ((columnName==null) && (sortType==null)) {
			columnName="OEDITIONID";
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
		
		// Paging defaults to rows 1 to entryPerPage. When FROM_INDEX is sent, TO_INDEX must also
		// be sent as a number.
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
				
		tableModel.showRange(startIndex, endIndex);
		// The row count is read after showRange and sent to the page as a string.
		request.setAttribute("rowCount",tableModel.getRowCount()+"");
		request.setAttribute("Page_Number",pageNumber);
		request.setAttribute("officeeditiontypedata",tableModel);
		// Names the attribute that holds the model, so the page can look it up under
		// officeeditiontypedata.
		request.setAttribute("datasourceName","officeeditiontypedata");
		return mapping.findForward("officeeditiontypelist"); 
	}

	/**
	 * Returns null after logging the exception if fetching the view data fails.
	 */
	private TableModel getOfficeEditionTypeList(String columnName, String sortType,String select,String searchVal) 
	{
		SelectQuery sq=new SelectQueryImpl(new Table("PMOfficeEditionType"));
		
		// The inner joins drop edition types that lack a matching product or software check. The
		// left joins keep types without AIP or media locations, leaving AIPPATH or MEDIAPATH null.
		// The two PATH columns are aliased so they stay distinct.
		Join join1=new Join("PMOfficeEditionType","Product",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},Join.INNER_JOIN);
		Join join2=new Join("PMOfficeEditionType","MSSoftwareCheck",new String[] {"CHECKID"},new String[] {"CHECKID"},Join.INNER_JOIN);
		Join join3=new Join("PMOfficeEditionType","AIPLocation",new String[] {"OEDITIONID"},new String[] {"OEDITIONID"},Join.LEFT_JOIN);
		Join join4=new Join("PMOfficeEditionType","OfficeMediaLocation",new String[] {"OEDITIONID"},new String[] {"OEDITIONID"},Join.LEFT_JOIN);   
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
	
		Column col1=new Column("PMOfficeEditionType","OEDITIONID");
		Column col2=new Column("PMOfficeEditionType","PRODUCTID");
		Column col3=new Column("PMOfficeEditionType","CHECKID");
		Column col4=new Column("Product","NAME");
		Column col5=new Column("PMOfficeEditionType","EDITIONTYPE");
		Column col6 = new Column("OfficeMediaLocation","PATH","MEDIAPATH");
		Column col7 = new Column("AIPLocation","PATH","AIPPATH");
		
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		
		// Without a search the criteria stay null and are set as null; with one, PMUtil builds the
		// criterion for the chosen column against this query.
		Criteria crt = null;
		
		if(select!=null && searchVal!=null)
		{
			crt = PMUtil.getSearchCriteria(sq,select,searchVal);
		}
		sq.setCriteria(crt);

		SortColumn sortCol = null;			
		// Default order is by OEDITIONID with the ascending flag set; otherwise PMUtil resolves
		// the requested column and direction.
		if (columnName==null) {
			sortCol=new SortColumn(col1,true);
			sq.addSortColumn(sortCol);
		} else {
			SortColumn sortColumn = PMUtil.getSortColumn(sq,columnName,sortType);
			sq.addSortColumn(sortColumn);	
		}
			
		logger.info("The SelectQuery : "+sq);
		try{
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
			logger.log(Level.INFO,"The table model row count : "+tableModel.getRowCount());
			return tableModel;
		}catch(Exception ex){
			logger.log(Level.INFO,"Exception in OfficeEditionType query : "+ex);
			return null;
		}
	}
	
}
