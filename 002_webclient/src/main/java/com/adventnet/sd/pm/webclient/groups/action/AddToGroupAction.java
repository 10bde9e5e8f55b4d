package com.adventnet.sd.pm.webclient.groups.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.util.ArrayList;
import java.util.Iterator;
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
 * Adds the listed devices to an existing group or to a newly created USER group. Only admin users
 * get past the first check.
 */
public class AddToGroupAction extends Action
{
    private Logger logger= Logger.getLogger(AddToGroupAction.class.getName());
    
    private boolean isNewGroup=false;
    
    public ActionForward execute(ActionMapping mapping,ActionForm form,
	    HttpServletRequest request,HttpServletResponse response)
	{
		if(!WebUtil.isAdminUser(request)){
			request.setAttribute("errormessage","You are not authorized to add device to group");
			return mapping.findForward("authorizationerror");
		}
		boolean isNewGroup=false;
		String groupName=null;
		String groupDesc=null;
	    String deviceIDs=request.getParameter("deviceList");		    
		String type=request.getParameter("groupname");

		// The "radiobutton" parameter must be present, since a missing one throws
		// NullPointerException here.
		if((request.getParameter("radiobutton")).equals("newGroup"))
 		{
 			groupName=request.getParameter("groupName");
 			groupDesc=request.getParameter("groupDesc");
 			isNewGroup=true;
 		}
 		else
 		{
 			groupName=request.getParameter("selectGroup");
 			isNewGroup=false;
 		}
		
	    DataObject tempDataObject=null;
	    if(isNewGroup)
	    {
	
			Persistence persistenceAPI=PMUtil.getPersistenceAPI();
	    	Column columnObj =new Column("DeviceGroup","GROUPNAME");
	    	Criteria criteriaObj = new Criteria(columnObj,groupName,0);
	    	try
	    	{
	    		DataObject dataObject = DataAccess.constructDataObject();
	    		// The group row is inserted only when no group has this name. Otherwise the
	    		// devices go into the existing group with that name.
	    		if(DataAccess.get("DeviceGroup",criteriaObj).isEmpty()) 
	    		{
	    			Row rowObjForUpdate=new Row("DeviceGroup");
	    			rowObjForUpdate.set("GROUPNAME",groupName);
	    			rowObjForUpdate.set("GROUPTYPE","USER");
	                rowObjForUpdate.set("GROUPDESCRIPTION",groupDesc);
	      			dataObject.addRow(rowObjForUpdate);
	    			tempDataObject=persistenceAPI.add(dataObject);
	    		}
	     	}
	    	catch(Exception e)
	    	{
	      		logger.log(Level.INFO,"Exception while creating new group ", e);
				return mapping.findForward("failure");  
	    	}
			String result = populateDeviceToGroup(groupName,deviceIDs);
			// == works only because populateDeviceToGroup returns the interned literals "success"
			// and "failure".
			if(result=="failure")
			{
				return mapping.findForward("failure");
			}
		}
		if(!isNewGroup)
		{
			String result = populateDeviceToGroup(groupName,deviceIDs);
			if(result=="failure")
			{
				return mapping.findForward("failure");
			}
		}

		// The incoming "groupname" parameter is handed on as an attribute for the next page.
		request.setAttribute("groupname",type);

		return mapping.findForward("success");
	}

	/**
	 * Adds each comma-separated device id to the named group, skipping ids already in it. All new
	 * rows are written in one add, so "failure" means none of them were added.
	 */
	public String populateDeviceToGroup(String grpName, String devId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("DeviceGroup"));
            	Column col1 = new Column("DeviceGroup", "GROUPID");
            	Column col2 = new Column("DeviceGroup", "GROUPNAME");
            	Criteria cri = new Criteria(col2, grpName, 0);
            	sq.addSelectColumn(col1);
            	sq.addSelectColumn(col2);
            	sq.setCriteria(cri);

            	try
            	{
            		Persistence persistenceAPI=PMUtil.getPersistenceAPI();
            		DataObject dataObject = DataAccess.constructDataObject();
			DataObject dobj = DataAccess.get(sq);
			Row row = dobj.getFirstRow("DeviceGroup");
			Integer groupId = (Integer)row.get("GROUPID");

			// For example, "5,7,5" with 7 already in the group adds one row for 5. A null list
			// throws and returns "failure".
			StringTokenizer st = new StringTokenizer(devId, ",");
			Integer id = null;
			ArrayList deviceIdList = new ArrayList();

			Criteria crt = new Criteria(new Column("DeviceToGroup", "GROUPID"), groupId, 0);
			DataObject tempObj = persistenceAPI.get("DeviceToGroup", crt);
			Iterator tempItr = tempObj.getRows("DeviceToGroup");
			while(tempItr.hasNext())
			{
				Row tempRow = (Row)tempItr.next();
				deviceIdList.add((Integer)tempRow.get("DEVICEID"));
			}

			while(st.hasMoreTokens())
			{
				// A non-numeric token throws before the add, so the whole call fails and no device
				// is added.
				id = new Integer(Integer.parseInt(st.nextToken()));
				if(deviceIdList.contains(id))
				{
					continue;
				}
				// Recording the id here also skips repeats within the same list.
				deviceIdList.add(id);
				Row row1 = new Row("DeviceToGroup");
				row1.set("DEVICEID",id);
				row1.set("GROUPID",groupId);
				// New members always start with status Compliant.
				row1.set("STATUS", "Compliant");
				dataObject.addRow(row1);
			}
			persistenceAPI.add(dataObject);
            	}
            	catch(Exception e)
            	{
            		logger.log(Level.INFO,"Exception : ",e);
            		return "failure";
            	}
            	return "success";
	}
}
