/*
 * Handles the patch-group form for admin users. An EditGroupSubmit request changes the name and
 * description of the group with the given gid, and an AddGroupSubmit request creates a group
 * unless its name is already taken. Non-admin requests get the authorizationerror forward, and any
 * other action value gets invalidrequest. The panelNumber, actionToken and formErr attributes set
 * on each path tell the view which panel and state to show.
 */
package com.adventnet.sd.pm.webclient.patches.action;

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

public class CreatePatchGroupAction extends Action
{
	private Logger logger = Logger.getLogger(CreatePatchGroupAction.class.getName());
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		// The admin check runs before any parameter is read, so neither branch changes data for
		// other users.
		if(!WebUtil.isAdminUser(request)){
   		 	request.setAttribute("errormessage", "You are not authorized to group action");
   		 	return mapping.findForward("authorizationerror");
   		 }
		String action=request.getParameter("action");
		String groupName=null;
		String groupDesc=null;
		if("EditGroupSubmit".equals(action))
		{
			
		
		String gid=request.getParameter("gid");
		 
		groupName = request.getParameter("groupName");
		groupDesc = request.getParameter("groupDescription");
		try
        {
			DataObject dataObject=null;
			Persistence persistenceAPI = PMUtil.getPersistenceAPI();
			dataObject = DataAccess.constructDataObject();
			Column columnObj = new Column("PatchGroup","PATCHGROUPID");
			Criteria criteriaObj = new Criteria(columnObj, gid, 0);
			DataObject tempDataObject=null;
			// An unknown gid only prints a message; the request still ends in the success forward.
			if(DataAccess.get("PatchGroup", criteriaObj).isEmpty())
			{
				System.out.println("Invalid group id "+gid);
			}
			else
			{
			  // The group is fetched again so its first row can be changed in place and written
			  // back through update.
			  dataObject=DataAccess.get("PatchGroup", criteriaObj);
			  Row row = dataObject.getFirstRow("PatchGroup");
			  row.set("GROUPNAME",groupName);
			  row.set("GROUPDESCRIPTION", groupDesc);
			  dataObject.updateRow(row);
			  tempDataObject=persistenceAPI.update(dataObject);
			}	
			
        }
        catch(Exception ex)
        {
        	// Errors during an edit are only logged; the user still goes to panel 1 through
        	// success.
        	logger.log(Level.INFO, "Exception : ", ex);
        }
		request.setAttribute("panelNumber", "1");
		return mapping.findForward("success");

		}	
		if ("AddGroupSubmit".equals(action)) {
		groupName = request.getParameter("groupName");
		 groupDesc = request.getParameter("groupDescription");
		 
		 DataObject dataObject=null;
			try{
				Persistence persistenceAPI = PMUtil.getPersistenceAPI();
				dataObject = DataAccess.constructDataObject();
				Column columnObj = new Column("PatchGroup","GROUPNAME");
				Criteria criteriaObj = new Criteria(columnObj, groupName, 0);
				DataObject tempDataObject=null;
				// Names must be unique. An existing group with the same name returns failure with
				// the name in message and formErr set, so the form shows again on panel 1.
				if(DataAccess.get("PatchGroup", criteriaObj).isEmpty())
				{
					Row rowObjForUpdate = new Row("PatchGroup");
					rowObjForUpdate.set("GROUPNAME", groupName);
					rowObjForUpdate.set("GROUPDESCRIPTION", groupDesc);
					dataObject.addRow(rowObjForUpdate);
					tempDataObject=persistenceAPI.add(dataObject);
							
				}else{
					request.setAttribute("message", groupName);
					request.setAttribute("formErr", "true");
					request.setAttribute("panelNumber", "1");
					request.setAttribute("actionToken", "createpatchgroup");
	        		return mapping.findForward("failure");
				}
			}
		    catch(Exception e){
		    	// A storage error also returns failure with formErr set, but it leaves message and
		    	// panelNumber unset.
		    	logger.log(Level.INFO, "Exception : ", e);
		    		request.setAttribute("formErr", "true");
		    	return mapping.findForward("failure");	
		    }
		    // After a successful add, the view moves to panel 3 with the custgroup token.
		    request.setAttribute("panelNumber", "3");
			request.setAttribute("actionToken", "custgroup");
			request.setAttribute("formErr", "false");
			return mapping.findForward("success");	

		}
		return mapping.findForward("invalidrequest");
	}
}
