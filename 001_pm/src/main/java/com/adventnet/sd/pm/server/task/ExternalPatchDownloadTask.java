/*
 * Downloads one patch for one language, taking the patch id, language id and task id from the
 * object store that the launching task filled in. It posts a message to the task's message board
 * before the download, and a second one after it with the remarks the download helper returns.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.PatchDownloadHelper;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExternalPatchDownloadTask implements Task {

	private Logger logger = Logger.getLogger(ExternalPatchDownloadTask.class.getName());
	
	public void executeTask(TaskContext taskContext) {
		logger.log(Level.INFO,"Executing External Patch Download Task");
		ObjectStore objStore = taskContext.getObjectStore();
		Long patchId = (Long)objStore.getObject("patchId");
		Integer languageId = (Integer)objStore.getObject("languageId");
		Long taskId = (Long)objStore.getObject("taskId");
		
		// The patch name depends on both ids, so the same patch id can show a different name for
		// each language.
		String patchName = PMUtil.getPatchName(patchId,languageId);
		PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Downloading patch "+patchName+". Please wait...");
		// The helper returns a Properties, and only its "remarks" entry is reported on the message
		// board; the whole set is logged.
		Properties prop = PatchDownloadHelper.externalDownloadOfPatch(patchId,languageId,taskId);
		String remarks = (String)prop.get("remarks");
		PMUtil.sendToMessageBoard(taskId.longValue(),"Message",patchName+" Patch status : "+remarks);
		logger.log(Level.INFO,"download status "+prop);
	}

	public void stopTask() throws TaskExecutionException {
	}

}
