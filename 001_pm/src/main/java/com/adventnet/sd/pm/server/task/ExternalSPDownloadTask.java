/*
 * Downloads one service pack in one language, taking the service pack id, language id and task id
 * from the object store filled in by the launching task. It posts a message to the task's message
 * board before the download, and a second one after it with the remarks the helper returns.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.SPDownloadHelper;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExternalSPDownloadTask implements Task {

	private Logger logger = Logger.getLogger(ExternalSPDownloadTask.class.getName());
	
	public void executeTask(TaskContext taskContext) {
		logger.log(Level.INFO,"Executing External SP Download Task");
		ObjectStore objStore = taskContext.getObjectStore();
		Integer spId = (Integer)objStore.getObject("spId");
		Integer languageId = (Integer)objStore.getObject("languageId");
		Long taskId = (Long)objStore.getObject("taskId");
		
		// Unlike the patch name, the service pack name is looked up from its id alone; the
		// language id only goes to the download helper.
		String spName = PMUtil.getServicePackName(spId);
		PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Downloading Service Pack "+spName+". This may take several minutes. Please wait...");
		// Only the "remarks" entry of the returned Properties is posted on the board; the full set
		// is logged.
		Properties prop = SPDownloadHelper.externalDownloadOfSP(spId,languageId,taskId);
		String remarks = (String)prop.get("remarks");
		PMUtil.sendToMessageBoard(taskId.longValue(),"Message",spName+" Service Pack status : "+remarks);
		logger.log(Level.INFO,"sp download status "+prop);
	}

	public void stopTask() throws TaskExecutionException {
	}

}
