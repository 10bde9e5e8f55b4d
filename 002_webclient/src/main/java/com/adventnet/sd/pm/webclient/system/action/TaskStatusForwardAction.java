/*
 * For admin users only, passes the task id and task type from the request to the "taskstatus"
 * page; other users are forwarded to "authorizationerror" with a message.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TaskStatusForwardAction extends Action{

	private Logger logger = Logger.getLogger(TaskStatusForwardAction.class.getName());

	public ActionForward execute( ActionMapping mapping , ActionForm form , HttpServletRequest request , HttpServletResponse response ) {
		// The admin check runs first, so no parameter is read for a rejected user.
		if(!WebUtil.isAdminUser(request)){
			request.setAttribute("errormessage", "You are not authorized to schedule the download");
			return mapping.findForward("authorizationerror");
		}		
		String taskIdStr = request.getParameter("taskId");
		// taskId must parse as a long or the constructor throws; taskType is passed on as the raw
		// string, possibly null.
		Long taskId = new Long(taskIdStr);
		String taskType = request.getParameter("taskType");
		request.setAttribute("taskId", taskId);		          	
		request.setAttribute("taskType",taskType);
		return (mapping.findForward("taskstatus"));

	}
}
