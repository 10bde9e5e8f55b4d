// Stand-in for the maker's work engine: thrown by a task; it ends its workflow run as failed.
package com.adventnet.workengine.task;

public class TaskExecutionException extends Exception {
    public TaskExecutionException(Throwable cause) {
        super(cause);
    }
}
