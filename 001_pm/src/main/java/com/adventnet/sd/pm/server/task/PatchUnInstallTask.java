/*
 * Reads a device id, a patch id list and a task id from the task's object store and delivers an
 * uninstall request for those patches to that device. An empty patch list closes the task at once.
 * Otherwise PatchPushHelper builds the request document with operation code 8 and PMUtil turns it
 * into bytes. A device whose protocol starts with "http" gets those bytes handed to
 * PMUtil.scheduleJob. Any other device gets connection properties built from its device info and a
 * direct send through a DeviceCommunication, and a failed send marks the patches and the task as
 * failed.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.DeviceCommunicationFactory;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.PatchPushHelper;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;

/**
 * This Task will prepare and send the patch undeploy request.
 */
public class PatchUnInstallTask implements Task
{
    private Logger logger = Logger.getLogger(PatchUnInstallTask.class.getName());
    
    /**
     * This method will prepare the patch undeploy request and send it to the agent.
     * @param taskContext
     * @throws TaskExecutionException
     */
    public void executeTask(TaskContext taskContext) throws TaskExecutionException
    {
        logger.log(Level.INFO,"Executing Patch UnInstall Task");
        ObjectStore objStore = taskContext.getObjectStore();
        // The object store must hold these three keys with exactly these types, or the casts throw
        // ClassCastException; a null patch list throws NullPointerException at the size check
        // below.
        Integer deviceId = (Integer)objStore.getObject("deviceId");
        ArrayList patchIds = (ArrayList)objStore.getObject("patchIds");
        Long taskId = (Long)objStore.getObject("taskId");
        
        if( patchIds.size() < 1 ){
            // No patches to uninstall, so the task is completed right away.
            PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
            return;
        }
        
        Properties agentInfoProp = PMUtil.getDeviceInfo(deviceId); // [OSNAME, DEVICENAME, TYPE, MODE]
        PMUtil.sendToMessageBoard(taskId, "Message", "Preparing to uninstall patches in system : " + agentInfoProp.getProperty("DEVICENAME"));
        
        // The code 8 passed here must match the code given to scheduleJob and sendRequest below,
        // so all three change together.
        Document doc = PatchPushHelper.getPatchPushDoc(deviceId, taskId, patchIds, 8);
        byte[] data = PMUtil.getDocumentAsBytes(doc);
        
        String protocol = PMUtil.getProtocol(deviceId);
        // The bytes are built before this check because the scheduled job carries the same
        // payload; "https" also matches startsWith("http").
        if ((protocol != null) && (protocol.startsWith("http"))) {
            PMUtil.scheduleJob(taskId, deviceId, 8, data);
            return;
        }

        logger.log(Level.INFO,"The data to be sent is " + new String(data));

        // The request number is drawn from the whole int range, so it can be negative or zero.
        int uniqueReqNo = new Random().nextInt();
        // If sendRequest throws, status keeps -1, so the success log below runs only when the send
        // returned 0.
        int status = -1;

        String osName = agentInfoProp.getProperty("OSNAME");
        String agentName = agentInfoProp.getProperty("DEVICENAME");
        String type = agentInfoProp.getProperty("TYPE");
        String mode = agentInfoProp.getProperty("MODE");

        Properties prop = new Properties();
        // Properties.setProperty rejects null values, so each of these four device info entries
        // must be present or a NullPointerException is thrown here.
        prop.setProperty("mode", mode);
        prop.setProperty("host", agentName);
        prop.setProperty("type", type);
        prop.setProperty("osName", osName);
        
        
        // Only "Remote" mode adds credentials, and it adds protocol and prompts only when both are
        // known; a DataAccessException from the prompt lookup is logged and the request still goes
        // out without those entries.
        if("Remote".equals(mode)){
            PMUtil.getCredentialProp(prop, deviceId);
            try{
                String prompts = PMUtil.getPrompts(deviceId);
                if((protocol != null) && (prompts != null)){
                    prop.setProperty("protocol", protocol);
                    prop.setProperty("prompts", prompts);
                    Integer protocolPort = PMUtil.getProtocolPort(protocol, agentInfoProp);
                    // The port entry is optional and is left out when no port is found for the
                    // protocol.
                    if(protocolPort != null){
                        prop.setProperty("protocolPort", protocolPort.toString());
                    }
                }
            }catch(DataAccessException dae){
                logger.log(Level.INFO,"Error in fetching protocol ", dae);
            }
        }

        DeviceCommunication deviceComm = DeviceCommunicationFactory.getDeviceCommunication(prop);
        try{
            PMUtil.sendToMessageBoard(taskId, "Message", "Sending uninstallation request to system : " + agentName);
            status = deviceComm.sendRequest(8, data, new PMDataHandler(), uniqueReqNo);
        }catch(Exception ex){
            logger.log(Level.INFO,"Unable to send patch undeploy request ", ex);
            PMUtil.sendToMessageBoard(taskId, "Message", "Unable to send patch undeploy request. Undeployment failed for system : " + agentName);
            // On a failed send the outcome is written both to the audit info and to the
            // device-to-patch rows, and then the task is closed so it does not stay open.
            PatchTaskUtil.processPatchStatusAuditInfo(taskId, deviceId, patchIds, "Failed", "Unable to send undeploy request. " + ex.getMessage());
            TaskUtil.updateDeviceToPatchStatusRows(deviceId, patchIds, taskId, "Failed", "Unable to send patch undeploy request. " + ex.getMessage());
            PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
        }
        if(status == 0){
            logger.log(Level.INFO,"Patch undeploy info is sent successfully : System Id : " + deviceId);
        }
    }

    public void stopTask() throws TaskExecutionException {
        
    }
}
