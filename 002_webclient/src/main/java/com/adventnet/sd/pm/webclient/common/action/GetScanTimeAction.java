/*
 * Reads recent scan times from the DeviceToScanInfo table and puts them in the request as
 * "lastscantime", a Vector of Date, then returns to the mapping's input page. getLast5ScanTime
 * builds the select query, runs it through the persistence API and turns each TASKSCANTIME
 * millisecond value into a Date. If the query or the conversion fails, the exception is logged,
 * the attribute is not set, and the input page is still returned.
 */
package com.adventnet.sd.pm.webclient.common.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetScanTimeAction extends Action
{

	private Logger logger = Logger.getLogger(GetScanTimeAction.class.getName());

	public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			Vector timeVec = getLast5ScanTime();
			System.out.println("Scan time in Vector :: "+timeVec);
			request.setAttribute("lastscantime",timeVec);
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"Exception while getting last 5 scan time :: ",e);
		}
		return(mapping.getInputForward());
	}

	private Vector getLast5ScanTime() throws DataAccessException, RemoteException
	{
		SelectQuery sq = new SelectQueryImpl(new Table("DeviceToScanInfo"));
		Column col = new Column("DeviceToScanInfo","TASKSCANTIME");
		Column col2 = new Column("DeviceToScanInfo","TASKID");
		Column col3 = new Column("DeviceToScanInfo","DEVICEID");
		sq.addSelectColumn(col);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		// The criteria, the sort on TASKSCANTIME, the grouping on TASKID and the row range all go
		// into one query, so the database does the filtering and limiting, not this loop.
		Criteria crt = new Criteria(col,null,1);
		sq.setCriteria(crt);
		SortColumn sortCol = new SortColumn(col,false);
		sq.addSortColumn(sortCol);
		sq.addGroupByColumn(col2);
		// Range(1, 5) bounds how many rows are fetched, and the loop below adds one Date per
		// returned row, so the Vector holds no more than that range admits.
		Range range = new Range(1,5);
		sq.setRange(range);
		Persistence perAPI = PMUtil.getPersistenceAPI();
		DataObject dObj = perAPI.get(sq);
		Iterator it = dObj.getRows("DeviceToScanInfo");
		Vector timeVec = new Vector();
		while(it.hasNext())
		{
			Row r = (Row)it.next();
			// TASKSCANTIME is read as a Long of epoch milliseconds. A null value would throw
			// NullPointerException on longValue and abort the whole list, which perform then logs.
			Long time = (Long)r.get("TASKSCANTIME");
			Calendar cal= Calendar.getInstance();
			cal.setTimeInMillis(time.longValue());
			Date date= cal.getTime();
			timeVec.add(date);
		}
		return(timeVec);
	}

}
