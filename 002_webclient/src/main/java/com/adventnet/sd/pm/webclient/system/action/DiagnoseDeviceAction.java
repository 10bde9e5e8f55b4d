/*
 * Handles an admin's request to diagnose adding a device: it gathers the device and credential
 * fields from the submitted form into a Properties set, passes that set through
 * AddDeviceTask.checkAndUpdateGlobalCredName, and hands it to the diagnose status page as a
 * request attribute. Non-admin users are sent to the authorization error forward before the form
 * is read. The Properties are built only when the form has a non-empty addDeviceType and the
 * operationType parameter is diagnose. Otherwise the status page is shown with no properties
 * attached.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.sd.pm.server.task.AddDeviceTask;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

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

public class DiagnoseDeviceAction extends Action
{
	private Logger logger = Logger.getLogger(DiagnoseDeviceAction.class.getName());

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
		// The admin check comes first, so a non-admin request never causes form values or
		// credentials to be read.
		if (!WebUtil.isAdminUser(request)) {
			request.setAttribute("errormessage", "You are not authorized to perform diagnostic analysis for the system");
			return mapping.findForward("authorizationerror");
		}
		DynaActionForm deviceForm = (DynaActionForm) form;
		String operationType = request.getParameter("operationType");
		// All three conditions must hold. A null form, an empty addDeviceType or any other
		// operationType skips building the properties, and the same diagnosestatus forward is
		// returned without the diagnoseDeviceProp attribute.
		if (deviceForm != null && !"".equals(deviceForm.get("addDeviceType")) && "diagnose".equals(operationType)){
            String addDeviceType = (String) deviceForm.get("addDeviceType");

            String deviceName = (String) deviceForm.get("deviceName");
			String type = (String) deviceForm.get("type");
            String protocol = (String) deviceForm.get("protocol");
            String protocolPort = (String) deviceForm.get("protocolPort");
            String prompts = (String) deviceForm.get("prompts");

            if("activedir".equals(addDeviceType)) {
                String activeDirDeviceName = request.getParameter("activeDirDeviceName");
                // For an Active Directory device the name comes from a request parameter instead
                // of the form field. Platform line separators are stripped, so a name pasted over
                // several lines becomes one value for deviceList.
                activeDirDeviceName = activeDirDeviceName.replaceAll (System.getProperty("line.separator"), "");
                deviceName = activeDirDeviceName;
            }

			Properties prop = new Properties();
			prop.setProperty("operationType", operationType);
			prop.setProperty("mode", "Remote"); //Add Device diagnose should work only in remote mode
			prop.setProperty("type", type);
			prop.setProperty("protocol", protocol);
			prop.setProperty("protocolPort", protocolPort);
			prop.setProperty("prompts", prompts);
			prop.setProperty("deviceList",deviceName);

			String usewinglobalcred = (String) deviceForm.get("usewinglobalcred");
            String uselinglobalcred = (String) deviceForm.get("uselinglobalcred");
			logger.log(Level.INFO,"usewinglobalcred="+usewinglobalcred);
			logger.log(Level.INFO,"uselinglobalcred="+uselinglobalcred);

            // Each platform's credentials are set in one of two ways: a global credential name
            // when the flag is the string true, or explicit login names and passwords otherwise
            // (admin only for Windows, admin and guest for Linux). Only the keys of the chosen way
            // are written into the properties.
            if (usewinglobalcred.equals("true"))
            {
                prop.put("win_globalcredname", (String) deviceForm.get("winglobalcredname"));
            }
            else
            {
                String win_admin_loginname = (String)deviceForm.get("win_admin_loginname");
                String win_admin_password = (String)deviceForm.get("win_admin_password");

                prop.setProperty("win_admin_loginname", win_admin_loginname);
                prop.setProperty("win_admin_password", win_admin_password);
            }
            if(uselinglobalcred.equals("true"))
            {
                prop.put("lin_globalcredname", (String) deviceForm.get("linglobalcredname"));
            }
            else
            {

                String lin_admin_loginname = (String)deviceForm.get("lin_admin_loginname");
                String lin_admin_password = (String)deviceForm.get("lin_admin_password");
                String lin_guest_loginname = (String)deviceForm.get("lin_guest_loginname");
                String lin_guest_password = (String)deviceForm.get("lin_guest_password");

                prop.setProperty("lin_admin_loginname", lin_admin_loginname);
                prop.setProperty("lin_admin_password", lin_admin_password);
                prop.setProperty("lin_guest_loginname", lin_guest_loginname);
                prop.setProperty("lin_guest_password", lin_guest_password);
            }

			// Called after every credential key is set, so it receives whichever credential choice
			// was made, together with the device type.
			AddDeviceTask.checkAndUpdateGlobalCredName(prop, type);
            request.setAttribute("diagnoseDeviceProp", prop);
		}
		return mapping.findForward("diagnosestatus");
	}
}
