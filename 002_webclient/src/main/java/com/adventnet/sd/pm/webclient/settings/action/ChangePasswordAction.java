/*
 * Struts action that changes the signed-in user's password. A submit request passes the old and
 * new passwords to changePassword, and any other request just forwards to the success view.
 * changePassword looks up the user's login together with its account and service rows, then hands
 * the service name and both passwords to AuthUtil.
 */
package com.adventnet.sd.pm.webclient.settings.action;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangePasswordAction extends Action
{
    
    private static Logger logger = Logger.getLogger(ChangePasswordAction.class.getName()) ;
    
    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String  actiontype  = null ;
        ActionForward actionforward = null ;
        
        String username1 = request.getRemoteUser();
        // The demouser account is turned away before the action type is read, so it can neither
        // submit a change nor open the form.
        if("demouser".equals(username1))
        {
        	request.setAttribute("errormessage","You are not authorized to change the password.");
        	return actionmapping.findForward("authorizationerror");
        }
        
        actiontype  = request.getParameter("actiontype");
        
        if ("submit".equals(actiontype))
        {
            // The user name is taken from the authenticated principal rather than from a request
            // parameter.
            String username = request.getUserPrincipal().getName() ;
            String oldpass = request.getParameter("old_passwd") ;
            String newpass = request.getParameter("new_passwd") ;
            
            try
            {
                changePassword(username, oldpass, newpass) ;
                
                request.setAttribute("message","Successfully updated the password") ;
                actionforward = actionmapping.findForward("success") ;
            }
            catch(Exception ex)
            {
                // The message of any exception becomes the text shown with the failure view.
                String message = ex.getMessage() ;
                request.setAttribute("message",message) ;
                actionforward = actionmapping.findForward("failure") ;
            }

        }
        else
        {
            actionforward = actionmapping.findForward("success") ;
        }
        return actionforward ;
    }
    
    
    public static void changePassword(String loginName, String oldPasswd, String newPasswd) throws Exception
    {
        Persistence persistenceAPI = PMUtil.getPersistenceAPI() ;
        List tables = new ArrayList() ;
        tables.add("AaaLogin") ;
        tables.add("AaaUser") ;
        tables.add("AaaAccount") ;
        tables.add("AaaService") ;
        
        // Fetches the login row by name along with its user, account and service rows, so the
        // service name can be read from the same result.
        SelectQuery query = QueryConstructor.get(tables,new Criteria(new Column("AaaLogin","NAME"),loginName,0)) ;
        DataObject dataObject = persistenceAPI.get(query) ;
        System.out.println("The DATAOBJECT is : " + dataObject);
        
        // getFirstValue takes the first AaaService row in the result; the login name, that service
        // name and both passwords then go to AuthUtil.
        String serviceName = (String) dataObject.getFirstValue("AaaService", "NAME") ;
        AuthUtil.changePassword(loginName, serviceName, oldPasswd, newPasswd);
    }
    
}
