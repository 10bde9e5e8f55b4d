/*
 * Handles a Struts request to scan devices for missing patches, either at once or on a Once,
 * Daily, Weekly or Monthly schedule. execute turns away users who are neither admin nor demo, and
 * blocks scanning until the Windows and Linux vulnerability updates both report done. When
 * scanType is All, or the form holds no device list, execute returns to the input page with the
 * device ids joined by commas, and the next submission carries that string back in the form. That
 * string is then parsed to Integer ids. One of the schedule helpers builds a Properties map from
 * it and hands it to PMTaskScheduler, and the request forwards to a status or schedule-info page
 * with the task id.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.message.MessageBoard;
import com.adventnet.sd.pm.server.message.ServerMessageListener;
import com.adventnet.sd.pm.server.message.ServerMessageListenerImpl;
import com.adventnet.sd.pm.server.wengine.PMTaskScheduler;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.util.ArrayList;
import java.util.Iterator;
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

public class ScheduleScanAction extends Action
{
	private Logger logger = Logger.getLogger(ScheduleScanAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		// Only admin or demo users may start scans; anyone else gets the authorization error page
		// with a message.
		if(!WebUtil.isAdminUser(request) && !WebUtil.isDemoUser(request))
		{
			request.setAttribute("errormessage", "You are not authorized to scan the device");
			return (mapping.findForward("authorizationerror"));
		}
		// Check for Vulnerability status
		if(!ClientCommonUtil.isVulnerabilityUpdateOver("Windows") || !ClientCommonUtil.isVulnerabilityUpdateOver("Linux"))
		{
			request.setAttribute("errormessage", "Please update vulnerability database before scanning any device");
			if("popup".equals(request.getParameter("showtype")))
			{
				return (mapping.findForward("updatevulnerabilityerror_popup"));
			}

			return (mapping.findForward("updatevulnerabilityerror"));
		}


		// deviceForm is only assigned in the non-All branch below.
		String scanType = null; 
		String groupName = null;
		String deviceStr = ""; 
		DynaActionForm deviceForm = null;
		scanType = request.getParameter("scanType");
		logger.info("ScanType :: "+scanType);
		// For scanType All the devices come from the group named by groupname, not from the form.
		// The query joins DeviceGroup to DeviceToGroup on GROUPID, keeps rows whose GROUPNAME
		// equals that name, and reads DEVICEID and GROUPID.
		if(scanType != null && scanType.equals("All")){
			groupName = request.getParameter("groupname");
			try{
				SelectQuery sq = new SelectQueryImpl(new Table("DeviceGroup"));
				Join join1 = new Join("DeviceGroup","DeviceToGroup", new String[] {"GROUPID"}, new String[] {"GROUPID"},2);

				sq.addJoin(join1);  
				Column col1 = new Column("DeviceToGroup","DEVICEID");
				Column col2 = new Column("DeviceToGroup","GROUPID");
				sq.addSelectColumn(col1);
				sq.addSelectColumn(col2);
				Criteria cri = new Criteria(new Column("DeviceGroup","GROUPNAME"),groupName,0);
				sq.setCriteria(cri);
				DataObject dObj = DataAccess.get(sq);
				Iterator it = dObj.getRows("DeviceToGroup");


				// count marks the first row so no leading comma is added: rows with device ids 5
				// and 7 give "5,7". An empty group leaves deviceStr empty.
				int count = 0;
			
				while(it.hasNext()){
					Row r = (Row)it.next();
					Integer dId = (Integer)r.get("DEVICEID");
					if(count == 0){
						deviceStr = dId.toString(); 
					}else{
						deviceStr = deviceStr + ","+dId.toString();
					}
					
					++count;

				}

				// The joined ids and scanType All go back to the input page so the user can pick a
				// schedule; they come back as the form's deviceList on the next submit.
				request.setAttribute("deviceList",deviceStr);
				request.setAttribute("scanType","All");
				return mapping.getInputForward();
			}catch (Exception e){
				// A query failure is only logged, and execution continues to the device-list check
				// below.
				logger.log(Level.INFO, "Exception : ", e);
			}

		}else{
			// Outside the All path, the device list is the comma-joined string the input page
			// posted back.
			deviceForm = (DynaActionForm)form;
			deviceStr = (String) deviceForm.get("deviceList");
		}
		// A non-empty device list means the schedule form was submitted; a null or empty one means
		// the first visit, handled in the else branch.
		if(deviceStr != null && !deviceStr.equals("") && deviceStr.length() > 0)
		{
			String schType = (String) deviceForm.get("scheduleType");

			// Parses e.g. "5,7" into Integer 5 and Integer 7.
			ArrayList deviceList = convertAsIntegerList(deviceStr,",");
			String email = request.getParameter("email");

			logger.log(Level.INFO,"The updateDB  param : "+request.getParameter("updateDB"));
			// updateDB becomes true whenever the updateDB parameter is present, whatever its
			// value.
			Boolean updateDB = new Boolean(false);
			if(request.getParameter("updateDB")!=null) {
				updateDB = new Boolean(true);
			}

			// Without nonSecurityScan the scan is limited to Security updates; with it, updateType
			// stays All.
			String updateType = "All";
			if(request.getParameter("nonSecurityScan") == null) {
				updateType = "Security";
			}
			logger.log(Level.INFO,"Scan Type : ",updateType);
			Long taskId = null;

			// Now runs the task at once and shows live progress; the other types only register a
			// schedule and fall through to the schedule-info page.
			if (schType.equals("Now"))
			{
				// A null id means the scheduler threw; scheduleScanNow has already logged it.
				taskId = scheduleScanNow(deviceList, email, updateDB, updateType);
				if(taskId == null)
				{
					request.setAttribute("errormessage", "Unable to start the scan task");
					return mapping.findForward("authorizationerror");
				}

				//register Message Listeners for scanTask
				MessageBoard messageBoard = MessageBoard.getInstance();
				// The listener is keyed by the new task id on the shared MessageBoard and is also
				// passed to the view in the request.
				ServerMessageListener listener = new ServerMessageListenerImpl(taskId);
				messageBoard.registerListener(taskId,listener);

				request.setAttribute("messageListener",listener);
				request.setAttribute("taskId",taskId);
				request.setAttribute("taskType",String.valueOf(2)); //for Now
				// When a database update was requested, updatevulstatus is shown instead of
				// taskstatus; both get the device string as title_substr.
				if(updateDB) {
					request.setAttribute("title_substr",deviceStr);
					return(mapping.findForward("updatevulstatus"));
				}
				request.setAttribute("title_substr",deviceStr);
				return (mapping.findForward("taskstatus"));
			}
			else if (schType.equals("Once"))
			{
				String time = (String) deviceForm.get("onceTime");
				String date = (String) deviceForm.get("onceDate");
				taskId = scheduleScanOnce(deviceList, time, date, email, updateDB, updateType);
			}
			else if (schType.equals("Daily"))
			{
				String time = (String) deviceForm.get("dailyTime");
				String date = (String) deviceForm.get("dailyDate");
				String dailyIntervalType = (String) deviceForm.get("dailyIntervalType");
				taskId = scheduleScanDaily(deviceList, time, date, dailyIntervalType, email, updateDB, updateType);
			}
			else if (schType.equals("Weekly"))
			{
				String time = (String) deviceForm.get("weeklyTime");
				// Weekly days are read from the raw request, not the form; with none checked the
				// request stops at the general error page.
				String[] daysOfWeek = (String[]) request.getParameterValues("daysOfWeek");
				if(daysOfWeek == null){
					request.setAttribute("errormessage","select atleast one day");
					return (mapping.findForward("generalerror"));
				}
				taskId = scheduleScanWeekly(deviceList, time, daysOfWeek, email, updateDB, updateType);
			}
			else if (schType.equals("Monthly"))
			{
				String time = (String) deviceForm.get("monthlyTime");
				// Months are also read from the request, and at least one is required.
				String[] months = (String[]) request.getParameterValues("monthlyMonths");
				if(months == null){
					request.setAttribute("errormessage","select atleast one month");
					return (mapping.findForward("generalerror"));
				}
				String monthlyPerform = (String) deviceForm.get("monthlyPerform");
				String dayOfWeek = null;
				String dayOfMonth = null;
				
				// monthlyPerform picks which field is read: WeekDay reads monthlyWeekDay and Day
				// reads monthlyDay. Any other value leaves both null.
				if(monthlyPerform.equals("WeekDay"))
				{
					dayOfWeek = (String) deviceForm.get("monthlyWeekDay");
				}
				else if(monthlyPerform.equals("Day"))
				{
					dayOfMonth = (String) deviceForm.get("monthlyDay");
				}
				taskId = scheduleScanMonthly(deviceList, time, monthlyPerform, months, dayOfWeek, dayOfMonth, email, updateDB, updateType);
			}
			// Once, Daily, Weekly and Monthly all reach here, and an unrecognised scheduleType
			// leaves taskId null. taskType is the Integer 9 here, unlike the String "2" used for
			// Now.
			request.setAttribute("taskId",taskId);
			request.setAttribute("taskType",new Integer("9"));
			logger.log(Level.INFO,"The TaskId passed for Scheduled : "+taskId);
			return(mapping.findForward("scheduleinfo"));
		}
		// first time coming
		else
		{
			// First visit: the ids of the checked rows are joined with commas (rows 3 and 8 give
			// "3,8") and sent back to the input page as deviceList. With no row checked, the
			// parameters are logged through WebUtil and the general error page is shown.
			String[] deviceArr = request.getParameterValues("rowSelection");
			if(deviceArr == null){
				WebUtil.debugParameterValues(request);
				request.setAttribute("errormessage","select atleast one device");
				return (mapping.findForward("generalerror"));
			}
			deviceStr ="";
			for(int i = 0; i< deviceArr.length; i++)
			{
				if(i == 0)
					deviceStr = deviceArr[i];
				else
					deviceStr = deviceStr + ","+deviceArr[i];
			}
			request.setAttribute("deviceList",deviceStr);
			return mapping.getInputForward();
		}
	}

	/**
	 * Splits str on any of the delimiter characters and parses each token as an Integer.
	 * StringTokenizer skips empty tokens, so "5,,7" gives [5, 7], while a non-numeric token throws
	 * NumberFormatException.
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

	/**
	 * Builds the run-now task properties and has a new PMTaskScheduler execute them, returning the
	 * task id. Any exception, including one from the scheduler constructor, is logged and becomes
	 * null, which execute reports as a start failure. Unlike the scheduled helpers, it sets no
	 * workflowName or schedule fields.
	 */
	private Long scheduleScanNow(ArrayList deviceList, String email, Boolean updateDB, String updateType)
	{
		Properties prop = new Properties();
		prop.put("operationType","9");
		prop.put("devices",deviceList);
		// Properties extends Hashtable, which rejects null values, so the optional email is added
		// only when the parameter was sent.
		if(email != null) {
			prop.put("email", email);
		}

		prop.put("updateDB",updateDB);
		prop.put("updateType",updateType);

		PMTaskScheduler scheduler = null;
		try {
			scheduler = new PMTaskScheduler();
			Long taskId = scheduler.executeNow(prop);
			return taskId;
		} catch(Exception ex) {
			logger.log(Level.INFO,"Exception : ",ex);
		}

		return null;
	}

	/**
	 * Registers a one-time schedule: the form's time goes through getConvertedTime and the date is
	 * split into day, month and year fields. Exceptions from addSchedule are not caught here and
	 * propagate out of execute.
	 */
	private Long scheduleScanOnce(ArrayList deviceList, String time, String date, String email, Boolean updateDB, String updateType)
	{
		Properties prop = new Properties();
		prop.put("workflowName","EPMWorkFlow");
		prop.put("operationType","9");
		prop.put("devices",deviceList);
		prop.put("scheduleType","Once");

		prop.put("timeOfDay",ClientCommonUtil.getConvertedTime(time));
		prop.put("dateOfMonth",ClientCommonUtil.getDayOfDate(date));
		prop.put("monthOfYear",ClientCommonUtil.getMonthOfDate(date));
		prop.put("yearOfDecade",ClientCommonUtil.getYearOfDate(date));
		if(email != null) {
			prop.put("email", email);
		}

		prop.put("updateDB",updateDB);
		if(updateType != null) {
			prop.put("updateType",updateType);
		}
		logger.log(Level.INFO,"Schedule Once Properties : "+prop);

		PMTaskScheduler scheduler = new PMTaskScheduler();
		Long taskId = scheduler.addSchedule(prop);
		return taskId;
	}

	/**
	 * Same fields as the Once schedule, plus dailyScheduleType taken from the form's interval
	 * type.
	 */
	private Long scheduleScanDaily(ArrayList deviceList, String time, String date, String dailyIntervalType, String email, Boolean updateDB, String updateType)
	{
		Properties prop = new Properties();
		prop.put("workflowName","EPMWorkFlow");
		prop.put("operationType","9");
		prop.put("devices",deviceList);
		prop.put("scheduleType","Daily");
		prop.put("dailyScheduleType",dailyIntervalType);

		prop.put("timeOfDay",ClientCommonUtil.getConvertedTime(time));
		prop.put("dateOfMonth",ClientCommonUtil.getDayOfDate(date));
		prop.put("monthOfYear",ClientCommonUtil.getMonthOfDate(date));
		prop.put("yearOfDecade",ClientCommonUtil.getYearOfDate(date));

		if(email != null) {
			prop.put("email", email);
		}
		prop.put("updateDB",updateDB);
		if(updateType != null) {
			prop.put("updateType",updateType);
		}
		logger.log(Level.INFO, "Schedule Once Properties : "+prop);

		PMTaskScheduler scheduler = new PMTaskScheduler();
		Long taskId = scheduler.addSchedule(prop);
		return taskId;
	}

	/**
	 * Weekly schedules carry only the converted time and the checked days, copied into an
	 * ArrayList under daysOfWeek; no date fields are set.
	 */
	private Long scheduleScanWeekly(ArrayList deviceList, String time, String[] daysOfWeek, String email, Boolean updateDB, String updateType)
	{
		Properties prop = new Properties();
		prop.put("workflowName","EPMWorkFlow");
		prop.put("operationType","9");
		prop.put("devices",deviceList);
		prop.put("scheduleType","Weekly");

		prop.put("timeOfDay",ClientCommonUtil.getConvertedTime(time));

		ArrayList daysOfWeekList = new ArrayList();
		for(int i=0;i<daysOfWeek.length;i++)
			daysOfWeekList.add(daysOfWeek[i]);
		prop.put("daysOfWeek",daysOfWeekList);
		if(email != null) {
			prop.put("email", email);
		}

		prop.put("updateDB",updateDB);
		if(updateType != null) {
			prop.put("updateType",updateType);
		}
		logger.log(Level.INFO,"Schedule Once Properties : "+prop);

		PMTaskScheduler scheduler = new PMTaskScheduler();
		Long taskId = scheduler.addSchedule(prop);
		return taskId;
	}

	/**
	 * Monthly schedules store the chosen months as monthsList and, depending on dayType, either
	 * dayOfWeek or dateOfMonth. Here dateOfMonth holds the form's raw monthlyDay rather than a
	 * value split from a date.
	 */
	private Long scheduleScanMonthly(ArrayList deviceList, String time, String dayType, String[] months, String dayOfWeek, String dayOfMonth, String email, Boolean updateDB, String updateType)
	{
		Properties prop = new Properties();
		prop.put("workflowName","EPMWorkFlow");
		prop.put("operationType","9");
		prop.put("devices",deviceList);
		prop.put("scheduleType","Monthly");

		prop.put("timeOfDay",ClientCommonUtil.getConvertedTime(time));

		ArrayList monthsList = new ArrayList();
		for(int i=0;i<months.length;i++)
			monthsList.add(months[i]);
		prop.put("monthsList",monthsList);

		if(dayType.equals("WeekDay")) {
			prop.put("dayOfWeek",dayOfWeek);
		}
		else if(dayType.equals("Day")) {
			prop.put("dateOfMonth",dayOfMonth);
		}

		if(email != null) {
			prop.put("email", email);
		}
		prop.put("updateDB",updateDB);
		if(updateType != null) {
			prop.put("updateType",updateType);
		}

		PMTaskScheduler scheduler = new PMTaskScheduler();
		Long taskId = scheduler.addSchedule(prop);
		return taskId;

	}
}
