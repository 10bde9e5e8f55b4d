/*
 * Schedules a patch download for an admin user in two passes through the same action. On the first
 * pass the form has no patch list, so the selected rows are turned into comma-separated patch and
 * language strings and the input page is shown again with them. On the second pass those strings
 * are parsed into lists. The task is then either started at once through PMTaskScheduler, with a
 * MessageBoard listener registered for progress, or added as a one-time schedule. The resulting
 * task id drives the status or schedule info page.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.sd.pm.server.message.MessageBoard;
import com.adventnet.sd.pm.server.message.ServerMessageListener;
import com.adventnet.sd.pm.server.message.ServerMessageListenerImpl;
import com.adventnet.sd.pm.server.wengine.PMTaskScheduler;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ScheduleDownloadAction extends Action {

    private Logger logger = Logger.getLogger(ScheduleDownloadAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		if(!WebUtil.isAdminUser(request)) {
			request.setAttribute("errormessage","You are not authorized to schedule the download");
			return mapping.findForward("authorizationerror");
		}

		DynaActionForm deviceForm = (DynaActionForm)form;
		
		String patchStr=(String)deviceForm.get("patchList");
		System.out.println("The Patches List : "+patchStr);

        // No patches in the form yet: collect the selected rows and return to the input page
        if ((patchStr == null || patchStr.equals("") || patchStr.length() <= 0))
        {
            // With no rows selected, the input page is redisplayed without patch or language
            // attributes.
            String[] patchArr =  request.getParameterValues("rowSelection");
            if (patchArr == null)
            {
                return mapping.getInputForward();
            }
            String languageStrVal = request.getParameter("languageList");
            String languageStr = null;

            // When one language is chosen for all rows, it is repeated once per patch so the two
            // strings stay in step; rows 101 and 102 with language 5 give 101,102 and 5,5. Without
            // that parameter, ClientCommonUtil derives both strings from the row values
            // themselves.
            if (languageStrVal != null)
            {
                for (int i = 0; i < patchArr.length; i++) {

                    if (i == 0) {
                        patchStr = patchArr[i];
                        languageStr = languageStrVal;
                    }
                    else {
                        patchStr = patchStr + "," + patchArr[i];
                        languageStr = languageStr + "," + languageStrVal;
                    }
                }
            }
            else
            {
                Properties prop = ClientCommonUtil.parsePatchAndLanguageToString(patchArr);
                patchStr = prop.getProperty("patchList");
                languageStr = prop.getProperty("languageList");
            }

            System.out.println("The Row Selection List : "+patchStr);

            request.setAttribute("patchList", patchStr);
            request.setAttribute("languageList", languageStr);

            return mapping.getInputForward();
        }

        String schType = (String) deviceForm.get("scheduleType");
        ArrayList patchList = ClientCommonUtil.convertAsLongList(patchStr,",");

		System.out.println("The Patch List : "+patchList);

        // The language list is read from the request parameter, not the form, and parsed as
        // integers, while patches are parsed as longs.
        String strLanguageList = request.getParameter("languageList");
        ArrayList languageList = ClientCommonUtil.convertAsIntegerList(strLanguageList,",");
        String opType = (String) deviceForm.get("operationType");
        String email = request.getParameter("email");

        Long taskId = null;
        if ( schType.equals("Now"))
        {
            taskId = scheduleNow(patchList,languageList,opType,email);
            // A null id means executeNow threw or returned nothing. The user is sent to the error
            // forward with a message instead of a status page.
            if(taskId == null)
            {
                request.setAttribute("errormessage", "Unable to start the download task");
                return mapping.findForward("authorizationerror");
            }
            MessageBoard messageBoard = MessageBoard.getInstance();
            // The listener is registered under the task id before the status page is shown, and
            // the same object is passed to the page through the request.
            ServerMessageListener listener = new ServerMessageListenerImpl(taskId);
            messageBoard.registerListener(taskId,listener);
            request.setAttribute("messageListener",listener);
            request.setAttribute("taskId",taskId);
            request.setAttribute("taskType",String.valueOf(7));
            request.setAttribute("title_substr",patchStr);
			return mapping.findForward("downloadtaskstatus");
        }
        else if ( schType.equals("Once") ) {
            String time = (String) deviceForm.get("onceTime");
            String date = (String) deviceForm.get("onceDate");
            taskId = scheduleOnce(patchList,languageList,time,date,opType,email);
        }
        // Reached for Once and for any other scheduleType value; in the latter case no task is
        // created and taskId stays null. opType must be numeric here because it is parsed into an
        // Integer.
        request.setAttribute("taskId",taskId);
        request.setAttribute("taskType", new Integer(opType));
        return mapping.findForward("scheduleinfo");
	}

    /**
     * Runs the download immediately. email is added only when given, and any exception is logged
     * and turned into a null return.
     */
    private Long scheduleNow(ArrayList patchList,ArrayList languageList,String opType, String email)
    {
        Properties prop = new Properties();
        prop.put("operationType",opType);
        prop.put("patches",patchList);
        prop.put("languageList",languageList);
        if ( email != null)
        {
            prop.put("email",email);
        }
        PMTaskScheduler scheduler = new PMTaskScheduler();
        Long taskId = null;
        try
        {
            taskId = scheduler.executeNow(prop);
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO,"Exception : ",ex);
        }
        return taskId;
    }

    /**
     * Builds a one-time schedule for the EPMWorkFlow workflow, splitting the form's time and date
     * into the separate fields the scheduler takes. Unlike scheduleNow, an exception from
     * addSchedule is not caught here.
     */
    private Long scheduleOnce(ArrayList patchList,ArrayList languageList,String time,String date,String opType, String email) {
        Properties prop = new Properties();
        prop.put("workflowName","EPMWorkFlow");
        prop.put("operationType",opType);
        prop.put("patches",patchList);
        prop.put("languageList",languageList);
        prop.put("scheduleType","Once");
        prop.put("timeOfDay", ClientCommonUtil.getConvertedTime(time));
        prop.put("dateOfMonth", ClientCommonUtil.getDayOfDate(date));
        prop.put("monthOfYear", ClientCommonUtil.getMonthOfDate(date));
        prop.put("yearOfDecade", ClientCommonUtil.getYearOfDate(date));
        if ( email != null)
        {
            prop.put("email",email);
        }
        logger.log(Level.INFO,"Schedule Once Properties : "+prop);
        PMTaskScheduler scheduler = new PMTaskScheduler();
        Long taskId = scheduler.addSchedule(prop);

        return taskId;
    }
}
