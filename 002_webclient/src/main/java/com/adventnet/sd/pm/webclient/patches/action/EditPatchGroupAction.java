/*
 * Loads one patch group for the edit form. Only action=EditGroupForm is handled: it selects the
 * name, id and description of the PatchGroup whose PATCHGROUPID equals the gid parameter, copies
 * them as strings into g_id, g_name and g_desc, and forwards to editform. Any other action
 * forwards to invalidrequest. Load errors are logged, and the form is still shown without those
 * attributes.
 */
package com.adventnet.sd.pm.webclient.patches.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditPatchGroupAction extends Action
{
	private Logger logger = Logger.getLogger(EditPatchGroupAction.class.getName());
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
	{
	
	      String action=request.getParameter("action");
	      System.out.println("action="+action);
	
	    if("EditGroupForm".equals(action))
	    {
	    String select=null,searchVal=null;
	    Criteria searchCri=null;
	    searchVal = request.getParameter("gid");
	    System.out.println("searchVal="+searchVal);
	    SelectQuery sq = new SelectQueryImpl(new Table("PatchGroup"));
	    Column col1 = new Column("PatchGroup","GROUPNAME");
	    Column col2 = new Column("PatchGroup","PATCHGROUPID");
	    Column col3 = new Column("PatchGroup","GROUPDESCRIPTION");

	    sq.addSelectColumn(col1);
	    sq.addSelectColumn(col2);
	    sq.addSelectColumn(col3);

	    // gid is passed as the raw request string, not parsed to a number.
	    searchCri=new Criteria(col2,searchVal,QueryConstants.EQUAL);
	    
	    sq.setCriteria(searchCri);

	    try
		{
		System.out.println("inside try");
		DataObject dobj=DataAccess.get(sq);
		// If no group matches, or a selected column is null, the toString calls below end in the
		// catch and none of the three attributes is set.
		Row row =dobj.getFirstRow("PatchGroup");
		System.out.println("row="+row);
		String g_id = row.get("PATCHGROUPID").toString();
		String g_name = row.get("GROUPNAME").toString();
		String g_desc = row.get("GROUPDESCRIPTION").toString();
		
		request.setAttribute("g_id",g_id);
		request.setAttribute("g_name",g_name);
		request.setAttribute("g_desc",g_desc);
		}
		catch(Exception ex)
		{
		logger.log(Level.INFO,"Exception : ",ex);
		}
	    
	    }
	    // The action is checked again so that the edit form is returned even when the load above
	    // failed.
	    if("EditGroupForm".equals(action)){
		   return mapping.findForward("editform");   
		}
		else
		{
		   return mapping.findForward("invalidrequest");
		}
	    
	}

}
