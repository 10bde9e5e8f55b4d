// Stand-in for the maker's work engine: the error of a WorkEngine call.
package com.adventnet.workengine;

public class WorkEngineException extends Exception {
    public WorkEngineException(String message) {
        super(message);
    }
}
