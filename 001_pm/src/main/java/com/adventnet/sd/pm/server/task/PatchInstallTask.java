/*
 * Satisfies the work-engine Task interface with a no-argument constructor; executeTask and
 * stopTask have empty bodies, so running or stopping it changes nothing.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

public class PatchInstallTask implements Task {
  
  public PatchInstallTask()
  {
	  //no-op
  }
  
  public void executeTask (TaskContext taskContext) throws TaskExecutionException {
  }

  public void stopTask () throws TaskExecutionException {
  }
}
