/*
 * Runs a work-engine task that starts an inventory scan of one device, identified by the deviceId,
 * taskId and operationType entries of the object store. Devices whose protocol starts with http
 * are handed to PMUtil.scheduleJob, and nothing else is done for them. For the rest, it builds
 * connection properties from the stored device info, adding credentials and protocol details in
 * Remote mode. It then sends an inventory document through the matching DeviceCommunication. A
 * send failure is reported to the message board and recorded as a failed scan audit, and the
 * device's running scan status and the task are closed out.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.DeviceCommunicationFactory;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.ScanUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeviceInventoryTask implements Task {
	private Logger logger = Logger.getLogger(DeviceInventoryTask.class.getName());

	public void executeTask(TaskContext taskContext) {
		logger.log(Level.INFO, "************************************************");
		logger.log(Level.INFO, "Executing Inventory Task");
		ObjectStore objStore = taskContext.getObjectStore();
		Integer deviceId = (Integer) objStore.getObject("deviceId");
		Long taskId = (Long) objStore.getObject("taskId");
		Integer operationType = (Integer) objStore.getObject("operationType");
		String protocol = PMUtil.getProtocol(deviceId);
		// A null protocol falls through to the direct path below.
		if (protocol != null && protocol.startsWith("http")) {
			PMUtil.scheduleJob(taskId, deviceId, operationType, null);
			return;
		}

		Properties agentInfoProp = PMUtil.getDeviceInfo(deviceId);
		String osName = agentInfoProp.getProperty("OSNAME");
		String agentName = agentInfoProp.getProperty("DEVICENAME");
		String type = agentInfoProp.getProperty("TYPE");
		String mode = agentInfoProp.getProperty("MODE");
		PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Starting inventory scan for system " + agentName
				+ "...");
		// Any int, including a negative value, can be drawn as the request number.
		int uniqueReqNo = new Random().nextInt();
		Properties prop = new Properties();
		prop.setProperty("mode", mode);
		prop.setProperty("host", agentName);
		prop.setProperty("type", type);
		prop.setProperty("osName", osName);
		if ("Remote".equals(mode)) {
			PMUtil.getCredentialProp(prop, deviceId);
			try {
				String prompts = PMUtil.getPrompts(deviceId);
				// Protocol, prompts and port are added only when both protocol and prompts are
				// known. A data access error while reading prompts is logged, and the request goes
				// out without them.
				if (protocol != null && prompts != null) {
					prop.setProperty("protocol", protocol);
					prop.setProperty("prompts", prompts);
					Integer protocolPort = PMUtil.getProtocolPort(protocol, agentInfoProp);
					if (protocolPort != null) {
						prop.setProperty("protocolPort", protocolPort.toString());
					}
				}
			} catch (DataAccessException dae) {
				logger.log(Level.INFO, "Error in fetching protocol ", dae);
			}

		}

		DeviceCommunication deviceComm = DeviceCommunicationFactory.getDeviceCommunication(prop);
		byte[] data = getInventoryDocument(taskId, deviceId);
		try {
			// The request carries the operationType from the object store, while the document
			// itself is built with operation 9.
			deviceComm.sendRequest(operationType, data, new PMDataHandler(), uniqueReqNo);
		} catch (Exception ex) {
			logger.log(Level.INFO, "Exception in DeviceInventoryTask ", ex);
			ex.printStackTrace();
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message",
					"Unable to send inventory scan request for system " + agentName + ". Remarks : " + ex.getMessage());
			TaskUtil.processScanAuditInfo(taskId, deviceId, "Failed",
					"Unable to send inventory scan request for system. Remarks : " + ex.getMessage());
			PMDataHandler.updateRunningScanStatus(deviceId);
			PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
		}
		logger.log(Level.INFO, "*******************Completed execute of DeviceInventoryTask*****************************");
	}

	public void stopTask() throws TaskExecutionException {

	}

	/**
	 * Copies TASKID, DEVICEID and SCANSTATUS from the scan info row onto a new element with empty
	 * remarks. The element is appended under the document's root, so the document must already
	 * have a root element.
	 */
	private static void addDeviceToScanInfoEle(Document invCheckDoc, Long taskId, Integer deviceId)
			throws DataAccessException, RemoteException {
		Row scanInfoRow = ScanUtil.getScanInfoRow(taskId, deviceId);
		Element scanInfoEle = invCheckDoc.createElement("DeviceToScanInfo");
		scanInfoEle.setAttribute("taskid", scanInfoRow.get("TASKID").toString());
		scanInfoEle.setAttribute("deviceid", scanInfoRow.get("DEVICEID").toString());
		scanInfoEle.setAttribute("scanstatus", scanInfoRow.get("SCANSTATUS").toString());
		scanInfoEle.setAttribute("remarks", "");
		invCheckDoc.getDocumentElement().appendChild(scanInfoEle);
	}

	/**
	 * Picks the check document by the device TYPE, Windows or Linux, and appends the
	 * DeviceToScanInfo element. Exceptions are printed, and whatever document exists at that point
	 * is serialised. For any other TYPE no document is created, so the append throws inside the
	 * try and the exception is only printed.
	 */
	public static byte[] getInventoryDocument(Long taskId, Integer deviceId) {
		Integer operationType = new Integer(9);
		Document invCheckDoc = null;
		String type = PMUtil.getDeviceInfo(deviceId).getProperty("TYPE");
		try {
			if (type.equals("Windows")) {
				invCheckDoc = PMUtil.createMSSoftwareCheckDoc(operationType);
			} else if (type.equals("Linux")) {
				invCheckDoc = PMUtil.createLinuxSoftwareCheckDoc(taskId, deviceId, operationType);
			}

			addDeviceToScanInfoEle(invCheckDoc, taskId, deviceId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		byte[] data = PMUtil.getDocumentAsBytes(invCheckDoc);
		return data;
	}
}
