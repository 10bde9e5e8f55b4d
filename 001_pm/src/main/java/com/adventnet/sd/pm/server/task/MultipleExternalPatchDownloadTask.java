/*
 * Starts one external patch download workflow for each patch and language pair in the task data.
 * Before that, it marks the task RUNNING with a counter equal to the patch count, writes audit
 * rows, and sets each patch's download status. One listener is shared by every workflow and counts
 * their notifications; when the count reaches the number of patches, it generates the task remarks
 * and writes them to the schedule's PMTaskDetails. The caller's transaction is suspended
 * throughout and resumed in the finally block.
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

public class MultipleExternalPatchDownloadTask implements Task {

	private Logger logger = Logger.getLogger(MultipleExternalPatchDownloadTask.class.getName());
	private String weTemplateName = "ExternalPatchDownload";
	
	public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		logger.log(Level.INFO,"Executing Multiple External Download Patch Task");
		Transaction tx = null;
		try
		{
			// Suspends the caller's transaction so the updates and download workflows run outside
			// it; finally resumes whatever was returned here.
			tx = TaskUtil.suspendTransaction();
			WorkEngine we = PMUtil.getWorkEngine("PatchManagement");
			ObjectStore objectStore = taskContext.getObjectStore();
			DataObject taskInputDo = (DataObject)objectStore.getObject("TaskInput");
			Row taskInputRow = taskInputDo.getFirstRow("Task_Input");
			Long id = (Long)taskInputRow.get("INSTANCE_ID");
			Long scheduleId = (Long)taskInputRow.get("SCHEDULE_ID");
			DataObject pmTaskDetailsDO = PMUtil.getSchPMTaskDetailsDO(scheduleId);
			Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
			Long taskID = (Long)pmTaskDetailsRow.get("TASKID");

			Integer operationType = (Integer)pmTaskDetailsDO.getFirstRow("PMTaskDetails").get("TYPE");
			Properties propDataList = TaskUtil.getDataForTask(id,operationType);
			
			// When no task data is found, the task returns without touching status, audit rows or
			// download state.
			if(propDataList == null)
			{
				return;
			}
			
			// patches and languageList are read as parallel lists, where index i of each forms one
			// download, so languageList needs at least as many entries as patches.
			ArrayList patchIds = (ArrayList)propDataList.get("patches");
			ArrayList languageIds = (ArrayList)propDataList.get("languageList");
			int size = patchIds.size(); 
			String status = "RUNNING";
			Long startTime = new Long(System.currentTimeMillis());
			pmTaskDetailsRow.set("STATUS",status);
			pmTaskDetailsRow.set("STARTTIME",startTime);
			pmTaskDetailsRow.set("COUNTER",new Integer(patchIds.size()));
			pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
			
			Persistence perAPI = PMUtil.getPersistenceAPI();
			perAPI.update(pmTaskDetailsDO);
			
			TaskUtil.createPatchStoreAuditInfoRows(taskID,patchIds,languageIds,"Running");
			// Every listed patch is set to DLOAD_RUNNING before any download workflow starts.
			TaskUtil.updatePatchDownloadStatus(patchIds,languageIds,"DLOAD_RUNNING");
			// Once every patch workflow has reported back, store the task remarks
		    WorkFlowResultListener listener = new WorkFlowResultListener()
			    {
			    	private int noOfPatches = size;
			    	private int counter =0; 
			    	public void notifyListener(WorkFlowEvent wEvt)
			    	{
			    			// The counter is shared by all the workflows started below; for
			    			// example, with 3 patches the remarks are written on the third
			    			// notification and never before.
			    			counter++;
			    			if(noOfPatches == counter) 
			    			{
			    				try{
								    String remarks = PMUtil.generateTaskRemarks(taskID);
								    Properties prop = new Properties();
								    prop.put("REMARKS",remarks);
								    PMUtil.updateSchPMTaskDetails(scheduleId,prop);
			    				}
			    				catch(Exception ex)
			    				{
			    					// A failure here loses only the remarks; it is logged and not
			    					// passed back to the engine.
			    					logger.log(Level.INFO,"Exception : ",ex);
			    				}
			    			}
			    	}	
				};
		
			
		    
		    for(int i=0; i<size ; i++)
			{
				Long patchId = (Long)patchIds.get(i);
				Integer languageId = (Integer)languageIds.get(i);
				WorkFlowMessage wfMsg = new WorkFlowMessage();
				we.initWorkFlowMessage(weTemplateName,wfMsg);
			    ObjectStore newObjectStore = wfMsg.getObjectStore();
			    newObjectStore.addObject("patchId", patchId);
			    newObjectStore.addObject("languageId", languageId);
			    newObjectStore.addObject("taskId",taskID );
			    try
				{
					// A workflow that fails to start is logged and skipped; if it never notifies
					// the listener, the counter cannot reach noOfPatches and no remarks are
					// written.
					we.executeWorkFlowWithoutTransaction(wfMsg,listener);
				}
				catch(Exception ex)
				{
					logger.log(Level.INFO, "Error executing the task ", ex);
				}
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO, "Unable to execute the MultiPatchtask ", ex);
			// Any other failure is logged and rethrown as TaskExecutionException after the finally
			// block resumes the transaction.
			throw new TaskExecutionException(ex);
		}
		finally{
			TaskUtil.resumeTransaction(tx);
		}
	}

	public void stopTask() throws TaskExecutionException {
	}

}
