/*
 * Serves the service-pack deployment screen in two modes: it either passes a chosen device list on
 * to deployment, or it builds two tables of systems for one service pack, those that have it and
 * those that lack it. In the second mode execute parses the pack, product and language ids. Each
 * table merges rows from a product-software query and an OS service-pack query. Every query goes
 * through getRowDataForDeviceInfo, which reduces the result to [DEVICEID, NAME] pairs that match
 * the two column names the table models declare.
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.DefaultTableNavigatorModel;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeployServicePackAction extends Action
{
	private static Logger logger = Logger.getLogger(DeployServicePackAction.class.getName());

	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
		// getParameterValues gives null when no device was ticked, and convertAsString turns that
		// into "", so the test below then takes the system-selection path.
		String[] deviceListArray = request.getParameterValues("deviceList");
		String deviceList = convertAsString(deviceListArray);
		// Any non-empty selection, e.g. devices 5 and 9 giving "5,9", forwards straight to
		// deployment with the pack id read from servicePackID, not from rowSelection.
		if(deviceList != null && !(deviceList.equals("")))
		{
			String spID=request.getParameter("servicePackID");
			request.setAttribute("servicePackID",spID);
			request.setAttribute("deviceList",deviceList);
			return mapping.findForward("servicepackdeployment");
		}
		// Selection path: the pack id arrives as rowSelection, and all three ids are parsed with
		// new Integer, so each must be a decimal integer string.
		String spID=request.getParameter("rowSelection");
		String langId=request.getParameter("languageId");
		String pID=request.getParameter("productID");
		Integer spid=new Integer(spID);
		Integer languageId=new Integer(langId);
		Integer pid=new Integer(pID);
		// Both models use the same two columns, so the view can render installed and missing lists
		// alike.
		TableNavigatorModel tm=getInstalledSystems(spid,pid,languageId);
		TableNavigatorModel tm1=getMissingSystems(spid,pid,languageId);
		request.setAttribute("missingsystemdetails",tm1);
		request.setAttribute("availablesystemdetails",tm);
		request.setAttribute("servicePackID",spID);
		request.setAttribute("languageId", langId);
		request.setAttribute("servicePackName", PMUtil.getServicePackName(spid));
		return mapping.findForward("systemselection");
	}
	/**
	 * Product-software matches come first and OS service-pack matches are appended, with no
	 * de-duplication, so a device found by both queries is listed twice.
	 */
	private DefaultTableNavigatorModel getInstalledSystems(Integer spId,Integer pId,Integer languageId)
	{
		Vector rowData = new Vector();
		try
		{
			// If the product query throws, the OS query is never run and the table is built from
			// the initial empty Vector.
			rowData = getProductSPInstalledSystems(spId,pId,languageId);
			Vector rowData1 = getOSServicePackInstalledSystems(spId,pId,languageId);
			rowData.addAll(rowData1);
		}
		catch(Exception e)
		{
			logger.info("Exception in getting the ServicePAck installed systems "+e);
		}
		Vector colNames = new Vector();
		colNames.add("DEVICEID");
		colNames.add("SystemName");
		logger.info("System in which this servicepack is installed>>>"+rowData);
		DefaultTableNavigatorModel tableModel = new DefaultTableNavigatorModel(rowData,colNames);
		return tableModel;
    }
    /**
     * Lists devices whose DeviceToMSSoftware record has exactly this product and pack. The
     * language test sits in the inner join's condition, so devices in other languages are dropped
     * just as a WHERE clause would drop them.
     */
    private Vector getProductSPInstalledSystems(Integer spId,Integer pId,Integer languageId) throws DataAccessException,RemoteException,Exception
    {
		Vector rowData = new Vector();

		SelectQuery sq = new SelectQueryImpl(new Table("DeviceToMSSoftware"));
		// A column-to-column equality plus a constant needs a Criteria-based Join rather than the
		// column-name-array form used elsewhere.
		Criteria joinCrt1 = new Criteria(new Column("DeviceToMSSoftware","DEVICEID"),new Column("DeviceInfo","DEVICEID"),QueryConstants.EQUAL);
		Criteria joinCrt2 = new Criteria(new Column("DeviceInfo","LANGUAGEID"),languageId,QueryConstants.EQUAL);
		Criteria joinCrt = joinCrt1.and(joinCrt2);
		Join join1 = new Join("DeviceToMSSoftware","DeviceInfo",joinCrt,Join.INNER_JOIN);
		sq.addJoin(join1);
		Column col1 = new Column("DeviceInfo","DEVICEID");
		Column col2 = new Column("DeviceInfo","NAME");
		Column col3 = new Column("DeviceToMSSoftware","DEVICEID");
		Column col4 = new Column("DeviceToMSSoftware","PRODUCTID");
		Column col5 = new Column("DeviceToMSSoftware","SERVICEPACKID");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		Criteria crt1 = new Criteria(new Column("DeviceToMSSoftware","SERVICEPACKID"),spId,QueryConstants.EQUAL);
		Criteria crt2 = new Criteria(new Column("DeviceToMSSoftware","PRODUCTID"),pId,QueryConstants.EQUAL);
		Criteria crt = crt1.and(crt2);
		sq.setCriteria(crt);

		rowData = getRowDataForDeviceInfo(sq);
		logger.info("System in which this product servicepack is installed>>>"+rowData);
		return rowData;
	}
	/**
	 * Matches the pack as an operating-system service pack. DeviceInfo.OSID is joined to
	 * Product.PRODUCTID, and DeviceInfo.OSSERVICEPACK is joined by name string to
	 * MSServicePack.NAME. Errors are caught here and yield an empty Vector, so they never reach
	 * getInstalledSystems.
	 */
	private Vector getOSServicePackInstalledSystems(Integer spId,Integer pId,Integer languageId)
	{
		Vector rowData = new Vector();
		try
		{
			SelectQuery sq = new SelectQueryImpl(new Table ("DeviceInfo"));
			Join join1 = new Join("DeviceInfo","Product", new String[]{"OSID"},new String[]{"PRODUCTID"},Join.INNER_JOIN);
			Join join2 = new Join("DeviceInfo","MSServicePack", new String[]{"OSSERVICEPACK"},new String[]{"NAME"},Join.INNER_JOIN);
			sq.addJoin(join1);
			sq.addJoin(join2);

			Column col1 = new Column("DeviceInfo","DEVICEID");
			Column col2 = new Column("DeviceInfo","NAME");
			Column col3 = new Column("Product","PRODUCTID");
			Column col4 = new Column("MSServicePack","SERVICEPACKID");
			sq.addSelectColumn(col1);
			sq.addSelectColumn(col2);
			sq.addSelectColumn(col3);
			sq.addSelectColumn(col4);

			Criteria crt1 = new Criteria(new Column("MSServicePack","SERVICEPACKID"),spId,QueryConstants.EQUAL);
			Criteria crt2 = new Criteria(new Column("Product","PRODUCTID"),pId,QueryConstants.EQUAL);
			Criteria crt3 = new Criteria(new Column("DeviceInfo","LANGUAGEID"),languageId,QueryConstants.EQUAL);
			Criteria crt = crt1.and(crt2).and(crt3);
			sq.setCriteria(crt);

			rowData = getRowDataForDeviceInfo(sq);
		}
		catch(Exception e)
		{
			logger.info("Exception in getting os service pack  installed systems"+e);
			e.printStackTrace();
		}
		return rowData;
	}
	/**
	 * Mirrors getInstalledSystems, with the same ordering, the same lack of de-duplication and the
	 * same empty table when the product query throws.
	 */
	private DefaultTableNavigatorModel getMissingSystems(Integer spId, Integer pId, Integer languageId)
	{
		Vector rowData = new Vector();
		try
		{
			rowData = getProductSPMissingSystems(spId,pId,languageId);
			Vector rowData1 = getOSServicePackMissingSystems(spId, pId, languageId);
			rowData.addAll(rowData1);		
		}
		catch(Exception e)
		{
			logger.info("Exception in getting the ServicePAck missing systems "+e);
		}
		Vector colNames = new Vector();
		colNames.add("DEVICEID");
		colNames.add("SystemName");
		logger.info("System in which this servicepack is missing>>>"+rowData);
		DefaultTableNavigatorModel tableModel = new DefaultTableNavigatorModel(rowData,colNames);
		return tableModel;
	}

	/**
	 * Anchors on the MSAvailableSP row for this product and pack. It inner-joins the
	 * DeviceToMSSoftware records of the same product whose SERVICEPACKID is below spId; for
	 * example, spId 4 matches records holding 1, 2 or 3. DeviceInfo is then left-joined with the
	 * language filter, and only DeviceInfo rows are read back.
	 */
	public Vector getProductSPMissingSystems(Integer spId, Integer pId, Integer languageId) throws Exception
	{
		Vector rowData  = new Vector();
		SelectQuery sq = new SelectQueryImpl(new Table("MSAvailableSP"));
		Criteria joinCriteria1a = new Criteria (new Column("MSAvailableSP","PRODUCTID"),new Column("DeviceToMSSoftware","PRODUCTID"),QueryConstants.EQUAL);
		Criteria joinCriteria1b = new Criteria (new Column("DeviceToMSSoftware","SERVICEPACKID"),spId,QueryConstants.LESS_THAN);
		Criteria joinCriteria1 = joinCriteria1a.and(joinCriteria1b);
		Join join1 = new Join("MSAvailableSP","DeviceToMSSoftware",joinCriteria1,Join.INNER_JOIN);

		// MSServicePack is left-joined and selected, but getRowDataForDeviceInfo never reads its
		// columns.
		Join join2 = new Join("MSAvailableSP","MSServicePack",new String[] {"SERVICEPACKID"}, new String[] {"SERVICEPACKID"},Join.LEFT_JOIN);
 
		Criteria joinCrt3a = new Criteria(new Column("DeviceToMSSoftware","DEVICEID"),new Column("DeviceInfo","DEVICEID"),QueryConstants.EQUAL);
		Criteria joinCrt3b = new Criteria(new Column("DeviceInfo","LANGUAGEID"),languageId,QueryConstants.EQUAL);
		Criteria joinCrt3 = joinCrt3a.and(joinCrt3b);
		Join join3 = new Join("DeviceToMSSoftware","DeviceInfo",joinCrt3,Join.LEFT_JOIN);		

		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		Column col1 = new Column("DeviceInfo","DEVICEID");
		Column col2 = new Column("DeviceInfo","NAME");
		Column col3 = new Column("MSServicePack","SERVICEPACKID");
		Column col4 = new Column("MSAvailableSP","PRODUCTID");
		Column col5 = new Column("MSAvailableSP","SERVICEPACKID");
		Column col6 = new Column("DeviceToMSSoftware","DEVICEID");
		Column col7 = new Column("DeviceToMSSoftware","PRODUCTID");
		Column col8 = new Column("DeviceToMSSoftware","SERVICEPACKID");

    	sq.addSelectColumn(col1);
    	sq.addSelectColumn(col2);
    	sq.addSelectColumn(col3);
    	sq.addSelectColumn(col4);
    	sq.addSelectColumn(col5);
    	sq.addSelectColumn(col6);
    	sq.addSelectColumn(col7);
    	sq.addSelectColumn(col8);
    
    	Criteria crt1 = new Criteria(new Column("MSAvailableSP","SERVICEPACKID"),spId,QueryConstants.EQUAL);
		Criteria crt2 = new Criteria(new Column("MSAvailableSP","PRODUCTID"),pId,QueryConstants.EQUAL);

		Criteria crt = crt1.and(crt2);
    
    	sq.setCriteria(crt);
    
		rowData = getRowDataForDeviceInfo(sq);
	
    	return rowData;
	}
	
	/**
	 * A device counts as missing the OS pack when its OSSERVICEPACK name matches a pack whose id
	 * is below spId. Here pId is compared with DeviceInfo.OSID directly, without the Product join
	 * used by the installed query. Devices whose OSSERVICEPACK matches no MSServicePack name drop
	 * out of the inner join.
	 */
	public Vector getOSServicePackMissingSystems(Integer spId, Integer pId, Integer languageId) throws Exception
	{
		Vector rowData  = new Vector();

		SelectQuery sq = new SelectQueryImpl(new Table("DeviceInfo"));

		Join join1 = new Join("DeviceInfo", "MSServicePack", new String[] {"OSSERVICEPACK"}, new String[] {"NAME"}, Join.INNER_JOIN);
		sq.addJoin(join1);

		Column col1 = new Column("DeviceInfo","DEVICEID");
		Column col2 = new Column("DeviceInfo","NAME");
		Column col3 = new Column("MSServicePack","SERVICEPACKID");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);

		Criteria crt1 = new Criteria(new Column("MSServicePack","SERVICEPACKID"),spId,QueryConstants.LESS_THAN);
		Criteria crt2 = new Criteria(new Column("DeviceInfo", "OSID"),pId,QueryConstants.EQUAL);
		Criteria crt3 = new Criteria(new Column("DeviceInfo", "LANGUAGEID"),languageId,QueryConstants.EQUAL);
		Criteria crt = crt1.and(crt2).and(crt3);
		sq.setCriteria(crt);

		rowData = getRowDataForDeviceInfo(sq);

		return rowData;
	}
	/**
	 * Only rows of the DeviceInfo table are read from the result, and each becomes a two-element
	 * Vector [DEVICEID, NAME]. An empty DataObject gives an empty Vector.
	 */
	public Vector getRowDataForDeviceInfo(SelectQuery sq) throws Exception
	{
		Vector rowData  = new Vector();
		Persistence perAPI = PMUtil.getPersistenceAPI();
		DataObject dobj = perAPI.get(sq);
		if(!dobj.isEmpty())
		{
			Iterator itr = dobj.getRows("DeviceInfo");
			while(itr.hasNext())
			{
				Row row = (Row)itr.next();
				Vector dataVector1 = new Vector();
				dataVector1.add(row.get("DEVICEID"));
				dataVector1.add(row.get("NAME"));
				rowData.add(dataVector1);
			}
		}
		return rowData;
	}
	/**
	 * Joins the entries with commas and no trailing separator: null or an empty array gives "",
	 * and {"5","9"} gives "5,9".
	 */
	private String convertAsString(String [] arr)
	{
		String tempstr = "";
		if (arr == null)
		{
			return tempstr;
		}
		for (int i =0 ; i < arr.length ; i++)
		{
			if (i == 0)
				tempstr += arr[i];
			else
				tempstr += "," + arr[i];
		}
		return tempstr;
	}
}
