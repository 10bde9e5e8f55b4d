/*
 * Lists systems from DeviceInfo for the device-to-group page, optionally only those of one TYPE
 * given by the systemtype parameter. The results go to the view as three parallel Vectors of ids,
 * names and types, where the same index refers to the same row. The groupname and the effective
 * system type are echoed back as request attributes.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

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

/**
 *
 *
 * This class is Action class to list the devices of the each Groups in Database
 */

public class AddDeviceToGroupListAction extends Action
{

    private Logger logger = Logger.getLogger(AddDeviceToGroupListAction.class.getName());

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                                        HttpServletRequest request,
                                                        HttpServletResponse response)
    {
        String groupname = request.getParameter("groupname");
        String destSystemType = request.getParameter("systemtype");

		request.setAttribute("groupname",groupname);
        // A missing systemtype defaults to All Systems, which the query below treats as no filter.
        if(destSystemType != null) {
            request.setAttribute("systemtype", destSystemType);
        } else {
            request.setAttribute("systemtype", "All Systems");
            destSystemType = "All Systems";
        }

		Vector deviceIDList = new Vector();
		Vector deviceNameList = new Vector();
		Vector deviceTypeList = new Vector();

        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DeviceInfo"));
            Column col1 = new Column("DeviceInfo","DEVICEID");
            Column col2 = new Column("DeviceInfo","NAME");
            Column col3 = new Column("DeviceInfo","TYPE");
            selectQuery.addSelectColumn(col1);
            selectQuery.addSelectColumn(col2);
            selectQuery.addSelectColumn(col3);

            // Any other value must match the TYPE column.
            if(!destSystemType.equals("All Systems")) {
                Criteria cri = new Criteria(col3,destSystemType,0);
                selectQuery.setCriteria(cri);
            }

            DataObject dObj = DataAccess.get(selectQuery);

            Iterator it = dObj.getRows("DeviceInfo");
            for (; it.hasNext();)
            {
                Row tmp = (Row)it.next();
        		// Each row adds one element to all three lists, keeping them aligned by index.
        		deviceIDList.add(tmp.get("DEVICEID"));
                deviceNameList.add(tmp.get("NAME"));
                deviceTypeList.add(tmp.get("TYPE"));
            }
        }
        catch(Exception e)
        {
            // Errors are only logged; the vectors, empty or partly filled, are still forwarded to
            // success.
            logger.log(Level.INFO,"Exception : ",e);
        }

        request.setAttribute("DeviceIDList",deviceIDList);
        request.setAttribute("DeviceNameList",deviceNameList);
        request.setAttribute("DeviceTypeList",deviceTypeList);

        return (mapping.findForward("success"));
    }

}
