// Stand-in for the maker's work engine: the end of one workflow run, told to its WorkFlowResultListener.
package com.adventnet.workengine;

public class WorkFlowEvent {
    private String workFlowName;
    private Throwable failure;

    WorkFlowEvent(String workFlowName, Throwable failure) {
        this.workFlowName = workFlowName;
        this.failure = failure;
    }

    /** "COMPLETED", or "FAILED" when a task threw (see getException). */
    public String getStatus() {
        return failure == null ? "COMPLETED" : "FAILED";
    }

    public Throwable getException() {
        return failure;
    }

    public String toString() {
        return workFlowName + " " + getStatus() + (failure == null ? "" : ": " + failure);
    }
}
