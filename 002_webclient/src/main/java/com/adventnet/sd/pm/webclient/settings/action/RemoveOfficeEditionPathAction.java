/*
 * Deletes the stored AIP or Media location for one office edition and then redisplays that
 * edition. execute checks admin rights and parses oEditionId as a Long.
 * removeOfficeEditionConfiguration then deletes the AIPLocation or OfficeMediaLocation rows whose
 * OEDITIONID matches. Whether or not the delete succeeds, the page is reloaded with
 * PMUtil.getOfficeEditionProp for the same edition and type, and the outcome goes into the message
 * attribute.
 */
package com.adventnet.sd.pm.webclient.settings.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Persistence;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * An action class to remove the AIP/Media location Details 
 */
public class RemoveOfficeEditionPathAction extends Action
{
    /**
     * Logger
     */
    private Logger logger = Logger.getLogger(SaveOfficeEditionPathAction.class.getName());
    
    
    /**
     * @param mapping <code>ActionMapping mapping</code>
     * @param form <code>form</code>
     * @param request <code>HttpServletRequest</code>
     * @param response <code>HttpServletResponse</code>
     * @return <code>ActionForward</code>
     */
    
    public ActionForward execute(ActionMapping mapping,
                        ActionForm form, 
                        HttpServletRequest request,
                        HttpServletResponse response)
    {
        if(!WebUtil.isAdminUser(request))
        {
            request.setAttribute("errormessage","You are not authorized to do this operation");
            return mapping.findForward("authorizationerror");
        }
        String type=request.getParameter("type");
        String oEditionId=request.getParameter("oEditionId");
        // A missing or non-numeric oEditionId throws NumberFormatException here, before the try
        // block, so no message is set.
        Long oeditionidObj=new Long(oEditionId);
        try
        {
            removeOfficeEditionConfiguration(oeditionidObj,type);
            request.setAttribute("message","Configuration removed successfully.");
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO,"Exception : ",ex);
            request.setAttribute("message","Failure in removing configuration.");
        }
        // The properties are read after the delete attempt so the page shows the current state,
        // even after a failure.
        Properties prop=PMUtil.getOfficeEditionProp(oeditionidObj,type);
        request.setAttribute("officeEditionProp",prop);
        request.setAttribute("type",type);
        request.setAttribute("oEditionId",oEditionId);
        return mapping.findForward("officeeditionpath");
    }

    /**
     * Method to remove the AIP/Media location Details 
     * @param oEditionId <code>oEditionId</code>
     * @param type <code>type</code>
     * @throws <code>Exception</code>
     */    
    
    private void removeOfficeEditionConfiguration(Long oEditionId,String type) throws Exception
    {
        String tableName=null;
        // type must be exactly "AIP" or "Media"; any other value leaves tableName null when the
        // column is built below.
        if(type.equals("AIP"))
        {
            tableName="AIPLocation";
        }
        else if(type.equals("Media"))
        {
            tableName="OfficeMediaLocation";
        }
        Persistence perAPI= PMUtil.getPersistenceAPI();
        
        Criteria crt = new Criteria(new Column(tableName, "OEDITIONID"), oEditionId, 0);
        // Deletes every row matching the edition, so all location rows for it in the chosen table
        // are removed.
        perAPI.delete(crt);
    }
    
}
