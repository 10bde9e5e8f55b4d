/*
 * Handles a Struts logon post by requiring the submitted username to equal the container's
 * authenticated remote user. On a match, it stores a session attribute named after that user, sets
 * a 15-minute idle timeout and forwards to "success". A mismatch or any exception inside the check
 * forwards to "failure" with an error message on the request.
 */
package com.adventnet.sd.pm.webclient.common.action;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class LogonAction extends Action
{

	private Logger logger = Logger.getLogger(LogonAction.class.getName());

    

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{

          if(form!=null)
            {
                DynaActionForm logonForm = (DynaActionForm) form;
			    String userName = (String) logonForm.get("username");
			    String password = (String) logonForm.get("password");
			 
			     String securityDomain = "challenge-response";
			     String service = "AaaServer";
                  try 
                  {
                     // A null username makes equals throw, and the catch below turns that into the
                     // same failure forward as a mismatch.
                     if (!userName.equals(request.getRemoteUser()))
                     {
                         throw new Exception("Not the signed-in user: " + userName);
                     }
                     String sessionID = "";
						HttpSession session = request.getSession();
						String sessionName = userName;
						// The attribute is keyed by the username itself and holds an empty string.
						session.setAttribute(sessionName,sessionID);
						// 15*60 gives 900 seconds, and the idle timeout applies to the whole
						// session, not just this attribute.
						session.setMaxInactiveInterval(15*60);
                	
                  } 
                  catch (Exception e) 
                  {
                      logger.log(Level.INFO, "Exception while Authenticating User :: ",e);
                      // Every caught exception, whether a mismatch or otherwise, reports this same
                      // message.
                      request.setAttribute("logginError","Invalid Username/Password");
                      return(mapping.findForward("failure"));
                  }
                  return(mapping.findForward("success"));
            }
			// A null form fails without setting the error attribute that the catch block sets.
			return(mapping.findForward("failure"));
    }
	
}
