package com.adventnet.sd.pm.server.task;

import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the DownloadInstall template through PatchTaskUtil.executePatchTask.
 */
public class MultiplePatchDownloadInstallTask implements Task {

  private Logger logger = Logger.getLogger(MultiplePatchDownloadInstallTask.class.getName());
  private String weTemplateName = "DownloadInstall";
  
  public MultiplePatchDownloadInstallTask()
  {
	  //no-op
  }
  /**
   * Runs the download and install workflow for every device of the task
   * through PatchTaskUtil.executePatchTask.
   * @param taskContext
   * @throws TaskExecutionException
   */

  public void executeTask (TaskContext taskContext) throws TaskExecutionException {
    logger.log(Level.INFO, "Executing Multiple patch Task");
    try {
      PatchTaskUtil.executePatchTask(taskContext, weTemplateName);
    }
    catch (Exception ex) {
      logger.log(Level.INFO, "Unable to execute the MultiPatchtask ", ex);
      throw new TaskExecutionException(ex);
    }
  }

  /**
   * Does nothing, so workflows already started keep running.
   */
  public void stopTask () throws TaskExecutionException {
    //Can we interrupt the engine/remove the workflow here??
  }
  
}
