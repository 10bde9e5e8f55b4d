/*
 * Handles a form that puts a chosen set of patch/language pairs into a patch group. The group is
 * either an existing one picked from a list or a new one named on the form. execute reads the
 * request, creates the PatchGroup row when the new-group option is chosen and the name is free,
 * then calls populatePatchToGroup with the group name and the two comma-separated lists.
 * populatePatchToGroup finds the group id by name and adds one PatchToGroup row per distinct pair
 * not yet stored, all in a single add. The forward then depends on its result and on whether a
 * returnURL was sent.
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddPatchesToGroupAction extends Action {
	 private Logger logger = Logger.getLogger(AddPatchesToGroupAction.class.getName());
	 private boolean isNewGroup=false;
	 public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
     throws IOException, ServletException {
		
        // patchList and languageList are parallel comma-separated lists: the nth language id
        // belongs to the nth patch id.
        String patchIDs = request.getParameter("patchList");
        String languageIdList = request.getParameter("languageList");
        logger.log(Level.INFO, "The selected Language Id : " + languageIdList);
        String type = request.getParameter("groupname");
        // The type parameter is handed straight back to the next page as a request attribute.
        String type1 = request.getParameter("type");
        request.setAttribute("type",type1);
        String returnURL = request.getParameter("returnURL");
        boolean isNewGroup=false;
        String groupName=null;
        String groupDesc=null;
        // radiobutton must be present. The value newGroup takes the name and description from the
        // form; any other value takes the name from the selectGroup list and ignores the
        // description.
        if (request.getParameter("radiobutton").equals("newGroup"))
        {
        	
            groupName = request.getParameter("groupName");
            groupDesc = request.getParameter("groupDesc");
            isNewGroup =true;
        }
        else
        {
            groupName = request.getParameter("selectGroup");
            isNewGroup = false;
        }
        
           
        DataObject tempDataObject=null;
        if(isNewGroup)
        {    
            Persistence persistenceAPI = PMUtil.getPersistenceAPI();
            Column columnObj = new Column("PatchGroup","GROUPNAME");
            Criteria criteriaObj = new Criteria(columnObj, groupName, 0);
            
            try
            {
                DataObject dataObject = DataAccess.constructDataObject();
                // The group is inserted only when no PatchGroup row has this exact name; if one
                // exists, that group is reused and the patches are still added to it.
                if(DataAccess.get("PatchGroup", criteriaObj).isEmpty())
                {
                    Row rowObjForUpdate = new Row("PatchGroup");
                    rowObjForUpdate.set("GROUPNAME", groupName);
                    rowObjForUpdate.set("GROUPDESCRIPTION", groupDesc);
                    
                    dataObject.addRow(rowObjForUpdate);
                    tempDataObject = persistenceAPI.add(dataObject);
                }
            }
            catch(Exception e)
            {
                // A failure while checking or inserting the group ends the request before any
                // patch is added.
                logger.log(Level.INFO, "Exception : ", e);
            	return mapping.findForward("failure");
            }
            // Both branches pass the group by name, so populatePatchToGroup reads the id back,
            // including the id just generated for a new group.
            String result = populatePatchToGroup(groupName, patchIDs,languageIdList);
            if(result == "failure"){
            	String message = "Failure in adding patches to the group.";
            	request.setAttribute("message", message);
            	request.setAttribute("title", "Adding Patch to Group");
            	return mapping.findForward("invaliddata");
            }
        }
        
        if(!isNewGroup)
        {
        	
        	String result = populatePatchToGroup(groupName, patchIDs,languageIdList);
        	if(result == "failure"){
        		String message = "Failure in adding patches to the group.";
            	request.setAttribute("message", message);
            	request.setAttribute("title", "Adding Patch to Group");
            	return mapping.findForward("invaliddata");
        	}
        }
        
        // The groupname parameter is returned to the view under the same attribute name.
        request.setAttribute("groupname",type);
      
        // When the caller sent a returnURL, control goes to the callback forward with that URL
        // instead of the plain success page.
        if(returnURL != null){
        	request.setAttribute("callbackURL", returnURL);
        	return mapping.findForward("callback");
        }
        return mapping.findForward("success");
	 
		

}
	public String populatePatchToGroup(String grpName,String patchIdList,String languageIdList)
    {
        // Selects the id and name of the group whose name equals grpName; the first matching row
        // supplies groupId.
        SelectQuery sq = new SelectQueryImpl(new Table("PatchGroup"));
        Column col1 = new Column("PatchGroup","PATCHGROUPID");
        Column col2 = new Column("PatchGroup","GROUPNAME");
        Criteria cri = new Criteria(col2,grpName,0);
        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2);
        sq.setCriteria(cri);
        try
        {
            Persistence persistenceAPI=PMUtil.getPersistenceAPI();
            DataObject dataObject = DataAccess.constructDataObject();
            DataObject dobj=DataAccess.get(sq);
            Row row = dobj.getFirstRow("PatchGroup");
            Integer groupId = (Integer) row.get("PATCHGROUPID");
            // Both tokenizers advance together, so each patch id is paired with the language id in
            // the same position.
            StringTokenizer st = new StringTokenizer(patchIdList,",");
            StringTokenizer st1 = new StringTokenizer(languageIdList,",");
            ArrayList keyList = new ArrayList();
            while (st.hasMoreTokens())
            {
                Long patchId = new Long(st.nextToken());
                Integer languageId = new Integer(st1.nextToken());
                // The key joins the two ids' digits with no separator; for example, patch 12 with
                // language 3 gives "123".
                String key = patchId.toString()+languageId.toString();
                // skip patch/language pairs already handled
                if (keyList.contains(key))
                {
                    continue;
                }
            
            else
            {   
                keyList.add(key);
            Row row1 = new Row("PatchToGroup");
            row1.set("PATCHID",patchId);
            row1.set("PATCHGROUPID",groupId);
            row1.set("LANGUAGEID",languageId);
            // Looks for a stored PatchToGroup row with the same patch, group and language; only
            // pairs not yet stored get a new row, marked Compliant.
            DataObject existingRowDO = persistenceAPI.get("PatchToGroup", row1);
            if(existingRowDO.isEmpty())
            {
                row1.set("STATUS", "Compliant");
                dataObject.addRow(row1);
            }
            }
           
            }
            // All new rows are written in one add after the loop, so an exception while reading
            // the lists means none of this call's rows are stored.
            persistenceAPI.add(dataObject);
           
        }
        
        catch(Exception e)
        {
            logger.log(Level.INFO, "Exception : ", e);
            return "failure";
        }
      
        // Callers compare the result with the failure literal to choose the invaliddata forward.
        return "success";
        
        
    }


	  
}
