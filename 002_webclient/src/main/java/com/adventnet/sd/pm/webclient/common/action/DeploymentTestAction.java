/*
 * Copies the systemId, productId, servicePackId and isObseleteAlso request parameters into request
 * attributes of the same names and returns to the mapping's input page, which can read them back
 * from there. Under the servlet API, setting a null value removes the attribute, so a missing
 * parameter leaves its attribute unset.
 */
package com.adventnet.sd.pm.webclient.common.action;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeploymentTestAction extends Action
{

	private Logger logger = Logger.getLogger(DeploymentTestAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String systemId     = request.getParameter("systemId");
        String productId    = request.getParameter("productId");
        String servicePackId = request.getParameter("servicePackId");
        String isObseleteAlso = request.getParameter("isObseleteAlso");
        request.setAttribute("systemId",systemId);
        request.setAttribute("productId",productId);
        request.setAttribute("servicePackId",servicePackId);
        request.setAttribute("isObseleteAlso",isObseleteAlso);
        
        // The input forward is used rather than a named forward, so control goes back to the page
        // configured as this action's input.
        return(mapping.getInputForward());
    }
}
