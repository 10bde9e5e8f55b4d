/*
 * Starts a patch-management scan on one device, or passes the job to PMUtil.scheduleJob when the
 * device's protocol starts with "http". Otherwise it posts a start message and builds connection
 * Properties from the device info, adding credentials and prompts in Remote mode. It gets a
 * DeviceCommunication from the factory, builds the scan document with getScanDocument and sends it
 * with a PMDataHandler. If the send fails, it posts a message, records a failed scan audit and
 * marks the task complete.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.DeviceCommunicationFactory;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.ScanUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScanTask implements Task
{
	private Logger logger = Logger.getLogger(ScanTask.class.getName());

	public void executeTask(TaskContext taskContext) throws TaskExecutionException
	{
		logger.log(Level.INFO,"**********************Executing Scan Task**************************");
		ObjectStore objStore = taskContext.getObjectStore();
		// These three keys must already be in the object store with these types, or the casts
		// fail.
		Integer deviceId = (Integer) objStore.getObject("deviceId");
		Long taskId = (Long) objStore.getObject("taskId");
		Integer operationType = (Integer) objStore.getObject("operationType");
		
		Properties agentInfoProp = PMUtil.getDeviceInfo(deviceId);
		String osName=agentInfoProp.getProperty("OSNAME");
		String agentName = agentInfoProp.getProperty("DEVICENAME");
		String type =agentInfoProp.getProperty("TYPE");
		String mode = agentInfoProp.getProperty("MODE");

		String protocol = PMUtil.getProtocol(deviceId);
	    // The "http" prefix also matches "https"; such devices are not contacted from this method.
	    if( protocol != null && protocol.startsWith("http")){
			PMUtil.scheduleJob(taskId, deviceId, operationType, null);
			return;
	    }
		PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Starting scan for system "+ agentName + "...");
		// nextInt() covers the whole int range, so the request number can be negative.
		int uniqueReqNo = new Random().nextInt();
		Properties prop = new Properties();
		// Properties.setProperty rejects null values, so MODE, DEVICENAME, TYPE and OSNAME must
		// all be present in the device info.
		prop.setProperty("mode", mode);
		prop.setProperty("host", agentName);
		prop.setProperty("type", type);
		prop.setProperty("osName", osName);

		// Only Remote mode adds credentials and protocol settings. A DataAccessException while
		// reading prompts is logged, and the scan goes on without protocol settings.
		if("Remote".equals(mode)){
			PMUtil.getCredentialProp(prop, deviceId);
			try{
				String prompts = PMUtil.getPrompts(deviceId);
				// Protocol and prompts are set only as a pair, while the port is added only when
				// one can be found.
				if( protocol != null && prompts != null){
					prop.setProperty("protocol", protocol);
					prop.setProperty("prompts",prompts);
					Integer protocolPort = PMUtil.getProtocolPort(protocol,agentInfoProp);
					if(protocolPort != null){
						prop.setProperty("protocolPort",protocolPort.toString());
					}
				}
			}catch(DataAccessException dae){
				logger.log(Level.INFO,"Error in fetching protocol ",dae);
			}
		}
		DeviceCommunication deviceComm = DeviceCommunicationFactory.getDeviceCommunication(prop);	
		// The document is built outside the try block, so a failure here leaves executeTask
		// without reaching the failure handling below.
		byte[] data = getScanDocument(taskId, deviceId);
		// new String(data) decodes with the platform default charset; the text is only used for
		// the log.
		logger.log(Level.FINE,"The data to be sent is "+ new String(data));
		try
		{
			deviceComm.sendRequest(2, data,new PMDataHandler(), uniqueReqNo);
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception in ScanTask ",ex);
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Unable to send scan request for system "+ agentName + ". Remarks : " + ex.getMessage());
			TaskUtil.processScanAuditInfo(taskId,deviceId,"Failed","Unable to send scan request for system. Remarks : " + ex.getMessage());
			// Only the failure path marks the task complete here; after a successful send this
			// method leaves the task as it is.
			PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
		}
		logger.log(Level.INFO,"*******************Completed execute of ScanTask*****************************");
	}

	public void stopTask() throws TaskExecutionException{
	}
	
	/**
	 *  Get document to be sent to the client for check detail and scan 
	 * @param taskId id of the scan task
	 * @param deviceId id of the device to be scanned
	 * @return byte[]data 
	 * */
	public static byte[] getScanDocument( Long taskId, Integer deviceId )
	{
		DataObject scanCheckDetailDO=null;
		Properties agentInfoProp = PMUtil.getDeviceInfo(deviceId);
		String type =agentInfoProp.getProperty("TYPE");


		// The device type picks the Windows or Linux check-detail DataObject, which is then
		// serialized under a "Scan" root element.
		if (type.equals("Windows")){
			scanCheckDetailDO = ScanUtil.getMSScanCheckDetailDO( agentInfoProp, taskId );
		}
		else if (type.equals("Linux")){
			scanCheckDetailDO = ScanUtil.getLinuxScanCheckDetailDO(agentInfoProp,taskId);
		}
		String rootElementName = "Scan";
		byte[] data = PMUtil.getDOAsBytes(scanCheckDetailDO, rootElementName);
		return data;
	}
}
