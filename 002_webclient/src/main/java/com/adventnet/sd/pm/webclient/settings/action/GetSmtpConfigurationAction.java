/*
 * Struts action that reads the SMTP server name, port and user name from the first
 * SmtpConfiguration row and puts them on the request for the success view. A fixed placeholder
 * goes in place of the password.
 */
package com.adventnet.sd.pm.webclient.settings.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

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

public class GetSmtpConfigurationAction extends Action {
    
	private Logger logger = Logger.getLogger(GetSmtpConfigurationAction.class.getName());
	
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                        HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {            
			SelectQuery sq = new SelectQueryImpl(new Table("SmtpConfiguration"));
			Column col1 = new Column("SmtpConfiguration", "SERVERNAME");
			Column col2 = new Column("SmtpConfiguration", "PORT");
			Column col3 = new Column("SmtpConfiguration", "USERNAME");
			// PASSWORD is selected but never read from the row.
			Column col4 = new Column("SmtpConfiguration", "PASSWORD");
			
			sq.addSelectColumn(col1);
			sq.addSelectColumn(col2);
			sq.addSelectColumn(col3);
			sq.addSelectColumn(col4);
			
			DataObject dObj = DataAccess.get(sq);			
			Row rowObj = dObj.getFirstRow("SmtpConfiguration");
			
			String serverName = (String)rowObj.get("SERVERNAME");
			Integer port = (Integer)rowObj.get("PORT");			
			String userName = (String)rowObj.get("USERNAME");
			// The stored password is never sent to the page; the view shows this placeholder text
			// in its place.
			String password = "dummypassword";
			
			request.setAttribute("serverName", serverName);
			request.setAttribute("port", port);
			request.setAttribute("userName", userName);
			request.setAttribute("password", password);
		} 		
		catch(Exception e)
		{
			// Any failure is only logged at INFO, and the success view is still returned; all four
			// attributes stay unset when the read fails before they are assigned.
			logger.log(Level.INFO, "Exception : ",e);
		}
		
		return mapping.findForward("success");
	}
}
