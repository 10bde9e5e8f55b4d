/*
 * Starts one "UpdateDB" workflow for a scheduled patch task. It finds the TASKID through the
 * schedule id in the Task_Input row and passes it to the workflow with an isScheduledMode flag set
 * to true. If the workflow fails, the error is logged and the task still returns normally.
 * Failures before the workflow starts are rethrown as TaskExecutionException.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ScheduledUpdateDBTask implements Task {
	private static Logger logger = Logger.getLogger(ScheduledUpdateDBTask.class.getName());
	private String weTemplateName = "UpdateDB";
	
	public void executeTask(TaskContext taskContext) throws TaskExecutionException
	{
		logger.log(Level.INFO,"Executing Scheduled Update DB Task");
		try{
			WorkEngine we = PMUtil.getWorkEngine("PatchManagement");
			ObjectStore objectStore = taskContext.getObjectStore();
			DataObject taskInputDo = (DataObject) objectStore.getObject("TaskInput");
			Row taskInputRow = taskInputDo.getFirstRow("Task_Input");
			Long id = (Long) taskInputRow.get("INSTANCE_ID");
			// Always true here, which marks this run as started from a schedule.
			Boolean isScheduledMode = new Boolean(true);
			Long scheduleId = (Long) taskInputRow.get("SCHEDULE_ID"); 
			PMUtil.getPersistenceAPI();
			DataObject pmTaskDetailsDO = PMUtil.getSchPMTaskDetailsDO(scheduleId);
			// Uses the first PMTaskDetails row of the schedule, so the schedule is expected to
			// have one.
			Long taskID = (Long) pmTaskDetailsDO.getFirstRow("PMTaskDetails").get("TASKID");
			WorkFlowMessage wfMsg = new WorkFlowMessage();
			we.initWorkFlowMessage(weTemplateName, wfMsg);
			ObjectStore newObjectStore = wfMsg.getObjectStore();
			newObjectStore.addObject("taskId",taskID);
			newObjectStore.addObject("isScheduledMode",isScheduledMode);
			try
			{
				// Unlike the device-config task, no transaction is suspended here, and the
				// workflow is started with executeWorkFlow.
				we.executeWorkFlow(wfMsg);
			}
			catch(Exception ex)
			{
				// The exception is printed and logged but not rethrown, so the work engine sees
				// this task as finished.
				ex.printStackTrace();
				logger.log(Level.INFO,"Error executing the task ",ex);	
			}
				
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Unable to execute the Schedule Update DB Task ",ex);
			throw new TaskExecutionException(ex);
		}
		return ;
	}

	public void stopTask() throws TaskExecutionException{
	}
}
