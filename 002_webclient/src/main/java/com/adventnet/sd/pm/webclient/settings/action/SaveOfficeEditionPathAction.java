/*
 * Creates or updates the AIP or Media location for one office edition and redisplays it. execute
 * checks admin rights and builds the display name from productName and editionType.
 * saveOfficeEditionConfiguration then writes NAME, PATH, USERNAME and an encoded PASSWORD into
 * AIPLocation or OfficeMediaLocation, keyed by OEDITIONID. Afterwards the page is reloaded from
 * PMUtil.getOfficeEditionProp, and OfficeEditionPathAction.isNullShareEnabled derives the
 * isNullShareEnabled attribute from those properties.
 */
package com.adventnet.sd.pm.webclient.settings.action;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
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
 * An action class to set the AIP/Media location Details 
 */
public class SaveOfficeEditionPathAction extends Action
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
        // block.
        Long oeditionidObj=new Long(oEditionId);
        String productName=request.getParameter("productName");
        String editionType=request.getParameter("editionType");
        // For example, productName "X" and editionType "Y" give "X Y". A missing parameter appears
        // as the text "null" in the name, because Java string concatenation prints null that way.
        String name=productName+" "+editionType;
        String path=request.getParameter("path");
        String userName=request.getParameter("userName");
        String password=request.getParameter("password");
        try
        {
            saveOfficeEditionConfiguration(oeditionidObj,type,name,path,userName,password);
            request.setAttribute("message","Configuration applied successfully.");
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO,"Exception : ",ex);
            request.setAttribute("message","Failure in setting configuration.");
        }
        // The properties are reloaded even when saving failed, so the form shows what is actually
        // stored.
        Properties prop=PMUtil.getOfficeEditionProp(oeditionidObj,type);
        int isNullShareEnabled=OfficeEditionPathAction.isNullShareEnabled(prop);
        request.setAttribute("officeEditionProp",prop);
        request.setAttribute("type",type);
        request.setAttribute("oEditionId",oEditionId);
        request.setAttribute("isNullShareEnabled",new Integer(isNullShareEnabled));
        return mapping.findForward("officeeditionpath");
    }

    /**
     * Method to set the AIP/Media location Details 
     * @param oEditionId <code>oEditionId</code>
     * @param type <code>type</code>
     * @param name <code>name</code>
     * @param path <code>path</code>
     * @param userName <code>userName</code>
     * @param password <code>password</code>
     * @throws <code>Exception</code>
     */    
     
  
    private void saveOfficeEditionConfiguration(Long oEditionId,String type,String name,String path,String userName,String password) throws Exception
    {
        String tableName=null;
        // type must be exactly "AIP" or "Media"; any other value leaves tableName null when the
        // row is created.
        if(type.equals("AIP"))
        {
            tableName="AIPLocation";
        }
        else if(type.equals("Media"))
        {
            tableName="OfficeMediaLocation";
        }
        // Media paths are made to end in a backslash, so C:\media becomes C:\media\, while AIP
        // paths are stored as given. path must be non-null for a Media save.
        if(type.equals("Media") && !path.endsWith("\\"))
        {
            path=path+"\\";
        }
        Persistence perAPI= PMUtil.getPersistenceAPI();
        
        // The row holding only OEDITIONID serves as the lookup key. If nothing matches, this same
        // row is filled in and added.
        Row row = new Row(tableName);
        row.set("OEDITIONID",oEditionId);
        
        DataObject dobj = perAPI.get(tableName,row);
        if(dobj.isEmpty())
        {
            row.set("NAME",name);
            row.set("PATH",path);
            row.set("USERNAME",userName);
            // A new row always gets an encoded password, even for "dummypassword", since there is
            // no stored value to keep.
            password = PMUtil.getEncodedString(password);
            row.set("PASSWORD",password);
            dobj.addRow(row);
        }
        else
        {
            row = dobj.getFirstRow(tableName);
            row.set("NAME",name);
            row.set("PATH",path);
            row.set("USERNAME",userName);
            // For an existing row, "dummypassword" keeps the stored encoded password, and any
            // other value replaces it.
            if( ! "dummypassword".equals(password)){
                password = PMUtil.getEncodedString(password);
                row.set("PASSWORD",password);
            }
            dobj.updateRow(row);
        }
        // The add branch and the update branch are both persisted through this one update call.
        perAPI.update(dobj);
    }
    
}
