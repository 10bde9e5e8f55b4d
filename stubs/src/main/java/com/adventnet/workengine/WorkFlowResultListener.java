// Stand-in for the maker's work engine: hears the end of a workflow run.
package com.adventnet.workengine;

public interface WorkFlowResultListener {
    void notifyListener(WorkFlowEvent event);
}
