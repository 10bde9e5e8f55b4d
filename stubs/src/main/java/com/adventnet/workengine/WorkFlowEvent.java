// Stand-in for the maker's work engine: the end of one workflow run, told to its WorkFlowResultListener.
package com.adventnet.workengine;

public class WorkFlowEvent {
    private String workFlowName;
    private Throwable failure;

    WorkFlowEvent(String workFlowName, Throwable failure) {
        this.workFlowName = workFlowName;
        this.failure = failure;
    }

    public String toString() {
        return workFlowName + (failure == null ? " COMPLETED" : " FAILED: " + failure);
    }
}
