/*
 * Saves the current user's skin and session timeout. Both come from the DynaActionForm fields
 * skins and sessiontimeout and are written to the UserPreferences row for the user's USER_ID,
 * added if none exists and updated otherwise. They are then applied to the HTTP session: the skin
 * as the selectedskin attribute and the timeout as the inactivity limit. The session changes
 * happen even when the database write fails; only the message put in the request differs between
 * the two outcomes.
 */
package com.adventnet.sd.pm.webclient.common.action;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SavePreferencesAction extends Action
{

	private Logger logger = Logger.getLogger(SavePreferencesAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
	
		HttpSession session= request.getSession();

		Credential 	httpUserCredential 	= AuthUtil.getUserCredential();
        System.out.println("The Credential ********* : "+httpUserCredential);
   		Long 		userId		= null;
        // With no credential, userId stays null, and the lookup and the row below then carry a
        // null USER_ID.
        if(httpUserCredential != null){
		userId = new Long(httpUserCredential.getUserId().longValue());
		}
		
		
			String selectedskin 			= null;
			String sessTimeout 				=null;
            if(form!=null)
            {
                DynaActionForm personalizeForm = (DynaActionForm) form;
				selectedskin        = (String)personalizeForm.get("skins");
                sessTimeout        	= (String)personalizeForm.get("sessiontimeout");
			}
		 	logger.info("Inside SavePreferenceAction : selectedskin -------- : "+selectedskin);			
		logger.info("Inside SavePreferenceAction : Session timeout -------- : "+sessTimeout);			
		 	// sessiontimeout must be a decimal integer string. A null value, for example when
		 	// there is no form, or a non-numeric one throws NumberFormatException here, before any
		 	// database work, and it propagates out of execute.
		 	Integer sessionTimeout = new Integer(sessTimeout);			
			try
			{
				Persistence	persistenceAPI = PMUtil.getPersistenceAPI();
				DataObject	dataObject 		= DataAccess.constructDataObject();

				Column columnObj = new Column("UserPreferences","USER_ID");
				Criteria criteriaObj = new Criteria(columnObj,userId,0);
			
				Row rowObj = null;

				DataObject tempDataObject = null;

							// Each user is looked up by USER_ID alone: an empty result means a new
							// row is added, otherwise the fetched DataObject is updated.
							dataObject = DataAccess.get("UserPreferences",criteriaObj);
							if(dataObject.isEmpty())
							{
					         	
								rowObj = new Row("UserPreferences");
								rowObj.set("USER_ID",userId);						        
								rowObj.set("SKIN",selectedskin);
								rowObj.set("SESSIONTIMEOUT",sessionTimeout);
								dataObject.addRow(rowObj);
								tempDataObject = persistenceAPI.add(dataObject);
						   }
							else
							{

								// As with the insert, all three columns are set on a new Row, and
								// updateRow applies it to the fetched DataObject before it is
								// saved.
								Row rowObjForUpdate = new Row("UserPreferences");
								rowObjForUpdate.set("USER_ID",userId);						        
								rowObjForUpdate.set("SKIN",selectedskin);
								rowObjForUpdate.set("SESSIONTIMEOUT",sessionTimeout);
				       			dataObject.updateRow(rowObjForUpdate);
								
								tempDataObject = persistenceAPI.update(dataObject);
							}
						request.setAttribute("message","Successfully applied the selected preferences.");
					}
				catch(Exception e)
				{
					logger.log(Level.INFO,"Exception while adding UserPreferences Table",e);
					request.setAttribute("message","Failure in applying the selected preferences.");
				}
				session.setAttribute("selectedskin",selectedskin);
                // The value is in seconds, so a form value of "1800" gives a 30 minute idle limit.
                // Under the servlet API a negative value means the session never times out.
                session.setMaxInactiveInterval(sessionTimeout.intValue());
			ActionForward forward = mapping.findForward("success");
			return (forward);
	}

}
