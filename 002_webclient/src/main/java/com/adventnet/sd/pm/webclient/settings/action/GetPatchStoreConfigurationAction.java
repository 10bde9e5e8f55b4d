/*
 * Struts action that reads the patch store directory and port from the first
 * PatchStoreConfiguration row and exposes them as the storedir and port request attributes for the
 * success view.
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

public class GetPatchStoreConfigurationAction extends Action {
    
	private Logger logger = Logger.getLogger(GetPatchStoreConfigurationAction.class.getName());
	
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                        HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {            
			SelectQuery sq = new SelectQueryImpl(new Table("PatchStoreConfiguration"));
			Column col1 = new Column("PatchStoreConfiguration", "STOREDIR");
			Column col2 = new Column("PatchStoreConfiguration", "PORT");
						
			sq.addSelectColumn(col1);
			sq.addSelectColumn(col2);
			
			// Read through DataAccess directly, unlike the proxy settings action, which goes
			// through PMUtil's persistence API.
			DataObject dObj = DataAccess.get(sq);			
			Row rowObj = dObj.getFirstRow("PatchStoreConfiguration");
			
			String storedir = (String)rowObj.get("STOREDIR");
			Integer port = (Integer)rowObj.get("PORT");			
			
			request.setAttribute("storedir", storedir);
			request.setAttribute("port", port);
			
		} 		
		catch(Exception e)
		{
			// Any failure in the query or the casts is only logged at INFO. The action still
			// forwards to success, leaving both attributes unset for the view to handle.
			logger.log(Level.INFO, "Exception : ",e);
		}
		
		return mapping.findForward("success");
	}
}
