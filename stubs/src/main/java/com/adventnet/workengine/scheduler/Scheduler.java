// Stand-in for the maker's work engine scheduler: keeps scheduled workflows in the tables Scheduled_WorkFlow
// (SCHEDULE_ID, WORKFLOW_NAME, ADMIN_STATUS 3 = enabled, INSTANCE_ID) and Task_Input (INSTANCE_ID, SCHEDULE_ID,
// SCHEDULE_TIME = next run, null when none is left), and fires each one when due from the Schedule's
// Calendar / Periodic / Composite (union) rows, with its Task_Input DataObject as "TaskInput" in the ObjectStore.
package com.adventnet.workengine.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceImpl;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkFlowEvent;
import com.adventnet.workengine.WorkFlowResultListener;
import com.adventnet.workengine.message.WorkFlowMessage;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Scheduler {
    private static Logger logger = Logger.getLogger(Scheduler.class.getName());
    private static final long POLL_MILLIS = 5000;
    private WorkEngine engine;
    private Persistence persistence = new PersistenceImpl();

    public Scheduler(WorkEngine engine) {
        this.engine = engine;
        Thread poller = new Thread("WorkFlowScheduler") {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(POLL_MILLIS);
                        fireDueWorkFlows();
                    } catch (Throwable t) {
                        logger.log(Level.WARNING, "Scheduler poll failed", t);
                    }
                }
            }
        };
        poller.setDaemon(true);
        poller.start();
    }

    /** Schedules the workflow on the named Schedule; the task input rows are stored with their Task_Input
     * row pointing at the schedule. The message's own objects are not kept (scheduled runs get "TaskInput").
     * A run time up to a minute old still counts (the forms give minutes), so it runs at once. */
    public void scheduleWorkFlow(String scheduleName, String templateName, WorkFlowMessage message,
            DataObject taskInput, int unused1, int unused2) throws ScheduleException {
        try {
            Long scheduleId = getScheduleId(scheduleName);
            long next = nextTime(scheduleId, System.currentTimeMillis() - 60000);
            Row taskRow = taskInput.getFirstRow("Task_Input");
            taskRow.set("SCHEDULE_ID", scheduleId);
            taskRow.set("SCHEDULE_TIME", next < 0 ? null : new Timestamp(next));
            persistence.add(taskInput);
            Row row = new Row("Scheduled_WorkFlow");
            row.set("SCHEDULE_ID", scheduleId);
            row.set("INSTANCE_ID", taskRow.get("INSTANCE_ID"));
            row.set("WORKFLOW_NAME", templateName);
            row.set("ADMIN_STATUS", new Integer(3));
            DataObject dobj = persistence.constructDataObject();
            dobj.addRow(row);
            persistence.add(dobj);
            logger.log(Level.INFO, "Scheduled " + templateName + " on " + scheduleName + ", next run "
                    + (next < 0 ? "none" : new Timestamp(next).toString()));
        } catch (DataAccessException ex) {
            throw new ScheduleException("Cannot schedule " + templateName + " on " + scheduleName, ex);
        }
    }

    /** Checks the workflow is scheduled there; the stand-in runs no transactions, so the time is only logged. */
    public void setScheduledWorkFlowTransactionTime(String scheduleName, String templateName, int time)
            throws ScheduleException {
        try {
            DataObject dobj = persistence.get("Scheduled_WorkFlow",
                    new Criteria(new Column("Scheduled_WorkFlow", "SCHEDULE_ID"), getScheduleId(scheduleName), 0));
            Row row = dobj.getFirstRow("Scheduled_WorkFlow");
            if (row == null || !templateName.equals(row.get("WORKFLOW_NAME"))) {
                throw new DataAccessException(templateName + " is not scheduled on " + scheduleName);
            }
            logger.log(Level.FINE, "Transaction time of " + scheduleName + ": " + time);
        } catch (DataAccessException ex) {
            throw new ScheduleException("Cannot set the transaction time of " + scheduleName, ex);
        }
    }

    private Long getScheduleId(String scheduleName) throws DataAccessException {
        DataObject dobj = persistence.get("Schedule",
                new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 0));
        if (dobj.isEmpty()) {
            throw new DataAccessException("No schedule " + scheduleName);
        }
        return (Long) dobj.getFirstRow("Schedule").get("SCHEDULE_ID");
    }

    /** Runs every enabled scheduled workflow whose SCHEDULE_TIME has come, after storing its next time. */
    private void fireDueWorkFlows() throws DataAccessException {
        long now = System.currentTimeMillis();
        DataObject scheduled = persistence.get("Scheduled_WorkFlow",
                new Criteria(new Column("Scheduled_WorkFlow", "ADMIN_STATUS"), new Integer(3), 0));
        for (Iterator it = scheduled.getRows("Scheduled_WorkFlow"); it.hasNext();) {
            Row row = (Row) it.next();
            Long scheduleId = (Long) row.get("SCHEDULE_ID");
            final String name = (String) row.get("WORKFLOW_NAME");
            DataObject taskInput = persistence.get("Task_Input",
                    new Criteria(new Column("Task_Input", "INSTANCE_ID"), row.get("INSTANCE_ID"), 0));
            Row taskRow = taskInput.getFirstRow("Task_Input");
            Timestamp due = taskRow == null ? null : (Timestamp) taskRow.get("SCHEDULE_TIME");
            if (due == null || due.getTime() > now) {
                continue;
            }
            long next = nextTime(scheduleId, now);
            taskRow.set("SCHEDULE_TIME", next < 0 ? null : new Timestamp(next));
            taskInput.updateRow(taskRow);
            persistence.update(taskInput);
            logger.log(Level.INFO, "Schedule " + scheduleId + " due at " + due + ": running " + name);
            WorkFlowMessage message = new WorkFlowMessage();
            engine.initWorkFlowMessage(name, message);
            message.getObjectStore().addObject("TaskInput", taskInput);
            engine.executeWorkFlow(message, new WorkFlowResultListener() {
                public void notifyListener(WorkFlowEvent event) {
                    logger.log(Level.INFO, "Scheduled run of " + name + " ended: " + event);
                }
            });
        }
    }

    /** Next run of a schedule after the given time (-1: none): its Calendar or Periodic row, or the
     * earlier of the two sub-schedules of its Composite row. */
    private long nextTime(Long scheduleId, long after) throws DataAccessException {
        Criteria byId = new Criteria(new Column("Calendar", "SCHEDULE_ID"), scheduleId, 0);
        DataObject dobj = persistence.get("Calendar", byId);
        if (!dobj.isEmpty()) {
            return nextRunTime(dobj.getFirstRow("Calendar"), after);
        }
        dobj = persistence.get("Periodic", new Criteria(new Column("Periodic", "SCHEDULE_ID"), scheduleId, 0));
        if (!dobj.isEmpty()) {
            Row row = dobj.getFirstRow("Periodic");
            long start = ((Timestamp) row.get("START_DATE")).getTime();
            String unit = (String) row.get("UNIT_OF_TIME");
            long period = num(row, "TIME_PERIOD") * ("hours".equals(unit) ? 3600000L
                    : "minutes".equals(unit) ? 60000L : 1000L);
            return after < start ? start : start + ((after - start) / period + 1) * period;
        }
        dobj = persistence.get("Composite", new Criteria(new Column("Composite", "SCHEDULE_ID"), scheduleId, 0));
        if (dobj.isEmpty()) {
            return -1;
        }
        Row row = dobj.getFirstRow("Composite");
        long t1 = nextTime((Long) row.get("SUB_SCHEDULE_ID1"), after);
        long t2 = nextTime((Long) row.get("SUB_SCHEDULE_ID2"), after);
        return t1 < 0 ? t2 : (t2 < 0 ? t1 : Math.min(t1, t2));
    }

    /**
     * Next run time strictly after 'after' (-1: none) of a Calendar row: at TIME_OF_DAY (minutes) on the
     * first day that matches. MONTH_OF_YEAR is 0-based (java.util.Calendar.MONTH), DAY_OF_WEEK is
     * java.util.Calendar's (1 = Sunday), YEAR_OF_DECADE the full year; null or -1 means any.
     * REPEAT_FREQUENCY "NONE" (once): on that date; "Daily": every day from that date on (only on
     * DAY_OF_WEEK if set); "Weekly": on DAY_OF_WEEK (in MONTH_OF_YEAR and its WEEK_OF_MONTH-th week if
     * set); "Monthly": on DATE_OF_MONTH (of MONTH_OF_YEAR if set; months without that date are skipped).
     */
    private static long nextRunTime(Row calendarRow, long after) {
        boolean daily = "Daily".equals(calendarRow.get("REPEAT_FREQUENCY"));
        long minutes = num(calendarRow, "TIME_OF_DAY");
        int year = num(calendarRow, "YEAR_OF_DECADE"), month = num(calendarRow, "MONTH_OF_YEAR");
        int date = num(calendarRow, "DATE_OF_MONTH"), weekDay = num(calendarRow, "DAY_OF_WEEK");
        int week = num(calendarRow, "WEEK_OF_MONTH");
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(after);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 3000; i++, day.add(Calendar.DATE, 1)) {
            int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH), d = day.get(Calendar.DATE);
            if (daily) {
                if (year > 0 && (y * 10000 + m * 100 + d) < (year * 10000 + month * 100 + date)) {
                    continue;
                }
            } else if ((year > 0 && y != year) || (month >= 0 && m != month) || (date > 0 && d != date)) {
                continue;
            }
            if ((weekDay > 0 && day.get(Calendar.DAY_OF_WEEK) != weekDay) || (week > 0 && (d - 1) / 7 + 1 != week)) {
                continue;
            }
            Calendar run = (Calendar) day.clone();
            run.set(Calendar.HOUR_OF_DAY, (int) (minutes / 60));
            run.set(Calendar.MINUTE, (int) (minutes % 60));
            if (run.getTimeInMillis() > after) {
                return run.getTimeInMillis();
            }
        }
        return -1;
    }

    private static int num(Row row, String column) {
        Object value = row.get(column);
        return value == null ? -1 : ((Number) value).intValue();
    }
}
