/*
 * Deletes the task-detail rows picked on the report page, as a Struts action. Only admin users may
 * do so; others get an authorization error before any work. Each TASKID sent as a rowSelection
 * value is removed with its own delete on PMTaskDetails. The taskType and datasourceName
 * parameters are echoed back as attributes for the page that follows.
 */
package com.adventnet.sd.pm.webclient.reports.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Persistence;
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

/**
 * Deletes the selected task detail rows.
 */

public class TaskDetailsDeleteAction extends Action
{
    private Logger logger = Logger.getLogger(TaskDetailsDeleteAction.class.getName());
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {

        // The admin check comes first, so a non-admin request deletes nothing and echoes no
        // attributes.
        if( WebUtil.isAdminUser(request) == false)
        {
            request.setAttribute("errormessage","You are not authorized to delete the task details");
            return mapping.findForward("authorizationerror");
        }

        String[] taskIDs = request.getParameterValues("rowSelection");
        Persistence persistenceAPI = PMUtil.getPersistenceAPI();
        String taskType=request.getParameter("taskType");
        String datasourceName=request.getParameter("datasourceName");
        // Echoing these values lets the forwarded page reopen the same listing.
        if (taskType!=null)
        {
            request.setAttribute("taskType",taskType);
        }
        if (datasourceName!=null)
            request.setAttribute("datasourceName",datasourceName);

        // With no rows selected nothing is deleted and the action still forwards to "success".
        if (taskIDs != null)
        {
            try
            {
                DataAccess.constructDataObject();
                // Each id gets its own delete. If one throws, the action forwards to "failure" and
                // the ids already handled are not restored.
                for(int i = 0; i < taskIDs.length; i++)
                {
                    String tskID = taskIDs[i];
                    Column col = new Column("PMTaskDetails","TASKID");
                    Criteria cri = new Criteria(col, tskID,0);
                    persistenceAPI.delete(cri);
                }
            }
            catch(Exception e)
            {
                logger.log(Level.INFO, "Exception : ", e);
                return mapping.findForward("failure");
            }
        }
        return mapping.findForward("success");
    }
}
