/*
 * Fills the source and destination group drop-downs of the move-agent form from AgentGroup. Both
 * lists start with "None", which GetAgentListForGroupAction reads as no selection. A group goes
 * into the source list when its GROUPID is above 1 and into the destination list when it is above
 * 4: ids 1 to 6 give a source list of None plus groups 2 to 6 and a destination list of None plus
 * groups 5 and 6. The list sizes are set as request attributes. Errors are logged, and the request
 * always forwards to "success".
 */
package com.adventnet.sd.pm.webclient.groups.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class GetGroupAndAgentAction extends Action
{
	private Logger logger = Logger.getLogger(GetGroupAndAgentAction.class.getName());


	public ActionForward execute(ActionMapping mapping,  ActionForm form, HttpServletRequest request,HttpServletResponse response)
	{
		DynaActionForm myForm = null;
		if(form != null)
		{
			myForm = (DynaActionForm)form;
		}

		// Only GROUPNAME and GROUPID are selected, since those are the only two columns the loop
		// reads.
		SelectQuery sq = new SelectQueryImpl(new Table("AgentGroup"));
		Column col1 = new Column("AgentGroup","GROUPNAME");
		Column col2 = new Column("AgentGroup","GROUPID");

		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);

		try
		{
			DataObject dobj = DataAccess.get(sq);
			java.util.Iterator it = dobj.getRows("AgentGroup");

			Vector vecGroupSrc = new Vector();
			Vector vecGroupDest = new Vector();

			// Populating "None" as the first element of the list

			vecGroupSrc.add("None");	
			vecGroupDest.add("None");

			while (it.hasNext())
			{
				Row row = (Row) it.next();
				String groupName = row.get("GROUPNAME").toString();
				Integer groupId = (Integer)row.get("GROUPID");

				// Fixed id thresholds: the source list excludes ids up to 1 and the destination
				// list excludes ids up to 4.
				Integer intObjSrc  = new Integer(1);
				Integer intObjDest = new Integer(4);

				if (groupId.intValue()>intObjSrc.intValue())
				{
					vecGroupSrc.add(groupName);
				}

				if(groupId.intValue()>intObjDest.intValue())
				{
					vecGroupDest.add(groupName);
				}
			}

			if(form != null)
			{
				myForm.set("GroupListSrc",vecGroupSrc);
				myForm.set("GroupListDest",vecGroupDest);
			}

			// The sizes include the "None" entry, so with no groups found both attributes are 1.
			Integer GroupSrcVecSize = new Integer(vecGroupSrc.size());
			Integer GroupDestVecSize = new Integer(vecGroupDest.size());
			request.setAttribute("GroupSrcVecSize",GroupSrcVecSize);
			request.setAttribute("GroupDestVecSize",GroupDestVecSize);
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception : ",ex);
		}
		return mapping.findForward("success");
	}
}
