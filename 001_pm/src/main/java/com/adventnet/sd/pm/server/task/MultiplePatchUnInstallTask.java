package com.adventnet.sd.pm.server.task;

import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the UnInstall template through PatchTaskUtil.executePatchTask.
 */
public class MultiplePatchUnInstallTask implements Task {

  private Logger logger = Logger.getLogger(MultiplePatchUnInstallTask.class.getName());
  private String weTemplateName = "UnInstall";

  public MultiplePatchUnInstallTask()
  {
	  //no-op
  }	
  
  /**
   * Runs the uninstall workflow for every device of the task
   * through PatchTaskUtil.executePatchTask.
   * @param taskContext
   * @throws TaskExecutionException
   */

  public void executeTask (TaskContext taskContext) throws TaskExecutionException {
    logger.log(Level.INFO, "Executing Multiple patch uninstall Task");
    try {
       PatchTaskUtil.executePatchTask(taskContext, weTemplateName);
    }
    catch (Exception ex) {
      logger.log(Level.INFO, "Unable to execute the Multi Patch UnInstall task ", ex);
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
