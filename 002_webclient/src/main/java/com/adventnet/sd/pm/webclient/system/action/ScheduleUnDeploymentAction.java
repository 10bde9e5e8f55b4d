/*
 * Handles a Struts request to remove patches from devices, either now or once at a given date and
 * time. execute allows only admin users. It first saves the rebootMsg parameter as the custom
 * message under searchid 3 when one was sent, then reads the stored message back for the page. A
 * request with no patch list returns to the input page with the checked patch ids, the device list
 * and a repeated language list, all comma-joined, and the next submission carries these back. It
 * then maps the reboot options to a policy code, builds a Properties map in scheduleNow or
 * scheduleOnce and hands it to PMTaskScheduler.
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
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ScheduleUnDeploymentAction extends Action
{
	private Logger logger = Logger.getLogger(ScheduleUnDeploymentAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		if(!WebUtil.isAdminUser(request))
		{
			request.setAttribute("errormessage","You are not authorized to undeploy the patch");
			return (mapping.findForward("authorizationerror"));
		}
			// The message is written before it is read, so a sent rebootMsg is what the page
			// shows. Failures in either step are printed and leave customMessage as the parameter
			// value, or null.
			Long searchid = new Long(3L);
  		String customMessage = request.getParameter("rebootMsg");
  			if(customMessage!=null)
  			{
  		    try
  		    {
  			ClientCommonUtil.updateDeployCustomMessage(searchid,customMessage);
  		    }
  		    catch (Exception e) 
  		    {
  			e.printStackTrace();
  		    }
  			}
  		try
  			{
  			    customMessage = ClientCommonUtil.getDeployCustomMessage(searchid);
  			}
  			catch (Exception e) 
  			{
  				e.printStackTrace();
  			}
  			request.setAttribute("customMessage",customMessage);
		DynaActionForm deviceForm = (DynaActionForm)form;
		String deviceStr = (String)deviceForm.get("deviceList");
		String patchStr = (String)deviceForm.get("patchList");
		System.out.println("The Patches List : "+patchStr);

		// A non-empty patchList means the schedule form was submitted; otherwise this is the first
		// visit, handled in the else branch.
		if(patchStr != null && !patchStr.equals("") && patchStr.length() > 0)
		{
			String schType = (String)deviceForm.get("scheduleType");

			// Patch ids are parsed as Long and device ids as Integer.
			ArrayList patchList = convertAsLongList(patchStr, ",");

			ArrayList deviceList = convertAsIntegerList(deviceStr,",");
			System.out.println("The Device List : "+deviceList);
			System.out.println("The Patch List : "+patchList);

			String opType = (String) deviceForm.get("operationType");

			Long taskId = null;
			String email = request.getParameter("email");
			String rebootPolicy = request.getParameter("rebootPolicy");
			String rebootTime = null;
			String rebootMsg = null;

			// The form's policy and forceReboot combine into the code sent to the scheduler. 1
			// stays 1, or becomes 2 with forceReboot; 2 becomes 3, or 4 with forceReboot; 0 passes
			// unchanged with no reboot time. For example, policy 2 with forceReboot checked sends
			// 4 together with the posted rebootTime.
			if(rebootPolicy.equals("1"))
			{
				rebootTime = request.getParameter("rebootTime");
				if(request.getParameter("forceReboot") != null)
				{
					System.out.println("Inside Force Reboot : "+request.getParameter("forceReboot"));
					rebootPolicy = "2";
				}
			}
			else if(rebootPolicy.equals("2"))
			{
				rebootTime = request.getParameter("rebootTime");
				if(request.getParameter("forceReboot") != null)
				{
					System.out.println("Inside Force Reboot : "+request.getParameter("forceReboot"));
					rebootPolicy = "4";
				}
				else
				{
					rebootPolicy = "3";
				}
			}
			else if(rebootPolicy.equals("0"))
			{
				// no parameters
			}
			// The reboot message goes to the task only when isRebootMsg is checked, although it
			// was already stored as the custom message above.
			if(request.getParameter("isRebootMsg") != null)
			 rebootMsg = request.getParameter("rebootMsg");

			String strLanguageList = request.getParameter("languageList");
			// languageList is parsed with ClientCommonUtil's converter, not this class's own.
			ArrayList languageList = ClientCommonUtil.convertAsIntegerList(strLanguageList,",");
			// Now starts the task, registers a MessageBoard listener for its id and shows the
			// undeployment status page; Once registers a schedule. Any other scheduleType leaves
			// taskId null and forwards to schedule-info.
			if(schType.equals("Now"))
			{
				taskId = scheduleNow(deviceList, patchList, languageList, opType, rebootPolicy, rebootTime, rebootMsg, email);
				if(taskId == null)
				{
					request.setAttribute("errormessage","Unable to start the undeployment task");
					return (mapping.findForward("authorizationerror"));
				}

				//register Message Listeners for undeployment task
				MessageBoard messageBoard = MessageBoard.getInstance();
				ServerMessageListener listener = new ServerMessageListenerImpl(taskId);
				messageBoard.registerListener(taskId,listener);

				request.setAttribute("messageListener",listener);
				request.setAttribute("taskId",taskId);
				// taskType here is the operation type as a String; the schedule path below sends
				// it as an Integer.
				request.setAttribute("taskType",opType);
				return (mapping.findForward("undeploymenttaskstatus"));
			}
			else if(schType.equals("Once"))
			{
				String time = (String) deviceForm.get("onceTime");
				String date = (String) deviceForm.get("onceDate");
				taskId = scheduleOnce(deviceList, patchList, languageList, time, date, opType, rebootPolicy, rebootTime, rebootMsg, email);
			}
			request.setAttribute("taskId",taskId);
			request.setAttribute("taskType",new Integer(opType));
			return(mapping.findForward("scheduleinfo"));
		}
		// first time coming
		else
		{
			// First visit: the checked patch ids are joined with commas, and the languageList
			// value is repeated once per patch, so three patches with language "1" give "1,1,1".
			// With no rows checked, patchStr is empty and languageStr is null.
			String[] patchArr = request.getParameterValues("rowSelection");
			patchStr ="";
			String languageStrVal = request.getParameter("languageList");
                        String languageStr = null;
			for(int i = 0; patchArr != null && i< patchArr.length; i++)
			{
				if(i == 0)
				{
					patchStr = patchArr[i];
					languageStr = languageStrVal;
                                }
				else
				{
					patchStr = patchStr + ","+patchArr[i];
					languageStr = languageStr + ","+languageStrVal;
                                }
			}
                        deviceStr = request.getParameter("deviceList");
			System.out.println("The Row Selection List : "+patchStr);
			request.setAttribute("patchList",patchStr);
			request.setAttribute("deviceList",deviceStr);
                        request.setAttribute("languageList",languageStr);
			return mapping.getInputForward();
		}
	}

	/**
	 * Same parsing as convertAsLongList but to Integer: empty tokens are skipped, and a
	 * non-numeric token throws NumberFormatException.
	 */
	private ArrayList convertAsIntegerList(String str, String delim)
	{
		StringTokenizer stt = new StringTokenizer(str, delim);
		ArrayList list = new ArrayList();
		while(stt.hasMoreTokens()) {
			list.add(new Integer(stt.nextToken()));
		}
		return list;
	}

	private ArrayList convertAsLongList(String str, String delim)
	{
		StringTokenizer stt = new StringTokenizer(str, delim);
		ArrayList list = new ArrayList();
		while(stt.hasMoreTokens()) {
			list.add(new Long(stt.nextToken()));
		}
		return list;
	}	

	/**
	 * Runs the undeployment at once. Optional values are added only when non-null, because
	 * Properties, a Hashtable, rejects null values. A failure in executeNow is logged and returns
	 * null, which execute reports as a start failure. The scheduler is created outside the try, so
	 * a constructor exception is not caught here.
	 */
	private Long scheduleNow(ArrayList deviceList, ArrayList patchList, ArrayList languageList, String opType, String rebootPolicy, String rebootTime, String rebootMsg, String email)
	{
		Properties prop = new Properties();
		prop.put("operationType",opType);
		prop.put("devices",deviceList);
		prop.put("patches",patchList);
		prop.put("languageList",languageList);
		prop.put("rebootPolicy",rebootPolicy);
		if(rebootTime != null) {
			prop.put("rebootTime",rebootTime);
		}
		if(rebootMsg != null) {
			prop.put("rebootMsg",rebootMsg);
		}
		if(email != null) {
			prop.put("email",email);
		}

		PMTaskScheduler scheduler = new PMTaskScheduler();
		try {
			Long taskId = scheduler.executeNow(prop);
			return taskId;
		} catch(Exception ex) {
			logger.log(Level.INFO,"Exception : ",ex);
		}

		return null;
	}

	/**
	 * Builds the same properties as scheduleNow plus workflowName, scheduleType Once, the
	 * converted time and the split date fields, then registers them with addSchedule. Exceptions
	 * are not caught.
	 */
	private Long scheduleOnce(ArrayList deviceList, ArrayList patchList, ArrayList languageList, String time, String date,String opType, String rebootPolicy, String rebootTime, String rebootMsg, String email)
	{
		Properties prop = new Properties();
		prop.put("workflowName","EPMWorkFlow");
		prop.put("operationType",opType);
		prop.put("devices",deviceList);
		prop.put("patches",patchList);
		prop.put("languageList",languageList);
		prop.put("scheduleType","Once");

		prop.put("timeOfDay",ClientCommonUtil.getConvertedTime(time));
		prop.put("dateOfMonth",ClientCommonUtil.getDayOfDate(date));
		prop.put("monthOfYear",ClientCommonUtil.getMonthOfDate(date));
		prop.put("yearOfDecade",ClientCommonUtil.getYearOfDate(date));

		prop.put("rebootPolicy",rebootPolicy);
		if(rebootTime != null) {
			prop.put("rebootTime",rebootTime);
		}
		if(rebootMsg != null) {
			prop.put("rebootMsg",rebootMsg);
		}
		if(email != null) {
			prop.put("email",email);
		}

		logger.log(Level.INFO,"Schedule Once Properties : "+prop);

		PMTaskScheduler scheduler = new PMTaskScheduler();
		Long taskId = scheduler.addSchedule(prop);
		return taskId;
	}

}
