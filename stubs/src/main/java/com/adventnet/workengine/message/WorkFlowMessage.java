// Stand-in for the maker's work engine: the input of one workflow run (its ObjectStore).
package com.adventnet.workengine.message;

public class WorkFlowMessage {
    private ObjectStore objectStore = new ObjectStore();

    public ObjectStore getObjectStore() {
        return objectStore;
    }
}
