/*
 * Struts action that both shows the add-system form and, on submission, validates it and schedules
 * a task that adds systems. Non-admin users go to the authorization error page, and operation type
 * 13 also needs both vulnerability updates finished. When the form says how systems are given
 * (name, IP range, Active Directory or uploaded file), the inputs are checked and copied with the
 * chosen credentials into a Properties object. That object goes to PMTaskScheduler.executeNow, and
 * the view switches to task status. Otherwise, or if scheduling fails, the form is shown again
 * with both global credential lists loaded.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sd.pm.server.message.MessageBoard;
import com.adventnet.sd.pm.server.message.ServerMessageListener;
import com.adventnet.sd.pm.server.message.ServerMessageListenerImpl;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.wengine.PMTaskScheduler;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 *
 *
 * This class is Action class to add devices to Database
 */

public class AddDeviceAction extends Action {

	private Logger logger = Logger.getLogger(AddDeviceAction.class.getName());

	public ActionForward execute (ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)  {

		if (!WebUtil.isAdminUser(request)) {
			request.setAttribute("errormessage","You are not authorized to do this operation");
			return mapping.findForward("authorizationerror");
		}

		String opType = request.getParameter("operationType");
		// Only this operation type needs the vulnerability databases ready; both Windows and Linux
		// must report the update over, or the request goes no further.
		if(opType!=null && opType.equals(String.valueOf(13))) {
			if(!(ClientCommonUtil.isVulnerabilityUpdateOver("Windows") &&
					ClientCommonUtil.isVulnerabilityUpdateOver("Linux"))) {
				request.setAttribute("errormessage","Please update vulnerability database before adding/scanning any device");

				// The popup variant of the error page is chosen when showtype is popup.
				if("popup".equals(request.getParameter("showtype"))) {
					return mapping.findForward("updatevulnerabilityerror_popup");
				}
				return mapping.findForward("updatevulnerabilityerror");
			}
		}

		DynaActionForm deviceForm = (DynaActionForm)form;

		// An empty addDeviceType means the form is only being displayed, so validation and
		// scheduling are skipped and control drops to the form setup at the end.
		if (deviceForm != null && !"".equals(deviceForm.get("addDeviceType"))) {

			String deviceName = (String)deviceForm.get("deviceName");

			// Parameters for doing remote test
			String type = (String)deviceForm.get("type");
			String protocol = (String)deviceForm.get("protocol");
			String protocolPort = (String)deviceForm.get("protocolPort");
			String prompts = (String)deviceForm.get("prompts");
			String addDeviceType = (String)deviceForm.get("addDeviceType");
			String startIP = (String)deviceForm.get("startIP");
			String endIP = (String)deviceForm.get("endIP");
			String title_substr = null;
			String operationType = request.getParameter("operationType");
			FormFile deviceListFile = (FormFile)deviceForm.get("deviceListFile");

			String activeDirDeviceName = request.getParameter("activeDirDeviceName");

			logger.log(Level.INFO,"The addDeviceType is " + addDeviceType );

			// Each check applies only to its own addDeviceType and returns to the input page with
			// a message; a missing name counts the same as an empty one.
			if((deviceName == null || deviceName.equals("")) && addDeviceType.equals("name"))
			{
				logger.log(Level.INFO,"Returning here as device name is empty " + deviceName );

				request.setAttribute("message","Enter system name.");
				return mapping.getInputForward();
			}

			if (("".equals(startIP) ||  "".equals(endIP)) && addDeviceType.equals("ip")) {
				request.setAttribute("message","Enter IP range.");
				return mapping.getInputForward();
			}
			if((activeDirDeviceName == null || activeDirDeviceName.equals("")) && addDeviceType.equals("activedir"))
			{
				logger.log(Level.INFO,"Returning here as device name is empty " + deviceName );

				request.setAttribute("message","Enter system name.");
				return mapping.getInputForward();
			}

			// The upload must be non-empty, have a name and be sent as text/plain; otherwise the
			// sendemailreport page is shown with a problem title instead of the input form.
			if (addDeviceType.equals("file")) {
				String fileName = deviceListFile.getFileName();
				int    fileSize = deviceListFile.getFileSize();
				String fileMimeType = deviceListFile.getContentType();
				if (fileSize < 1 || fileName.equals("")
						|| ! fileMimeType.equalsIgnoreCase("text/plain")) {
					request.setAttribute("message","No proper file is specified or file is empty.");
					request.setAttribute("title","Problem in adding device");
					return mapping.findForward("sendemailreport");
				}else {

					String str="";
					try
					{
						byte[] b = deviceListFile.getFileData();
						// Bytes are decoded with the platform default charset; if reading fails,
						// str stays empty, which the pattern below rejects because it needs at
						// least one character.
						str = new String( b );
					}
					catch (Exception ex)
					{
						logger.log(Level.INFO,"Excpetion ",ex);
						ex.printStackTrace();
					}

					//to check for special character atcahments
					Pattern p = Pattern.compile("[^\\`\\~\\!\\@\\#\\$\\^\\&\\*\\(\\)\\=\\+\\[\\]\\{\\}\\\\|\\;\\:\\'\",\\<\\>\\/\\?]+");
					Matcher m = p.matcher(str);
					boolean bool = m.matches();
					logger.log(Level.INFO,"The Special Character Match : "+bool);
					if(!bool)
					{
						request.setAttribute("message","The file contains the special characters. Not able to proceed");
						request.setAttribute("title","Problem in adding device");
						return mapping.findForward("sendemailreport");
					}

				}
			}
			PMUtil.generateUniqueNo();
			// All properties for the scheduled task are gathered here; setProperty on Properties
			// rejects null values, so the form fields copied below are expected to be present.
			Properties prop = new Properties();

			prop.setProperty("operationType",operationType);
			prop.setProperty("mode","Remote");
			prop.setProperty("type",type);
			prop.setProperty("protocol",protocol);
			prop.setProperty("protocolPort",protocolPort);
			prop.setProperty("prompts",prompts);
			prop.setProperty("addDeviceType",addDeviceType);

			if ("ip".equals(addDeviceType)) {
				prop.setProperty("startIP",startIP);
				prop.setProperty("endIP",endIP);
				title_substr = startIP + "-" + endIP;
			}
			else if ("name".equals(addDeviceType)) {
				prop.setProperty("deviceName",deviceName);
				title_substr = deviceName;
			}
			else if("activedir".equals(addDeviceType)) {
				logger.log(Level.INFO,"Device Names : "+activeDirDeviceName);
				// Platform line separators are removed from the Active Directory list, which is
				// then sent on as a name-type addition, with addDeviceType overwritten to name.
				activeDirDeviceName = activeDirDeviceName.replaceAll(System.getProperty("line.separator"),"");
				logger.log(Level.INFO,"Device Names : After  : " +activeDirDeviceName);
				prop.setProperty("deviceName",activeDirDeviceName);
				prop.setProperty("addDeviceType","name");
				// isAddAnywayEnabled is passed through only when the request carries it.
				String isAddAnywayEnabled = request.getParameter("isAddAnywayEnabled");
				if(isAddAnywayEnabled!=null) {
					prop.setProperty("isAddAnywayEnabled",isAddAnywayEnabled);
				}
				title_substr = deviceName;

			}
			else if ("file".equals(addDeviceType)) {

				String dataStr="";
				try
				{
					byte[] fileData = deviceListFile.getFileData();
					dataStr = new String( fileData );
				}
				catch (Exception ex)
				{
					logger.log(Level.INFO,"Excpetion ",ex);
					ex.printStackTrace();
				}

				// Any run of CR and LF characters separates names and blank lines are skipped, so
				// "a\r\n\r\nb" is stored in deviceName as "a,b".
				StringTokenizer stt = new StringTokenizer(dataStr,"\r\n");
				String str = null;
				while ( stt.hasMoreTokens() ) {
					if (str == null) {
						str = stt.nextToken();
					}
					else {
						str = str + "," + stt.nextToken();
					}
				}

				prop.setProperty("deviceName",str);
				title_substr = "Adding systems from file : " + deviceListFile.getFileName() ;
			}

			// For each OS, either the global credential name alone is sent or the explicit login
			// fields are sent; the explicit Linux set also carries the guest login fields.
			String usewinglobalcred = (String)deviceForm.get("usewinglobalcred");
			String uselinglobalcred = (String)deviceForm.get("uselinglobalcred");

			logger.log(Level.INFO,"usewinglobalcred="+usewinglobalcred);
			logger.log(Level.INFO,"uselinglobalcred="+uselinglobalcred);

			if (usewinglobalcred.equals("true")) {
				prop.put("win_globalcredname",(String)deviceForm.get("winglobalcredname"));
			}
			else {
				String win_admin_loginname = (String)deviceForm.get("win_admin_loginname");
				String win_admin_password = (String)deviceForm.get("win_admin_password");
				prop.setProperty("win_admin_loginname",win_admin_loginname);
				prop.setProperty("win_admin_password",win_admin_password);
			}

			if (uselinglobalcred.equals("true")) {
				prop.put("lin_globalcredname",(String)deviceForm.get("linglobalcredname"));
			}
			else {
				String lin_admin_loginname = (String)deviceForm.get("lin_admin_loginname");
				String lin_admin_password = (String)deviceForm.get("lin_admin_password");
				String lin_guest_loginname = (String)deviceForm.get("lin_guest_loginname");
				String lin_guest_password = (String)deviceForm.get("lin_guest_password");
				prop.setProperty("lin_admin_loginname",lin_admin_loginname);
				prop.setProperty("lin_admin_password",lin_admin_password);
				prop.setProperty("lin_guest_loginname",lin_guest_loginname);
				prop.setProperty("lin_guest_password",lin_guest_password);
			}

			try {
				// For operation type 13 the task is also given updateType All.
				if(opType.equals(String.valueOf(13))) {
					prop.put("updateType","All");
				}
				PMTaskScheduler scheduler = new PMTaskScheduler();
				// executeNow returns the task id; a listener is registered on the shared
				// MessageBoard under that id, and the listener, id and operation type are put on
				// the request for the taskstatus view.
				Long taskIdObj = scheduler.executeNow(prop);
				long taskId = taskIdObj.longValue();
				MessageBoard messageBoard = MessageBoard.getInstance();
				ServerMessageListener listener = new ServerMessageListenerImpl(taskId);
				messageBoard.registerListener(taskId,listener);
				request.setAttribute("messageListener",listener);
				request.setAttribute("taskId",taskIdObj);
				request.setAttribute("taskType",operationType);
				if ( title_substr != null ) {
					request.setAttribute("title_substr",title_substr);
				}
				return mapping.findForward("taskstatus");
			}
			catch (Exception ex) {
				// On failure the message is set and control falls through to redisplay the form.
				logger.log(Level.INFO,"Exception : ",ex);
				request.setAttribute("message","Error in adding system \"" + deviceName +"\". Refer logs for details.");
			}
		}

		// Reached on first display or after a scheduling failure; the two credential lists supply
		// the global credential choices in the form.
		TableNavigatorModel linglobalcred = getCredentialListTableModel("Linux");

		TableNavigatorModel winglobalcred = getCredentialListTableModel("Windows");

		request.setAttribute("lin_global_credlist",linglobalcred);
		request.setAttribute("win_global_credlist",winglobalcred);

		// Rows selected on the calling page are joined with commas, for example a and b give
		// "a,b", so the form can start with those systems.
		String[] deviceNamesArr = request.getParameterValues("rowSelection");
		String deviceNames = null;
		if(deviceNamesArr != null) {
			for (int i = 0; i < deviceNamesArr.length; i++) {
				if(i==0) {
					deviceNames = deviceNamesArr[i];
				}
				else{
					deviceNames = deviceNames + "," +deviceNamesArr[i];
				}
			}
			request.setAttribute("deviceNames",deviceNames);
		}
		return mapping.getInputForward();
	}

	/**
	 * Queries GlobalCredential for one OS type, selecting the name (as CredentialName) and user
	 * name, plus LOGIN_USERNAME for Linux, filtered on OSTYPE. The page length is set to the total
	 * record count so every credential appears on one page. On any error it logs and returns null,
	 * which is then stored as the request attribute.
	 */
	private TableNavigatorModel getCredentialListTableModel(String type) {

		SelectQuery sq = new SelectQueryImpl(new Table("GlobalCredential"));
		Column col1 = new Column("GlobalCredential", "GCNAME","CredentialName");
		Column col2 = new Column("GlobalCredential", "USERNAME");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);

		String type_toquery = type;
		if ("Linux".equals(type)) {
			Column col3 = new Column("GlobalCredential", "LOGIN_USERNAME");
			sq.addSelectColumn(col3);
		}

		Criteria cri = new Criteria(new Column("GlobalCredential","OSTYPE"),type_toquery,0);
		sq.setCriteria(cri);

		try {
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableNavigatorModel tableModel = (TableNavigatorModel)vData.getModel();
			tableModel.setPageLength(tableModel.getTotalRecordsCount());
			return tableModel;
		}
		catch (Exception ex) {
			logger.log(Level.INFO,"Exception : ",ex);
		}

		return null;


	}
}
