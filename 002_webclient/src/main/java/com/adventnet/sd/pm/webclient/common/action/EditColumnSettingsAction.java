/*
 * Stores a comma-separated column list from TO_DISPLAY as an ArrayList of strings in the session,
 * under the attribute name given by USER_VAR, then forwards to "success" with the called parameter
 * copied into a request attribute.
 */
package com.adventnet.sd.pm.webclient.common.action;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditColumnSettingsAction extends Action
{
		private Logger logger = Logger.getLogger(EditColumnSettingsAction.class.getName());

	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
	    
	        HttpSession session= request.getSession();
			String url 				= request.getParameter("called");
			String toDisplay 		= request.getParameter("TO_DISPLAY");
			String userVar 			= request.getParameter("USER_VAR"); 
			Object existing			= (userVar!=null) ? session.getAttribute(userVar) : null;
			// The list is written only when both parameters are present and the session slot is
			// empty or already holds an ArrayList, so an attribute of another type under that name
			// is left untouched.
			if(userVar!=null&&toDisplay!=null&&(existing==null||existing instanceof ArrayList))
			{
				// StringTokenizer drops empty tokens, so "A,,B," yields [A, B], but it keeps
				// spaces, so "A, B" yields "A" and " B".
				StringTokenizer st 		= new StringTokenizer(toDisplay,",");
				ArrayList ul 			= new ArrayList();
				while(st.hasMoreElements())
					ul.add(st.nextToken());
				session.setAttribute(userVar,ul);
			}
		
		
			request.setAttribute("called",url);
		
		return(mapping.findForward("success"));
	}
	
}
