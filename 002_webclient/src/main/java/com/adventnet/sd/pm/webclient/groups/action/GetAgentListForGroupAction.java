/*
 * Struts action behind the move-agent form that fills the source and destination agent lists for
 * the chosen groups and can also record agents as members of the destination group. For each
 * selected group name it finds the GROUPID in AgentGroup, reads that group's AgentToGroup rows,
 * and looks up each agent's NAME in AgentInfo. The names go into the form and the count into a
 * request attribute. When the move button is submitted, an admin check runs first, then each
 * posted agent name gets an AgentToGroup row for the destination group, and the action forwards to
 * an error or success page.
 */
package com.adventnet.sd.pm.webclient.groups.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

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

//Getting agent list for group name selected(both for Src and Dest) in the Drop-Downs 
//on Move Agent form and then populating the agent listboxes with corresponding agents

public class GetAgentListForGroupAction extends Action
{
	private Logger logger = Logger.getLogger(GetAgentListForGroupAction.class.getName());

	public ActionForward execute(ActionMapping mapping,  ActionForm form, HttpServletRequest request,HttpServletResponse response)
	{
		logger.info( "---------------INSIDE GetAgentListForGroupAction class ------------");

		// modForm stays null when no form is bound, so every later set on it is guarded by the
		// same form != null test.
		DynaActionForm modForm = null;
		String groupNameSrc = null;
		String groupNameDest = null;
		String submitMove = null;
		String groupNameDestMv = null;

		if(form != null)
		{
			modForm = (DynaActionForm)form;
		}

		groupNameDestMv = request.getParameter("selectGroupDest");	//Hidden
		groupNameSrc = request.getParameter("selectGroupSrc");
		groupNameDest = request.getParameter("selectGroupDest");

		submitMove = request.getParameter("mvSubBtn");

		logger.info( "^^^^^^^^^^^^^^^^ GROUPNAME - SRC to fetch AgentList :: "+groupNameSrc);
		logger.info( "^^^^^^^^^^^^^^^^ GROUPNAME - DEST to fetch AgentList :: "+groupNameDest);

		logger.info( "^^^^^^^^^^^^^^^^ Move button clicked :: "+submitMove);
		logger.info( "^^^^^^^^^^^^^^^^ Hidden selectGroupDest :: "+groupNameDestMv);

		// "None" means no group was picked, so neither SrcAgentListVec nor SrcAgentVecSize is set
		// and the page gets no source list.
		if( (groupNameSrc != null) && !(groupNameSrc.equals("None")) )
		{
			try
			{
				//Fetching groupid from the selected groupname [SRC]
				Column c = new Column("AgentGroup","GROUPNAME");
				Criteria cri = new Criteria(c,groupNameSrc,QueryConstants.EQUAL);
				// Only the first AgentGroup row with this name is used; any exception in this
				// block is logged at INFO and processing carries on with the destination group.
				Row r = DataAccess.get("AgentGroup",cri).getFirstRow("AgentGroup");
				logger.info( "``````````````````````Row from AgentGroup Table ::"+r);
				Integer i = (Integer)r.get("GROUPID");

				//Retrieving agentids from agenttogroup for the fetched groupid
				Column c1 = new Column("AgentToGroup","GROUPID");
				Criteria cri1 = new Criteria ( c1, i, QueryConstants.EQUAL);
				DataObject dataObj = DataAccess.get("AgentToGroup",cri1);
				// Each membership row costs one more AgentInfo query; for example, a group holding
				// agents 3 and 7 gives two lookups and a two-name vector in row order.
				java.util.Iterator iteratorObj = dataObj.getRows("AgentToGroup");

				Vector agentVec = new Vector();

				while (iteratorObj.hasNext())
				{
					Row rowObj = (Row) iteratorObj.next();
					logger.info( "/////////// Row from AgentToGroup :: "+rowObj);
					Integer agentId = (Integer)rowObj.get("AGENTID");
					//Retrieving agent-names from agent-info table for the fetched agentids 
					Column agentIdColObj = new Column("AgentInfo","AGENTID");
					Criteria criteriaObj1 = new Criteria ( agentIdColObj, agentId, QueryConstants.EQUAL);
					Row agentRowObj = DataAccess.get("AgentInfo",criteriaObj1).getFirstRow("AgentInfo");
					String agentName = (String)agentRowObj.get("NAME");

					logger.info (">>>>>>>>>> AGENT_NAME from AgentInfo table :: "+agentName);
					agentVec.add(agentName);
				}

				// The count is set as a request attribute apart from the vector, so it is there
				// even when no form is bound.
				Integer AgentVecSize = new Integer(agentVec.size());
				request.setAttribute("SrcAgentVecSize",AgentVecSize);						

				if(form != null)
				{
					modForm.set("SrcAgentListVec",agentVec);
				}
			}
			catch( Exception ex )
			{
				logger.log(Level.INFO, "Exception while retriving agent list for group: ",ex);
			}
		}

		//DEST
		if( (groupNameDest != null) && !(groupNameDest.equals("None")) )
		{
			try
			{
				//Fetching groupid from the selected groupname [DEST]
				Column c = new Column("AgentGroup","GROUPNAME");
				Criteria cri = new Criteria(c,groupNameDest,QueryConstants.EQUAL);
				Row r = DataAccess.get("AgentGroup",cri).getFirstRow("AgentGroup");
				Integer i = (Integer)r.get("GROUPID");

				//Retrieving agentids from agenttogroup for the fetched groupid
				Column c1 = new Column("AgentToGroup","GROUPID");
				Criteria cri1 = new Criteria ( c1, i, QueryConstants.EQUAL);
				DataObject dataObj = DataAccess.get("AgentToGroup",cri1);
				java.util.Iterator iteratorObj = dataObj.getRows("AgentToGroup");

				Vector agentVecDest = new Vector();

				while (iteratorObj.hasNext())
				{
					Row rowObj = (Row) iteratorObj.next();
					Integer agentId = (Integer)rowObj.get("AGENTID");

					//Retrieving agent-names from agent-info table for the fetched agentids 
					Column agentIdColObj = new Column("AgentInfo","AGENTID");
					Criteria criteriaObj1 = new Criteria ( agentIdColObj, agentId, QueryConstants.EQUAL);
					Row agentRowObj = DataAccess.get("AgentInfo",criteriaObj1).getFirstRow("AgentInfo");
					String agentName = (String)agentRowObj.get("NAME");

					agentVecDest.add(agentName);
				}

				Integer AgentVecSizeDest = new Integer(agentVecDest.size());
				request.setAttribute("DestAgentVecSize",AgentVecSizeDest);

				if(form != null)
				{
					modForm.set("DestAgentListVec",agentVecDest);
				}

			}
			catch( Exception ex )
			{
				logger.log( Level.INFO, "Exception while retriving agent list for group: ",ex);
			}
		}

		//Updating AgentToGroup TABLE
		if((submitMove != null) && (submitMove.equals(" OK ")))
		{
			// The admin check comes before any write, so a non-admin request changes nothing and
			// goes to authorizationerror.
			if(!WebUtil.isAdminUser(request)){
				request.setAttribute("errormessage","You are not authorized to move agents");
				return mapping.findForward("authorizationerror");
			}
			// The hidden field carries agent names, not ids; if it is absent the loop is skipped
			// and the action still forwards to success.
			String[] temp = request.getParameterValues("selectAgentDestHd");
			String agent;

			for(int i=0;temp != null && i<temp.length;i++)
			{
				try
				{
					agent = (String)temp[i];	//Having agentname

					//-------------------Locate agentid from AgentInfo Table----------------- 
					Column mvCol1 = new Column("AgentGroup","GROUPNAME");
					// The destination group id is looked up again for every posted name, using the
					// group name from the request.
					Criteria mvCri1 = new Criteria(mvCol1,groupNameDest,QueryConstants.EQUAL);
					Row mvRow1 = DataAccess.get("AgentGroup",mvCri1).getFirstRow("AgentGroup");
					Integer mvInt1 = (Integer)mvRow1.get("GROUPID");

					Column mvCol2 = new Column("AgentInfo","NAME");
					Criteria mvCri2 = new Criteria(mvCol2,agent,QueryConstants.EQUAL);
					DataObject mvDobj1 = DataAccess.get("AgentInfo",mvCri2);
					// Several AgentInfo rows can share one name, and each matching agent id gets
					// its own membership write.
					java.util.Iterator mvIt1 = mvDobj1.getRows("AgentInfo");

					DataObject dataObj = null;
					while(mvIt1.hasNext())
					{
						Row mvRow2 = (Row)mvIt1.next();
						Integer iAgentId = (Integer)mvRow2.get("AGENTID");

						Persistence persistenceAPI = PMUtil.getPersistenceAPI();
						// A fresh DataObject for each agent id means each add or update call
						// carries just that one row.
						dataObj = DataAccess.constructDataObject();

						Column tempCol1 = new Column("AgentToGroup","AGENTID");
						Column tempCol2 = new Column("AgentToGroup","GROUPID");
						Criteria tempCri1 = new Criteria(tempCol1,iAgentId,QueryConstants.EQUAL);
						Criteria tempCri2 = new Criteria(tempCol2,mvInt1,QueryConstants.EQUAL);
						Criteria tempCri3 = tempCri1.and(tempCri2);

						Row rObj = new Row("AgentToGroup");

						// A new row is added only when this agent and destination pair is absent;
						// otherwise the row is updated with the same two values. No source-group
						// row is written here.
						if (DataAccess.get("AgentToGroup",tempCri3).isEmpty())
						{
							rObj.set("AGENTID",iAgentId );
							rObj.set("GROUPID",mvInt1 );
							dataObj.addRow(rObj);
							persistenceAPI.add(dataObj);
						}
						else
						{
							rObj.set("AGENTID",iAgentId );
							rObj.set("GROUPID",mvInt1 );
							dataObj.updateRow(rObj);
							persistenceAPI.update(dataObj);
						}
					}
				}
				catch(Exception ex)
				{
					// The first failing name ends the loop; names already written stay written,
					// and the user is sent to generalerror with the destination group named.
					logger.log(Level.INFO,"Exception while updating moved agents: ",ex);
					request.setAttribute("errormessage","The agents could not be moved to " + groupNameDest);
					return mapping.findForward("generalerror");
				}
			}
		}

		// Reached when no move was asked for or every posted name was written without an
		// exception.
		return mapping.findForward("success");
	}
}
