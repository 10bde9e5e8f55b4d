/*
 * Struts action that loads the stored HTTP and FTP proxy settings into request attributes for the
 * success view. Both passwords are decoded only to compare the two proxies; the view receives a
 * fixed placeholder instead of either real password.
 */
package com.adventnet.sd.pm.webclient.settings.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetProxyConfigurationAction extends Action {
    
	private Logger logger = Logger.getLogger(GetProxyConfigurationAction.class.getName());
	
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                        HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {            
			SelectQuery sq = new SelectQueryImpl(new Table("ProxyConfiguration"));
			// Selects every column, since eight values are read from the row.
			Column col = new Column("ProxyConfiguration", "*");						
			sq.addSelectColumn(col);			
			
			DataObject dObj =PMUtil.getPersistenceAPI().get(sq);
			// With no stored row nothing is set, and the view gets no proxy attributes.
			if (!dObj.isEmpty()) 
			{				
				Row rowObj = dObj.getFirstRow("ProxyConfiguration");
				
				String httpHost = (String)rowObj.get("HTTPPROXYHOST");
				Integer httpPort = (Integer)rowObj.get("HTTPPROXYPORT");
				String httpUser = (String)rowObj.get("HTTPPROXYUSER");				
				String httpPass = PMUtil.getDecodedString((String) rowObj.get("HTTPPROXYPASSWORD"));
				
				String ftpHost = (String)rowObj.get("FTPPROXYHOST");				
				Integer ftpPort = (Integer)rowObj.get("FTPPROXYPORT");
				String ftpUser = (String)rowObj.get("FTPPROXYUSER");				
				String ftpPass = PMUtil.getDecodedString((String) rowObj.get("FTPPROXYPASSWORD"));				
				
				request.setAttribute("httpHost", httpHost);
				request.setAttribute("httpPort", httpPort);
				request.setAttribute("httpUser", httpUser);
				
				// True only when host, port, user and decoded password all match, and passed on as
				// the string true or false. A null HTTP host, port or user makes this throw, which
				// leaves the three attributes set above in place and skips the rest.
				boolean b = httpHost.equals(ftpHost) && httpPort.equals(ftpPort) 
																&& httpUser.equals(ftpUser) && httpPass.equals(ftpPass);
				request.setAttribute("ftp_same_as_http",new Boolean(b).toString());
				
				request.setAttribute("httpPass", "dummypassword");
				
				request.setAttribute("ftpHost", ftpHost);
				request.setAttribute("ftpPort", ftpPort);
				request.setAttribute("ftpUser", ftpUser);
				request.setAttribute("ftpPass", "dummypassword");
			}
			if (request.getAttribute("message") != null) {
				request.setAttribute("message",request.getAttribute("message"));	
			}
		} 		
		catch(Exception e)
		{
			// Failures are only logged; the view is still shown with whatever attributes were set
			// before the error.
			logger.log(Level.INFO, "Exception : ",e);
		}
		
		return mapping.findForward("success");
	}
}
