/*
 * Reads the scheduled instance id from the Task_Input row in the work-engine object store and
 * loads the matching EPMTaskInput rows through the persistence API. It then puts those rows back
 * into the same object store under "operationTypeObj", where later steps of the workflow can read
 * them. A persistence failure is rethrown as TaskExecutionException, so the engine sees this task
 * as failed.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DummyTask implements Task {
	
	private Logger logger = Logger.getLogger(DummyTask.class.getName());
	
	public DummyTask(){
		logger.log(Level.INFO,"Dummy task constructor called.");
		
	}

	public void executeTask(TaskContext taskContext)throws TaskExecutionException {
		logger.log(Level.INFO,"Dummy task execute called.");
		try
		{
			ObjectStore objectStore = taskContext.getObjectStore();
			DataObject taskInputDo = (DataObject)objectStore.getObject("TaskInput");
			// Only the first Task_Input row is read, and its INSTANCE_ID is the key for the
			// EPMTaskInput lookup below.
			Row taskInputRow = taskInputDo.getFirstRow("Task_Input");
			
			Long id = (Long)taskInputRow.get("INSTANCE_ID");
			Long scheduleID = (Long)taskInputRow.get("SCHEDULE_ID");
			
			Persistence persistenceAPI = PMUtil.getPersistenceAPI();
			Column critcol = new Column("EPMTaskInput", "INSTANCE_ID");
			Criteria cri = new Criteria(critcol,id,0);
			DataObject extnTaskDo = persistenceAPI.get("EPMTaskInput",cri);
			// The rows are stored under a fixed key, so any step after this one in the same
			// workflow must ask for "operationTypeObj".
			objectStore.addObject("operationTypeObj", extnTaskDo);
		}
		catch(DataAccessException daex)
		{
			throw new TaskExecutionException(daex);
		}
	}

	public void stopTask() throws TaskExecutionException {
		logger.log(Level.INFO,"Dummy task stop called.");
	}

}
