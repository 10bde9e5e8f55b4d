/*
 * Prepares the page where the user picks a patch group for selected patches. When no patchList
 * parameter is sent, it builds comma-separated patch and language lists from the rowSelection
 * values and stores them as request attributes. It then puts every group name on the request for
 * the page and passes along any returnURL.
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddPatchesToGroupListAction extends Action
{
	
	private Logger logger = Logger.getLogger(AddPatchesToGroupListAction.class.getName());
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		
		// A request that already carries patchList skips the list building, so only GroupList and
		// returnURL are set.
		if(request.getParameter("patchList")==null)
		{
			String[] patchArr = request.getParameterValues("rowSelection");
			String patchStr = null;
			String languageStr = null;
            
            // If both language and device lists are given, the given language
            // is used for every selected patch.
            if(request.getParameter("languageList")!= null && request.getParameter("deviceList")!= null)
            {
                String lStr = request.getParameter("languageList");
                
                // Repeats the single language value once per patch so both lists have the same
                // length; for example, patches 5 and 9 with language 2 give "5,9" and "2,2".
                for(int i =0 ;i < patchArr.length;i++)
                {
                    String patch = patchArr[i];
                    if(i==0 ){
                        patchStr = patch;
                        languageStr = lStr;
                    }
                    else{
                        patchStr += ","+patch;
                        languageStr += "," + lStr;
                    }
                }
            }
            else{
            // Otherwise ClientCommonUtil splits each selection into its patch and language and
            // returns the joined lists under the patchList and languageList keys.
            Properties prop = ClientCommonUtil.parsePatchAndLanguageToString(patchArr);
            patchStr = prop.getProperty("patchList");
            languageStr = prop.getProperty("languageList");
            }
        
			request.setAttribute("patchList", patchStr);
			request.setAttribute("languageList", languageStr);
		}
		// getGroupList returns null after a query error, so GroupList may be null on the page.
		Vector vecGroup = getGroupList();
		
		request.setAttribute("GroupList", vecGroup);
		if(request.getParameter("returnURL") != null){
			request.setAttribute("returnURL", request.getParameter("returnURL"));
		}
		return mapping.findForward("success");
	}
	
	private Vector getGroupList()
    { 
        // No criteria are set, so every PatchGroup row is read; only the names are kept, in the
        // order the rows come back.
        SelectQuery sq = new SelectQueryImpl(new Table("PatchGroup"));
        
        Column col1 = new Column("PatchGroup","PATCHGROUPID");
        Column col2 = new Column("PatchGroup","GROUPNAME");
        
        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2); 
        
        try
        {
            DataObject dobj=DataAccess.get(sq);
           
            Vector vecGroup = new Vector();
            Iterator it = dobj.getRows("PatchGroup");
            
            while(it.hasNext())
            {
                Row row = (Row)it.next(); 
                String groupName = row.get("GROUPNAME").toString();
                vecGroup.add(groupName);
            }
            
            return vecGroup;
        }
        
        catch(Exception ex)
        {
        	logger.log(Level.INFO, "Exception : ", ex);
            return null;
        }
    }
}
