/*
 * Lists the patches recorded in DeviceToPatch for one device (agentID), optionally only those with
 * a given status. For each patch row, the application name, version and release are looked up in
 * LinuxPatch and one table row is built. With a status filter, the table has four columns and is
 * stored as patchListTableModel. Without one, a fifth Patch Status column is added and the table
 * is stored as patchListTableModel1. TableDataSourceKey names whichever attribute was set, so the
 * view can find it.
 */
package com.adventnet.sd.pm.webclient.reports.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.webclient.components.table.di.DefaultTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetPatchListAction extends Action
{
    private Logger logger = Logger.getLogger(GetPatchListAction.class.getName());
    public ActionForward perform(ActionMapping mapping,
                               ActionForm actionForm,
                               HttpServletRequest request,
                               HttpServletResponse response)
    {
	   String status = null;
	   String agentid =request.getParameter("agentID");
	   // Integer.parseInt throws NumberFormatException for a null or non-numeric agentID, and this
	   // parse runs before the try block below.
	   Integer agentID = new Integer(Integer.parseInt(agentid));

	   status = request.getParameter("status");
       String agentName = request.getParameter("agentName");
	   SelectQuery sq = new SelectQueryImpl(new Table("DeviceToPatch"));

	   Criteria sqCri1= new Criteria(new Column("DeviceToPatch","DEVICEID") ,agentID, 0);

       Column col1 = new Column("DeviceToPatch","DEVICEID");
       Column col2 = new Column("DeviceToPatch","PATCHID");
       Column col3 = new Column("DeviceToPatch","STATUS");

       sq.addSelectColumn(col1);
       sq.addSelectColumn(col2);
       sq.addSelectColumn(col3);

       // The status filter is compared against the STATUS column as the raw request string and is
       // ANDed with the device criterion.
       if(status != null )
       {
            Criteria sqCri2 = new Criteria(new Column("DeviceToPatch","STATUS"),status ,0);
            Criteria sqCri = sqCri1.and(sqCri2);
            sq.setCriteria(sqCri);
       }
       else
       {
            sq.setCriteria(sqCri1);
       }

       try
       {
    	   DataObject dobj = DataAccess.get(sq);
		   Iterator it =  dobj.getRows("DeviceToPatch");
		   List patchValues = new ArrayList();
		   while(it.hasNext()){
			   Row row = (Row)it.next();
			   Long patchID= (Long)row.get("PATCHID");
			   String patchStatus = (String)row.get("STATUS");
			   // One extra LinuxPatch lookup is made per DeviceToPatch row, and the first matching
			   // row supplies the name, version and release.
			   Column c =  new Column("LinuxPatch","PATCHID");
			   Criteria cri = new Criteria(c,patchID, 0);
               Row r = DataAccess.get("LinuxPatch",cri).getFirstRow("LinuxPatch");
			   String appName = (String)r.get("APPNAME");
               String appVer = (String)r.get("APPVERSION");
               String appRel = (String)r.get("APPRELEASE");

			   Vector vec = new Vector();

			   vec.add(patchID);
			   vec.add(appName);
               vec.add(appVer);
               vec.add(appRel);

               // The status is added to a row only when no filter was given, so each row has four
               // values when filtered and five otherwise, matching the column lists built below.
               if(status == null)
               {
                    vec.add(patchStatus);
               }
			   patchValues.add(vec);
		   }

		   List patchColName = new ArrayList();

       	   patchColName.add("Patch ID");
           patchColName.add("Patch Name");
           patchColName.add("Patch Version");
           patchColName.add("Patch Release");

           DefaultTableModel defaultTM = null;
           DefaultTableModel defaultTM1 = null;

           if(status != null)
           {
                request.setAttribute("status",status);
                defaultTM1 = new DefaultTableModel(patchValues, patchColName);
                request.setAttribute("patchListTableModel", defaultTM1);
                request.setAttribute("TableDataSourceKey","patchListTableModel");
           }

           if(status == null)
           {
                // The fifth header is appended only in the unfiltered case, after the rows were
                // built, so the header count matches the five-element rows.
                patchColName.add("Patch Status");
                defaultTM = new DefaultTableModel(patchValues, patchColName);
                request.setAttribute("patchListTableModel1", defaultTM);
                request.setAttribute("TableDataSourceKey","patchListTableModel1");
           }

           request.setAttribute("agentName",agentName);
		  }
          catch(Exception e)
          {
                // Any exception in the query or the per-patch lookups is logged and sends the user
                // to the failure forward, skipping the agentName attribute.
                logger.log(Level.INFO, "Exception : ", e);
                return mapping.findForward("failure");
          }
          return mapping.findForward("success");
    }

}
