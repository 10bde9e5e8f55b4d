/*
 * Saves a bookmark for the current user. The title, url and description request parameters go into
 * the BookMark table, keyed by USER_ID and TITLE: an existing row for that pair is updated,
 * otherwise a new row is added. A success or failure message is put in the request. The forward is
 * always "success". The url, after any localhost swap, is set as "savedURL" whenever no exception
 * occurs, even when title is absent.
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

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveBookMarkAction extends Action
{

	private Logger logger = Logger.getLogger(SaveBookMarkAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		
		Credential 		httpUserCredential 	= AuthUtil.getUserCredential();
		Long            userId 				= new Long(httpUserCredential.getUserId().longValue());
		String title 					    = request.getParameter("title");
		String url 						    = request.getParameter("url");
		// replace "localhost" with the real host name so the bookmark works from other machines
		if(url.indexOf("localhost")>0)
        {
            int temp = url.indexOf("localhost");
            String beforelocalhost = url.substring(0,temp);
            String afterlocalhost = url.substring(temp+9);
            try
            {
                // If the host name cannot be resolved, the stack trace is printed and url keeps
                // localhost.
                url = beforelocalhost+InetAddress.getLocalHost().getHostName()+afterlocalhost;
            }
            catch (UnknownHostException excep)
            {
                excep.printStackTrace();
            }
        }
		String Description 			    = request.getParameter("description");
		// Defaulting to an empty string means DESCRIPTION is never written as null.
		if(Description == null)
		{
		    Description	="";
		}
				try
				{
						// With no title nothing is read or written and no message is set, yet
						// savedURL is still set below and the forward is still "success".
						if(title != null)
						{
							Persistence	persistenceAPI 	= PMUtil.getPersistenceAPI();
							DataObject	dataObject 		= DataAccess.constructDataObject();
	                    
							
							Column columnObj	 = new Column("BookMark","USER_ID");
					       	Column columnObj1 = new Column("BookMark","TITLE");

	                        Criteria criteriaObj1 		        = new Criteria(columnObj,userId, 0); 
					       	Criteria criteriaObj2 				= new Criteria(columnObj1, title, 0);
					       	Criteria bookMarkCriteria 			= criteriaObj1.and(criteriaObj2);
					       	
							
							Row rowObj = null;
							DataObject tempDataObject = null;

							// Fetches this user's row with this exact title. The result replaces
							// the DataObject built above, and its emptiness decides between add
							// and update.
							dataObject = DataAccess.get("BookMark",bookMarkCriteria);
							if(dataObject.isEmpty())
							{
					         
								rowObj = new Row("BookMark");
								rowObj.set("USER_ID",userId);	
						        rowObj.set("TITLE",title);
						        rowObj.set("URL",url);
								rowObj.set("DESCRIPTION",Description);
						        dataObject.addRow(rowObj);
						        tempDataObject = persistenceAPI.add(dataObject);
						        request.setAttribute("message","BookMark is Successfully Added");
							}
							else
							{

								// The update row is built afresh with all four columns, not edited
								// from the fetched row, and is then applied to the fetched
								// DataObject through updateRow.
								Row rowObjForUpdate = new Row("BookMark");
								rowObjForUpdate.set("USER_ID",userId);	
						        rowObjForUpdate.set("TITLE",title);
						        rowObjForUpdate.set("URL",url);
								rowObjForUpdate.set("DESCRIPTION",Description);
						        dataObject.updateRow(rowObjForUpdate);
						        tempDataObject = persistenceAPI.update(dataObject);
						       request.setAttribute("message","BookMark is Successfully Updated");
					         }
						}
                    request.setAttribute("savedURL",url);
				}
				catch(Exception e)
				{
					logger.log(Level.INFO,"Exception while adding BookMark Table ",e);
					request.setAttribute("message","Failure in BookMarking this page");
				}
		return(mapping.findForward("success"));
	}
}
