/*
 * Loads one device's stored details and copies them into request attributes for the system
 * configuration page. These cover general device info, protocol, language choices, credential user
 * names, the device's global credential name and the global credential names available for its OS
 * type. The device id comes from the DEVICEID request parameter and is parsed as an Integer, so a
 * missing or non-numeric value throws before any lookup. Every value is fetched through PMUtil,
 * and the method ends with the success forward.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.sd.pm.server.util.PMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetSystemConfigurationAction extends Action
{

	private Logger logger = Logger.getLogger(GetSystemConfigurationAction.class.getName());

	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
	{
		String did = request.getParameter("DEVICEID");
		Integer deviceId = Integer.valueOf(did);

		Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceId);

		String deviceProtocol = null;

		// A failure to read the protocol is logged and leaves PROTOCOL null instead of stopping
		// the page.
		try {
			deviceProtocol = PMUtil.getProtocol(deviceId);
		}
		catch(Exception ex) {
			logger.log(Level.INFO,"Exception : ",ex);
		}

		HashMap languages = PMUtil.getLanguages();

		request.setAttribute("LANGUAGES",languages);

		// The TYPE value is kept in a variable because it also selects which global credential
		// names are listed at the end.
		String ostype = deviceInfoProp.getProperty("TYPE");

		request.setAttribute("DEVICENAME",deviceInfoProp.getProperty("DEVICENAME"));
		request.setAttribute("IPADDRESS",deviceInfoProp.getProperty("IPADDRESS"));
		request.setAttribute("TYPE",ostype);
		request.setAttribute("OSNAME",deviceInfoProp.getProperty("OSNAME"));
		request.setAttribute("OSSERVICEPACK",deviceInfoProp.getProperty("OSSERVICEPACK"));
		request.setAttribute("OSVERSION",deviceInfoProp.getProperty("VERSION"));
		request.setAttribute("ARCHITECTURE",deviceInfoProp.getProperty("ARCHITECTURE"));
		request.setAttribute("MODE",deviceInfoProp.getProperty("MODE"));
		request.setAttribute("PORT",deviceInfoProp.get("PORT"));
		request.setAttribute("AGENTVERSION",deviceInfoProp.getProperty("AGENTVERSION"));
		request.setAttribute("STATUS",deviceInfoProp.getProperty("STATUS"));
		request.setAttribute("PROTOCOL",deviceProtocol);
		request.setAttribute("DISPLAYNAME",deviceInfoProp.getProperty("DISPLAYNAME"));
		request.setAttribute("LANGUAGEID",deviceInfoProp.get("LANGUAGEID"));

		String username = null;
		String login_username = null;

		Properties deviceCredentialProps = PMUtil.getDeviceCredentialByDeviceId(deviceId);
		// Credential attributes are set only when the device has stored credentials. The stored
		// passwords are not read here; the page receives the fixed string dummypassword for both
		// password fields.
		if(deviceCredentialProps != null) {
			username = deviceCredentialProps.getProperty("USERNAME");
			login_username = deviceCredentialProps.getProperty("LOGIN_USERNAME");

			request.setAttribute("USERNAME",username);
			request.setAttribute("PASSWORD","dummypassword");
			request.setAttribute("LOGIN_USERNAME",login_username);
			request.setAttribute("LOGIN_PASSWORD","dummypassword");
		}

		String gcname = PMUtil.getGlobalCredentialName(deviceId);
		// GLOBAL_CRED_NAME is left unset, not set to null, when the device has no global
		// credential.
		if (gcname != null) {
			request.setAttribute("GLOBAL_CRED_NAME", gcname);
		}

		ArrayList alist = PMUtil.getGlobalCredentialNameList(ostype);
		request.setAttribute("GLOBAL_CRED_LIST", alist);

		return mapping.findForward("success");
	}
}
