/*
 * Handles a Struts request to download one service pack in one language into the patch store,
 * after first rejecting non-admin users. A non-empty servicePackID means the download is
 * submitted: it either runs at once through PMTaskScheduler, with a MessageBoard listener
 * registered for status tracking, or is stored as a one-time schedule. Any other request prepares
 * the download page with the pack's file name and store directory. The task properties name no
 * devices, reboot policy or timeout; they carry only packs, languages, operation type and optional
 * email.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.sd.pm.server.message.MessageBoard;
import com.adventnet.sd.pm.server.message.ServerMessageListener;
import com.adventnet.sd.pm.server.message.ServerMessageListenerImpl;
import com.adventnet.sd.pm.server.util.DownloadHelper;
import com.adventnet.sd.pm.server.util.PMUtil;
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

/**
 * This action is called when the servicepack has to be downloaded.
 */

public class ServicePackDownloadAction extends Action
{
    
    /**
     * Receives only scheduler failures from scheduleNow and the one-time schedule properties.
     * Other tracing goes to standard output.
     */
    private Logger logger = Logger.getLogger(ServicePackDownloadAction.class.getName());
    
	/**
     * Processes the service pack download request. When a service pack is
     * submitted, the download is executed now or scheduled once; otherwise
     * the details needed for the download page are prepared.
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

        // The admin check comes first, so an unauthorised request never reaches the scheduler.
        if( !WebUtil.isAdminUser(request) ) // To handle unwarranted access
        {
            request.setAttribute("errormessage", "You are not authorized to download the ServicePack");
            return mapping.findForward("authorizationerror");
        }
        DynaActionForm deviceForm = (DynaActionForm)form;
        String servicePackID = request.getParameter("servicePackID");
        String languageId = request.getParameter("languageId");

        System.out.println("The servicePackID : "+servicePackID+" : Language : "+languageId);

        // A non-empty servicePackID marks a submitted download. Otherwise the request only opens
        // the download page.
        if((servicePackID != null) && !(servicePackID.equals("")) && (servicePackID.length() > 0) )
        {
            java.lang.Long taskId = null;


            String schType = request.getParameter("scheduleType");

            ArrayList servicePackIDArr = new ArrayList();
            Integer servicePackIDInt = new Integer(Integer.parseInt(servicePackID));
            servicePackIDArr.add(servicePackIDInt);

            ArrayList languageList = new ArrayList();
            // A missing or non-numeric languageId throws NumberFormatException, which is not
            // caught here.
            languageList.add(new Integer(languageId));
            System.out.println("The servicePackID : "+servicePackIDArr);

            String opType = request.getParameter("operationType");
            String email = request.getParameter("email");
            // "Now" forwards to the live status page, and "Once" stores a schedule. Any other
            // value leaves taskId null for scheduleinfo.
            if(schType.equals("Now"))
            {
                taskId = scheduleNow(servicePackIDArr,languageList,opType,email);
                if(taskId == null)
                {
                    request.setAttribute("errormessage", "Unable to start the ServicePack download");
                    return mapping.findForward("authorizationerror");
                }
                // The listener is registered on the MessageBoard singleton under the task id and
                // also handed to the sptaskstatus page, together with the pack id.
                MessageBoard messageBoard = MessageBoard.getInstance();
                ServerMessageListener listener = new ServerMessageListenerImpl( taskId );
                messageBoard.registerListener(taskId, listener);

                request.setAttribute("messageListener",listener);
                request.setAttribute("taskId",taskId);
                request.setAttribute("taskType",opType);
                request.setAttribute("servicePackID",servicePackID);

                return (mapping.findForward("sptaskstatus"));
            }
            else if(schType.equals("Once"))
            {
                String time = request.getParameter("onceTime");
                String date = request.getParameter("onceDate");
                taskId = scheduleOnce(servicePackIDArr,languageList,time,date,opType,email);
            }

            request.setAttribute("taskId",taskId);
            // taskType is an Integer here, while the "Now" branch passes the raw String.
            request.setAttribute("taskType",new Integer(opType));
            return (mapping.findForward("scheduleinfo"));
        }
        else
        {
            // On the page request, rowSelection holds the single chosen pack id.
            String servicePackID1 = request.getParameter("rowSelection");
            languageId = request.getParameter("languageId");
            System.out.println("The Row Selection List : "+servicePackID1+" : Language aaa : "+languageId);
            request.setAttribute("servicePackID",servicePackID1);
            request.setAttribute("languageId",languageId);
            String path = PMUtil.getSPDownloadURL(new Integer(servicePackID1),new Integer(languageId));

            // The file name is the download URL's last segment prefixed by the pack id. For
            // example, id 7 and ".../sp3.exe" give "7-sp3.exe".
            String fileName = path.substring(path.lastIndexOf('/')+1);
            fileName = servicePackID1 + "-"+ fileName;

            request.setAttribute("spFileName",fileName);

            Properties prop = PMUtil.getPatchStoreConfiguration();

            String storeDir = prop.getProperty("STOREDIR");
            storeDir = DownloadHelper.getStoreDirForLanguage(storeDir,languageId);

            // The language-specific store directory is set only when STOREDIR is configured.
            if(prop.getProperty("STOREDIR") != null)
            {
                request.setAttribute("spStoreDir",storeDir);
            }

            return(mapping.getInputForward());
        }
	}

	/**
	 * Starts the download immediately. An exception from executeNow is logged and becomes null,
	 * which execute reports as "Unable to start the ServicePack download". Email is added only
	 * when present, because Properties rejects null values.
	 */
	private Long scheduleNow(ArrayList servicePackIDArr,ArrayList languageList,String opType,String email)
	{
		Properties prop = new Properties();
		prop.put("operationType",opType);
		prop.put("spIds", servicePackIDArr);
		prop.put("languageList", languageList);
        if(email!=null)
        {
            prop.put("email", email);
        }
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
	 * Stores a one-time download schedule built from the posted time and date, split by
	 * ClientCommonUtil into time of day, day, month and year. No exception handling wraps
	 * addSchedule here.
	 */
	private Long scheduleOnce(ArrayList servicePackIDArr,ArrayList languageList,
				  String time, String date, String opType, String email)
	{
		Properties prop = new Properties();
		prop.put("workflowName","EPMWorkFlow");
		prop.put("operationType",opType);
		prop.put("spIds",servicePackIDArr);
		prop.put("languageList", languageList);
		prop.put("scheduleType", "Once");
		prop.put("timeOfDay", ClientCommonUtil.getConvertedTime(time));
		prop.put("dateOfMonth", ClientCommonUtil.getDayOfDate(date));
		prop.put("monthOfYear", ClientCommonUtil.getMonthOfDate(date));
		prop.put("yearOfDecade", ClientCommonUtil.getYearOfDate(date));
        if(email!=null)
        {
            prop.put("email", email);
        }
		logger.log(Level.INFO, "Schedule Once Properties : "+prop);
		PMTaskScheduler scheduler = new PMTaskScheduler();
		Long taskId = scheduler.addSchedule(prop);
		return taskId;
	}
}
