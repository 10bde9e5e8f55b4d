/*
 * Adds the systems checked on a page to a named device group. execute joins the selectDevice
 * values into a comma-separated id list and passes it, with the groupname parameter, to
 * populateDeviceToGroup, whose "success" or "failure" result picks the forward. The group id is
 * looked up by name, each device id is checked against existing DeviceToGroup rows, and only
 * missing memberships are collected and saved in a single add at the end.
 */
package com.adventnet.sd.pm.webclient.system.action;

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
 *
 *
 * This class is Action class to add the devices to particular Group
 */


public class AddDeviceToGroupAction extends Action
{
    private Logger logger = Logger.getLogger(AddDeviceToGroupAction.class.getName());
    private String groupName=null, groupDesc=null;
    private boolean isNewGroup=false;

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                        			HttpServletRequest request,
                        			HttpServletResponse response)
    {
        if (!WebUtil.isAdminUser(request))
        {
            request.setAttribute("errormessage","You are not authorized to add device to group");
            return mapping.findForward("authorizationerror");
        }
        boolean isNewGroup = false;
        String[] deviceIDs = request.getParameterValues("selectDevice");
        // No checkbox selected yields null here, which is treated as a failure.
        if (deviceIDs == null) return mapping.findForward("failure");
        String deviceList = "";
        // Ids are joined as, for example, "3,7,9" for the tokenizer in populateDeviceToGroup.
        for(int i=0;i < deviceIDs.length;i++)
        {
            if (i == 0)
	            deviceList = deviceIDs[i];
            else
	            deviceList = deviceList + "," + deviceIDs[i];
        }

        String type = request.getParameter("groupname");
        String result = populateDeviceToGroup(type,deviceList);
        if (result == "failure")
        {
            return mapping.findForward("failure");
        }
        // groupname is passed on so the success view knows which group was changed.
        request.setAttribute("groupname",type);
        return(mapping.findForward("success"));
    }



    /**
     * Any exception, such as NumberFormatException for a non-numeric id, is logged and reported as
     * "failure"; since rows are saved only after the loop, an error part way through adds nothing.
     */
    public String populateDeviceToGroup(String grpName,String devId)
    {
        SelectQuery sq = new SelectQueryImpl(new Table("DeviceGroup"));
        Column col1 = new Column("DeviceGroup","GROUPID");
        Column col2 = new Column("DeviceGroup","GROUPNAME");
        Criteria cri = new Criteria (col2, grpName, 0);
        sq.addSelectColumn(col1);
	    sq.addSelectColumn(col2);
	    sq.setCriteria(cri);

        try
        {
            Persistence persistenceAPI =  PMUtil.getPersistenceAPI();
            // Separate empty DataObject that collects only the new membership rows, while dobj
            // holds the group lookup result.
            DataObject dataObject  =  DataAccess.constructDataObject();
            DataObject dobj = DataAccess.get(sq);
            Row row = dobj.getFirstRow("DeviceGroup");
            Integer groupId = (Integer)row.get("GROUPID");

	        StringTokenizer st = new StringTokenizer( devId, "," );
	        while( st.hasMoreTokens() )
	        {
	            Integer id = new Integer (Integer.parseInt(st.nextToken()));

	            SelectQuery sqcheck = new SelectQueryImpl(new Table("DeviceToGroup"));
	            Column col11 = new Column("DeviceToGroup","DEVICEID");
	            Column col12 = new Column("DeviceToGroup","GROUPID");
	            Criteria cri1 = new Criteria (col11, id, 0);
	            Criteria cri2 = new Criteria (col12, groupId, 0);
	            Criteria cri3 = cri1.and(cri2);
	            sqcheck.addSelectColumn(col11);
	            sqcheck.addSelectColumn(col12);
	            sqcheck.setCriteria(cri3);

	            DataObject dobj_check = DataAccess.get(sqcheck);
	            // A membership is added only when no row already links this device to the group;
	            // new rows start with STATUS Compliant.
	            if ( dobj_check.isEmpty())
	            {
	                Row row1 = new Row("DeviceToGroup");
		            row1.set("DEVICEID", id);
	                row1.set("GROUPID",groupId);
	                row1.set("STATUS","Compliant");
	                dataObject.addRow(row1);
	            }
            }
	        // One add call persists every collected row together.
	        persistenceAPI.add(dataObject);

            return "success";
        }
        catch(Exception e)
        {
            logger.log(Level.INFO,"Exception : ",e);
            return "failure";
        }
    }
}
