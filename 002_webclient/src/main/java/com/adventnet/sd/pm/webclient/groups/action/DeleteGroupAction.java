/*
 * Struts action that lets an admin delete the DeviceGroup rows whose GROUPID values arrive as
 * "rowSelection" parameters; other users go to "authorizationerror". With no selection nothing is
 * deleted and the action still forwards to "success".
 */
package com.adventnet.sd.pm.webclient.groups.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Persistence;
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

public class DeleteGroupAction extends Action
{
     
    private Logger logger= Logger.getLogger(DeleteGroupAction.class.getName());
    
    public ActionForward execute(ActionMapping mapping,ActionForm form,
	    HttpServletRequest request,HttpServletResponse response)
	{
		if(!WebUtil.isAdminUser(request)){
			request.setAttribute("errormessage","You are not authorized to delete group");
			return mapping.findForward("authorizationerror");
		}
		// Despite the variable name, each value is matched against GROUPID.
		String[] groupNames = request.getParameterValues("rowSelection");
        Persistence persistenceAPI=PMUtil.getPersistenceAPI();
        
    	if(groupNames != null)
		{	
       		try
       		{
	            DataAccess.constructDataObject();
			
         		// Each id is deleted by its own persistence call, so if one throws, the earlier
         		// ones stay deleted while the action forwards to "failure".
         		for(int i=0;i<groupNames.length;i++)
		 		{
		 		   String grpId = groupNames[i];
		 		   Column col = new Column("DeviceGroup", "GROUPID");
		 		   Criteria cri = new Criteria(col, grpId, 0);
		 		   persistenceAPI.delete(cri);
		        }
       		}
	        
            catch(Exception e)
            {
            	logger.log(Level.INFO,"Exception while deleting the Agent group", e);
	   		    return mapping.findForward("failure");
            }
   		}
 		request.setAttribute("panelNumber","1");	
 		request.setAttribute("actionToken","custgroup");
		return mapping.findForward("success");
	}
}
