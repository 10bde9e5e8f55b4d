/*
 * Shows the stored path settings for one office edition and whether the host of its share allows
 * null-session access. execute loads the edition's properties through PMUtil and checks the share
 * via isNullShareEnabled. It forwards to an edit page when isFromDeployment is sent, otherwise to
 * the plain path page.
 */
package com.adventnet.sd.pm.webclient.settings.action;

import com.adventnet.sd.pm.server.device.remote.windows.WDCUtils;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class OfficeEditionPathAction extends Action
{
	private Logger logger = Logger.getLogger(OfficeEditionPathAction.class.getName());
	public ActionForward execute(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response)
	{
		String type = request.getParameter("type");
		String oEditionId = request.getParameter("oEditionId");
		String isFromDeployment = request.getParameter("isFromDeployment");
		
		// oEditionId must be a number; the Long constructor throws NumberFormatException
		// otherwise, including when it is missing.
		Long oeditionidObj = new Long(oEditionId);
		Properties prop = PMUtil.getOfficeEditionProp(oeditionidObj,type);
		int isNullShareEnabled = isNullShareEnabled(prop);
		request.setAttribute("officeEditionProp",prop);
		request.setAttribute("type",type);
		request.setAttribute("oEditionId",oEditionId);
		request.setAttribute("isNullShareEnabled",new Integer(isNullShareEnabled));
		
		if (isFromDeployment!=null) {
			request.setAttribute("isFromDeployment",isFromDeployment);
			return mapping.findForward("officeeditionpath_edit");
		}
		return mapping.findForward("officeeditionpath");
	}
	
	/**
	 * Returns -2 when no host can be taken from the path, otherwise whatever status WDCUtils
	 * reports for that host and credentials.
	 */
	public static int isNullShareEnabled(Properties editionProp)
	{
		Properties prop = getShareConnectionProp(editionProp);
		if (prop==null) {
			return -2;
		}
		String host = prop.getProperty("host");
		String userName = prop.getProperty("username");
		String password = prop.getProperty("password");
		int status = WDCUtils.isNullSessionSharesEnabled(host,userName,password);
		return status;
	}
	
	public static Properties getShareConnectionProp(Long oEditionId,String type)
	{
		Properties prop = PMUtil.getOfficeEditionProp(oEditionId,type);
		Properties retProp = getShareConnectionProp(prop);
		return retProp;
	}
	
	/**
	 * Turns a UNC path into connection properties, and only a path starting with two backslashes
	 * qualifies. For \\fs1\office\setup the text after the leading pair is fs1\office\setup, the
	 * host is fs1 and the stored host is \\fs1. A null prop, or a path with no further backslash
	 * after the host, throws inside the try and yields null.
	 */
	private static Properties getShareConnectionProp(Properties prop)
	{
		try {
			String path = prop.getProperty("path");
			if (path==null || !path.startsWith("\\\\")) {
				return null;
			}
			// Credentials are read from userName but stored under username, the key
			// isNullShareEnabled reads; missing values become empty strings.
			String userName = prop.getProperty("userName");
			String password = prop.getProperty("password");
			if (userName==null) {
				userName="";
			}
			if (password==null) {
				password="";
			}
			String path1 = path.substring(path.indexOf("\\\\")+2);
			String host = path1.substring(0,path1.indexOf("\\"));
			host = "\\\\"+host;
			Properties retProp = new Properties();
			retProp.put("host",host);
			retProp.put("username",userName);
			retProp.put("password",password);
			return retProp;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
