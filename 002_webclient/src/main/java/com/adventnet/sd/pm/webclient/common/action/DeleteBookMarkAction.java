/*
 * Deletes the current user's bookmark whose TITLE matches the title parameter from the BookMark
 * table, then forwards to "success" with the text after "called=" in the raw query string stored
 * as the "called" request attribute. The user id comes from the credential that AuthUtil holds. No
 * delete is tried when title is absent, and a failed delete is only logged, so the forward happens
 * either way.
 */
package com.adventnet.sd.pm.webclient.common.action;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Persistence;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteBookMarkAction extends Action
{

	private Logger logger = Logger.getLogger(DeleteBookMarkAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String title 	    	= request.getParameter("title");
		
		String query 	        = request.getQueryString();
		// Adding the 7 characters of "called=" moves the index just past it, so
		// "title=a&called=x.do?y=1&z=2" gives "x.do?y=1&z=2", later & parts included. If "called="
		// is absent, -1 becomes 6 and the substring starts at the seventh character.
		int idx 					= query.indexOf("called=");
		// skip past "called=" so the rest of the query string is taken as is
		idx  += 7; 
		String called = query.substring(idx);
        
        Credential      httpUserCredential 	= AuthUtil.getUserCredential();
		Long            userId 				= new Long(httpUserCredential.getUserId().longValue());
        
		Persistence     persistenceAPI 		= PMUtil.getPersistenceAPI();
		
		
		if(title != null)
        {
		    try
				{
					DataAccess.constructDataObject();

					Column columnforDelete	 = new Column("BookMark","USER_ID");
			       	Column columnforDelete1 = new Column("BookMark","TITLE");
                    Criteria criteriaforDeleteObj1 = new Criteria(columnforDelete,userId, 0);
			       	Criteria criteriaforDeleteObj2 = new Criteria(columnforDelete1,title,0);
			       	// Both conditions are joined with and, so only this user's rows with this
			       	// exact title are removed, and other users' bookmarks with the same title
			       	// stay.
			       	Criteria deleteBookMarkCriteria = criteriaforDeleteObj1.and(criteriaforDeleteObj2);
			       	
                    persistenceAPI.delete(deleteBookMarkCriteria);
				}
            catch(Exception e)
            {
                logger.log(Level.INFO, " Exception while deleting the BookMark ",e);
            
            }
				
                
        }
	       	
			
        // Set whether or not the delete ran or succeeded, so the next page always gets the return
        // target.
        request.setAttribute("called",called);
		return(mapping.findForward("success"));
	}
}
