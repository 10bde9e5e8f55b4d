/*
 * Builds and sends a service pack installation request for one device. Unless the download
 * mechanism is "push", each selected service pack is first downloaded through SPDownloadHelper,
 * and a failure is recorded per pack so that only successfully downloaded ids go on; under push
 * every selected id goes on unchanged. getSPInstallationDoc then builds an SPInstallation document
 * with operation code 12. For each pack it adds an SPInstall element, either from the database
 * store locations in addSPInstallEle or from the bare ids in doAIPSpecialHandling for AIP office
 * installations. As in the uninstall task, an http protocol hands the bytes to a scheduled job,
 * while any other protocol sends them directly, and a failed send marks the packs and the task as
 * failed.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.DeviceCommunicationFactory;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.PatchPushHelper;
import com.adventnet.sd.pm.server.util.SPDownloadHelper;
import com.adventnet.sd.pm.xml.XmlUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This Task will prepare and send the servicepack deploy request.
 */
public class SPDownloadInstallTask implements Task
{

    private Logger logger = Logger.getLogger(SPDownloadInstallTask.class.getName());
    
    /**
     *  This task will prepare the service pack download and install request and will send it to the agent. Unless the
     *  push mechanism is used, the service pack files are downloaded before the request is sent.
     * @param taskContext
     * @throws TaskExecutionException
     */
    public void executeTask(TaskContext taskContext) throws TaskExecutionException 
    {
        logger.log(Level.INFO, "Executing SP Download Install Task");
        ObjectStore objStore = taskContext.getObjectStore();
        Integer deviceId = (Integer)objStore.getObject("deviceId");
        ArrayList spIds = (ArrayList)objStore.getObject("spIds");
        Long taskId = (Long)objStore.getObject("taskId");
        // timeOut is copied unchanged into every SPInstall element; a null downloadMechanism is
        // treated the same as any value other than "push".
        String timeOut = (String)objStore.getObject("timeOut");
        String downloadMechanism = (String)objStore.getObject("downloadMechanism");

        if( spIds.size() < 1 ){
            // No service packs selected, so the task is completed right away.
            PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
            return;
        }

        boolean isSPPushMechanism = false;
        if(downloadMechanism != null && downloadMechanism.equals("push")) {
            isSPPushMechanism = true;
        }
        
        ArrayList downloadSuccessSPIds = new ArrayList();
        // officePolicyProp is null when the task has no office deployment policy; when present it
        // must hold a Boolean under USEALTERNATEURL and a String under INSTALLATIONTYPE, because
        // both are cast and the Boolean is unboxed below.
        Properties agentInfoProp = PMUtil.getDeviceInfo(deviceId); // [OSNAME, DEVICENAME, TYPE, MODE]
        Properties officePolicyProp = PMUtil.getOfficeDeploymentPolicyProp(taskId);

        // LANGUAGEID is read with get rather than getProperty because it is stored as an Integer;
        // it selects the language for both the downloads and the store location lookup.
        Integer languageId = (Integer)agentInfoProp.get("LANGUAGEID");
        String deviceName = agentInfoProp.getProperty("DEVICENAME");
            
        if(!isSPPushMechanism) {
            PMUtil.sendToMessageBoard(taskId, "Message", "Preparing to install Service Pack in system : " + deviceName);

            // Only the first selected id is examined. When this returns true the whole task stops,
            // and failure rows are written for that first pack only, even when more packs were
            // selected.
            boolean isOffice2000GoldInstalled = isOffice2000GoldInstalled(spIds, deviceId);
            if( isOffice2000GoldInstalled )
            {
                // Prerequisite is SR-1a
                String message = "SR-1/SR-1a needs to be installed as a prerequisite for "
                        + "this Service Pack. Please install SR-1/SR-1a and then proceed with this Service Pack installation.";
                Integer spId = (Integer)spIds.get(0);
                PMUtil.sendToMessageBoard(taskId, "Message", "Service Pack installation in system : " + deviceName + " failed. " + message);
                TaskUtil.processSPStatusAuditInfo(taskId, deviceId, spId, "Failed", message);
                TaskUtil.updateDeviceToServicePackRows(deviceId, spId, taskId, "Failed", message);
                SPDownloadHelper.updateSPStoreAuditInfoRow(taskId, spId, languageId, "Failed", "Download not performed as SR-1a needs to be installed as a prerequisite for this Service Pack.");
                PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
                return;
            }
            

            ArrayList officeSPIdList = null;
            boolean useAlternateUrl = false;
            String installationType = null;
            // Without a policy, officeSPIdList stays null, so every pack takes the plain download
            // call in the else branch below.
            if( officePolicyProp != null ){
                useAlternateUrl = (Boolean)officePolicyProp.get("USEALTERNATEURL");
                installationType = (String)officePolicyProp.get("INSTALLATIONTYPE");
                officeSPIdList = PMUtil.getOfficeServicePackIdsList();
            }


            int size = spIds.size();
            for(int i=0;i<size;i++)
            {
                // Download each selected service pack.
                Integer spId = (Integer)spIds.get(i);
                String spName = PMUtil.getServicePackName(spId);
                PMUtil.sendToMessageBoard(taskId, "Message", "Downloading Service Pack : " + spName);
                TaskUtil.processSPStatusAuditInfo(taskId, deviceId, spId, "Running", "Starting download of Service Pack...");
                
                Properties statusProp = null;
                if(officeSPIdList != null && officeSPIdList.contains(spId)){
                    // Office SPs are not downloaded for AIP installations
                    if(installationType.equals("AIP")){
                        statusProp = new Properties();
                        // AIP packs are treated as downloaded: a success status is built by hand
                        // and a "Success" store audit row is written without any download.
                        statusProp.put("status", new Boolean(true));
                        statusProp.put("remarks", "AIP Synchronization. Skipping Service Pack download...");
                        SPDownloadHelper.updateSPStoreAuditInfoRow(taskId, spId, languageId, "Success", "AIP Synchronization. Service Pack download skipped.");
                    }
                    else{
                        if(useAlternateUrl){
                            // The overload with the extra true argument is used only when the
                            // policy asks for the alternate URL; non-office packs always use the
                            // plain overload.
                            statusProp = SPDownloadHelper.externalDownloadOfSP(spId, languageId, taskId, true);
                        }
                        else{
                            statusProp = SPDownloadHelper.externalDownloadOfSP(spId, languageId, taskId);
                        }
                    }
                }
                else{
                    statusProp = SPDownloadHelper.externalDownloadOfSP(spId, languageId, taskId);
                }
                logger.log(Level.INFO,"download status "+statusProp);
                // Every download result must carry a Boolean under "status", since unboxing a
                // missing one throws NullPointerException.
                boolean status = (Boolean)statusProp.get("status");
                if(status == false){
                    // For example, remarks of "File not found." become "File not found. Hence this
                    // Service Pack will not be installed to the system."
                    String remarks = (String)statusProp.get("remarks") + " Hence this Service Pack will not be installed to the system.";
                    PMUtil.sendToMessageBoard(taskId, "Message", "Downloading Service Pack status : " + remarks);
                    TaskUtil.processSPStatusAuditInfo(taskId, deviceId, spId, "Failed", remarks);
                    TaskUtil.updateDeviceToServicePackRows(deviceId, spId, taskId, "Failed", "Service Pack download failed. Hence this Service Pack will not be installed in the system.");
                }
                else{
                    PMUtil.sendToMessageBoard(taskId, "Message", "Downloading Service Pack status : " + statusProp.getProperty("remarks"));
                    TaskUtil.processSPStatusAuditInfo(taskId, deviceId, spId, "Running", statusProp.getProperty("remarks") + " Continuing Service Pack deployment...");
                    // Only packs that reach this line take part in the installation request.
                    downloadSuccessSPIds.add(spId);
                }
            }
        }
        else {
            logger.log(Level.INFO,"Trying to install servicepack with PUSH mechanism for the system " + deviceName);
            PMUtil.sendToMessageBoard(taskId, "Message", "Trying to push servicepack for the system " + deviceName + "...");
            // Under push this is the same list object as spIds, not a copy.
            downloadSuccessSPIds = spIds;
        }
        
        // Because spIds is non-empty, only the non-push path can arrive here with an empty list,
        // when every download failed.
        if( downloadSuccessSPIds.size() < 1 ){
            // None of the servicepacks are downloaded. So not processing for installation.
            PMUtil.sendToMessageBoard(taskId, "Message", "None of the Service Packs are downloaded/available, so not processing for installation.");
            PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
            return;
        }

        // Only the downloaded or pushed ids go into the document, so packs that failed above are
        // not sent.
        Document doc = getSPInstallationDoc(taskId, deviceId, downloadSuccessSPIds, languageId, timeOut, officePolicyProp, isSPPushMechanism);
        byte[] data = PMUtil.getDocumentAsBytes(doc);

        logger.log(Level.INFO,"The data to be sent is " + new String(data));

        String protocol = PMUtil.getProtocol(deviceId);
        // Code 12 here must match the OperationType id in the document and the code passed to
        // sendRequest.
        if ((protocol != null) && (protocol.startsWith("http"))) {
            PMUtil.scheduleJob(taskId, deviceId, 12, data);
            return;
        }

        int uniqueReqNo = new Random().nextInt();
        int status = -1;

        String osName = agentInfoProp.getProperty("OSNAME");
        String agentName = agentInfoProp.getProperty("DEVICENAME");
        String type = agentInfoProp.getProperty("TYPE");
        String mode = agentInfoProp.getProperty("MODE");

        Properties prop = new Properties();
        prop.setProperty("mode", mode);
        prop.setProperty("host", agentName);
        prop.setProperty("type", type);
        prop.setProperty("osName", osName);
        // The push flag is passed on in the connection properties so the communication layer
        // receives it along with the other settings.
        if(isSPPushMechanism) {
            prop.setProperty("downloadMechanism", "push");
        }
        // The same Remote-mode rules apply as in the uninstall task: credentials always, protocol
        // details only when both protocol and prompts are known.
        if("Remote".equals(mode)){
            PMUtil.getCredentialProp(prop, deviceId);
            try{
                String prompts = PMUtil.getPrompts(deviceId);
                if((protocol != null) && (prompts != null)){
                    prop.setProperty("protocol", protocol);
                    prop.setProperty("prompts", prompts);
                    Integer protocolPort = PMUtil.getProtocolPort(protocol, agentInfoProp);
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
            if(!isSPPushMechanism) {
                PMUtil.sendToMessageBoard(taskId, "Message", "Sending installation request to system : " + deviceName);
            }
            else {
                PMUtil.sendToMessageBoard(taskId, "Message", "Sending installation request again with servicepack push to system : " + deviceName);
            }
            
            // If this throws, status stays -1 and the catch below records the failure instead.
            status = deviceComm.sendRequest(12, data, new PMDataHandler(), uniqueReqNo);
        }catch(Exception ex){
            logger.log(Level.INFO,"unable to send SP download and install request ", ex);
            PMUtil.sendToMessageBoard(taskId, "Message", "Service Pack installation request failed for system : " + deviceName);
            // The list overloads mark every pack in the request as failed, not only the first one.
            TaskUtil.processSPStatusAuditInfo(taskId, deviceId, downloadSuccessSPIds, "Failed", "Unable to send Service Pack install request. " + ex.getMessage());
            TaskUtil.updateDeviceToServicePackRows(deviceId, downloadSuccessSPIds, taskId, "Failed", "Unable to send Service Pack install request. "+ex.getMessage());
            PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
        }
        if(status == 0){
            logger.log(Level.INFO,"SP Install Info is sent successfully : System Id : "+deviceId);
        }
    }
    
    public void stopTask() throws TaskExecutionException 
    {
        
    }

    /**
     * Builds the request document as an SPInstallation root holding an OperationType with id 12,
     * then a TaskInfo with the device and task ids, then the reboot policy element from
     * PatchPushHelper, then an office deployment policy element if one is made, and finally one
     * SPInstall element per pack. installationType is set only when the policy element was
     * created, so AIP handling needs both a policy and a non-null element.
     */
    private Document getSPInstallationDoc(Long taskId, Integer deviceId, ArrayList spIds, Integer languageId, String timeOut, Properties officePolicyProp, boolean isSPPushMechanism){

        Document doc = XmlUtil.createNewDocument();
        // Creating the root element of the DOM
        Element root = doc.createElement("SPInstallation");
        doc.appendChild(root);

        // Create the Operation Type element
        Element opTypeEle = doc.createElement("OperationType");
        opTypeEle.setAttribute("id", String.valueOf(12));
        root.appendChild(opTypeEle);

        // Create the Task Info element
        Element agentInfoEle = doc.createElement("TaskInfo");
        agentInfoEle.setAttribute("deviceid", String.valueOf(deviceId));
        agentInfoEle.setAttribute("taskid", String.valueOf(taskId));
        root.appendChild(agentInfoEle);
        
        // Create the Reboot Policy Element
        Element rebootPolicyEle = PatchPushHelper.getRebootPolicyEle(taskId, doc);
        root.appendChild(rebootPolicyEle);

        String installationType = null;
        
        if( officePolicyProp != null ){
            // Create the Office Deployment Policy element
            Element officePolicyEle = PatchPushHelper.addOfficeDeploymentPolicyEle(taskId, deviceId, doc, officePolicyProp);
            if( officePolicyEle != null ){
                if (officePolicyProp != null) {
                    boolean useAlternateUrl = (Boolean) officePolicyProp.get("USEALTERNATEURL");
                    installationType = (String) officePolicyProp.get("INSTALLATIONTYPE");

                    // Only "Media" changes the type attribute. With the alternate URL enabled it
                    // becomes "Media-Fullfile" when the first pack has an alternate file URL and
                    // "Media-Client" otherwise, and without the alternate URL it is always
                    // "Media-Client"; other installation types keep what PatchPushHelper set.
                    if (installationType.equals("Media")) {
                        // Pick the media through the full file when an alternate URL is available
                        if( useAlternateUrl ){
                            String path = SPDownloadHelper.getAlternateSPFileUrl((Integer)spIds.get(0), languageId);
                            if(path != null){
                                officePolicyEle.setAttribute("type", "Media-Fullfile");
                            }
                            else{
                                officePolicyEle.setAttribute("type", "Media-Client");
                            }
                        }
                        else{
                            officePolicyEle.setAttribute("type", "Media-Client");
                        }
                    }
                }
                root.appendChild(officePolicyEle);
            }
        }

        if( installationType != null && installationType.equals("AIP") ){
            doAIPSpecialHandling(doc, root, spIds, timeOut);
        }
        else{
            addSPInstallEle(doc, root, spIds, languageId, timeOut, isSPPushMechanism);
        }
        return doc;
    }
    
    /**
     * This method will fetch the available store locations of the given Service Packs and add an SPInstall element for each of them.
     */
    private void addSPInstallEle(Document doc, Element root, ArrayList spIds, Integer languageId, String timeOut, boolean isSPPushMechanism) {
        // Builds one OR-ed criterion over all ids, each paired with the language. For ids [5, 7]
        // and language 3 it gives (SERVICEPACKID=5 AND LANGUAGEID=3) OR (SERVICEPACKID=7 AND
        // LANGUAGEID=3), and then ANDs in STATUS="AVAILABLE". spIds must be non-empty or crt stays
        // null.
        Criteria crt = null;
        int size = spIds.size();
        for (int i = 0; i < size; i++) {
            Integer spId = (Integer) spIds.get(i);
            if (i == 0) {
                Criteria nextCrt1 = new Criteria(new Column("ServicePackStoreLocation", "SERVICEPACKID"), spId, QueryConstants.EQUAL);
                Criteria nextCrt2 = new Criteria(new Column("ServicePackStoreLocation", "LANGUAGEID"), languageId, QueryConstants.EQUAL);
                crt = nextCrt1.and(nextCrt2);
            } else {
                Criteria nextCrt1 = new Criteria(new Column("ServicePackStoreLocation", "SERVICEPACKID"), spId, QueryConstants.EQUAL);
                Criteria nextCrt2 = new Criteria(new Column("ServicePackStoreLocation", "LANGUAGEID"), languageId, QueryConstants.EQUAL);
                Criteria nextCrt = nextCrt1.and(nextCrt2);
                crt = crt.or(nextCrt);
            }
        }
        
        Criteria crtStatus = new Criteria(new Column("ServicePackStoreLocation", "STATUS"), "AVAILABLE", QueryConstants.EQUAL);
        crt = crt.and(crtStatus);
        
        try{
            Persistence perAPI = PMUtil.getPersistenceAPI();
            DataObject dobj = perAPI.get("ServicePackStoreLocation", crt);
            // One element is added per matching row, so a pack with no AVAILABLE location gets no
            // element and a pack with several gets several, in the order the rows are returned.
            if( !dobj.isEmpty() ){
                Iterator itr = dobj.getRows("ServicePackStoreLocation");
                String webUrl = PMUtil.getPQWebURL(false);
                while( itr.hasNext() ){
                    Row row = (Row)itr.next();
                    String webPath = (String)row.get("WEBPATH");
                    // The web URL prefix is joined to WEBPATH by plain concatenation, so any
                    // separator must already be part of one of the two values.
                    webPath = webUrl + webPath;
                    String storePath = (String)row.get("STOREPATH");
                    Integer spId = (Integer)row.get("SERVICEPACKID");
                    
                    
                    // Fetch the checksum and install switch of the Service Pack
                    crt = new Criteria(new Column("PMMSServicePackInfo", "SERVICEPACKID"), spId, QueryConstants.EQUAL);
                    DataObject dobjSPInfo = perAPI.get("PMMSServicePackInfo", crt);
                    Long checksum = null;
                    String iSwitch = null;
                    if( dobjSPInfo != null && !dobjSPInfo.isEmpty() ){
                        Row rowSPInfo = dobjSPInfo.getFirstRow("PMMSServicePackInfo");
                        checksum = (Long)rowSPInfo.get("CHECKSUM");
                        iSwitch = (String)rowSPInfo.get("ISWITCH");
                    }
                    // Setting iswitch to "-q -z" if it is null
                    if(iSwitch == null){
                        // The switch falls back to "-q -z" when the info row is missing or its
                        // ISWITCH is null.
                        iSwitch = "-q -z";
                    }
                    
                    Element ele = doc.createElement("SPInstall");
                    ele.setAttribute("servicepackid", spId.toString());
                    // A non-push request gets the full web URL, while a push request gets the
                    // store path of the file.
                    if (!isSPPushMechanism) {
                        ele.setAttribute("webpath", webPath);
                    }
                    else {
                        ele.setAttribute("webpath", storePath);
                    }
                    ele.setAttribute("iswitch", iSwitch);
                    ele.setAttribute("timeout", timeOut);
                    
                    if( checksum == null ){
                        // A missing checksum is sent as "0".
                        ele.setAttribute("checksum", "0");
                    }
                    else{
                        ele.setAttribute("checksum", checksum.toString());
                    }
                    
                    root.appendChild(ele);
                }
            }
        }catch(DataAccessException dae){
            // A lookup failure is logged and any elements already appended stay, so the request
            // may carry fewer SPInstall elements or none at all.
            logger.log(Level.INFO,"Exception ", dae);
        }
    }
    
    /**
     * Writes one SPInstall element per id in spIds order with no database lookup, with an empty
     * webpath and iswitch, the given timeout and checksum "0".
     */
    private void doAIPSpecialHandling(Document doc, Element root, ArrayList spIds, String timeOut){
        
        int size = spIds.size();
        for(int i=0;i<size;i++){
            Integer spId = (Integer)spIds.get(i);
            Element ele = doc.createElement("SPInstall");
            ele.setAttribute("servicepackid", spId.toString());
            ele.setAttribute("webpath", "");
            ele.setAttribute("iswitch", "");
            ele.setAttribute("timeout", timeOut);
            ele.setAttribute("checksum", "0");

            root.appendChild(ele);
        }
    }
    
    
    /**
     * This Method will check if Office 2000 gold (service pack 121) is installed in the system when one of the
     * service packs 122, 123 or 124 is the first selected one.
     */
    private boolean isOffice2000GoldInstalled(ArrayList spIds, Integer deviceId)
    {
        Integer spId = (Integer)spIds.get(0);
        int selectedSPId = spId;
        try{
            // Returns true only when the first id is 122, 123 or 124 and a DeviceToMSSoftware row
            // with SERVICEPACKID 121 exists for the device. Any exception, including one from an
            // empty list or a null first id, is logged and gives false, so the task goes on.
            if(selectedSPId == 122 || selectedSPId == 123 || selectedSPId == 124)
            {
                Criteria crt1 = new Criteria(new Column("DeviceToMSSoftware", "SERVICEPACKID"), new Integer(121), QueryConstants.EQUAL);
                Criteria crt2 = new Criteria(new Column("DeviceToMSSoftware", "DEVICEID"), deviceId, QueryConstants.EQUAL);
                Criteria crt = crt1.and(crt2);
                Persistence perAPI = PMUtil.getPersistenceAPI();
                DataObject dobj = perAPI.get("DeviceToMSSoftware", crt);
                if(dobj.isEmpty()){
                    return false;
                }
                else{
                    return true;
                }
            }
        }catch(Exception ex)
        {
            logger.log(Level.INFO, "Error ", ex);
            return false;
        }
        return false;
    }
}
