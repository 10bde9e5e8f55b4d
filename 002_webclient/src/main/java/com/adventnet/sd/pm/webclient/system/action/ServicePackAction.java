/*
 * Handles a Struts request to deploy one service pack in one language to a comma-separated list of
 * devices, after first rejecting non-admin users. A request with a non-empty servicePackID counts
 * as a submission. Its form fields become a Properties bag that PMTaskScheduler either runs at
 * once or stores as a one-time schedule. For a run started at once, a MessageBoard listener is
 * registered for the new task id so the status page can follow it. Any other request prepares the
 * deployment page: the selected pack, device and language, the pack's file name, store directory,
 * timeout and, for Office packs, edition configuration.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Persistence;
import com.adventnet.sd.pm.server.message.MessageBoard;
import com.adventnet.sd.pm.server.message.ServerMessageListener;
import com.adventnet.sd.pm.server.message.ServerMessageListenerImpl;
import com.adventnet.sd.pm.server.util.DownloadHelper;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.wengine.PMTaskScheduler;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * This action is called when the servicepack has to be deployed.
 */

public class ServicePackAction extends Action
{
    /**
     * One logger per action instance; it carries the scheduler failures and the Office edition
     * details, while other tracing goes to standard output.
     */
    private Logger logger = Logger.getLogger(ServicePackAction.class.getName());
    
	/**
     * Processes the service pack deployment request. When a service pack is
     * submitted, the deployment is executed now or scheduled once; otherwise
     * the details needed for the deployment page are prepared.
     * <br>
     * @param mapping The ActionMapping, through which the ActionServlet selected
     * this <code>Action</code> instance.
     * @param form The <code>FormBean</code> specified in the ActionMapping.
     * @param request The <code>HttpServletRequest</code> we are processing.
     * @param response The <code>HttpServletResponse</code> we will create.
     * @return The ActionForward instance describing where and how control should
     * be forwarded, or <code>null</code> if the response has already been completed.
     */
	public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {

        // The admin check runs before any parameter is read, so an unauthorised request changes no
        // stored message and schedules nothing.
        if( !WebUtil.isAdminUser(request) ) // To handle unwarranted access
        {
            request.setAttribute("errormessage", "You are not authorized to deploy the ServicePack");
            return mapping.findForward("authorizationerror");
        }
    
    
		// The rebootMsg parameter serves two purposes: here it overwrites the stored custom
		// message for event id 2, and later it becomes the task's reboot message when isRebootMsg
		// is set.
		String customMessage = request.getParameter("rebootMsg");
		Long searchid = new Long(2L);  //The id for the event
		if(customMessage != null)
		{
			try
			{
				ClientCommonUtil.updateDeployCustomMessage(searchid, customMessage);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		// The stored message is read back even right after an update, so the page shows what
		// persisted. If the read throws, customMessage keeps the request value, which may be null.
		try
		{
			customMessage = ClientCommonUtil.getDeployCustomMessage(searchid);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		request.setAttribute("customMessage", customMessage);


		DynaActionForm deviceForm = (DynaActionForm)form;
        String deviceStr = request.getParameter("deviceList");
        String servicePackID = request.getParameter("servicePackID");
        String languageId = request.getParameter("languageId");

        System.out.println("The servicePackID : " + servicePackID + " : Language : " + languageId);

        // A non-empty servicePackID means the form was submitted with a schedule. Otherwise the
        // request is only opening the page, handled in the else branch.
        if((servicePackID != null) && !(servicePackID.equals("")) && (servicePackID.length() > 0) )
        {
            java.lang.Integer dataType = new Integer(0);
            String rebootTime = null;
            String rebootMsg = null;
            java.lang.Long taskId = null;


            String schType = request.getParameter("scheduleType");
            String opType = request.getParameter("operationType");
            String email = request.getParameter("email");
            String timeOut = request.getParameter("timeOut");
            // A missing or blank timeout is sent to the scheduler as "0" rather than left out.
            if(timeOut == null || timeOut.equals(""))
            {
                timeOut = "0";
            }

            String rebootPolicy = request.getParameter("rebootPolicy");
			// Reboot policy codes are remapped from the reboot options. "1" stays 1, or becomes 2
			// when forceReboot is present. "2" becomes 4 with forceReboot, otherwise 3. "0" is
			// passed on unchanged. For example, rebootPolicy=2 without forceReboot is scheduled as
			// "3". A rebootTime is read only for policies 1 and 2.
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

			}

			if(request.getParameter("isRebootMsg") != null)
			{
				rebootMsg = request.getParameter("rebootMsg");
			}

			String officeInstallationType = request.getParameter("officeInstallationType");
			String useAlternateUrl = null;

			// useAlternateUrl is only read when an Office installation type was posted, so both
			// stay null for non-Office packs and are left out of the task properties.
			if(officeInstallationType != null)
			{
				useAlternateUrl = request.getParameter("useAlternateUrl");
			}

			ArrayList servicePackIDArr = new ArrayList();
			// The scheduler takes lists, so the single pack id and language id are each wrapped in
			// a one-element list. A non-numeric id throws NumberFormatException, which this method
			// does not catch.
			Integer servicePackIDInt = new Integer(Integer.parseInt(servicePackID));
			servicePackIDArr.add(servicePackIDInt);

			ArrayList languageList = new ArrayList();
			languageList.add(new Integer(languageId));


			System.out.println("The servicePackID : " + servicePackIDArr);
			ArrayList deviceIDArr = convertAsIntegerList(deviceStr, ",");
			System.out.println("The Device ID : " + deviceIDArr);


			System.out.println("The servicePackID : " + servicePackIDArr);

			// "Now" starts the task and forwards to the live status page. "Once" stores a schedule
			// for the given date and time. Any other value skips both, so taskId stays null and
			// scheduleinfo receives a null taskId.
			if(schType.equals("Now"))
			{
				taskId = scheduleNow(deviceIDArr, servicePackIDArr, languageList, opType,
									 rebootPolicy, rebootTime,	rebootMsg, dataType, email, timeOut, officeInstallationType, useAlternateUrl);
				// A null taskId only comes from scheduleNow catching an exception from executeNow.
				if(taskId == null)
				{
					request.setAttribute("errormessage", "Unable to deploy the ServicePack");
					return mapping.findForward("authorizationerror");
				}
				// The listener is registered on the shared MessageBoard singleton under the new
				// task id, and the same object is put on the request for the sptaskstatus page.
				MessageBoard messageBoard = MessageBoard.getInstance();
				ServerMessageListener listener = new ServerMessageListenerImpl( taskId );
				messageBoard.registerListener(taskId, listener);

				request.setAttribute("messageListener",listener);
				request.setAttribute("taskId",taskId);
				request.setAttribute("taskType",opType);
				request.setAttribute("deviceList",deviceIDArr);
                request.setAttribute("isServicePack", "true");

				return (mapping.findForward("sptaskstatus"));
			}
			else if(schType.equals("Once"))
			{
				String time = request.getParameter("onceTime");
				String date = request.getParameter("onceDate");
				taskId = scheduleOnce(deviceIDArr, servicePackIDArr, languageList, time, date,
							  opType, rebootPolicy, rebootTime,rebootMsg, dataType, email, timeOut, officeInstallationType, useAlternateUrl);
			}

			request.setAttribute("taskId",taskId);
			// Here taskType is an Integer, while the "Now" branch stores the raw String. A
			// non-numeric operationType throws NumberFormatException at this point.
			request.setAttribute("taskType",new Integer(opType));
			return (mapping.findForward("scheduleinfo"));
		}
        else
        {
            String servicePackID1 = null;
			// Requests from the audit page send rowSelection values shaped
			// "servicePackId:deviceId". Each pair sets the pack id, so the last pair's pack wins,
			// and device ids are joined with commas. The language comes from the first device
			// only. For example, "5:10" and "5:11" give pack "5", devices "10,11", and device 10's
			// LANGUAGEID.
			boolean isFromAuditInfo = (request.getParameter("isFromAuditInfo") != null);
			if(isFromAuditInfo)
			{
				deviceStr = null;
				String[] spId_deviceId = request.getParameterValues("rowSelection");
				for (int i = 0; i < spId_deviceId.length; i++)
				{
					String str = spId_deviceId[i];
					StringTokenizer stt = new StringTokenizer(str,":");
					while (stt.hasMoreTokens())
					{
						servicePackID1 = stt.nextToken();
						if (deviceStr == null)
						{
							deviceStr = stt.nextToken();
							languageId = PMUtil.getDeviceInfo(new Integer(deviceStr)).get("LANGUAGEID").toString();

						}
						else
						{
							deviceStr = deviceStr + "," + stt.nextToken();
						}
					}
				}
			}
			else
			{
				// From the normal page, rowSelection is a single pack id and deviceList may
				// repeat. convertAsString joins the values with commas, and yields "" when there
				// are none.
				servicePackID1 = request.getParameter("rowSelection");
				languageId = request.getParameter("languageId");
				String[] deviceArray = request.getParameterValues("deviceList");
				deviceStr = convertAsString(deviceArray);
			}

            System.out.println("The Row Selection List : " + servicePackID1);
            System.out.println("The Device Selection List : " + deviceStr);
            System.out.println("The Language : " + languageId);

			// The pack's database timeout is put on the request. It is "30" when the column is
			// null, and null when no row is found or the lookup fails.
			Properties prop = getServicePackProp(new Integer(servicePackID1));
			request.setAttribute("timeOut", prop.get("timeOut"));

            request.setAttribute("servicePackID", servicePackID1);
            request.setAttribute("languageId", languageId);
            request.setAttribute("deviceList", deviceStr );
            // The file name is the last path segment of the download URL, prefixed by the pack id.
            // For example, id 7 and a URL ending "/sp3.exe" give "7-sp3.exe".
            String path = PMUtil.getSPDownloadURL(new Integer(servicePackID1), new Integer(languageId));
            String fileName = path.substring(path.lastIndexOf('/')+1);
            fileName = servicePackID1 + "-"+ fileName;
            request.setAttribute("spFileName", fileName );
            Properties prop1 = PMUtil.getPatchStoreConfiguration();
            String storeDir = prop1.getProperty("STOREDIR");
            storeDir = DownloadHelper.getStoreDirForLanguage(storeDir,languageId);
            // The language-specific store directory is shown only when STOREDIR is configured.
            if(prop1.getProperty("STOREDIR") != null)
            {
                request.setAttribute("spStoreDir", storeDir );
            }
            ArrayList servicePackIdList=new ArrayList();
            servicePackIdList.add(new Integer(servicePackID1));
            boolean isOfficeSP=PMUtil.isOfficeServicePackSelected(servicePackIdList);
            request.setAttribute("isOfficeSP",new Boolean(isOfficeSP));
            logger.log(Level.INFO, "&&& isOffice2000SR1a : "+isOfficeSP);
            // Office edition AIP and Media configuration is loaded only for Office packs with a
            // device list. The edition ids come from the selected devices.
            if(isOfficeSP&&deviceStr!=null)
            {
                ArrayList deviceIdList=convertAsIntegerList(deviceStr,",");
                ArrayList oeditionIdList=PMUtil.getOfficeEidtionIds(deviceIdList);
                HashMap aipConfigMap=ClientCommonUtil.getOfficeEditionConfig(oeditionIdList,"AIP");
                HashMap mediaConfigMap=ClientCommonUtil.getOfficeEditionConfig(oeditionIdList,"Media");
                request.setAttribute("oeditionIdList",oeditionIdList);
                request.setAttribute("aipConfigMap",aipConfigMap);
                request.setAttribute("mediaConfigMap",mediaConfigMap);
                logger.log(Level.INFO, "&&& oeditionIdList : "+oeditionIdList);
            }

            return(mapping.getInputForward());
        }
	}

	/**
	 * Hashtable-based Properties throws NullPointerException on a null value, so only the Office
	 * options that were posted are added.
	 */
	private void addOfficeDeploymentPolicyProp (Properties prop, String officeInstallationType, String useAlternateUrl) {
		if(officeInstallationType!=null)
		{
			prop.put("officeInstallationType",officeInstallationType);
		}
		if(useAlternateUrl!=null)
		{
			prop.put("useAlternateUrl",useAlternateUrl);
		}
	}

	/**
	 * Builds the property bag for an immediate run and calls executeNow. Any exception is logged
	 * and turned into a null return, which execute reports as "Unable to deploy the ServicePack".
	 * The optional values are added only when non-null, because Properties rejects null values.
	 */
	private Long scheduleNow(ArrayList deviceIDArr, ArrayList servicePackIDArr,
				 ArrayList languageList, String opType, String rebootPolicy,
				 String rebootTime,String rebootMsg, Integer dataType, String email, String timeOut, String officeInstallationType, String useAlternateUrl)
	{
		Properties prop = new Properties();
		prop.put("operationType",opType);
		prop.put("devices", deviceIDArr);
		prop.put("spIds", servicePackIDArr);
		prop.put("languageList", languageList);
		prop.put("dataType", dataType.toString());
		prop.put("timeOut", timeOut);
		prop.put("rebootPolicy", rebootPolicy);
		if(rebootTime != null)
		{
			prop.put("rebootTime", rebootTime);
		}

		if(rebootMsg != null)
		{
			prop.put("rebootMsg", rebootMsg);
		}
        if(email!=null)
        {
            prop.put("email", email);
        }
		addOfficeDeploymentPolicyProp(prop,officeInstallationType,useAlternateUrl);
		System.out.println("Schedule Props : "+prop);
		PMTaskScheduler scheduler = new PMTaskScheduler();
		try
		{
			Long taskId = scheduler.executeNow( prop );
			return taskId;
		}
		catch(Exception ex)
		{
            logger.log(Level.INFO, "Exception : ", ex);
			return null;
		}
	}

	/**
	 * Same properties as scheduleNow, plus the workflow name and a one-time schedule. The posted
	 * time and date are split by ClientCommonUtil into time of day, day, month and year. Unlike
	 * scheduleNow, nothing here catches failures, so the task id from addSchedule is returned as
	 * is.
	 */
	private Long scheduleOnce(ArrayList deviceIDArr, ArrayList servicePackIDArr,
				 ArrayList languageList, String time, String date, String opType,
                 String rebootPolicy, String rebootTime,String rebootMsg,
				 Integer dataType, String email, String timeOut, String officeInstallationType, String useAlternateUrl)
	{
		Properties prop = new Properties();
		prop.put("workflowName","EPMWorkFlow");
		prop.put("operationType",opType);
		prop.put("dataType",dataType.toString());
		prop.put("devices",deviceIDArr);
		prop.put("spIds",servicePackIDArr);
		prop.put("languageList", languageList);
		prop.put("scheduleType", "Once");
		prop.put("timeOfDay", ClientCommonUtil.getConvertedTime(time));
		prop.put("dateOfMonth", ClientCommonUtil.getDayOfDate(date));
		prop.put("monthOfYear", ClientCommonUtil.getMonthOfDate(date));
		prop.put("yearOfDecade", ClientCommonUtil.getYearOfDate(date));
		prop.put("timeOut", timeOut);
		prop.put("rebootPolicy", rebootPolicy);
		if(rebootTime != null)
		{
			prop.put("rebootTime", rebootTime);
		}

		if(rebootMsg != null)
		{
			prop.put("rebootMsg", rebootMsg);
		}
        if(email!=null)
        {
            prop.put("email", email);
        }
		addOfficeDeploymentPolicyProp(prop,officeInstallationType,useAlternateUrl);
		logger.log(Level.INFO, "Schedule Once Properties : "+prop);
		PMTaskScheduler scheduler = new PMTaskScheduler();
		Long taskId = scheduler.addSchedule(prop);
		return taskId;
	}

	/**
	 * Splits a delimited string into Integers. StringTokenizer skips empty tokens, so "3,,5" gives
	 * [3, 5]. A non-numeric token throws NumberFormatException.
	 */
	private ArrayList convertAsIntegerList(String str, String delim)
	{
		StringTokenizer stt = new StringTokenizer(str, delim);
		ArrayList list = new ArrayList();

		while(stt.hasMoreTokens())
		{
			list.add(new Integer(stt.nextToken()));
		}

		return list;
	}

	/**
	 * Joins values with commas, with no trailing comma. For example, {"3","5"} gives "3,5". A null
	 * or empty array gives "".
	 */
	private String convertAsString(String arr[])
	{
		String tempstr = "";
		if(arr==null)
		{
			return tempstr;
		}

		for(int i = 0; i < arr.length; i++){
			if(i == 0){
				tempstr += arr[i];
			}
			else{
				tempstr +=  "," + arr[i];
			}
		}

		return tempstr;
	}

	/**
	 * Looks up the pack's PMMSServicePackInfo row by SERVICEPACKID and returns its TIMEOUT, or
	 * "30" when the column is null. With no matching row, or on any exception (which is only
	 * logged), the returned Properties is empty.
	 */
	private Properties getServicePackProp(Integer servicePackID)
	{
		Properties prop = new Properties();
		try
		{
			com.adventnet.ds.query.Criteria crt = new Criteria(new Column("PMMSServicePackInfo","SERVICEPACKID"),servicePackID,0);
			Persistence perAPI = PMUtil.getPersistenceAPI();
			com.adventnet.persistence.DataObject dobj = perAPI.get("PMMSServicePackInfo", crt);
			if(!dobj.isEmpty())
			{
				com.adventnet.persistence.Row row = dobj.getFirstRow("PMMSServicePackInfo");
				Integer timeOut = (Integer)row.get("TIMEOUT");
				if(timeOut != null)
				{
					prop.put("timeOut",timeOut);
				}
				else
				{
					prop.put("timeOut","30");
				}
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO, "Exception : "+ex);
		}
		return prop;
	}
}
