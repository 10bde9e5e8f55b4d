// Stand-in for the maker's work engine: the error of a Scheduler call.
package com.adventnet.workengine.scheduler;

public class ScheduleException extends Exception {
    public ScheduleException(String message, Throwable cause) {
        super(message, cause);
    }
}
