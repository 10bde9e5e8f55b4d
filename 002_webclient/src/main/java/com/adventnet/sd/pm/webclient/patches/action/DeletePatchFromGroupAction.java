/*
 * Removes the selected patch/language pairs from a named patch group, for admin users only.
 * ClientCommonUtil splits the rowSelection values into parallel patch and language lists, and the
 * group's id is found from the type parameter. For each pair, the matching PatchToGroup rows are
 * deleted. Any exception stops the loop and returns the failure forward.
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeletePatchFromGroupAction extends Action
{
    private Logger logger = Logger.getLogger(DeletePatchFromGroupAction.class.getName());
    
     public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        if(!WebUtil.isAdminUser(request)){
   		 	request.setAttribute("errormessage", "You are not authorized to delete the device");
   		 	return mapping.findForward("authorizationerror");
   		 }
        String groupName=null;
        // The group is passed by name in the type parameter, not by id.
        groupName = request.getParameter("type");
           
        
 String[] patchIDs = request.getParameterValues("rowSelection");
  
        // The patch and language lists come back comma-separated in matching order, and
        // convertAsStringList turns each into a list, so index i gives one pair.
        Properties patchLangString = ClientCommonUtil.parsePatchAndLanguageToString(patchIDs);
        String patchIdStr = patchLangString.getProperty("patchList");
        String languageIdStr = patchLangString.getProperty("languageList");
        String delm= ",";
       ArrayList patchId = ClientCommonUtil.convertAsStringList(patchIdStr, delm);
	   // len comes from the patch list; the language list is read at the same indexes.
	   int len=patchId.size();
       ArrayList lanId=ClientCommonUtil.convertAsStringList(languageIdStr, delm);
       
        Persistence persistenceAPI=PMUtil.getPersistenceAPI(); 
        if(patchIDs != null)
        {
            try
            {
                DataAccess.constructDataObject();
                
                for(int i=0;i<len; i++)
                {
                    String patch = (String)patchId.get(i);
                    String language = (String)lanId.get(i);
                    Long id = new Long(Long.parseLong(patch));
                    Column col = new Column("PatchGroup","GROUPNAME");
                    Criteria cri=new Criteria(col,groupName,0);
                    
                // The group id is looked up again on each pass, by exact name.
                Row r = (persistenceAPI.get("PatchGroup",cri)).getFirstRow("PatchGroup");
                Integer groupId = (Integer)r.get("PATCHGROUPID");  
                    
                    Column col1= new Column("PatchToGroup","PATCHID");
                    Column col2 = new Column("PatchToGroup","PATCHGROUPID");
                    Criteria cri1 = new Criteria(col1,id,0);
                    Criteria cri2 = new Criteria(col2,groupId,0);
                    Criteria crtLang = new Criteria(new Column("PatchToGroup","LANGUAGEID"),new Integer(language),0);
                    // The criteria join patch id, group id and language id, so only that pair's
                    // row in this group is deleted. The same patch under other languages or groups
                    // stays.
                    Criteria cri3 = cri1.and(cri2).and(crtLang);
                    System.out.println(" The Criteria to Delete the Patch from Group"+cri3);
                   
                    persistenceAPI.delete(cri3);
                    
                }
                
            }
            catch(Exception e)
            {
            	logger.log(Level.INFO, "Exception : ", e);
                return mapping.findForward("failure");
            }
        }
       
        return mapping.findForward("success");
        
    }
}
