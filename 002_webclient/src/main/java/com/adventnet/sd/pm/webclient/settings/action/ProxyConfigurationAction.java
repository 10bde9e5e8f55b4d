/*
 * Saves the HTTP and FTP proxy settings submitted by an administrator. execute rejects non-admin
 * users and reads the values from a DynaActionForm, copying the HTTP values into the FTP ones when
 * ftp_same_as_http is set. It then calls updateProxyConfiguration, which keeps one
 * ProxyConfiguration row with PCID 1. Passwords are stored through PMUtil.getEncodedString, and
 * the literal "dummypassword" means the stored value is kept. The message attribute reports
 * whether the settings were cleared, applied or failed.
 */
package com.adventnet.sd.pm.webclient.settings.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ProxyConfigurationAction extends Action
{
	
	
	//Logger
	private Logger logger = Logger.getLogger(ProxyConfigurationAction.class.getName());
    /**
     * @param mapping <code>ActionMapping mapping</code>
     * @param form <code>form</code>
     * @param request <code>HttpServletRequest</code>
     * @param response <code>HttpServletResponse</code>
     * @return <code>ActionForward</code>
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
	    // The admin check runs before the form is read, so unauthorized requests change nothing.
	    if(!WebUtil.isAdminUser(request))
        {
            System.out.println("User "+request.getUserPrincipal().getName() +" does not have the permissin" );
            request.setAttribute("errormessage","You are not authorized to do this operation");
            return mapping.findForward("authorizationerror");
        }
		
		String  httpProxyHost=null;
		Integer httpProxyPort=null;
		String  httpProxyUserName=null;
		String  httpProxyPassword=null;
		
		String  ftpProxyHost=null;
		Integer ftpProxyPort=null;
		String  ftpProxyUserName=null;
		String  ftpProxyPassword=null;
		
		Row row1= null;
		DataObject dataObject = null;
		StringTokenizer tokens = null;
        boolean ftp_same_as_http = false;
		
		if(form != null)
		{
			DynaActionForm proxyConfigForm = (DynaActionForm) form;
			httpProxyHost=(String)proxyConfigForm.get("httpProxyHost");
			httpProxyPort=(Integer)proxyConfigForm.get("httpProxyPort");
			httpProxyUserName=(String)proxyConfigForm.get("httpProxyUserName");
			httpProxyPassword=(String)proxyConfigForm.get("httpProxyPassword");
           
            // A missing value leaves ftp_same_as_http false, so the separate FTP fields are used.
            Boolean temp_b = (Boolean)proxyConfigForm.get("ftp_same_as_http");
            if(temp_b!=null)
                ftp_same_as_http = temp_b.booleanValue();
            if(ftp_same_as_http){
				ftpProxyHost=httpProxyHost;
				ftpProxyPort=httpProxyPort;
				ftpProxyUserName=httpProxyUserName;
				ftpProxyPassword=httpProxyPassword;	
			}
			else{
				ftpProxyHost=(String)proxyConfigForm.get("ftpProxyHost");
				ftpProxyPort=(Integer)proxyConfigForm.get("ftpProxyPort");
				ftpProxyUserName=(String)proxyConfigForm.get("ftpProxyUserName");
				ftpProxyPassword=(String)proxyConfigForm.get("ftpProxyPassword");
			}
		}
		
		try
		{	
		 	ProxyConfigurationAction.updateProxyConfiguration(httpProxyHost, httpProxyPort, httpProxyUserName, httpProxyPassword,
			ftpProxyHost, ftpProxyPort, ftpProxyUserName, ftpProxyPassword, ftp_same_as_http);


			// This check runs only after the row has been written. All eight values empty or zero
			// is reported as deleting the configuration, but the row still exists and holds those
			// empty values. Because each value is dereferenced here, a null field throws, and the
			// catch block forwards to failure even though the update already ran.
			if(httpProxyPort.intValue() == 0 && httpProxyHost.equals("") && httpProxyUserName.equals("") && httpProxyPassword.equals("")
			&& ftpProxyPort.intValue() == 0 && ftpProxyHost.equals("") && ftpProxyUserName.equals("") && ftpProxyPassword.equals("") ) 
			{
				request.setAttribute("message","You have successfully deleted this configuration. Enter fresh values to reconfigure proxy parameters.");	                                                      
			}
			else{
		    	request.setAttribute("message","Proxy configuration applied successfully.");	                                                      
			}
		}
		catch(Exception e)
		{
			request.setAttribute("message","Failure in setting Proxy Configuration.");	                                                      
			e.printStackTrace();
			return mapping.findForward("failure");	
		}
		
		return mapping.findForward("success");
    }

	/**
	 * Stores the HTTP and FTP proxy settings in the ProxyConfiguration table.
	 */
	private static void updateProxyConfiguration(String httpProxyHost, Integer httpProxyPort, 
							String httpProxyUserName, String httpProxyPassword, 
							String ftpProxyHost, Integer ftpProxyPort, 
							String ftpProxyUserName, String ftpProxyPassword, boolean ftp_same_as_http) throws Exception
	{
		//for onetime entry check persisted table has entries or not
		SelectQuery sq = new SelectQueryImpl (new Table ("ProxyConfiguration"));
		// All columns are selected, but only the first row is ever used, so the table is treated
		// as holding a single configuration.
		Column col = new Column("ProxyConfiguration", "*");
		sq.addSelectColumn(col);
	
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		boolean addrow=false;
		Row rowObjForUpdate=null;
		DataObject dataobj= persistenceAPI.get(sq);
		String encHttpProxyPassword = null;
		
		// An empty table gets a fresh row that is added later; otherwise the existing row is
		// modified in place. The stored HTTP password is read first so the FTP branch can reuse
		// it.
		if(dataobj.isEmpty()){
			//If the persisted table has no entries
			rowObjForUpdate= new Row("ProxyConfiguration");
			addrow=true;
		}
		else{
			//If the persisted table has entries get row obj from persisted table
			rowObjForUpdate= dataobj.getFirstRow("ProxyConfiguration");
			encHttpProxyPassword = (String)rowObjForUpdate.get("HTTPPROXYPASSWORD");
		}
		
		// PCID is always set to 1, which keeps the single configuration under one key.
		rowObjForUpdate.set("PCID",new Integer(1));
		rowObjForUpdate.set("HTTPPROXYHOST",httpProxyHost);
		rowObjForUpdate.set("HTTPPROXYPORT",httpProxyPort);
		rowObjForUpdate.set("HTTPPROXYUSER",httpProxyUserName);

		//if dummy password 	donot set password as it is already set into the object
		if( ! httpProxyPassword.equals( "dummypassword" ) ){		
			encHttpProxyPassword = PMUtil.getEncodedString(httpProxyPassword);				
			rowObjForUpdate.set("HTTPPROXYPASSWORD",encHttpProxyPassword);
		}
		
		rowObjForUpdate.set("FTPPROXYHOST",ftpProxyHost);
		rowObjForUpdate.set("FTPPROXYPORT",ftpProxyPort);
		rowObjForUpdate.set("FTPPROXYUSER",ftpProxyUserName);
		
		// When FTP shares the HTTP settings, it gets the same encoded password: the newly encoded
		// one, or the stored one if the HTTP field was "dummypassword". If there is no HTTP
		// password at all, the FTP field is handled by the "dummypassword" check below.
		if( ftp_same_as_http && encHttpProxyPassword != null ){
			rowObjForUpdate.set("FTPPROXYPASSWORD", encHttpProxyPassword );
		}
		//if dummy password 	donot set password as it is already set into the object
		else if( ! ftpProxyPassword.equals( "dummypassword" ) ){
			String encFtpProxyPassword = PMUtil.getEncodedString(ftpProxyPassword);				
			rowObjForUpdate.set("FTPPROXYPASSWORD",encFtpProxyPassword);		
		}
	
		// The choice between add and update follows whether the table was empty when it was read
		// above.
		if(addrow){	
			dataobj.addRow(rowObjForUpdate);
			persistenceAPI.add(dataobj);
		}	
		else{		
			dataobj.updateRow(rowObjForUpdate);
			persistenceAPI.update(dataobj);
		}
		
	}

}
