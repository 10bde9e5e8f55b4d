/*
 * Struts action that prepares the add-to-group page. It exposes the chosen device ids as a comma
 * separated "deviceList" request attribute and the names of the USER type rows of DeviceGroup as
 * "GroupList", then forwards to "success" in every case. Groups created by CreateGroupAction are
 * stored with GROUPTYPE "USER", so they show up in this list.
 */
package com.adventnet.sd.pm.webclient.groups.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddToGroupListAction extends Action
{
   


     private Logger logger= Logger.getLogger(AddToGroupListAction.class.getName());
    
     public ActionForward execute(ActionMapping mapping,ActionForm form,
                       HttpServletRequest request,HttpServletResponse response){

       
  /* When "deviceList" is not passed as a request parameter, it is built here
  from the selected rows ("rowSelection") as a comma separated list.
  */ 
    if((request.getParameter("deviceList"))==null)
       {
         String[] deviceArr = request.getParameterValues("rowSelection");
         String deviceStr = "";
         // The null check in the loop condition turns a missing selection into an empty string;
         // the selections "3" and "7" become "3,7".
         for (int i=0;deviceArr!=null && i<deviceArr.length;i++)
         {
          if(i==0)
             deviceStr = deviceArr[i];
          else
            deviceStr = deviceStr+","+deviceArr[i];
         }
         request.setAttribute("deviceList",deviceStr);
       }
               Vector vecGroup = getGroupList();

               // Holds null when getGroupList hit an exception.
               request.setAttribute("GroupList",vecGroup);
        return mapping.findForward("success");

    }

    /**
     * Returns only the GROUPNAME values as strings, in the order DataAccess yields the rows.
     * GROUPID is selected but not copied out. On any exception it logs at INFO and returns null,
     * not an empty Vector.
     */
    private Vector getGroupList(){
         SelectQuery sq = new SelectQueryImpl(new Table("DeviceGroup"));
            Column col1 = new Column("DeviceGroup", "GROUPID");
            Column col2 = new Column("DeviceGroup", "GROUPNAME");
            sq.addSelectColumn(col1);
            sq.addSelectColumn(col2);

            Column col3 = new Column("DeviceGroup", "GROUPID");
            Criteria filterCriteria = new Criteria(new Column("DeviceGroup", "GROUPTYPE"),"USER", 0);
            sq.setCriteria(filterCriteria);
            try
            {
             	DataObject dobj = DataAccess.get(sq);
                Vector vecGroup = new Vector();
             	Iterator it = dobj.getRows("DeviceGroup");
                while(it.hasNext())
		        {
                    Row row = (Row)it.next();
                    String groupName = row.get("GROUPNAME").toString();
                    vecGroup.add(groupName);
                    
                }
                return vecGroup;
            }catch(Exception ex){
                 logger.log(Level.INFO,"Exception : ",ex);
            }
        return null;
    }
}
