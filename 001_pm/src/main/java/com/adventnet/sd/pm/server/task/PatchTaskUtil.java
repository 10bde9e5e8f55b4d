/*
 * Shared routine behind the multiple-patch download-install and uninstall tasks, plus helpers that
 * record per-patch status. executePatchTask resolves the device list and patch lists from the task
 * data and marks the PMTaskDetails row running. For each device it writes audit and status rows,
 * then launches a workflow from the given template without a transaction.
 * processPatchStatusAuditInfo and updatePatchStatusAuditInfo insert or update one
 * DevicePatchStatusAuditInfo row per task, device and patch. createDeviceToPatchStatusRows marks a
 * device's patches running and hands the list back for the workflow.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkFlowEvent;
import com.adventnet.workengine.WorkFlowResultListener;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;

public class PatchTaskUtil {
  private static Logger logger = Logger.getLogger(PatchTaskUtil.class.getName());

  /**
   * weTemplateName chooses the workflow template, so one body serves both download-install and
   * uninstall. The caller's transaction is suspended for the run and resumed in finally, even on
   * the early return.
   */
  public static void executePatchTask(TaskContext taskContext, String weTemplateName) throws TaskExecutionException {
    logger.log(Level.INFO, "Executing Multiple Patch Task of "+weTemplateName);
    Transaction tx = null;
    try {
      tx = TaskUtil.suspendTransaction();
      WorkEngine we = PMUtil.getWorkEngine("PatchManagement");
      ObjectStore objectStore = taskContext.getObjectStore();
      DataObject taskInputDo = (DataObject) objectStore.getObject("TaskInput");
      Row taskInputRow = taskInputDo.getFirstRow("Task_Input");
      Long id = (Long) taskInputRow.get("INSTANCE_ID");
      Long scheduleId = (Long) taskInputRow.get("SCHEDULE_ID");
      DataObject pmTaskDetailsDO = PMUtil.getSchPMTaskDetailsDO(scheduleId);
      Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
      Long taskID = (Long)pmTaskDetailsRow.get("TASKID");
      Integer operationType = (Integer) pmTaskDetailsDO.getFirstRow("PMTaskDetails").get("TYPE");
      ArrayList devicesArray = null;
      ArrayList patchesArray = null;
      HashMap multipleDevicesPatchesMap = null;
            
      Properties propDataList = TaskUtil.getDataForTask(id,operationType);
      if(propDataList == null)
      {
		  return;
	  }
	  
	  int dataType = TaskUtil.getTaskDataType(id);
	  // data type 6: each device has its own patch list
	  if(dataType == 6){
	  		multipleDevicesPatchesMap = (HashMap)propDataList.get("multipleDevicesPatches");
      		devicesArray = new ArrayList();
	      	
	      	Iterator keyItr = multipleDevicesPatchesMap.keySet().iterator();
	      	while(keyItr.hasNext()){
	      		Integer deviceId = (Integer)keyItr.next();
	      		devicesArray.add(deviceId);
	      	}	
	  }else{
      	// Otherwise every device receives the same patches list.
      	devicesArray = (ArrayList)propDataList.get("devices");
      	patchesArray = (ArrayList)propDataList.get("patches");
	  }

      int size = devicesArray.size();
      String status = "RUNNING";
      Long startTime = new Long(System.currentTimeMillis());
      pmTaskDetailsRow.set("STATUS",status);
      pmTaskDetailsRow.set("STARTTIME",startTime);
      // COUNTER is set to the number of devices, one workflow each.
      pmTaskDetailsRow.set("COUNTER",new Integer(size));
      pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
      Persistence perAPI = PMUtil.getPersistenceAPI();
      perAPI.update(pmTaskDetailsDO);      
      WorkFlowResultListener listener = new WorkFlowResultListener() {
      
		  private int noOfDevices = size;
		  private int counter=0;
		  
		  public void notifyListener(WorkFlowEvent wEvt) {
		  }
      };

      for(int i=0; i<size; i++) {
		  Integer deviceId = (Integer) devicesArray.get(i);
		  // In the per-device case the patch list is swapped in for each device before its rows
		  // are written. For example, a map {5=[11,12], 7=[13]} gives device 5 rows for patches 11
		  // and 12, and gives device 7 a row for patch 13.
		  if(dataType == 6){
		  		patchesArray = (ArrayList)multipleDevicesPatchesMap.get(deviceId);  		
		  }
      	  // Audit rows for this device are written before its status rows and before its workflow
      	  // starts.
      	  TaskUtil.createDPStatusAuditInfoRows(taskID, deviceId, patchesArray, "Running"); //No i18n
	      
		  ArrayList filteredPatchesArray = PatchTaskUtil.createDeviceToPatchStatusRows(taskID,deviceId,patchesArray,operationType);
		  
		  WorkFlowMessage wfMsg = new WorkFlowMessage();
		  we.initWorkFlowMessage(weTemplateName,wfMsg);
		  ObjectStore newObjectStore = wfMsg.getObjectStore();
		  newObjectStore.addObject("deviceId", deviceId);
		  newObjectStore.addObject("patchIds", filteredPatchesArray);
		  newObjectStore.addObject("taskId",taskID);
		  
   	      // A failed launch is logged and the loop moves on to the next device. Errors outside
   	      // this try, such as in the row writes, end the whole task with TaskExecutionException.
   	      try{
		       we.executeWorkFlowWithoutTransaction(wfMsg, listener);
          }catch(Exception ex){
           ex.printStackTrace();
           logger.log(Level.INFO, "Error executing the task ", ex);
          }
          
       }
    }
    catch (Exception ex) {
      logger.log(Level.INFO, "Unable to execute the MultiPatchtask ", ex);
      throw new TaskExecutionException(ex);
    }
    finally {
      TaskUtil.resumeTransaction(tx);
    }
	
  }
  
  /**
   * All updates share one try, so the first failure, such as an element that is not a Long, skips
   * the remaining patches and is only printed.
   */
  public static void processPatchStatusAuditInfo(Long taskId, Integer deviceId, ArrayList patchIds, String status, String remarks){
  	try{
	    for(int i=0; i< patchIds.size();i++){
	      Long patchId = (Long)patchIds.get(i);
		  updatePatchStatusAuditInfo(taskId,deviceId,patchId,status,remarks);
	   }
  	}catch(Exception ex){
  		ex.printStackTrace();
  	}
  }
  
  /**
   * Single-patch form; any failure is printed and not rethrown.
   */
  public static void processPatchStatusAuditInfo(Long taskId, Integer deviceId, Long patchId, String status, String remarks){
  	try{
		updatePatchStatusAuditInfo(taskId,deviceId,patchId,status,remarks);
  	}catch(Exception ex){
  		ex.printStackTrace();
  	}
  }
  
  private static void updatePatchStatusAuditInfo(Long taskId, Integer deviceId, Long patchId, String status, String remarks) throws DataAccessException,RemoteException {
	  Persistence perAPI = PMUtil.getPersistenceAPI();
      Row auditInfoRow = new Row("DevicePatchStatusAuditInfo"); //No i18n
      auditInfoRow.set("TASKID",taskId);
      auditInfoRow.set("DEVICEID",deviceId);
      auditInfoRow.set("PATCHID",patchId);
      // The row holding the task, device and patch ids serves as the lookup key, which makes this
      // an upsert with one audit row per combination.
      DataObject updateDO = perAPI.get("DevicePatchStatusAuditInfo", auditInfoRow);
      // When no row exists yet, a new one is added with the status and remarks.
      if(updateDO.isEmpty()){
		   auditInfoRow.set("STATUS",status);
		   auditInfoRow.set("REMARKS",remarks);
		   DataObject dobj = perAPI.constructDataObject();
		   dobj.addRow(auditInfoRow);
		   perAPI.add(dobj);
      }
      else
      {
		   // For an existing row only STATUS and REMARKS change, so repeated calls overwrite the
		   // previous status.
		   auditInfoRow = updateDO.getFirstRow("DevicePatchStatusAuditInfo");
		   auditInfoRow.set("STATUS",status);
		   auditInfoRow.set("REMARKS",remarks);
		   updateDO.updateRow(auditInfoRow);
		   perAPI.update(updateDO);
      }
  }
	
	
  /**
   * Marks every given patch Running for the device through TaskUtil, with empty remarks. It then
   * returns the same list it received, which executePatchTask sends to the workflow as patchIds.
   */
  public static ArrayList createDeviceToPatchStatusRows(Long taskId, Integer deviceId, ArrayList patchIds, int taskType){  
	TaskUtil.updateDeviceToPatchStatusRows(deviceId,patchIds,taskId,"Running","");
	return patchIds;
  }
  
}
