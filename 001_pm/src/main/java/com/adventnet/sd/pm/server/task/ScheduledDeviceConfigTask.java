/*
 * Runs a scheduled device-configuration job by starting one "DeviceConfig" workflow per device.
 * With the caller's transaction suspended, it reads the schedule id from the Task_Input row and
 * loads that schedule's PMTaskDetails row. It gets the device list and config properties from
 * TaskUtil.getDataForTask, then marks the task RUNNING with a start time and a COUNTER equal to
 * the device count. It audits every device as Running, then starts each workflow with that
 * device's id, the task id, the shared config properties and the operation type.
 */
package com.adventnet.sd.pm.server.task;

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

public class ScheduledDeviceConfigTask implements Task {
	private static Logger logger = Logger.getLogger(ScheduledDeviceConfigTask.class.getName());
	private String weTemplateName = "DeviceConfig";
	
	public void executeTask(TaskContext taskContext) throws TaskExecutionException
	{
		logger.log(Level.INFO,"Executing Multiple DeviceConfig Task");
		Transaction tx = null;
		try
		{
			// The suspended transaction is resumed in the finally block, which also runs on the
			// early return when no data is found.
			tx = TaskUtil.suspendTransaction();
			WorkEngine we = PMUtil.getWorkEngine("PatchManagement");
			ObjectStore objectStore = taskContext.getObjectStore();
			DataObject taskInputDo = (DataObject) objectStore.getObject("TaskInput");
			Row taskInputRow = taskInputDo.getFirstRow("Task_Input");
			Long id = (Long) taskInputRow.get("INSTANCE_ID");
			Long scheduleId = (Long) taskInputRow.get("SCHEDULE_ID"); 
			
			Persistence persistenceAPI = PMUtil.getPersistenceAPI();
			DataObject pmTaskDetailsDO = PMUtil.getSchPMTaskDetailsDO(scheduleId);
			Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
			Long taskID = (Long) pmTaskDetailsRow.get("TASKID");
			// Reads the same first PMTaskDetails row again, to get the operation type.
			Integer operationType = (Integer) pmTaskDetailsDO.getFirstRow("PMTaskDetails").get("TYPE");
			
			Properties propDataList = TaskUtil.getDataForTask(id,operationType);
			// When there is no data, the task row keeps its old status and no workflows start.
			if (propDataList==null)
			{
				return;
			}
			ArrayList deviceArray  = (ArrayList)propDataList.get("devices");
			Properties deviceConfigProp = (Properties)propDataList.get("deviceConfigProp");
			String status = "RUNNING";
			Long startTime = new Long(System.currentTimeMillis());
			pmTaskDetailsRow.set("STATUS",status);
			pmTaskDetailsRow.set("STARTTIME",startTime);
			// COUNTER holds the number of devices, for example 3 when the list has three ids.
			pmTaskDetailsRow.set("COUNTER",new Integer(deviceArray.size()));
			pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
			// The RUNNING status and the audit entries are written before any workflow starts.
			persistenceAPI.update(pmTaskDetailsDO);
			TaskUtil.processDeviceConfigAuditInfo(taskID, deviceArray,"Running","");
			final int size  = deviceArray.size();
	        // One listener instance is passed to every workflow started in the loop below; it
	        // captures the device count in noOfDevices.
	        WorkFlowResultListener listener = new WorkFlowResultListener() {
	            private int noOfDevices = size;
	            private int counter = 0; 
	            public void notifyListener(WorkFlowEvent wEvt) {}	
	        };

			for(int k =0 ; k < size ;k++)
			{
				WorkFlowMessage wfMsg = new WorkFlowMessage();
				we.initWorkFlowMessage(weTemplateName, wfMsg);
				ObjectStore newObjectStore = wfMsg.getObjectStore();
				Integer deviceId = (Integer)deviceArray.get(k);
				newObjectStore.addObject("deviceId",deviceId);
				newObjectStore.addObject("taskId",taskID);
				// All devices receive the same deviceConfigProp object.
				newObjectStore.addObject("deviceConfigProp",deviceConfigProp);
				newObjectStore.addObject("operationType", operationType);
				try
				{
					// A failure to start one device's workflow is only logged, so the loop goes on
					// with the next device.
					we.executeWorkFlowWithoutTransaction(wfMsg,listener);
				}
				catch(Exception ex)
				{
					logger.log(Level.INFO,"Error executing the task ",ex);	
				}
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Unable to execute the Multi DeviceConfig task ",ex);
			// Failures outside the per-device loop, such as a missing row, are rethrown to the
			// work engine.
			throw new TaskExecutionException(ex);
		}
		finally{
			TaskUtil.resumeTransaction(tx);
		}
	}

	public void stopTask() throws TaskExecutionException{
	}
}
