/*
 * Starts one service-pack download-and-install workflow for each device of a scheduled
 * patch-management task. executeTask reads the instance and schedule ids, marks the PMTaskDetails
 * row running with the device count and writes device and service-pack audit rows. It then works
 * out a single timeout and launches a workflow per device, carrying that device's service-pack
 * list and the timeout. getServicePackTimeout supplies the timeout from the ServicePackTaskInput
 * table. The caller's transaction is suspended for the whole run and resumed in the finally block.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkFlowEvent;
import com.adventnet.workengine.WorkFlowResultListener;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;

public class MultipleSPDownloadInstallTask implements Task {

  private Logger logger = Logger.getLogger(MultipleSPDownloadInstallTask.class.getName());
  private String weTemplateName = "SPDownloadInstall";
  
  public MultipleSPDownloadInstallTask()
  {
	  //no-op
  }
  
public void executeTask (TaskContext taskContext) throws TaskExecutionException {
    logger.log(Level.INFO, "Executing Multiple ServicePack Task of " +weTemplateName);
    Transaction tx = null;
    try {
      // Suspended so the status updates and workflow launches run outside the caller's
      // transaction; it is resumed in finally, including on the early return.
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
      
      Properties propDataList = TaskUtil.getDataForTask(id,operationType);
      // Without task data nothing is marked running and no workflow is started.
      if(propDataList == null)
      {
		  return;
	  }
      
      ArrayList devicesArray = (ArrayList)propDataList.get("devices");
      ArrayList spIdsArray = (ArrayList)propDataList.get("spIds");
      // The device list drives the loop and the COUNTER value, while spIdsArray is shared by every
      // device.
      int size = devicesArray.size();
      String status = "RUNNING";
      Long startTime = new Long(System.currentTimeMillis());
      pmTaskDetailsRow.set("STATUS",status);
      pmTaskDetailsRow.set("STARTTIME",startTime);
      pmTaskDetailsRow.set("COUNTER",new Integer(size));
      pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
      Persistence perAPI = PMUtil.getPersistenceAPI();
      perAPI.update(pmTaskDetailsDO);
      
      // Audit rows for all devices and service packs are written once, before any workflow starts.
      TaskUtil.createDeviceSPStatusAuditInfoRows(taskID,devicesArray,spIdsArray,"Running"); //No I18N
      
      WorkFlowResultListener listener = new WorkFlowResultListener() {
		  private int noOfDevices = size;
		  private int counter=0;
		  
		  public void notifyListener(WorkFlowEvent wEvt) {
		  }
      };

      String timeOut = null;

      // The timeout comes from the first service pack only and is applied to every device; with an
      // empty spIdsArray no lookup happens and the default is used.
      if(spIdsArray.size() > 0){
      		Integer spId = (Integer)spIdsArray.get(0);
      		timeOut = getServicePackTimeout(id,spId);
      }

      // A missing value and a stored 0 both fall back to 30. No matching row gives null and a
      // TIMEOUT of 0 gives "0", and either becomes "30", while a stored 45 passes through as "45".
      if(timeOut == null || timeOut.equals("0")){
	  		// default timeout is set to 30.
      		timeOut = "30";	
      }

      for(int i=0; i<size; i++) {
		  Integer deviceId = (Integer) devicesArray.get(i);
		  // Creates this device's service-pack rows and returns the list that is sent to its
		  // workflow in place of spIdsArray.
		  ArrayList filteredSPIdArray = TaskUtil.createDeviceToServicePackRows(taskID,deviceId,spIdsArray);
		  
		  WorkFlowMessage wfMsg = new WorkFlowMessage();
		  we.initWorkFlowMessage(weTemplateName,wfMsg);
		  ObjectStore newObjectStore = wfMsg.getObjectStore();
		  
		  newObjectStore.addObject("deviceId", deviceId);
		  newObjectStore.addObject("spIds", filteredSPIdArray);
		  newObjectStore.addObject("taskId",taskID);
		  // The timeout travels in the object store as a String.
		  newObjectStore.addObject("timeOut",timeOut);
   	      
   	      // A failed launch is only logged, so the remaining devices still get their workflows.
   	      try{
		       we.executeWorkFlowWithoutTransaction(wfMsg, listener);
          }catch(Exception ex){
           ex.printStackTrace();
           logger.log(Level.INFO, "Error executing the task ", ex);
          }
          
       }
    }
    catch (Exception ex) {
      logger.log(Level.INFO, "Unable to execute the Multiple ServicePack Install Task ", ex);
      throw new TaskExecutionException(ex);
    }
    finally {
      TaskUtil.resumeTransaction(tx);
    }
  }

  public void stopTask () throws TaskExecutionException {
    //Can we interrupt the engine/remove the workflow here??
  }

  /**
   * Returns, as a String, the TIMEOUT of the ServicePackTaskInput row that matches both the
   * instance id and the service-pack id. It returns null when no row matches or the lookup fails.
   */
  private String getServicePackTimeout(Long instanceId, Integer spId){
  		try{
  			Persistence persistenceAPI = PMUtil.getPersistenceAPI();
  			// comparator 0: equal
  			Criteria crt1 = new Criteria(new Column("ServicePackTaskInput", "INSTANCE_ID"),instanceId,0);
  			Criteria crt2 = new Criteria(new Column("ServicePackTaskInput", "SERVICEPACKID"),spId,0);
  			Criteria crt = crt1.and(crt2);
  			DataObject dobj = persistenceAPI.get("ServicePackTaskInput", crt);
			// An empty result returns null so the caller applies its default.
			if(dobj.isEmpty()) {
				return null;
			}
			Row spTaskInputRow = dobj.getFirstRow("ServicePackTaskInput");
			// If TIMEOUT is null, toString throws, the catch logs it and the method returns null,
			// which the caller turns into the default of 30.
			Integer timeOut = (Integer)spTaskInputRow.get("TIMEOUT");
			// Only the first matching row is read.
			return timeOut.toString();
  		}catch(Exception ex){
  			logger.log(Level.INFO, "Exception : "+ex);
  		}
  		return null;
  }

}
