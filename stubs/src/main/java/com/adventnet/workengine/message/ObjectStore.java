// Stand-in for the maker's work engine: the named objects the tasks of one workflow run share.
package com.adventnet.workengine.message;

import java.util.HashMap;

public class ObjectStore {
    private HashMap objects = new HashMap();

    ObjectStore() {
    }

    public synchronized void addObject(String name, Object value) {
        objects.put(name, value);
    }

    public synchronized Object getObject(String name) {
        return objects.get(name);
    }
}
