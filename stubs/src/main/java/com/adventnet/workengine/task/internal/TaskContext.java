// Stand-in for the maker's work engine: what a task gets when it runs (the ObjectStore of its workflow run).
package com.adventnet.workengine.task.internal;

import com.adventnet.workengine.message.ObjectStore;

public class TaskContext {
    private ObjectStore objectStore;

    public TaskContext(ObjectStore objectStore) {
        this.objectStore = objectStore;
    }

    public ObjectStore getObjectStore() {
        return objectStore;
    }
}
