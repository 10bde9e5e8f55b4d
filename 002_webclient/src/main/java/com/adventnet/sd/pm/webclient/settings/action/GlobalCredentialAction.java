/*
 * Struts action that adds, edits and deletes named global credentials for Windows or Linux
 * machines, and is open only to admin users. The action parameter picks the operation. The type
 * parameter both sets the OS type of a new credential and picks which form the request returns to.
 * Passwords are stored through PMUtil.getEncodedString, and edits treat the placeholder text
 * dummypassword as meaning keep the stored value.
 */
package com.adventnet.sd.pm.webclient.settings.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GlobalCredentialAction extends Action{
	private Logger logger = Logger.getLogger(GlobalCredentialAction.class.getName());
	
	public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse httpservletresponse) throws Exception
	{
		String action = request.getParameter("action");
		String type = request.getParameter("type");
	
		// The admin check runs before any other parameter is read and before any database work.
		if(!WebUtil.isAdminUser(request))
		{		
			request.setAttribute("errormessage","You are not authorized to configure this operation");
			return actionmapping.findForward("authorizationerror");
		}
		
		String credname = request.getParameter("credname");
		try
		{
			if("Add".equals(action)){
				String username = request.getParameter("username");
				String password = request.getParameter("password");
				
				String loginusername = request.getParameter("loginusername");
				String loginpassword = request.getParameter("loginpassword");
				
				String result		= null;
				result = addGlobalCredential(credname, type, username, password,loginusername, loginpassword);
				// addGlobalCredential returns failure only when a credential with this name
				// already exists, and nothing is written in that case.
				if(result.equals("failure"))
				{
					request.setAttribute("message", "Credentials with the name '" + credname +"' already exists.Try a new credential name");
					return actionmapping.findForward("alreadyexists");
				}			
			}
			else if("Delete".equals(action)){
				
				// Each selected row value is a credential name. A missing rowSelection parameter
				// gives a null array, whose exception is caught below and reported as a failed
				// action.
				String[] credList = request.getParameterValues("rowSelection");
				for(int i=0;i<credList.length;i++){
					credname = credList[i];
					deleteGlobalCredential(credname);
				}
			}
			else if("EditSubmit".equals(action)){
				String username = request.getParameter("username");
				String password = request.getParameter("password");
				
				String loginusername = request.getParameter("loginusername");
				String loginpassword = request.getParameter("loginpassword");
				editGlobalCredential(credname, type, username,password,loginusername,loginpassword);
			}
			else
			{
				request.setAttribute("message", "Invalid action "+action);
			}
		}
		catch(Exception ex){
			logger.log(Level.INFO, "Exception : ",ex);
			// Any exception during Add, whatever its cause, is reported as a duplicate name.
			if("Add".equals(action))
			{
				request.setAttribute("message","Credentials with the name '" + credname +"' already exists.Try a new credential name");
				return actionmapping.findForward("alreadyexists");
			}
			else
			{
				request.setAttribute("message", "Exception while doing the action "+action);
			}	
		}
		// The forward depends only on type, so after a successful action or a reported error the
		// user returns to the same OS form; any other type goes to the invalid forward.
		if("win".equals(type)){
			ActionForward actionforward = actionmapping.findForward("winform");
			return actionforward;
		}
		else if("linux".equals(type)){
			ActionForward actionforward = actionmapping.findForward("linuxform");
			return actionforward;			
		}
		else{
			ActionForward actionforward = actionmapping.findForward("invalid");
			return actionforward;
		}		
	}
	private static String addGlobalCredential(String credname, String type, String username, String password,String loginusername, String loginpassword) throws Exception{
		
		String ostype = null;
		
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		DataObject dataObject = DataAccess.constructDataObject();
		Column columnObj = new Column("GlobalCredential","GCNAME");
		Criteria criteriaObj = new Criteria(columnObj,credname,0);
		DataObject tempDataObject = null;
		tempDataObject = DataAccess.get("GlobalCredential",criteriaObj);
		
		// This check keeps names unique: a credential is added only when no row has the same
		// GCNAME.
		if(tempDataObject.isEmpty())
		{				
			Row row = new Row("GlobalCredential");
			row.set("GCNAME", credname);
			
			// Any type other than win, including none, is stored as Linux.
			if("win".equals(type)){
				ostype = "Windows";
			}
			else{
				ostype = "Linux";
			}
			row.set("OSTYPE", ostype);
			row.set("USERNAME", username);
			row.set("PASSWORD", PMUtil.getEncodedString(password));
			// Login credentials are stored only with a non-empty login user name. Otherwise both
			// login columns are set to empty strings, and the login password is ignored.
			if (loginusername != null && !"".equals(loginusername))
			{
				row.set("LOGIN_USERNAME", loginusername);
            		row.set("LOGIN_PASSWORD", PMUtil.getEncodedString(loginpassword));
			}
			else
	        {
				row.set("LOGIN_USERNAME", "");
	    		row.set("LOGIN_PASSWORD", "");
	        }           
            
			dataObject.addRow(row);
            persistenceAPI.add(dataObject);
			return "success";
		}
		else {
			return "failure";
		}
	}
	
	
	
	/**
	 * Updates the user name, the passwords unless they hold the placeholder, and the login fields;
	 * OSTYPE and GCNAME are never changed here.
	 */
	private static void editGlobalCredential(String credname, String type, String username, String password,String loginusername, String loginpassword) throws Exception{
		 	
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		Column columnObj = new Column("GlobalCredential","GCNAME");
		Criteria criteriaObj = new Criteria(columnObj,credname,0);
		DataObject dataObject = DataAccess.get("GlobalCredential",criteriaObj);
		
		Row row = dataObject.getFirstRow("GlobalCredential");	
		row.set("USERNAME", username);
		// The placeholder value means the stored password is left unchanged
		if(!"dummypassword".equals(password))
		{
			row.set("PASSWORD", PMUtil.getEncodedString(password));
		}
		// An empty login user name leaves the stored login user name and password as they were.
		if (loginusername != null && !"".equals(loginusername))
		{
			row.set("LOGIN_USERNAME", loginusername);
			if(!"dummypassword".equals(loginpassword))
	        {
				row.set("LOGIN_PASSWORD", PMUtil.getEncodedString(loginpassword));
	        }
        }
		dataObject.updateRow(row);
        
        persistenceAPI.update(dataObject);		
	}
	
	/**
	 * Deletes every row that matches the GCNAME criteria; the table is the one named by the column
	 * in the criteria.
	 */
	private static void deleteGlobalCredential(String credname) throws Exception
	{
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		Column col = new Column("GlobalCredential","GCNAME");
		Criteria cri = new Criteria(col, credname, 0);		     
		persistenceAPI.delete(cri);
	}		
}
