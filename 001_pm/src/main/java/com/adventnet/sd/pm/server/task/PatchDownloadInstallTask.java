/*
 * Runs a workengine task that gets a list of patches installed on one device. It reads the device,
 * patch IDs, task ID and download mechanism from the task's object store. Unless push is chosen,
 * it first downloads each patch on the server and keeps only the patches that succeed. For Linux
 * devices it then looks up advisory patches, dependent patches and dependent packages, downloads
 * them, and drops any parent patch whose extras fail. The surviving IDs go into an XML document,
 * which is either scheduled as a job for HTTP protocols or sent straight to the device. Failures
 * are posted to the message board and recorded in audit and device-to-patch status rows, and the
 * task is marked complete whenever nothing is left to send.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.DeviceCommunicationFactory;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.PackageDownloadHelper;
import com.adventnet.sd.pm.server.util.PatchDownloadHelper;
import com.adventnet.sd.pm.server.util.PatchPushHelper;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;

/**
 * Keeps no state between runs apart from the logger, so every value a run needs comes through the
 * TaskContext's object store.
 */
public class PatchDownloadInstallTask implements Task 
{
	private Logger logger =Logger.getLogger(PatchDownloadInstallTask.class.getName());
	
	public PatchDownloadInstallTask()
	{}
	
	/**
	 * Expects deviceId as an Integer, patchIds as an ArrayList of Long, taskId as a Long and an
	 * optional downloadMechanism String in the object store. patchIds and taskId must be present,
	 * because both are used before any null check.
	 */
	public void executeTask(TaskContext taskContext) throws TaskExecutionException
	{
		 logger.log(Level.INFO, "Executing Patch Download Install Task");
		 
		 ObjectStore objStore = taskContext.getObjectStore();
		 Integer deviceId = (Integer)objStore.getObject("deviceId");
		 ArrayList patchIds = (ArrayList)objStore.getObject("patchIds");
		 Long taskId = (Long)objStore.getObject("taskId");
		 String downloadMechanism= (String)objStore.getObject("downloadMechanism");
		 // An empty patch list completes the task at once, with no device lookup and no message.
		 if(patchIds.size()<1)
		 {
			 PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
			 return;
		 }
		 boolean isPatchPushMechanism = false;
		 // Only the exact string push selects the push mechanism. Null or any other value means
		 // the patches are downloaded on the server first.
		 if(downloadMechanism!=null && downloadMechanism.equals("push"))
			 isPatchPushMechanism = true;
		 
		 // Holds the IDs still cleared for installation. Later stages remove entries from it, and
		 // in push mode it is replaced by the incoming list object.
		 ArrayList downloadSuccessPatchIds = new ArrayList();
		
		 // These device properties supply LANGUAGEID, DEVICENAME, TYPE, OSNAME and MODE for the
		 // rest of the run.
		 Properties agentInfoProp = PMUtil.getDeviceInfo(deviceId);
		 Integer languageId = (Integer)agentInfoProp.get("LANGUAGEID");
		 String deviceName = agentInfoProp.getProperty("DEVICENAME");
		 
		 if(!isPatchPushMechanism)
		 {
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Preparing to install patches to system : "+deviceName);
			// When an office deployment policy exists, office patches can take an AIP skip or an
			// alternate-URL download. With no policy, officePatchIdList stays null and every patch
			// takes the plain download.
			Properties officePolicyProp = PMUtil.getOfficeDeploymentPolicyProp(taskId);
			ArrayList officePatchIdList = null;
			boolean useAlternateUrl= false;
			String installationType=null;
			if(officePolicyProp!=null)
			{
				// When a policy exists, USEALTERNATEURL must hold a Boolean, or the cast and
				// unboxing fail.
				useAlternateUrl = ((Boolean)officePolicyProp.get("USEALTERNATEURL")).booleanValue();
				installationType = (String)officePolicyProp.get("INSTALLATIONTYPE");
				officePatchIdList = PMUtil.getOfficePatchIdsList();
			}
			Long patchId;
			String patchName = "";
			int size = patchIds.size();
			for(int i=0;i<size;i++)
			{
				patchId = (Long)patchIds.get(i);
				patchName = PMUtil.getPatchName(patchId, languageId);
				
				PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Downloading patch : "+patchName);
				Properties statusProp=null;
				// An office patch takes one of three paths. AIP installation type skips the
				// download, writes a Success audit row and builds a successful status by hand.
				// Otherwise the alternate-URL flag chooses the four-argument download variant.
				// installationType must be non-null whenever the office list exists.
				if(officePatchIdList!=null && officePatchIdList.contains(patchId)) {
					if(installationType.equals("AIP")) {
						statusProp = new Properties();
						statusProp.put("status",new Boolean(true));
						statusProp.put("remarks", "AIP Synchronization. Skipping patch download...");
						PatchDownloadHelper.updatePatchStoreAuditInfoRow(taskId, patchId, languageId, "Success", "AIP Synchronization. Patch download skipped");
					}
					else if(useAlternateUrl) {
						statusProp = PatchDownloadHelper.externalDownloadOfPatch(patchId, languageId, taskId, true);
					}
					else{
						statusProp = PatchDownloadHelper.externalDownloadOfPatch(patchId, languageId, taskId);
					}
				}
				else {
					statusProp = PatchDownloadHelper.externalDownloadOfPatch(patchId, languageId, taskId);
				}
				logger.log(Level.INFO,"download status "+statusProp);
				
				// Every path must yield a status under the key status. On failure the patch is
				// recorded as Failed in both the audit info and the device-to-patch rows and is
				// left out of the install list, and the loop moves on to the next patch.
				boolean status = ((Boolean)statusProp.get("status")).booleanValue();
				if(!status)
				{
					String remarks = (String)statusProp.get("remarks")+" Hence this patch will not be installed in the system.";
					PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Downloading patch status : "+remarks);
					PatchTaskUtil.processPatchStatusAuditInfo(taskId, deviceId, patchId, "Failed", remarks);
					TaskUtil.updateDeviceToPatchStatusRows(deviceId, patchId, taskId, "Failed", "Patch download failed. Hence this patch will not be installed in the system.");
				}
				else
				{	
					PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Downloading patch status : "+statusProp.getProperty("remarks"));
					downloadSuccessPatchIds.add(patchId);
				}
			}
		 }
		 else
		 {
			 logger.log(Level.INFO,"Trying to install patches with PUSH mechanism for the system "+deviceName);
			 PMUtil.sendToMessageBoard(taskId.longValue(), "Message","Trying to push patches for the system "+deviceName+"...");
			 // Nothing is downloaded in push mode. The same list object is reused, so later
			 // removals also change the list held in the object store.
			 downloadSuccessPatchIds = patchIds;
		 }
		 
		 // Reached only when every server-side download failed, because a push-mode list was
		 // already checked as non-empty. The task is completed without contacting the device.
		 if(downloadSuccessPatchIds.size()<1)
		 {
			 logger.log(Level.INFO,"None of the patches downloaded/available so no request for Installation");
			 PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "None of the patches are downloaded/available, so not processing for installation");
			 PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
			 return;
		 }
		 
		Document doc= null;
		String type = agentInfoProp.getProperty("TYPE");
		
		// Only a TYPE of exactly Linux gets the advisory, dependency-patch and dependency-package
		// stages. TYPE must not be null.
		if(type.equals("Linux"))
		{
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Downloading Advisory patches... ");
			// The three stages run in order, and each queries only the list left by the stage
			// before it. Example: with patches 10 and 11, if an advisory of 10 fails, 10 is
			// removed from the list and the advisory map, and only 11 is checked for dependencies.
			HashMap advPatchIdMap = getAdvisoryPatchIds(downloadSuccessPatchIds);
			
			ArrayList toRemovedPatchIdList = processAdvisoryPatchDownload(taskId, deviceId, languageId, advPatchIdMap);
			int toRemoveSize =  toRemovedPatchIdList.size();
			for(int i=0;i<toRemoveSize;i++) {
				Long toRemovedPatchId = (Long) toRemovedPatchIdList.get(i);
				// Removal is by Long object rather than by index, so remove(Object) drops the
				// first equal ID.
				downloadSuccessPatchIds.remove(toRemovedPatchId);
				advPatchIdMap.remove(toRemovedPatchId);
			}
			
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Downloading dependency patches... ");
			HashMap depPatchIdMap = getPatchDependencyIds(downloadSuccessPatchIds);
			
			toRemovedPatchIdList = processPatchDependencyDownload(taskId, deviceId, languageId, depPatchIdMap);
			toRemoveSize =  toRemovedPatchIdList.size();
			for(int i=0;i<toRemoveSize;i++) {
				Long toRemovedPatchId = (Long) toRemovedPatchIdList.get(i);
				downloadSuccessPatchIds.remove(toRemovedPatchId);
				depPatchIdMap.remove(toRemovedPatchId);
			}
			
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Downloading dependency packages... ");
			HashMap depPackageIdMap = getPackageDependencyIds(downloadSuccessPatchIds);
			
			toRemovedPatchIdList = processPackageDependencyDownload(taskId, deviceId, languageId, downloadSuccessPatchIds, depPackageIdMap);
			toRemoveSize =  toRemovedPatchIdList.size();
			for(int i=0;i<toRemoveSize;i++) {
				
				Long toRemovedPatchId = (Long) toRemovedPatchIdList.get(i);
				downloadSuccessPatchIds.remove(toRemovedPatchId);
				// A patch that fails on packages is also taken out of the dependent-patch map, so
				// its already downloaded dependency patches are not added to the document.
				depPackageIdMap.remove(toRemovedPatchId);
				depPatchIdMap.remove(toRemovedPatchId);
			}
			// Every Linux patch may be dropped by these stages even though its own download
			// succeeded. In that case the task ends as complete.
			if(downloadSuccessPatchIds.size()<1)
			 {
				 logger.log(Level.INFO,"None of the dependemcy patches/packages downloaded/available so no request for Installation");
				 PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "None of the dependency patches/packages are downloaded/available, so not processing for installation");
				 PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
				 return;
			 }
			
			// The document is built from the surviving IDs first. Advisory, dependent-patch and
			// dependent-package URLs are then added from the pruned maps.
			doc = PatchPushHelper.getPatchPushDoc(deviceId, taskId, downloadSuccessPatchIds,5);
			if(advPatchIdMap!=null && advPatchIdMap.size()>0) {
				PatchPushHelper.addAdvisoryPatchWebUrl(doc, type, advPatchIdMap, languageId);
			}
			if(depPatchIdMap.size()>0)
			{	
				if(advPatchIdMap.size()>0) {
					// Dependencies already sent as advisory patches are dropped from the dependent list
					Iterator itr = depPatchIdMap.keySet().iterator();
					while(itr.hasNext())
					{
						Long patchId = (Long) itr.next();
						ArrayList origList = (ArrayList) depPatchIdMap.get(patchId);
						ArrayList removeList = (ArrayList) advPatchIdMap.get(patchId);
						int origListSize = origList.size();
						
						if(removeList!=null && removeList.size()>0)
						{
							// The loop bound is read again on every pass, and i steps back after a
							// removal so the element that slides into slot i is still checked.
							// Example: origList [5,6,7] with advisory list [5,6] removes 5, checks
							// index 0 again, finds 6 and removes it, leaving [7]. origList is the
							// map's own value, so the map changes too.
							for(int i=0;i<origList.size();i++) {
								Long pid = (Long) origList.get(i);
								if(removeList.contains(pid)) {
									origList.remove(pid);
									i--;
								}
							}
						}
					}
				}
				// Keys stay in the map even if their lists were emptied above, so this test counts
				// keys only.
				if(depPatchIdMap.size()>0) {
					PatchPushHelper.addDependentPatchWebUrl(doc, type, depPatchIdMap, languageId);
				}
			}
			if(depPackageIdMap.size()>0)
			{	
				PatchPushHelper.addDependentPackageWebUrl(doc, type, depPackageIdMap);
			}
		}
		else
			doc = PatchPushHelper.getPatchPushDoc(deviceId, taskId, downloadSuccessPatchIds,5,isPatchPushMechanism);
	   
	    // Other device types use the getPatchPushDoc overload that also takes the push flag. In
	    // either case the document is turned into bytes once, and those bytes serve both delivery
	    // routes below.
	    byte[] data = PMUtil.getDocumentAsBytes(doc);
	    // new String(data) decodes the bytes with the platform default charset, for logging only.
	    logger.log(Level.INFO,"The data to be sent is " +new String(data));

	    // A protocol that starts with http hands the bytes to a scheduled job and returns. Any
	    // other protocol, or none stored, goes through direct device communication below.
	    String protocol = PMUtil.getProtocol(deviceId);
	    if(protocol != null && protocol.startsWith("http")) {
	            PMUtil.scheduleJob(taskId, deviceId, 5, data);
	            return;
	    }
	    // The request number is random for each run and may be negative or repeat. It is only
	    // passed on to sendRequest.
	    int uniqueReqNo = new Random().nextInt();
	    int status = -1;
	    String osName = agentInfoProp.getProperty("OSNAME");
	    String agentName = agentInfoProp.getProperty("DEVICENAME");
	    String mode = agentInfoProp.getProperty("MODE");

	    // These properties choose and configure the DeviceCommunication implementation. Each value
	    // must be non-null, because Properties rejects null values. downloadMechanism is added
	    // only in push mode.
	    Properties prop = new Properties();
	    prop.setProperty("mode", mode);
	    prop.setProperty("host", agentName);
	    prop.setProperty("type", type);
	    prop.setProperty("osName", osName);
	    if(isPatchPushMechanism)
	    	prop.setProperty("downloadMechanism","push");
	    // Remote mode adds credentials. When both protocol and prompts are known, it also adds
	    // them and an optional port. A DataAccessException while reading these is logged, and the
	    // request goes ahead with whatever was already set.
	    if("Remote".equals(mode)) {
	        PMUtil.getCredentialProp(prop, deviceId);
	        try{
	            String prompts = PMUtil.getPrompts(deviceId);
	            if(protocol != null && prompts != null) {
	                    prop.setProperty("protocol", protocol);
	                    prop.setProperty("prompts", prompts);
	                    Integer protocolPort = PMUtil.getProtocolPort(protocol, agentInfoProp);
	                    if(protocolPort != null) {
	                        prop.setProperty("protocolPort", protocolPort.toString());
	                    }
	            }
	        }
	        catch(DataAccessException dae) {
	            logger.log(Level.INFO, "Error in fetching protocol ", dae);
	        }
	    }
	    DeviceCommunication deviceComm= DeviceCommunicationFactory.getDeviceCommunication(prop);
    	try{
    		if(!isPatchPushMechanism)
    			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Sending installation request to system : "+deviceName);
    		else
    			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Sending installation request again with patch push to system : "+deviceName);
    		
    		// status stays -1 if sending throws. Any exception marks every remaining patch Failed
    		// in the audit and status rows and completes the task. A zero status only logs, and no
    		// completion is recorded here on success.
    		status = deviceComm.sendRequest(5,data,new PMDataHandler(),uniqueReqNo);
    	}
    	catch(Exception ex){
    		logger.log(Level.INFO,"Unable to send patch download and install request ",ex);
    		PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Unable to send patch install request. Installation failed for system : "+deviceName);
    		PatchTaskUtil.processPatchStatusAuditInfo(taskId, deviceId, downloadSuccessPatchIds,"Failed","Unable to send patch install request. "+ex.getMessage());
    		TaskUtil.updateDeviceToPatchStatusRows(deviceId, downloadSuccessPatchIds, taskId,"Failed","Unable to send patch install request. "+ex.getMessage());
    		PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
    	}
    	if(status==0)
    	{
    		logger.log(Level.INFO,"Patch Push Info is sent successfully : System Id : "+deviceId);
    	}
        
	}
	
	/**
	 * Does nothing, so a run already in executeTask continues to its end.
	 */
	public void stopTask() throws TaskExecutionException
	{}
	
	/**
	 * Downloads each advisory patch listed under every parent and returns the parents to drop. The
	 * first failing advisory stops that parent's list, records the parent as Failed and adds it to
	 * the result once. Other parents are still processed. An empty map gives an empty list.
	 * Downloads here use the plain variant, whatever the office policy.
	 */
	private ArrayList processAdvisoryPatchDownload(Long taskId,Integer deviceId,Integer languageId,HashMap advPatchIdMap) 
	{
		ArrayList toRemovePatchIdList= new ArrayList();
		if(advPatchIdMap.size()>0) {
			Iterator itr = advPatchIdMap.keySet().iterator();
			while(itr.hasNext()) {
				Long patchId = (Long) itr.next();
				String patchName = PMUtil.getPatchName(patchId, languageId);
				ArrayList advPatchIdList = (ArrayList) advPatchIdMap.get(patchId);
				boolean isAnyFailure = false;
				int listSize = advPatchIdList.size();
				for(int i=0;i<listSize;i++) {
					Long advPatchId = (Long) advPatchIdList.get(i);
					Properties statusProp = PatchDownloadHelper.externalDownloadOfPatch(advPatchId, languageId, taskId);
					
					logger.log(Level.INFO,"advisory patch download status "+statusProp);
					boolean status = ((Boolean)statusProp.get("status")).booleanValue();
	
					if(!status) {
						toRemovePatchIdList.add(patchId);
						String remarks = (String)statusProp.get("remarks")+" Hence this patch will not be installed to the system.";
						PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Advisory patches download for *"+patchName+"* failed. Remarks : "+remarks);
						PatchTaskUtil.processPatchStatusAuditInfo(taskId, deviceId, patchId, "Failed", "Advisory patch download failed. "+remarks);
						TaskUtil.updateDeviceToPatchStatusRows(deviceId, patchId, taskId,"Failed","Advisory patch download failed. Hence this patch will not be installed to the system.");
						isAnyFailure = true;
						break;
					}
				}
				if(!isAnyFailure) {
					PMUtil.sendToMessageBoard(taskId.longValue(), "Message","Advisory patches download for *"+patchName+"* completed successfully.");
				}
			}
		}
		return toRemovePatchIdList;
	}
	/**
	 * Uses the same scheme as the advisory stage, applied to dependent patches. The first failure
	 * for a parent stops its list and marks the parent Failed. Dependency downloads that already
	 * succeeded for that parent are not undone.
	 */
	private ArrayList processPatchDependencyDownload(Long taskId,Integer deviceId,Integer languageId,HashMap depPatchIdMap)
	{
		ArrayList toRemovePatchIdList= new ArrayList();
		if(depPatchIdMap.size()>0) {
			Iterator itr = depPatchIdMap.keySet().iterator();
			while(itr.hasNext()) {
				Long patchId = (Long) itr.next();
				String patchName = PMUtil.getPatchName(patchId, languageId);
				ArrayList depPatchIdList = (ArrayList) depPatchIdMap.get(patchId);
				boolean isAnyFailure = false;
				int listSize = depPatchIdList.size();
				for(int i=0;i<listSize;i++) {
					Long depPatchId = (Long) depPatchIdList.get(i);
					Properties statusProp = PatchDownloadHelper.externalDownloadOfPatch(depPatchId, languageId, taskId);
					
					logger.log(Level.INFO,"dependency patch download status "+statusProp);
					boolean status = ((Boolean)statusProp.get("status")).booleanValue();
	
					if(!status) {
						toRemovePatchIdList.add(patchId);
						String remarks = (String)statusProp.get("remarks")+" Hence this patch will not be installed to the system.";
						PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Dependency patches download for *"+patchName+"* failed. Remarks : "+remarks);
						PatchTaskUtil.processPatchStatusAuditInfo(taskId, deviceId, patchId, "Failed", "Dependent patch download failed. "+remarks);
						TaskUtil.updateDeviceToPatchStatusRows(deviceId, patchId, taskId,"Failed","Dependent patch download failed. Hence this patch will not be installed to the system.");
						isAnyFailure = true;
						break;
					}
				}
				if(!isAnyFailure) {
					PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Dependency patches download for *"+patchName+"* completed successfully.");
					}
			}
		}
		return toRemovePatchIdList;
	}
	/**
	 * Uses the same first-failure-per-parent scheme, but each entry is a package ID fetched
	 * through the package download helper, which takes no language. Example: parent 20 with
	 * packages [7, 8], where 8 fails, tries both downloads and returns [20].
	 */
	private ArrayList processPackageDependencyDownload(Long taskId,Integer deviceId,Integer languageId,ArrayList downloadSuccessPatchIds,HashMap depPackageIdMap) 
	{
		ArrayList toRemovePatchIdList= new ArrayList();
		if(depPackageIdMap.size()>0) {
			Iterator itr = depPackageIdMap.keySet().iterator();
			while(itr.hasNext()) {
				Long patchId = (Long) itr.next();
				String patchName = PMUtil.getPatchName(patchId, languageId);
				ArrayList depPackageIdList = (ArrayList) depPackageIdMap.get(patchId);
				boolean isAnyFailure = false;
				int listSize = depPackageIdList.size();
				for(int i=0;i<listSize;i++) {
					Long depPackageId = (Long) depPackageIdList.get(i);
					Properties statusProp = PackageDownloadHelper.externalDownloadOfPackage(depPackageId, taskId);
					
					logger.log(Level.INFO,"dependency package download status "+statusProp);
					boolean status = ((Boolean)statusProp.get("status")).booleanValue();
	
					if(!status) {
						toRemovePatchIdList.add(patchId);
						String remarks = (String)statusProp.get("remarks")+" Hence this patch will not be installed to the system.";
						PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Dependency packages download for *"+patchName+"* failed. Remarks : "+remarks);
						PatchTaskUtil.processPatchStatusAuditInfo(taskId, deviceId, patchId, "Failed", "Dependent package download failed. "+remarks);
						TaskUtil.updateDeviceToPatchStatusRows(deviceId, patchId, taskId,"Failed","Dependent package download failed. Hence this patch will not be installed to the system.");
						isAnyFailure = true;
						break;
					}
				}
				if(!isAnyFailure) {
					PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Dependency packages download for *"+patchName+"* completed successfully.");
					}
			}
		}
		return toRemovePatchIdList;
	}
	
	/**
	 * Maps each patch ID to the DEP_PATCHID values in its LinuxPatchDependency rows. A patch with
	 * no rows gets no key, and callers treat a missing key as having no dependencies.
	 */
	private HashMap getPatchDependencyIds(ArrayList patchIdList)
	{
		int size = patchIdList.size();
		
		HashMap depPatchIdMap = new HashMap();
		
		// The try wraps the whole loop. An exception for one patch therefore skips every later
		// patch and returns the map built so far.
		try {
			Persistence perAPI = PMUtil.getPersistenceAPI();
			
			for(int i=0;i<size;i++)
			{
				Long patchId = (Long) patchIdList.get(i);
				Criteria crt = new Criteria(new Column("LinuxPatchDependency","PATCHID"),patchId,0);
				
				DataObject dobj = perAPI.get("LinuxPatchDependency",crt);
				if(!dobj.isEmpty()) {
					Iterator itr = dobj.getRows("LinuxPatchDependency");
					ArrayList depPatchIdList = new ArrayList();
					while(itr.hasNext()) {
						Row row = (Row) itr.next();
						Long dep_PatchId = (Long) row.get("DEP_PATCHID");
						depPatchIdList.add(dep_PatchId);
					}
					depPatchIdMap.put(patchId, depPatchIdList);
				}
			}
		}catch(Exception ex) {
			logger.log(Level.INFO,"Error : ",ex);
		}
		return depPatchIdMap;
	}
	
	/**
	 * Builds a list of advisory patches for each parent. Explicit AdvisoryPatchDependency rows are
	 * used first. Otherwise the patch's bulletin and product are looked up, and patches filtered
	 * by that bulletin and product, by patch ID and by the ISCONFIGURATION flag become candidates.
	 */
	private HashMap getAdvisoryPatchIds(ArrayList patchIdList)
	{
		
		int size = patchIdList.size();
		
		HashMap advPatchIdMap = new HashMap();
		
		// As in the dependency lookup, an exception for any patch ends the whole loop and the map
		// is returned as it stands.
		try {
			Persistence perAPI = PMUtil.getPersistenceAPI();
			
			for(int i=0;i<size;i++)
			{	
				Long patchId = (Long) patchIdList.get(i);
				ArrayList alist   = (ArrayList)getAdvisoryDependencyIdList(patchId);
					// A non-empty explicit list is stored as it is. The derived lookup runs only
					// when that list is empty, which happens both when no rows exist and when the
					// lookup threw.
					if(!alist.isEmpty())
					{
						advPatchIdMap.put(patchId,alist);
					}
					else
					{
						SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
						Join join = new Join("Patch", "AffectedProduct",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
						sq.addJoin(join);
						Column col1 = new Column("Patch","PATCHID");
						Column col2 = new Column("Patch","BULLETINID");
						Column col3 = new Column("AffectedProduct","PRODUCTID");
						Column col4 = new Column("AffectedProduct","PATCHID");
						sq.addSelectColumn(col1);
						sq.addSelectColumn(col2);
						sq.addSelectColumn(col3);
						sq.addSelectColumn(col4);
						Criteria tempcrt = new Criteria(new Column("Patch","PATCHID"),patchId,0);
						sq.setCriteria(tempcrt);
						DataObject tempDO = perAPI.get(sq);
						// Both values come from getFirstRow. With several affected products, only
						// the first product's ID drives the candidate query.
						String bulletinid = (String) tempDO.getFirstRow("Patch").get("BULLETINID");
						Integer productid = (Integer) tempDO.getFirstRow("AffectedProduct").get("PRODUCTID");
						SelectQuery sq1 = new SelectQueryImpl(new Table("Patch"));
						Join join1 = new Join("Patch", "AffectedProduct",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
						Join join2 = new Join("Patch", "LinuxPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);

						sq1.addJoin(join1);
						sq1.addJoin(join2);
						Column col  = new Column("Patch","PATCHID");
						Column col5 = new Column("Patch","SBID");
						Column col6 = new Column("LinuxPatch","APPNAME");
						Column col7 = new Column("LinuxPatch","PATCHID");
						Column col8  = new Column("LinuxPatch","ARCHITECTURE");
						sq1.addSelectColumn(col);
						sq1.addSelectColumn(col5);
						sq1.addSelectColumn(col6);
						sq1.addSelectColumn(col7);
						sq1.addSelectColumn(col8);
						
						Criteria crt1 = new Criteria(new Column("Patch","PATCHID"),patchId,1);
						Criteria crt2 = new Criteria(new Column("Patch","BULLETINID"),bulletinid,0);
						Criteria crt3 = new Criteria(new Column("Patch","ISCONFIGURATION"), new Integer(1), 1);
						Criteria crt4 = new Criteria(new Column("AffectedProduct","PRODUCTID"),productid,0);
						Criteria crt = crt1.and(crt2).and(crt3).and(crt4);
						sq1.setCriteria(crt);
						
						DataObject  dobj  = perAPI.get(sq1);
						if(!dobj.isEmpty()) {
							logger.log(Level.INFO, "ADVISORY DO "  +dobj);
							Iterator itr = dobj.getRows("Patch");
							ArrayList advPatchIdList = new ArrayList();
							while(itr.hasNext()) {
								Row row = (Row) itr.next();
								Long adv_PatchId = (Long) row.get("PATCHID");
								String sbid	= (String)row.get("SBID");
								// A candidate whose SBID is the string 0 is taken directly. For
								// any other SBID, the matching LinuxPatch row supplies APPNAME and
								// ARCHITECTURE, and getLatestPatchId picks the patch to use. The
								// candidate is skipped if none is found.
								if("0".equals(sbid))
								{
									advPatchIdList.add(adv_PatchId);
								}
								else
								{
									Row tempLinuxPatchRow = new Row("LinuxPatch");
									tempLinuxPatchRow.set("PATCHID", adv_PatchId);
									// The template row carries only PATCHID and serves as a match
									// pattern. It picks this candidate's LinuxPatch row out of the
									// joined DataObject.
									Row linuxPatchRow = dobj.getFirstRow("LinuxPatch",tempLinuxPatchRow);
									logger.log(Level.INFO,"LPR ::::: "+linuxPatchRow);
									String appname = (String)linuxPatchRow.get("APPNAME");
									String arch		= (String)linuxPatchRow.get("ARCHITECTURE");
									Long latestPatchid = getLatestPatchId(sbid,appname,productid,arch);
									if(latestPatchid!=null)
									{
										advPatchIdList.add(latestPatchid);
									}
								}
							
							}
							// The key is stored even when every candidate was skipped, which
							// leaves an empty list.
							advPatchIdMap.put(patchId, advPatchIdList);
						}
					}
			}
		}catch(Exception ex) {
			logger.log(Level.INFO,"Error : ",ex);
		}
		return advPatchIdMap;
	}

	/**
	 * Finds patches whose BULLETINID equals the given value, which the caller fills with a
	 * candidate's SBID, and whose app name, product and architecture match. It returns the first
	 * row with the exact architecture. It returns null when nothing matches or the query throws.
	 * architecture must be non-null.
	 */
	private Long getLatestPatchId(String bulletinId,String appName,Integer productid, String architecture)
	{
		try {
			Persistence perAPI = PMUtil.getPersistenceAPI();
			SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
			Join join1 = new Join("Patch", "AffectedProduct",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
			Join join2 = new Join("Patch", "LinuxPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);

			sq.addJoin(join1);
			sq.addJoin(join2);
			Column col1 = new Column("Patch","PATCHID");
			Column col2 = new Column("Patch","BULLETINID");
			Column col3 = new Column("AffectedProduct","PRODUCTID");
			Column col4 = new Column("AffectedProduct","PATCHID");
			Column col5 = new Column("LinuxPatch","APPNAME");
			Column col6 = new Column("LinuxPatch","ARCHITECTURE");

			sq.addSelectColumn(col1);
			sq.addSelectColumn(col2);
			sq.addSelectColumn(col3);
			sq.addSelectColumn(col4);
			sq.addSelectColumn(col5);
			sq.addSelectColumn(col6);
			
			Criteria crt1 = new Criteria(new Column("Patch","BULLETINID"),bulletinId,0);
			Criteria crt2 = new Criteria(new Column("LinuxPatch","APPNAME"),appName,0);
			Criteria crt3 = new Criteria(new Column("AffectedProduct","PRODUCTID"),productid,0);
			Criteria archCrt = new Criteria(new Column("LinuxPatch","ARCHITECTURE"),architecture,0);
				 
			// An i686 request also accepts i386 rows, because the filter is widened to either
			// value. Exact i686 rows still win in the loop. Example: rows i386 then i686 return
			// the i686 patch, while rows with only i386 return the last i386 patch.
			if(architecture.equals("i686")) {
				Criteria archCrta = new Criteria(new Column("LinuxPatch","ARCHITECTURE"),"i386",0);
				archCrt = archCrt.or(archCrta);
			}
			Criteria crt = crt1.and(crt2).and(crt3).and(archCrt);
			sq.setCriteria(crt);
			DataObject dobj = perAPI.get(sq);
			if(!dobj.isEmpty()){
				Iterator itr = dobj.getRows("LinuxPatch");
				// Without an exact architecture match the last row's patch is used
				Long patchId = null;
				while(itr.hasNext()) {
					Row row = (Row) itr.next();
					patchId = (Long) row.get("PATCHID");
					String arch = (String)row.get("ARCHITECTURE");
					if(arch.equals(architecture))
					{
						return patchId;
					}
				}
				return patchId;
			}
		}catch(Exception ex) {
			logger.log(Level.INFO,"Error : ",ex);
		}
		return null;
	}
	
	
	/**
	 * Maps each patch ID to the PACKAGEID values of its LinuxPackageDependency rows. It follows
	 * the same rules as the patch dependency lookup: no key when there are no rows, and a partial
	 * map after an error.
	 */
	private HashMap getPackageDependencyIds(ArrayList patchIdList)
	{
		int size = patchIdList.size();
		
		HashMap depPackageIdMap = new HashMap();
		
		try {
			Persistence perAPI = PMUtil.getPersistenceAPI();
			
			for(int i=0;i<size;i++)
			{
				Long patchId = (Long) patchIdList.get(i);
				Criteria crt = new Criteria(new Column("LinuxPackageDependency","PATCHID"),patchId,0);
				
				DataObject dobj = perAPI.get("LinuxPackageDependency",crt);
				if(!dobj.isEmpty()) {
					Iterator itr = dobj.getRows("LinuxPackageDependency");
					ArrayList depPackageIdList = new ArrayList();
					while(itr.hasNext()) {
						Row row = (Row) itr.next();
						Long packageId = (Long) row.get("PACKAGEID");
						depPackageIdList.add(packageId);
					}
					depPackageIdMap.put(patchId, depPackageIdList);
				}
			}
		}catch(Exception ex) {
			logger.log(Level.INFO,"Error : ",ex);
		}
		return depPackageIdMap;
	}
	
	/**
	 * Reads the ADV_PATCHID values recorded for one patch. It returns an empty list both when none
	 * are recorded and when the lookup throws, so callers cannot tell the two cases apart.
	 */
	private ArrayList getAdvisoryDependencyIdList(Long patchId)
	{
		ArrayList depPatchIdList = new ArrayList();
		
		try {
			Persistence perAPI = PMUtil.getPersistenceAPI();
			Criteria crt = new Criteria(new Column("AdvisoryPatchDependency","PATCHID"),patchId,0);
			
			DataObject dobj = perAPI.get("AdvisoryPatchDependency",crt);
			if(!dobj.isEmpty()) {
				Iterator itr = dobj.getRows("AdvisoryPatchDependency");
				while(itr.hasNext()) {
					Row row = (Row) itr.next();
					Long dep_PatchId = (Long) row.get("ADV_PATCHID");
					depPatchIdList.add(dep_PatchId);
				}
			}
		}catch(Exception ex) {
			logger.log(Level.INFO,"Error : ",ex);
		}
		return depPatchIdList;
	}

}
