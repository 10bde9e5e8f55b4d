/*
 * Runs a work-engine task that discovers and adds one system described by the agentProps and
 * taskId entries of the task's object store. If the license check returns false, it posts a
 * failure message, records a failed audit row and marks the task complete without contacting the
 * system. Otherwise it resolves credentials, builds a DeviceInfo XML request carrying operation 1
 * and the task id, and sends it through the DeviceCommunication chosen for the properties. For
 * type All it tries Linux first and repeats the same request as Windows when that returns a
 * non-zero status. Any exception takes the same failure path as the license check.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.DeviceCommunicationFactory;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.xml.XmlUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AddDeviceTask implements Task {
	private static Logger logger = Logger.getLogger(AddDeviceTask.class.getName());

	public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		logger.log(Level.INFO, "Executing add device Task");
		ObjectStore objStore = taskContext.getObjectStore();
		Properties agentProps = (Properties) objStore.getObject("agentProps");

		String deviceName = agentProps.getProperty("DEVICENAME");
		Long taskId = (Long) objStore.getObject("taskId");
		boolean isDeviceCountBoundToLicense = PMUtil.isDeviceCountBoundToLicense();
		if (!isDeviceCountBoundToLicense) {
			int licensedDeviceCount = PMUtil.getLicensedDeviceCount();
			PMUtil
					.sendToMessageBoard(
							taskId.longValue(),
							"Message",
							"Discovery of system "
									+ deviceName
									+ " failed. "
									+ "License limit of "
									+ licensedDeviceCount
									+ " systems to manage exceeded, so system addition cannot proceed further.");
			processDeviceAuditInfo(taskId, deviceName, "Failed", "License limit of " + licensedDeviceCount
					+ " systems to manage exceeded, so system addition cannot proceed further.");
			PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
			return;
		}
		// One request number is generated and reused for both the Linux and the Windows attempt.
		int uniqueReqNo = PMUtil.generateUniqueNo();
		try {
			boolean tryDeviceAdditionForBothOS = false;
			String type = agentProps.getProperty("type");
			// A missing type property makes this call throw NullPointerException, which the catch
			// below turns into a failed discovery. For All, the bothos flag is set and Linux is
			// tried first.
			if (type.equals("All")) {
				tryDeviceAdditionForBothOS = true;
				type = "Linux";
				agentProps.setProperty("bothos", "true");
			}
			agentProps.setProperty("type", type);
			PMDataHandler pmDataHandler = new PMDataHandler();
			// check the global cred and update... for add device task
			checkAndUpdateGlobalCredName(agentProps, agentProps.getProperty("type"));
			pmDataHandler.setUserCredentials(agentProps);
			DeviceCommunication deviceComm = DeviceCommunicationFactory.getDeviceCommunication(agentProps);
			Document doc = XmlUtil.createNewDocument();
			Element root = doc.createElement("DeviceInfo");
			doc.appendChild(root);
			Element opTypeEle = doc.createElement("OperationType");
			opTypeEle.setAttribute("id", String.valueOf(1));
			Element taskInfoEle = doc.createElement("TaskInfo");
			taskInfoEle.setAttribute("taskid", taskId.toString());

			root.appendChild(opTypeEle);
			root.appendChild(taskInfoEle);

			// The request bytes are built once, so the Windows retry sends identical XML.
			byte[] data = PMUtil.getDocumentAsBytes(doc);
			logger.log(Level.INFO, "The data to be sent is " + new String(data));
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Discovering system " + deviceName + "...");
			int status = deviceComm.sendRequest(1, data, pmDataHandler,
					uniqueReqNo);
			// The retry applies only to requests that started as All. The credentials and type are
			// switched to Windows, and a new DeviceCommunication is obtained because the factory's
			// choice depends on the properties.
			if (status != 0 && tryDeviceAdditionForBothOS) {
				// try for windows
				checkAndUpdateGlobalCredName(agentProps, "Windows");
				pmDataHandler.setUserCredentials(agentProps);
				agentProps.setProperty("type", "Windows");
				deviceComm = DeviceCommunicationFactory.getDeviceCommunication(agentProps);
				status = deviceComm.sendRequest(1, data, pmDataHandler,
						uniqueReqNo);
			}

		} catch (Exception ex) {
			logger.log(Level.INFO, "Error in executing Add Device task ", ex);
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Discovery of system " + deviceName
					+ " failed. Remarks : " + ex.getMessage());
			processDeviceAuditInfo(taskId, deviceName, "Failed", ex.getMessage());
			PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
		}

	}

	public void stopTask() throws TaskExecutionException {

	}

	/**
	 * Upserts the audit row keyed by TASKID and DEVICENAME. It inserts a new row with the status
	 * and remarks when none matches, and otherwise updates the first matching row. Exceptions are
	 * printed and swallowed, so a failed audit write never stops the caller from completing the
	 * task.
	 */
	private void processDeviceAuditInfo(Long taskId, String deviceName, String status, String remarks) {
		try {
			Persistence perAPI = PMUtil.getPersistenceAPI();
			Row row = new Row("DeviceAuditInfo");
			row.set("TASKID", taskId);
			row.set("DEVICENAME", deviceName);
			DataObject updateDO = perAPI.get("DeviceAuditInfo", row);
			if (updateDO.isEmpty()) {
				DataObject dobj = perAPI.constructDataObject();
				row.set("STATUS", status);
				row.set("REMARKS", remarks);
				dobj = perAPI.constructDataObject();
				dobj.addRow(row);
				perAPI.add(dobj);
			} else {
				row = updateDO.getFirstRow("DeviceAuditInfo");
				row.set("STATUS", status);
				row.set("REMARKS", remarks);
				updateDO.updateRow(row);
				perAPI.update(updateDO);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// method added to check and update with global cred info...
	public static void checkAndUpdateGlobalCredName(Properties mprop, String type) {

		// Copies OS-specific credentials into the generic admin_loginname, admin_password,
		// guest_loginname and guest_password keys of mprop. Type Linux reads lin_ keys, and any
		// other type reads win_ keys. With no global credential name, the per-system values are
		// copied, and the Windows branch leaves the guest keys untouched. Otherwise the named
		// global credential supplies them.
		String credname = null;
		if (type.equals("Linux")) {
			credname = mprop.getProperty("lin_globalcredname");
		} else {
			credname = mprop.getProperty("win_globalcredname");
		}

		if (credname == null || "".equals(credname)) {
			// there is no global cred for groups or custom systems
			if ("Linux".equals(type)) {
				mprop.setProperty("admin_loginname", mprop.getProperty("lin_admin_loginname"));
				mprop.setProperty("admin_password", mprop.getProperty("lin_admin_password"));
				mprop.setProperty("guest_loginname", mprop.getProperty("lin_guest_loginname"));
				mprop.setProperty("guest_password", mprop.getProperty("lin_guest_password"));
			} else {
				mprop.setProperty("admin_loginname", mprop.getProperty("win_admin_loginname"));
				mprop.setProperty("admin_password", mprop.getProperty("win_admin_password"));
			}
		} else {
			// fetch from global cred table
			Properties globprop = null;
			// A lookup failure is printed and then treated like a missing entry, so the defaults
			// below are used instead of aborting.
			try {
				globprop = PMUtil.getGlobalCredentialsByGroupName(credname);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			String sys_admin_loginname = null, sys_admin_password = null, sys_guest_loginname = null, sys_guest_password = null;
			if (globprop != null) {
				logger.log(Level.INFO, "add device Task globalcred (" + credname + ") - global prop not null");
				sys_admin_loginname = globprop.getProperty("USERNAME");
				sys_admin_password = globprop.getProperty("PASSWORD");
				sys_guest_loginname = globprop.getProperty("LOGIN_USERNAME");
				sys_guest_password = globprop.getProperty("LOGIN_PASSWORD");
			} else {
				logger.log(Level.INFO, "add device Task globalcred (" + credname + ")- global prop is null");
				// When the global credential cannot be read, admin gets the literal default for
				// both name and password, and guest gets empty strings.
				sys_admin_loginname = "default";
				sys_admin_password = "default";
				sys_guest_loginname = "";
				sys_guest_password = "";
			}

			// put the info
			mprop.setProperty("globalcredname", credname);
			mprop.setProperty("admin_loginname", sys_admin_loginname);
			mprop.setProperty("admin_password", sys_admin_password);
			// Properties rejects null values, so the guest keys are written only when the global
			// entry has them, and otherwise earlier guest values stay in place.
			if (sys_guest_loginname != null) {
				mprop.setProperty("guest_loginname", sys_guest_loginname);
			}
			if (sys_guest_password != null) {
				mprop.setProperty("guest_password", sys_guest_password);
			}

		}
	}
}
