/*
 * Struts action that edits or adds a DeviceGroup row, chosen by the "action" request parameter,
 * and sends users who are not admins to "authorizationerror" with a message. "EditGroupSubmit"
 * changes the name and description of a group found by GROUPID, reading all three values from
 * plain request parameters. "AddGroupSubmit" takes the name and description from the
 * DynaActionForm and inserts a USER group only when no row has that name. Both branches forward to
 * "failure" with formErr "true" on error, and any other action value forwards to "invalidrequest".
 */
package com.adventnet.sd.pm.webclient.groups.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class CreateGroupAction extends Action
{
    private Logger logger= Logger.getLogger(CreateGroupAction.class.getName());
    
    public ActionForward execute(ActionMapping mapping,ActionForm form,
	    HttpServletRequest request,HttpServletResponse response)
	{
		if(!WebUtil.isAdminUser(request)){
			request.setAttribute("errormessage","You are not authorized to group action");
			return mapping.findForward("authorizationerror");
		}
		String action = request.getParameter("action");
		String groupName=null;
		String groupDesc=null;
		if("EditGroupSubmit".equals(action))
		{
            // gid comes straight from the request and is used as the GROUPID value in the lookup
            // criteria.
            String gid=request.getParameter("gid");
		    groupName=request.getParameter("groupName");
		    groupDesc=request.getParameter("groupDescription");
 		    try
 		    {
 		        DataObject dataObject =null;
 		        
 		        Persistence persistenceAPI=PMUtil.getPersistenceAPI();
 		        dataObject = DataAccess.constructDataObject();
 		        Column columnObj =new Column("DeviceGroup","GROUPID");
		   		Criteria criteriaObj = new Criteria(columnObj,gid,0);
 		        DataObject tempDataObject=null;
		   		// The same criteria is queried once here to test for existence and again below to
		   		// load the row, so the group is read twice.
		   		if(DataAccess.get("DeviceGroup",criteriaObj).isEmpty()) 
		   		{
		   			System.out.println("Invalid group id "+gid);
		   			request.setAttribute("formErr", "true");
		   			return mapping.findForward("failure");
		   		}
		   		else
		   		{
		   			dataObject = DataAccess.get("DeviceGroup",criteriaObj);
		   			// Only the first matching row is changed; updateRow records the change in the
		   			// data object and persistenceAPI.update writes it back.
		   			Row row1 = dataObject.getFirstRow("DeviceGroup");
		   			row1.set("GROUPNAME",groupName);
		   			row1.set("GROUPDESCRIPTION",groupDesc);
		   			dataObject.updateRow(row1);
		   			tempDataObject=persistenceAPI.update(dataObject);
		   		}
 		    }
            catch(Exception ex)
            {
            	logger.log(Level.INFO,"Exception while updating GROUP to DeviceGroup table ", ex);
            	request.setAttribute("formErr", "true");
            	return mapping.findForward("failure");
            }
		    // panelNumber is set only on success; the failure forwards above leave it unset.
		    request.setAttribute("panelNumber","1");	
		    return mapping.findForward("success");  
		}
		
		if("AddGroupSubmit".equals(action))
		{
		    
		    // With a null form, groupName and groupDesc stay null, and both the name lookup and
		    // the new row use null.
		    if(form!=null)
		    {
         		DynaActionForm createGroupForm=(DynaActionForm)form;
		    	groupName=(String)createGroupForm.get("groupName");
		        groupDesc=(String)createGroupForm.get("groupDescription");
		    }
            
      		DataObject dataObject =null;
	    
      		try
 		    {
	            Persistence persistenceAPI=PMUtil.getPersistenceAPI();
	            dataObject = DataAccess.constructDataObject();
                Column columnObj =new Column("DeviceGroup","GROUPNAME");
                Criteria criteriaObj = new Criteria(columnObj,groupName,0);
                DataObject tempDataObject=null;
                // A name that already exists counts as an error: it is echoed back as "message",
                // and actionToken becomes "createcustgroup" instead of the "custgroup" set on
                // success.
                if(DataAccess.get("DeviceGroup",criteriaObj).isEmpty()) 
                {
                    Row rowObjForUpdate=new Row("DeviceGroup");
                    rowObjForUpdate.set("GROUPNAME",groupName);
                    // GROUPTYPE "USER" is the value AddToGroupListAction filters on, so the new
                    // group appears in its list.
                    rowObjForUpdate.set("GROUPTYPE","USER");
                    rowObjForUpdate.set("GROUPDESCRIPTION",groupDesc);
                    dataObject.addRow(rowObjForUpdate);
         		    // The new row is the only row in the data object built above, and
         		    // persistenceAPI.add stores it.
         		    tempDataObject=persistenceAPI.add(dataObject);
                    
                }
                else
                {
		            request.setAttribute("message",groupName);
				    request.setAttribute("formErr", "true");
				    request.setAttribute("panelNumber","1");	
				request.setAttribute("actionToken", "createcustgroup");
    					return mapping.findForward("failure"); 
                
                }
     		}
            catch(Exception e)
            {
            	logger.log(Level.INFO,"Exception while adding GROUP to DeviceGroup table ", e);
		    	request.setAttribute("formErr", "true");
	    		return mapping.findForward("failure");
            }
 		    
  		request.setAttribute("panelNumber","1");	
 		request.setAttribute("actionToken", "custgroup");
		request.setAttribute("formErr", "false");	
        return mapping.findForward("success");  
		}
		return mapping.findForward("invalidrequest");
	}
}
