/*
 * Shows the details of one service pack in one language. execute parses the spid and languageid
 * parameters and builds a query with getSPInfoSelectQuery. It loads that query into a table model
 * and forwards to the spinfo view with the model under "spinfo".
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class to display the details of a service pack
 * 
 */
public class SPInfoAction extends Action
{
	private Logger logger = Logger.getLogger(SPInfoAction.class.getName());

	/**
	 * Method to execute for displaying the details of a service pack
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		String spId = request.getParameter("spid");
		String deviceId = request.getParameter("deviceId");
		
		// spid and languageid are required: Integer.valueOf throws NumberFormatException when
		// either is missing or not a number. deviceId is optional and parsed only when present.
		Integer sp_id = Integer.valueOf(spId);
		Integer device_id = null;
		
		String langId = request.getParameter("languageid");
		Integer lang_id=Integer.valueOf(langId);
		if (deviceId != null)
		{
			device_id = Integer.valueOf(deviceId);
		}

		TableNavigatorModel tableModel = null;

		SelectQuery sq = null;
		sq = getSPInfoSelectQuery(sp_id, lang_id);
			
		tableModel = ClientCommonUtil.getTableModel(sq);
		request.setAttribute("spinfo", tableModel);
		return mapping.findForward("spinfo");
	}

	/**
	 * Create select query for the given service pack and language
	 * 
	 * @param spId
	 * @param languageId
	 * @return
	 */
	public SelectQuery getSPInfoSelectQuery(Integer spId, Integer languageId)
	{
		// The query starts from MSServicePack and joins its info, store location and location rows
		// on SERVICEPACKID, then the language row through the location's LANGUAGEID.
		SelectQuery sq = new SelectQueryImpl(new Table("MSServicePack"));
		Join join1 = new Join("MSServicePack", "PMMSServicePackInfo",
				new String[]
				{ "SERVICEPACKID" }, new String[]
				{ "SERVICEPACKID" }, 2);
		Join join2 = new Join("MSServicePack", "ServicePackStoreLocation",
				new String[]
				{ "SERVICEPACKID" }, new String[]
				{ "SERVICEPACKID" }, 1);
		Join join3 = new Join("MSServicePack", "PMSPLocation", new String[]
				{ "SERVICEPACKID" }, new String[]
				{ "SERVICEPACKID" }, 2);
		// join4 starts from PMSPLocation, so it relies on join3 having brought that table into the
		// query.
		Join join4 = new Join("PMSPLocation", "OSLanguage", new String[]
		{ "LANGUAGEID" }, new String[]
		{ "LANGUAGEID" }, 2);
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		
		Column col1 = new Column("MSServicePack", "SERVICEPACKID");
		// NAME and STATUS are selected under the aliases SPNAME and DOWNLOADSTATUS, the names they
		// carry in the result.
		Column col2 = new Column("MSServicePack", "NAME", "SPNAME");
		Column col3 = new Column("PMSPLocation", "PATH");
		Column col4 = new Column("MSServicePack", "RELEASEDATE");
		Column col5 = new Column("PMMSServicePackInfo", "SIZE");
		Column col6 = new Column("PMMSServicePackInfo", "INSTALLENABLED");
		Column col7 = new Column("ServicePackStoreLocation", "STATUS", "DOWNLOADSTATUS");
		Column col8 = new Column("OSLanguage", "DESCRIPTION");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		sq.addSelectColumn(col8);
		// Rows are limited to the given service pack, to location rows for the given language, and
		// to location TYPE equal to 0, all combined with AND.
		Criteria crt = new Criteria(new Column("MSServicePack",
				"SERVICEPACKID"), spId, 0);
		Criteria crt1 = new Criteria(new Column("PMSPLocation",
				"LANGUAGEID"), languageId, 0 );
		Criteria crt2 = new Criteria(new Column("PMSPLocation",
				"TYPE"), new Integer(0),0);
		crt = crt.and(crt1).and(crt2);
		sq.setCriteria(crt);

		return sq;
	}
}
