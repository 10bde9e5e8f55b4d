package com.adventnet.sd.pm.server.task;

import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.DeviceCommunicationFactory;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.xml.XmlUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Sends configuration changes (operation type 16) to a device, or schedules them for devices using
 * an http protocol.
 */
public class DeviceConfigTask implements Task {
	private Logger logger = Logger.getLogger(DeviceConfigTask.class.getName());

	public void executeTask(TaskContext taskContext) {
		logger.log(Level.INFO, "************************************************");
		logger.log(Level.INFO, "Executing DeviceConfig Task");
		ObjectStore objStore = taskContext.getObjectStore();
		Integer deviceId = (Integer) objStore.getObject("deviceId");
		Long taskId = (Long) objStore.getObject("taskId");
		Properties deviceConfigProp = (Properties) objStore.getObject("deviceConfigProp");
		// The stored sname is updated before any send, so it changes even if the send later fails.
		PMUtil.updateDeviceConfigData(deviceId, "sname", deviceConfigProp.getProperty("config_sname"));
		// Must match the OperationType id written by getDeviceConfigXML.
		Integer operationType = new Integer(16);
		byte[] data = getDeviceConfigXML(taskId, deviceId, deviceConfigProp);
		String protocol = PMUtil.getProtocol(deviceId);
		// http and https devices get the request as a scheduled job carrying the same XML instead
		// of a direct send.
		if (protocol != null && protocol.startsWith("http")) {
			PMUtil.scheduleJob(taskId, deviceId, operationType, data);
			return;
		}

		Properties agentInfoProp = PMUtil.getDeviceInfo(deviceId);
		String osName = agentInfoProp.getProperty("OSNAME");
		String agentName = agentInfoProp.getProperty("DEVICENAME");
		String type = agentInfoProp.getProperty("TYPE");
		String mode = agentInfoProp.getProperty("MODE");
		PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Sending configuration changes for agent "
				+ agentName + "...");
		// Any int may come out, including negative values; it is not checked for collisions.
		int uniqueReqNo = new Random().nextInt();
		Properties prop = new Properties();
		prop.setProperty("mode", mode);
		prop.setProperty("host", agentName);
		prop.setProperty("type", type);
		prop.setProperty("osName", osName);
		DeviceCommunication deviceComm = DeviceCommunicationFactory.getDeviceCommunication(prop);
		logger.log(Level.INFO, "The device config data " + new String(data));

		try {
			deviceComm.sendRequest(operationType, data, new PMDataHandler(), uniqueReqNo);
		} catch (Exception ex) {
			logger.log(Level.INFO, "Exception in DeviceConfigTask ", ex);
			ex.printStackTrace();
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message",
					"Unable to send configuration changes request for agent " + agentName + ". Remarks : "
							+ ex.getMessage());
			ArrayList list = new ArrayList();
			list.add(deviceId);
			TaskUtil.processDeviceConfigAuditInfo(taskId, list, "Failed",
					"Unable to send onfiguration changes request for agent. Remarks : " + ex.getMessage());

			PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
		}
		logger.log(Level.INFO, "*******************Completed execute of DeviceInventoryTask*****************************");
	}

	public void stopTask() throws TaskExecutionException {

	}

	/**
	 * Every property whose name starts with "config_" becomes a DeviceConfig attribute: the prefix
	 * is stripped and the rest is lowercased. For example config_SName=abc gives sname="abc".
	 */
	private byte[] getDeviceConfigXML(Long taskId, Integer deviceId, Properties prop) {
		Document doc = XmlUtil.createNewDocument();
		Element root = doc.createElement("DeviceInfo");
		doc.appendChild(root);
		Element opTypeEle = doc.createElement("OperationType");
		opTypeEle.setAttribute("id", String.valueOf(16));
		root.appendChild(opTypeEle);
		Element deviceConfigEle = doc.createElement("DeviceConfig");
		deviceConfigEle.setAttribute("taskid", taskId.toString());
		deviceConfigEle.setAttribute("deviceid", deviceId.toString());
		root.appendChild(deviceConfigEle);
		Enumeration enm = prop.propertyNames();
		while (enm.hasMoreElements()) {
			String propName = enm.nextElement().toString();
			if (propName.startsWith("config_")) {
				String propValue = prop.getProperty(propName);
				propName = propName.substring(propName.indexOf("config_") + "config_".length());
				deviceConfigEle.setAttribute(propName.toLowerCase(), propValue);
			}
		}
		byte[] data = PMUtil.getDocumentAsBytes(doc);
		return data;
	}
}
