/*
 * Shows and saves a free-text comment for one device, kept in the SystemUserComment table and
 * found by DEVICEID. When a comment parameter is sent, non-admin users go to "authorizationerror"
 * before any write, and admins have the comment updated in place or added as a new row. Unless
 * rejected, every request then reads the stored comment back and forwards to "submit", so the page
 * shows the value as saved. Database failures are printed and not rethrown.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SystemUserCommentAction extends Action	{
	
	private Logger logger = Logger.getLogger(SystemUserCommentAction.class.getName());

	public ActionForward execute( ActionMapping mapping , ActionForm form , HttpServletRequest request , HttpServletResponse response ) {
		
		String device_id = request.getParameter("deviceid");
		String comment = request.getParameter("comment");
		// deviceid is required: Long.valueOf throws on a missing or non-numeric value.
		Long deviceid=Long.valueOf(device_id);
		String processed = "";
		// Without a comment parameter the request only views the comment and needs no admin check.
		if(comment!=null){
			if(!WebUtil.isAdminUser(request)){
				request.setAttribute("errormessage", "You are not authorized to modify the patch comment");
				return mapping.findForward("authorizationerror");
			}
			try{updateSystemUserComment(deviceid,comment);
			    // "processed" is set only when the update returned without throwing.
			    processed = "updated";
			    request.setAttribute("processed", processed);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		TableNavigatorModel tableModel = null;
		String userComment = "";
        try{
        	// The read runs after any update so the page sees the new text. It gives null when the
        	// device has no row, and it stays "" if the read throws.
        	userComment = getSystemUserComment(deviceid); 
        }catch(Exception e){
        	e.printStackTrace();
        }
        request.setAttribute("userComment",userComment);
		return (mapping.findForward("submit"));

	}
	
		/**
		 * Selects every column of the rows with this DEVICEID and returns the first row's
		 * USERCOMMENT as a string, or null when no row matches.
		 */
		private String getSystemUserComment(Long deviceid) throws Exception	{
			SelectQuery sq = new	SelectQueryImpl(new Table("SystemUserComment"));
			Column col = new Column("SystemUserComment", "*");
			sq.addSelectColumn(col);
			Criteria crt = new Criteria(new Column("SystemUserComment", "DEVICEID"), deviceid, 0);
			sq.setCriteria(crt);
			DataObject dObj = DataAccess.get(sq);
			if (dObj != null && !dObj.isEmpty()) {
				Row row = dObj.getFirstRow("SystemUserComment");
				String userComment = row.get("USERCOMMENT").toString();
				return userComment;
			}
			return null;
		}
		
		// updates the existing comment row of the device, or adds one if none exists
		private void updateSystemUserComment(Long deviceid,String comment) throws Exception	{
			Persistence persistenceAPI =	PMUtil.getPersistenceAPI();
			DataObject dataObject = DataAccess.constructDataObject();
			DataObject persistenceDO = null;
			SelectQuery sq = new	SelectQueryImpl(new Table("SystemUserComment"));
			Column col = new Column("SystemUserComment", "*");
			sq.addSelectColumn(col);
			Criteria crt = new Criteria(new Column("SystemUserComment", "DEVICEID"), deviceid, 0);
			sq.setCriteria(crt);
			// The empty DataObject built above is replaced by this query result, which is then
			// either updated or given a new row.
			dataObject = persistenceAPI.get(sq); 
			// Only the first matching row is changed, so if several rows share the device id the
			// others keep their old text.
			if (dataObject != null && !dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("SystemUserComment");
				row.set("USERCOMMENT", comment);
				dataObject.updateRow(row);
				persistenceDO = persistenceAPI.update(dataObject);
			}
			else {
				// The new row carries both the comment and the device id, so the next lookup by
				// DEVICEID finds it.
				Row newRow = new Row("SystemUserComment");
				newRow.set("USERCOMMENT", comment);
				newRow.set("DEVICEID",deviceid);
				dataObject.addRow(newRow);
				persistenceDO = persistenceAPI.add(dataObject);
			}
		}
	
}
