/*
 * Turns a property set describing a patch-management operation into stored task records and
 * work-engine runs, either on a calendar schedule or right away. For a scheduled task, addSchedule
 * first stores scheduler rows (createSchedule) and then a PMTaskDetails row linked to them. It
 * then stores any reboot, scan and office policy rows keyed on the new TASKID, and finally binds a
 * Task_Input data object (getTaskInputDo) to the schedule name in the work engine's scheduler. For
 * an immediate task, executeNow records the task, returns its id, and starts a background thread.
 * That thread expands devices, patches or service packs (getDevicesAndPatchesList) and launches
 * one work-flow per item, posting progress to the message board. The integer operationType and
 * dataType properties choose every branch, so callers must supply the keys that each branch reads.
 */
package com.adventnet.sd.pm.server.wengine;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.task.PatchTaskUtil;
import com.adventnet.sd.pm.server.task.TaskUtil;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkEngineException;
import com.adventnet.workengine.WorkFlowEvent;
import com.adventnet.workengine.WorkFlowResultListener;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.scheduler.ScheduleException;
import com.adventnet.workengine.scheduler.Scheduler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMTaskScheduler 
{
    private Logger logger = Logger.getLogger(PMTaskScheduler.class.getName());
    
    public PMTaskScheduler() 
    {
        logger.log(Level.INFO, "PMTaskScheduler constructor called");
    }

    /**
     * Returns the TASKID of the new scheduled task. It returns null when a persistence, remote,
     * work-engine or scheduler exception is thrown, because those are only logged. A missing or
     * non-numeric operationType, or any other runtime exception, is not caught and reaches the
     * caller. The steps must run in this order: policy rows need the TASKID, and PMTaskDetails
     * needs the stored Schedule rows.
     */
    public Long addSchedule(Properties prop) 
    {
        logger.log(Level.INFO, "PMTaskScheduler addSchedule called");
        logger.log(Level.INFO, "The props in addSchedule are "+prop);
        try {
            int operationType = Integer.parseInt(prop.getProperty("operationType"));
            // The name is an operation prefix joined to the current time in milliseconds. The same
            // name later identifies both the top-level Schedule row and the scheduled work-flow.
            String scheduleName = getScheduleName(operationType);
                DataObject scheduleDO = createSchedule(scheduleName,prop);
                logger.log(Level.INFO, "Schedule added ");
                // createPMTaskDetails reads scheduleName back from prop to find the matching
                // Schedule row in scheduleDO, so it has to be stored before that call.
                prop.put("scheduleName",scheduleName);
            DataObject dOPMTaskDetails = createPMTaskDetails(scheduleDO, operationType,true, prop);
            // The TASKID is read from the data object returned by the add call, so it is the key
            // that was assigned when the row was stored.
            Long taskId = (Long)dOPMTaskDetails.getFirstRow("PMTaskDetails").get("TASKID");
            // Each policy helper checks the operation type itself and writes nothing for types it
            // does not handle. Calling all three here is therefore harmless for a scan or an
            // inventory.
            createRebootPolicy(taskId, operationType,prop);
            createScanPolicy(taskId, operationType, prop);
            createOfficeDeploymentPolicy(taskId, operationType, prop);

            WorkEngine we = PMUtil.getWorkEngine("PatchManagement");
            // The work-flow named by the workflowName property is attached to scheduleName on
            // scheduler 1 of the PatchManagement engine. The empty WorkFlowMessage and the
            // Task_Input data object go with it.
            Scheduler sch = we.getScheduler(1);
            DataObject taskInputDO = getTaskInputDo(prop);
            WorkFlowMessage wfMsg = new WorkFlowMessage();
            String weTemplateName = prop.getProperty("workflowName");
            sch.scheduleWorkFlow(scheduleName, weTemplateName,  wfMsg, taskInputDO, 0, 100);
            // The transaction time is set for the same schedule and template pair just registered,
            // so both calls must use identical names.
            sch.setScheduledWorkFlowTransactionTime(scheduleName, weTemplateName, 0);
            logger.log(Level.INFO, "PMTaskScheduler Schedule added");
            return taskId;
        }
        catch(DataAccessException daex) 
        {
            logger.log(Level.INFO, "Unable to add schedule ", daex);
        }
        catch(RemoteException reex) 
        {
            logger.log(Level.INFO, "Unable to add schedule ", reex);
        }
        catch(WorkEngineException weex) 
        {
            logger.log(Level.INFO, "Unable to add schedule ", weex);
        }
        catch(ScheduleException scex) 
        {
            logger.log(Level.INFO, "Unable to add schedule ", scex);
        }
        return null;
    }

    /**
     * Builds and stores scheduler rows for the recurrence named by scheduleType: Daily, Weekly,
     * Monthly, Once or Hourly. Any other value adds no rows, and the empty data object is still
     * passed to add. Each calendar branch parses timeOfDay as hours in a float and rounds it to
     * minutes.
     */
    private DataObject createSchedule(String scheduleName, Properties prop) throws DataAccessException {
        logger.log(Level.INFO, "PMTaskScheduler creating schedule for "+prop);
        Persistence persistenceAPI = PMUtil.getPersistenceAPI();
        DataObject scheduleDO = persistenceAPI.constructDataObject();
        String rectype= prop.getProperty("scheduleType");
        //calculate minutes from float value passed
        if("Daily".equals(rectype)){
            String weekDays = prop.getProperty("dailyScheduleType");
            // The weekDays variant makes one calendar per DAY_OF_WEEK value from 2 to 6, named
            // scheduleName_2 to scheduleName_6. It still parses dateOfMonth, monthOfYear and
            // yearOfDecade, so those keys must hold integers or new Integer throws
            // NumberFormatException.
            if("weekDays".equals(weekDays)){
                for(int i=2;i<=6;i++){
                    Row scheduleRow = new Row("Schedule");
                    Row calScheduleRow = new Row("Calendar");
                    scheduleRow.set("SCHEDULE_NAME",scheduleName + "_" + i);
                    scheduleRow.set("ADMIN_STATUS",new Integer(3));
                    // The Calendar row copies the SCHEDULE_ID value of its own Schedule row before
                    // either is added, which is what links the pair once they are stored.
                    calScheduleRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
                    calScheduleRow.set("REPEAT_FREQUENCY", rectype);
                    String timeOfDay = prop.getProperty("timeOfDay");
                    // Math.round of a float gives an int, which is widened to long. For example,
                    // timeOfDay "13.5" becomes 13.5 × 60 = 810 minutes, and "9.25" becomes 555.
                    long timeInMinutes = Math.round(Float.parseFloat(timeOfDay)*60);
                    calScheduleRow.set("TIME_OF_DAY",new Long(timeInMinutes));
                    calScheduleRow.set("UNIT_OF_TIME","minutes");
                    calScheduleRow.set("DAY_OF_WEEK", new Integer(i));
                    calScheduleRow.set("DATE_OF_MONTH", new Integer(prop.getProperty("dateOfMonth")));
                    calScheduleRow.set("MONTH_OF_YEAR", new Integer(prop.getProperty("monthOfYear")));
                    calScheduleRow.set("YEAR_OF_DECADE", new Integer(prop.getProperty("yearOfDecade")));
                    scheduleDO.addRow(scheduleRow);
                    scheduleDO.addRow(calScheduleRow);
                }
                // Chains the calendars into a left-leaning union. With C2 to C6 it builds U0 = C2
                // ∪ C3, U1 = U0 ∪ C4, U2 = U1 ∪ C5 and U3 = U2 ∪ C6: four composites for five
                // calendars. Each composite gets its own new Schedule row.
                Iterator iter = scheduleDO.getRows("Calendar");
                Iterator iterSchedule = scheduleDO.getRows("Schedule");
                // previousRow starts as the first calendar and then moves to each new composite,
                // so every union adds one more calendar to everything before it.
                Row previousRow = (Row)iter.next(), scheduleRow=null;
                int j=0;
                while(iter.hasNext()) {
                    Row currentRow = (Row)iter.next();
                    Row schRow = (Row)iterSchedule.next();
                    scheduleRow = new Row("Schedule");
                    // Intermediate composite names come from a Schedule row's name with a running
                    // index added, such as scheduleName_2_0. They only need to be distinct,
                    // because the last one is renamed below.
                    scheduleRow.set("SCHEDULE_NAME", schRow.get("SCHEDULE_NAME")+ "_" + j++);
                    scheduleRow.set("ADMIN_STATUS",new Integer(3));

                    Row compositeRow = new Row("Composite");
                    compositeRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
                    compositeRow.set("SUB_SCHEDULE_ID1", previousRow.get("SCHEDULE_ID"));
                    compositeRow.set("OPERATOR", "union");
                    compositeRow.set("SUB_SCHEDULE_ID2", currentRow.get("SCHEDULE_ID"));

                    scheduleDO.addRow(scheduleRow);
                    scheduleDO.addRow(compositeRow);
                    previousRow = compositeRow;
                }
                // The outermost composite takes the plain scheduleName. That lets
                // createPMTaskDetails and the scheduler find the whole union under the caller's
                // name, while the per-day rows keep suffixed names.
                scheduleRow.set("SCHEDULE_NAME", scheduleName);
            }
            else{
                // A Daily schedule that is not weekdays-only is a single calendar row under the
                // plain name, with no composite.
                Row scheduleRow = new Row("Schedule");
                Row calScheduleRow = new Row("Calendar");
                scheduleRow.set("SCHEDULE_NAME",scheduleName);
                scheduleRow.set("ADMIN_STATUS",new Integer(3));
                calScheduleRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
                calScheduleRow.set("REPEAT_FREQUENCY", rectype);
                String timeOfDay = prop.getProperty("timeOfDay");
                long timeInMinutes = Math.round(Float.parseFloat(timeOfDay)*60);
                calScheduleRow.set("TIME_OF_DAY",new Long(timeInMinutes));
                calScheduleRow.set("UNIT_OF_TIME","minutes");
                calScheduleRow.set("DATE_OF_MONTH", new Integer(prop.getProperty("dateOfMonth")));
                calScheduleRow.set("MONTH_OF_YEAR", new Integer(prop.getProperty("monthOfYear")));
                calScheduleRow.set("YEAR_OF_DECADE", new Integer(prop.getProperty("yearOfDecade")));
                scheduleDO.addRow(scheduleRow);
                scheduleDO.addRow(calScheduleRow);
            }  
        }
        else if("Weekly".equals(rectype)){
            // daysOfWeek must be an ArrayList of numeric strings, because each entry is cast to
            // String and parsed. A null list throws NullPointerException on size(). An empty list
            // adds no rows.
            ArrayList listOfDays = (ArrayList)prop.get("daysOfWeek");
            int size = listOfDays.size();
            for(int i=0;i<size;i++){
                Row scheduleRow = new Row("Schedule");
                Row calScheduleRow = new Row("Calendar");
                // One selected day keeps the plain name and needs no composite. Two or more days
                // get indexed names, and the union chain below then takes over the plain name.
                if(size > 1){
                    scheduleRow.set("SCHEDULE_NAME",scheduleName + "_" + i);
                }
                else{
                    scheduleRow.set("SCHEDULE_NAME",scheduleName);
                }
                scheduleRow.set("ADMIN_STATUS",new Integer(3));
                calScheduleRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
                calScheduleRow.set("REPEAT_FREQUENCY", rectype);
                String timeOfDay = prop.getProperty("timeOfDay");
                long timeInMinutes = Math.round(Float.parseFloat(timeOfDay)*60);
                calScheduleRow.set("TIME_OF_DAY",new Long(timeInMinutes));
                calScheduleRow.set("UNIT_OF_TIME","minutes");
                calScheduleRow.set("DAY_OF_WEEK", new Integer((String)listOfDays.get(i)));
                // Weekly calendars set DATE_OF_MONTH, MONTH_OF_YEAR and WEEK_OF_MONTH to -1
                // instead of reading them from prop as the Daily and Once branches do.
                calScheduleRow.set("DATE_OF_MONTH", new Integer(-1));
                calScheduleRow.set("MONTH_OF_YEAR", new Integer(-1));
                calScheduleRow.set("WEEK_OF_MONTH", new Integer(-1));
                scheduleDO.addRow(scheduleRow);
                scheduleDO.addRow(calScheduleRow);
            }
            // The union chain is built only for two or more days. This guard also ensures
            // scheduleRow is not null when it is renamed after the loop.
            if(size > 1){
                Iterator iter = scheduleDO.getRows("Calendar");
                Iterator iterSchedule = scheduleDO.getRows("Schedule");
                Row previousRow = (Row)iter.next(), scheduleRow=null;
                int j=0;
                while(iter.hasNext()) {
                    Row currentRow = (Row)iter.next();
                    Row schRow = (Row)iterSchedule.next();
                    scheduleRow = new Row("Schedule");
                    scheduleRow.set("SCHEDULE_NAME", schRow.get("SCHEDULE_NAME")+ "_" + j++);
                    scheduleRow.set("ADMIN_STATUS",new Integer(3));

                    Row compositeRow = new Row("Composite");
                    compositeRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
                    compositeRow.set("SUB_SCHEDULE_ID1", previousRow.get("SCHEDULE_ID"));
                    compositeRow.set("OPERATOR", "union");
                    compositeRow.set("SUB_SCHEDULE_ID2", currentRow.get("SCHEDULE_ID"));

                    scheduleDO.addRow(scheduleRow);
                    scheduleDO.addRow(compositeRow);
                    previousRow = compositeRow;
                }
                scheduleRow.set("SCHEDULE_NAME", scheduleName);
            }
        }
        else if("Monthly".equals(rectype)){
            // A non-null dayOfWeek chooses a weekly calendar in the first week of each chosen
            // month. Without it, a fixed dateOfMonth is used in each chosen month.
            String dayOfWeek = prop.getProperty("dayOfWeek");
            String dateOfMonth = prop.getProperty("dateOfMonth");
            ArrayList monthsList = (ArrayList)prop.get("monthsList");
            // There is one calendar per entry in monthsList. Entries are converted with toString,
            // so Integer and String values both parse. For example, months [1, 4, 7] give three
            // calendars joined by two union composites.
            int monthsSize = monthsList.size();
            for(int i=0;i<monthsSize;i++){
                Row scheduleRow = new Row("Schedule");
                Row calScheduleRow = new Row("Calendar");
                if(monthsSize > 1){
                    scheduleRow.set("SCHEDULE_NAME",scheduleName + "_" + i);
                }
                else{
                    scheduleRow.set("SCHEDULE_NAME",scheduleName);
                }
                scheduleRow.set("ADMIN_STATUS",new Integer(3));
                calScheduleRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
                String timeOfDay = prop.getProperty("timeOfDay");
                long timeInMinutes = Math.round(Float.parseFloat(timeOfDay)*60);
                calScheduleRow.set("TIME_OF_DAY",new Long(timeInMinutes));
                calScheduleRow.set("UNIT_OF_TIME","minutes");
                // This path stores REPEAT_FREQUENCY "Weekly" with WEEK_OF_MONTH 1 and
                // DATE_OF_MONTH -1, so the run falls on the given weekday of the first week of
                // each listed month.
                if(dayOfWeek != null){
                    calScheduleRow.set("REPEAT_FREQUENCY", "Weekly");
                    calScheduleRow.set("DAY_OF_WEEK", new Integer(dayOfWeek));
                    calScheduleRow.set("MONTH_OF_YEAR", new Integer(monthsList.get(i).toString()));
                    calScheduleRow.set("WEEK_OF_MONTH", new Integer(1));
                    calScheduleRow.set("DATE_OF_MONTH", new Integer(-1));
                }
                else{
                    // dateOfMonth must parse as an integer here. If it is absent, new
                    // Integer(null) throws NumberFormatException.
                    calScheduleRow.set("REPEAT_FREQUENCY", "Monthly");
                    calScheduleRow.set("DATE_OF_MONTH", new Integer(dateOfMonth));
                    calScheduleRow.set("MONTH_OF_YEAR", new Integer(monthsList.get(i).toString()));
                }
                scheduleDO.addRow(scheduleRow);
                scheduleDO.addRow(calScheduleRow);
            }
            // This is the same union chaining as the other branches, and it gives the top
            // composite the plain scheduleName when there is more than one month.
            if(monthsSize > 1){
                Iterator iter = scheduleDO.getRows("Calendar");
                Iterator iterSchedule = scheduleDO.getRows("Schedule");
                Row previousRow = (Row)iter.next(), scheduleRow=null;
                int j=0;
                while(iter.hasNext()) {
                    Row currentRow = (Row)iter.next();
                    Row schRow = (Row)iterSchedule.next();
                    scheduleRow = new Row("Schedule");
                    scheduleRow.set("SCHEDULE_NAME", schRow.get("SCHEDULE_NAME")+ "_" + j++);
                    scheduleRow.set("ADMIN_STATUS",new Integer(3));

                    Row compositeRow = new Row("Composite");
                    compositeRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
                    compositeRow.set("SUB_SCHEDULE_ID1", previousRow.get("SCHEDULE_ID"));
                    compositeRow.set("OPERATOR", "union");
                    compositeRow.set("SUB_SCHEDULE_ID2", currentRow.get("SCHEDULE_ID"));

                    scheduleDO.addRow(scheduleRow);
                    scheduleDO.addRow(compositeRow);
                    previousRow = compositeRow;
                }
                scheduleRow.set("SCHEDULE_NAME", scheduleName);
            }
        }
        else if("Once".equals(rectype)){
            Row scheduleRow = new Row("Schedule");
            Row calScheduleRow = new Row("Calendar");
            scheduleRow.set("SCHEDULE_NAME",scheduleName);
            scheduleRow.set("ADMIN_STATUS",new Integer(3));
            calScheduleRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
            // A one-time run stores REPEAT_FREQUENCY "NONE" together with a full date taken from
            // dateOfMonth, monthOfYear and yearOfDecade.
            calScheduleRow.set("REPEAT_FREQUENCY", "NONE");
            String timeOfDay = prop.getProperty("timeOfDay");
            long timeInMinutes = Math.round(Float.parseFloat(timeOfDay)*60);
            calScheduleRow.set("TIME_OF_DAY",new Long(timeInMinutes));
            calScheduleRow.set("UNIT_OF_TIME","minutes");
            calScheduleRow.set("DATE_OF_MONTH", new Integer(prop.getProperty("dateOfMonth")));
            calScheduleRow.set("MONTH_OF_YEAR", new Integer(prop.getProperty("monthOfYear")));
            calScheduleRow.set("YEAR_OF_DECADE", new Integer(prop.getProperty("yearOfDecade")));
            scheduleDO.addRow(scheduleRow);
            scheduleDO.addRow(calScheduleRow);
        }else if("Hourly".equals(rectype)){
            // Hourly uses a Periodic row instead of a Calendar row. It is driven by a start
            // instant and an interval counted in hours.
            Row scheduleRow = new Row("Schedule");
            Row perScheduleRow = new Row("Periodic");
            scheduleRow.set("SCHEDULE_NAME",scheduleName);
            scheduleRow.set("ADMIN_STATUS",new Integer(3));
            perScheduleRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
            // startDate is read as epoch milliseconds in decimal text and wrapped in a Timestamp.
            perScheduleRow.set("START_DATE",new Timestamp(new Long(prop.getProperty("startDate")).longValue()));
            perScheduleRow.set("TIME_PERIOD", new Long(prop.getProperty("timePeriod")));
            perScheduleRow.set("UNIT_OF_TIME", "hours");
            scheduleDO.addRow(scheduleRow);
            scheduleDO.addRow(perScheduleRow);
        }
        // The returned data object is the stored one, so createPMTaskDetails can read the
        // SCHEDULE_ID values assigned on insert.
        DataObject scheduleDOReturned= PMUtil.getPersistenceAPI().add(scheduleDO);
        return scheduleDOReturned;
    }

    /**
     * Builds, but does not store, the input data object given to the scheduled work-flow. It has a
     * Task_Input row, an EPMTaskInput row holding operation and data type, and child rows that all
     * point back through INSTANCE_ID.
     */
    private DataObject getTaskInputDo(Properties prop) throws DataAccessException, RemoteException {
        Persistence persistenceAPI = PMUtil.getPersistenceAPI();
        DataObject taskInputDO = persistenceAPI.constructDataObject();
        Row newTaskRow = new Row("Task_Input");
        taskInputDO.addRow(newTaskRow);
        String operationType = prop.getProperty("operationType");
        String dataType = prop.getProperty("dataType");
        Row newExtnOperTaskRow = new Row("EPMTaskInput");
        // Child rows copy INSTANCE_ID from the unsaved Task_Input row, so they stay linked when
        // the scheduler stores the whole object.
        newExtnOperTaskRow.set("INSTANCE_ID", newTaskRow.get("INSTANCE_ID"));
        newExtnOperTaskRow.set("OPERATIONTYPE", new Integer(operationType));
        int operType = Integer.parseInt(operationType);
        int intDataType=0;
        // A missing dataType leaves intDataType at 0. The DATATYPE column is then left unset
        // rather than stored as 0.
        if(dataType!=null){
            newExtnOperTaskRow.set("DATATYPE", new Integer(dataType));
            intDataType = Integer.parseInt(dataType);
        }

        taskInputDO.addRow(newExtnOperTaskRow);
        Object instanceID = newTaskRow.get("INSTANCE_ID");
        // dataType 0 adds explicit device and patch rows whatever the operation type. The
        // operation-specific branches below can then add more rows to the same object.
        if(intDataType==0){
            // dataType Device+Patch
            ArrayList deviceArray = (ArrayList)prop.get("devices");
            addDeviceTaskInputRows(deviceArray,instanceID,taskInputDO);
            ArrayList patchesArray = (ArrayList)prop.get("patches");
            ArrayList languagesArray = (ArrayList)prop.get("languageList");
            addPatchTaskInputRows(patchesArray,languagesArray,instanceID,taskInputDO);
        }
        // For scan and inventory types (2, 6, 9), only dataType 2 adds rows, here device group
        // rows. Other data types add nothing in this block.
        if(operType == 2 || operType == 6 || operType == 9){
            // Case: Scan and inventory
            if(intDataType==2){
                ArrayList deviceGroupIdList = (ArrayList)prop.get("deviceGroupIds");
                addDeviceGroupTaskInput(deviceGroupIdList,instanceID,taskInputDO);
            }
        }
        else if(operType == 5 || operType == 8){
            // Case: download and install, patch uninstall
           if(intDataType==1){
                // dataType DeviceGroup+PatchGroup
                ArrayList deviceGroupIdList = (ArrayList)prop.get("deviceGroupIds");
                // For example, operType 5 with dataType 1 yields one DeviceGroupTaskInput row per
                // group id and one PatchGroupTaskInput row per patch group id.
                addDeviceGroupTaskInput(deviceGroupIdList,instanceID,taskInputDO);

                ArrayList patchGroupIdList = (ArrayList)prop.get("patchGroupIds");
                addPatchGroupTaskInput(patchGroupIdList,instanceID,taskInputDO);
            }
            else if(intDataType==4){
                // dataType DeviceGroup+Patch
                ArrayList deviceGroupIdList = (ArrayList)prop.get("deviceGroupIds");
                addDeviceGroupTaskInput(deviceGroupIdList,instanceID,taskInputDO);
                
                ArrayList patchesArray = (ArrayList)prop.get("patches");
                ArrayList languagesArray = (ArrayList)prop.get("languageList");
                addPatchTaskInputRows(patchesArray,languagesArray,instanceID,taskInputDO);
            }
            else if(intDataType==5){
                // dataType Device+PatchGroup
                ArrayList deviceArray = (ArrayList)prop.get("devices");
                addDeviceTaskInputRows(deviceArray,instanceID,taskInputDO);

                ArrayList patchGroupIdList = (ArrayList)prop.get("patchGroupIds");
                addPatchGroupTaskInput(patchGroupIdList,instanceID,taskInputDO);
            }
            else if(intDataType==6){
                // dataType 6 carries a map from device id to a list of patch ids instead of
                // separate device and patch lists.
                HashMap multipleDevicesPatchesMap = (HashMap)prop.get("multipleDevicesPatches");
                //Consumes Device + Patch details and generates rows for individual PATCHID and DEVICEID
                addDevicePatchTaskInputRows(multipleDevicesPatchesMap,instanceID,taskInputDO);
            }
        }
        else if(operType == 7){
            // Case: external patch download
            ArrayList patchesArray=null;
            // External patch download only takes patch groups here (dataType 3). Other data types
            // add nothing.
            if(intDataType==3){
                // dataType PatchGroup
                ArrayList patchGroupIdList = (ArrayList)prop.get("patchGroupIds");
                addPatchGroupTaskInput(patchGroupIdList,instanceID,taskInputDO);
            }
        }
        else if(operType == 10){
            // Case: Update DB
        }
        else if(operType == 11 || operType == 12) {
            // Device group rows are added only for dataType 2. Service pack rows are added in both
            // cases, one per spIds entry.
            if(intDataType==2){
                // dataType DeviceGroup
                ArrayList deviceGroupIdList = (ArrayList)prop.get("deviceGroupIds");
                addDeviceGroupTaskInput(deviceGroupIdList,instanceID,taskInputDO);
            }
            ArrayList spIdList = (ArrayList)prop.get("spIds");
            ArrayList languagesArray = (ArrayList)prop.get("languageList");
            String timeOut = prop.getProperty("timeOut");
            addServicePackTaskInput(spIdList,languagesArray,instanceID,taskInputDO,timeOut);
        }
        else if(operType == 16){
            // Device configuration input is taken from every config_ key in prop, not from a list.
            addDeviceConfigTaskInputRows(prop,instanceID,taskInputDO);
        }
        return taskInputDO;
    }

    /**
     * Returns the task id after the synchronous steps: parsing, list expansion, creating or
     * reusing the task, and starting the thread. No work-flow has run yet when it returns.
     * Exceptions before the thread starts are logged and rethrown; exceptions inside the thread
     * are only logged.
     */
    public Long executeNow(Properties taskProp) throws Exception
    {
		final Properties prop = taskProp;
		logger.log(Level.INFO,"executeNow being called : " +prop.getProperty("deviceName"));
		// operationType is required. A missing value makes parseInt throw NumberFormatException
		// before the try block, so that case is not logged here.
		final int operationType = Integer.parseInt(prop.getProperty("operationType"));
		final String weTemplateName = PMUtil.getWETemplateName(operationType);
		Long taskIDTemp = null;
        try {
			// The device, patch and language lists are taken from the result of this expansion,
			// not straight from prop. Group ids are therefore already resolved here.
			Properties propDataList = getDevicesAndPatchesList(prop);
			
            final ArrayList deviceArray =(ArrayList)propDataList.get("devices");
            final ArrayList patchesArrayFinal =(ArrayList)propDataList.get("patches");
            final ArrayList languagesArrayFinal = (ArrayList)propDataList.get("languageList");
				
			if(prop.get("taskId") != null) {
				// Reuse the existing task instead of creating new PMTaskDetails
				taskIDTemp = (Long)prop.get("taskId");
			}else {
				// COUNTER holds the number of units of work for the new task. It starts as the
				// device count, is replaced by the patch count for type 7 and by the spIds count
				// for type 11. For example, 3 devices and 10 patches under type 7 give 10.
				int counter = 0;
				if(deviceArray != null && deviceArray.size() > 0 ) {
					counter = deviceArray.size();
					prop.put("COUNTER", new Integer(counter));
				}
				if(patchesArrayFinal != null && patchesArrayFinal.size() > 0 && operationType == 7){
				    counter = patchesArrayFinal.size();
				prop.put("COUNTER", new Integer(counter));
			}

			    // For type 11, spIds must be present, or size() throws NullPointerException, which
			    // is logged and rethrown.
			    if(operationType == 11) {
				ArrayList spIdArray = (ArrayList)prop.get("spIds");
				counter = spIdArray.size();
				prop.put("COUNTER", new Integer(counter));
				}
                DataObject pmTaskDetailsDO = createPMTaskDetails(null, operationType, false,prop);
                taskIDTemp = (Long)pmTaskDetailsDO.getFirstRow("PMTaskDetails").get("TASKID");
			}

            // A final copy is needed so the anonymous Runnable and listeners can capture the id.
            final Long taskID = new Long(taskIDTemp.longValue());
            Thread taskExecThread = new Thread(new Runnable()
            {
                public void run()
                {
                    try {
						// The background work starts 100 ms after the thread starts, which is
						// normally after executeNow has returned the id.
						Thread.sleep(100);
						String downloadMechanism = prop.getProperty("downloadMechanism");
						// Policy rows are skipped for the push mechanism. Unlike addSchedule, no
						// scan policy row is written on this path.
						if(downloadMechanism == null || !downloadMechanism.equals("push")){
                            createRebootPolicy(taskID, operationType,prop);
                            createOfficeDeploymentPolicy(taskID, operationType, prop);
                        }
                        WorkEngine we = PMUtil.getWorkEngine("PatchManagement");

                        // The thread works on its own copies of the patch and language lists,
                        // built with new ArrayList, rather than on the lists the caller passed in.
                        ArrayList patchesArray =null;
						if(patchesArrayFinal != null) {
                            patchesArray = new ArrayList(patchesArrayFinal);
                        }

					    ArrayList languagesArray =null;
						if(languagesArrayFinal != null){
                            languagesArray = new ArrayList(languagesArrayFinal);
                        }
                        // Device-based operations (scan, inventory, install, uninstall) send one
                        // work-flow per device, all sharing a single listener.
                        if(operationType == 2 || operationType == 5 || operationType == 8 || operationType == 6 || operationType == 9){
                            if(deviceArray != null){
                                int size = deviceArray.size();
                                WorkFlowResultListener listener  = new WorkFlowResultListener() {
                                    private int noOfDevices = size;
                                    private int counter = 0;
                                    public void notifyListener(WorkFlowEvent wEvt) {
                                    }
                                };
								String callListener = prop.getProperty("CALL_LISTENER");
								// With CALL_LISTENER absent, scan and inventory types run an
								// update-DB work-flow first (template of type 10, flagged isScan)
								// when updateDB is Boolean true. Its failure is logged and the
								// scan goes on. Running scan rows for all devices are then
								// created.
								if(callListener == null && (operationType == 9 || operationType == 2 || operationType == 6)) {
									Boolean updateDBObj = (Boolean)prop.get("updateDB");
									if(updateDBObj != null && updateDBObj.booleanValue() == true){
										try {
											WorkFlowMessage wfMsgUpdateDB = new WorkFlowMessage();
											String updateDBTemplate  = (String)PMUtil.getWETemplateName(10);
											we.initWorkFlowMessage(updateDBTemplate, wfMsgUpdateDB);
											ObjectStore newObjectStore = wfMsgUpdateDB.getObjectStore();
											newObjectStore.addObject("taskId",taskID);
                                            newObjectStore.addObject("isScan",new Boolean(true));
											logger.log(Level.INFO, "executing for update db "+taskID);
											we.executeWorkFlow(wfMsgUpdateDB);
										}
										catch (Exception ex) {
											logger.log(Level.INFO, "Error updating DB while Scan Task : ", ex);
										}
									}
									TaskUtil.createDeviceToScanInfoRows(taskID, deviceArray, 
                                            "Running");
								}

								String messageListener = prop.getProperty("MESSAGE_LISTENER");
								// The progress total goes to the message board only for types 9, 5
								// and 8, and only without MESSAGE_LISTENER or a download
								// mechanism. Types 2 and 6 post no totals.
								if(messageListener == null && downloadMechanism == null && (operationType == 9 || operationType == 5 || operationType == 8)) {
									PMUtil.sendToMessageBoard(taskID.longValue(),"Total",String.valueOf(size));
								}

								// dataType is parsed again here because the per-device loop needs
								// it to choose the dataType 6 map lookup.
								String dataType = prop.getProperty("dataType");
								int intDataType = 0;
								if(dataType!=null){
    								intDataType = Integer.parseInt(dataType);
								}

								for(int i = 0; i < size; i++) {
									Integer deviceId = (Integer) deviceArray.get(i);
                                    ArrayList filteredPatchesArray = new ArrayList();									
									// Only install and uninstall prepare a patch list per device.
									// For other types, filteredPatchesArray stays an empty list.
									if(operationType == 5 || operationType==8){
										// For dataType 6, the shared patchesArray variable is
										// replaced by this device's list from the map. The later
										// patchesArray != null test then refers to that device's
										// list.
										if(intDataType==6) {
											HashMap multipleDevicesPatchesMap = (HashMap)prop.get("multipleDevicesPatches");
											patchesArray = (ArrayList)multipleDevicesPatchesMap.get(deviceId);
										} 
										// Push retries send the patch list unchanged and write no
										// audit or status rows. The normal path records running
										// audit rows and sends only the list returned by
										// createDeviceToPatchStatusRows.
										if(downloadMechanism !=null && downloadMechanism.equals("push")){
			                                filteredPatchesArray = patchesArray;
			                            }else{
    	        						    TaskUtil.createDPStatusAuditInfoRows(taskID, deviceId, patchesArray, "Running");
            								filteredPatchesArray = PatchTaskUtil.createDeviceToPatchStatusRows(taskID, deviceId, patchesArray,operationType);
				            			}
									}																		
									WorkFlowMessage wfMsg = new WorkFlowMessage();
									we.initWorkFlowMessage(weTemplateName, wfMsg);							
									ObjectStore newObjectStore = wfMsg.getObjectStore();
									newObjectStore.addObject("deviceId",deviceId);
									newObjectStore.addObject("taskId",taskID);
									newObjectStore.addObject("operationType", new Integer(operationType));
									// patchIds is added only when a patch list exists, and the
									// value is the filtered list, not the raw one.
									if(patchesArray != null) {
										newObjectStore.addObject("patchIds", filteredPatchesArray);
										if(downloadMechanism != null) {
											logger.log(Level.INFO, "Trying install the patch again with PUSH mechanism.");
											newObjectStore.addObject("downloadMechanism", downloadMechanism);
										}
									}

									logger.log(Level.INFO, "executing for "+deviceId);									
									// The RequestSent count is 1-based, so the first device posts
									// "1" and the last posts the device count.
									if(messageListener == null && downloadMechanism == null && (operationType == 9  || operationType == 5 || operationType == 8)) {
										PMUtil.sendToMessageBoard(taskID.longValue(),"RequestSent",String.valueOf(i+1));
									}
									try {
                                        // Install and uninstall run through
                                        // executeWorkFlowWithoutTransaction. All other device
                                        // operations use executeWorkFlow with the same listener.
                                        if(operationType==5 || operationType==8){
                                            we.executeWorkFlowWithoutTransaction(wfMsg, listener);
                                        }
        								else if(callListener != null && callListener.equals("OFF")) {
	            							we.executeWorkFlow(wfMsg, listener);
		            					}
			            				else {
				            				we.executeWorkFlow(wfMsg, listener);
					            		}
                                    }
                                    catch (Exception ex) {
                                        // A failure for one device is logged and the loop moves to
                                        // the next, so one bad device does not stop the rest.
                                        logger.log(Level.INFO, "Error executing the task ", ex);
                                    }
                                }
                            }
                        }
                        else if(operationType == 7){
                            // Case: external patch download
                            if(patchesArray != null){
                                // Each patch becomes its own work-flow paired by index with
                                // languagesArray. The language list must be non-null and at least
                                // as long as the patch list.
                                int size = patchesArray.size();
                                // The listener counts completion events. When more than one patch
                                // is in the task, it regenerates remarks on each event. When the
                                // count reaches the number of patches, it marks the task COMPLETED
                                // with the current time and final remarks. For example, with 3
                                // patches, events 1 and 2 only refresh remarks and event 3
                                // completes the task.
                                WorkFlowResultListener listener  = new WorkFlowResultListener() {
                                    private int noOfPatches = size;
                                    private int counter = 0;
                                    public void notifyListener(WorkFlowEvent wEvt) {
										if( noOfPatches > 1){
	                                        PMUtil.generateTaskRemarks(taskID);
                                        }
                                        counter++;
                                        if(noOfPatches == counter){
                                            Properties props = new Properties();
                                            props.setProperty("STATUS","COMPLETED");
                                            props.put("COMPLETIONTIME", new Long(System.currentTimeMillis()));
                                            String remarks = PMUtil.generateTaskRemarks(taskID);
											props.put("REMARKS",remarks);
                                            try {
                                                // A failure to update the task is printed and
                                                // ignored, so the listener never throws back into
                                                // the engine.
                                                PMUtil.updatePMTaskDetails(taskID,props);
                                            }
                                            catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                };
                                // Audit rows and the DLOAD_RUNNING status are written for the
                                // whole batch before any download work-flow starts.
                                TaskUtil.createPatchStoreAuditInfoRows(taskID,patchesArray,
                                languagesArray, "Running");
                                TaskUtil.updatePatchDownloadStatus(patchesArray, languagesArray, "DLOAD_RUNNING");
								PMUtil.sendToMessageBoard(taskID.longValue(),"Total",String.valueOf(size));

                                for(int i = 0; i < size; i++) {
                                    Long patchId = (Long)patchesArray.get(i);
                                    // Language ids are Integer and patch ids are Long. Other
                                    // element types make these casts throw ClassCastException,
                                    // which ends the thread through the outer catch.
                                    Integer languageId = (Integer)languagesArray.get(i);
                                    WorkFlowMessage wfMsg = new WorkFlowMessage();
                                    we.initWorkFlowMessage(weTemplateName, wfMsg);
                                    ObjectStore newObjectStore = wfMsg.getObjectStore();
                                    newObjectStore.addObject("patchId",patchId);
                                    newObjectStore.addObject("languageId",languageId);
                                    newObjectStore.addObject("taskId",taskID);
                                    logger.log(Level.INFO, "executing for Patch "+patchId);
								PMUtil.sendToMessageBoard(taskID.longValue(),"RequestSent",String.valueOf(i+1));
                                    try {
                                        we.executeWorkFlowWithoutTransaction(wfMsg, listener);
                                    }
                                    catch (Exception ex) {
                                        logger.log(Level.INFO, "Error executing the task ", ex);
                                    }
                                }
                            }
                        }
						else if(operationType == 10){

							// Case: Update DB
							{
									// Update DB is a single work-flow carrying only the task id,
									// run without a listener.
									WorkFlowMessage wfMsg = new WorkFlowMessage();
									we.initWorkFlowMessage(weTemplateName, wfMsg);
									ObjectStore newObjectStore = wfMsg.getObjectStore();
									newObjectStore.addObject("taskId",taskID);
									logger.log(Level.INFO, "executing for update db "+taskID);
									we.executeWorkFlow(wfMsg);
								}
							}
                        else if(operationType == 11){
                            // Case: EXTERNALSPDOWNLOAD
                            ArrayList spIdArray = (ArrayList)prop.get("spIds");
                            if(spIdArray != null){
                                int size = spIdArray.size();
                                // The completion logic mirrors the external patch download: it
                                // refreshes remarks for multi-item tasks and sets COMPLETED once
                                // noOfSPs events have arrived.
                                WorkFlowResultListener listener  = new WorkFlowResultListener() {
                                    private int noOfSPs = size;
                                    private int counter = 0;
                                    public void notifyListener(WorkFlowEvent wEvt) {
										if( noOfSPs > 1){
	                                        PMUtil.generateTaskRemarks(taskID);
                                        }
                                        counter++;
                                        if(noOfSPs == counter){
                                            Properties props = new Properties();
                                            props.setProperty("STATUS","COMPLETED");
                                            props.put("COMPLETIONTIME", new Long(System.currentTimeMillis()));
                                            String remarks = PMUtil.generateTaskRemarks(taskID);
											props.put("REMARKS",remarks);
                                            try {
                                                PMUtil.updatePMTaskDetails(taskID,props);
                                            }
                                            catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                };

                                // Service pack audit rows and the DLOAD_RUNNING status are set for
                                // all spIds, with their languages, before the loop starts.
                                TaskUtil.createServicePackStoreAuditInfoRows(taskID,spIdArray,
                                languagesArray, "Running");
                                TaskUtil.updateSPDownloadStatus(spIdArray, languagesArray, "DLOAD_RUNNING");
								PMUtil.sendToMessageBoard(taskID.longValue(),"Total",String.valueOf(size));

                                for(int i = 0; i < size; i++) {
                                    WorkFlowMessage wfMsg = new WorkFlowMessage();
                                    we.initWorkFlowMessage(weTemplateName, wfMsg);
                                    ObjectStore newObjectStore = wfMsg.getObjectStore();

                                    // spIds and languagesArray are read in parallel by index. Here
                                    // languagesArray comes from the expanded property list, not
                                    // from spIds.
                                    Integer spId = (Integer)spIdArray.get(i);
                                    Integer languageId = (Integer)languagesArray.get(i);

                                    newObjectStore.addObject("spId",spId);
                                    newObjectStore.addObject("languageId",languageId);
                                    newObjectStore.addObject("taskId",taskID);
                                    logger.log(Level.INFO, "executing for SP "+spId+" : Language : "+languageId);

								PMUtil.sendToMessageBoard(taskID.longValue(),"RequestSent",String.valueOf(i+1));
                                    try {
                                        we.executeWorkFlowWithoutTransaction(wfMsg, listener);
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                        logger.log(Level.INFO, "Error executing the task ", ex);
                                    }
                                }
                            }
                        }
                        else if(operationType == 12) {
                            // Case: EXTERNALSPDOWNLOADINSTALL
                            ArrayList spIdArray = (ArrayList)prop.get("spIds");
                            // Both spIds and the device list must be present. Otherwise nothing
                            // runs and the task row stays as it was created.
                            if(spIdArray != null && deviceArray != null ){
                                int size = deviceArray.size();
                                WorkFlowResultListener listener  = new WorkFlowResultListener() {
                                    private int noOfDevices = size;
                                    private int counter = 0;
                                    public void notifyListener(WorkFlowEvent wEvt) {
                                    }
                                };
								// Push retries keep the timeout "60". The normal path replaces it
								// with the timeOut property, which may be null, and also writes
								// device/service-pack audit rows and the progress total.
								String timeOut = "60";
								if(downloadMechanism == null || !downloadMechanism.equals("push")){
	                                TaskUtil.createDeviceSPStatusAuditInfoRows(taskID, deviceArray, spIdArray, "Running");
									PMUtil.sendToMessageBoard(taskID.longValue(),"Total",String.valueOf(size));
									timeOut = prop.getProperty("timeOut");
								}

                                for(int i = 0; i < size; i++) {
                                    Integer deviceId = (Integer)deviceArray.get(i);
									ArrayList filteredSPIdArray = spIdArray;
									// Outside push mode, each device gets only the service packs
									// returned by createDeviceToServicePackRows, and the
									// RequestSent count goes up. In push mode, every device gets
									// the full spIds list.
									if(downloadMechanism == null || !downloadMechanism.equals("push")){
			                            filteredSPIdArray = TaskUtil.createDeviceToServicePackRows(taskID, deviceId, spIdArray);
										PMUtil.sendToMessageBoard(taskID.longValue(),"RequestSent",String.valueOf(i+1));
									}
                                    WorkFlowMessage wfMsg = new WorkFlowMessage();
                                    we.initWorkFlowMessage(weTemplateName, wfMsg);
                                    ObjectStore newObjectStore = wfMsg.getObjectStore();

                                    newObjectStore.addObject("deviceId",deviceId);
                                    newObjectStore.addObject("spIds",filteredSPIdArray);
                                    newObjectStore.addObject("taskId",taskID);
                                    newObjectStore.addObject("timeOut", timeOut);
									if(downloadMechanism != null) {
										logger.log(Level.INFO, "Trying install the SP again with PUSH mechanism.");
										newObjectStore.addObject("downloadMechanism", downloadMechanism);
									}

                                    logger.log(Level.INFO, "executing for SPs "+filteredSPIdArray);
                                    try {
										we.executeWorkFlowWithoutTransaction(wfMsg, listener);
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                        logger.log(Level.INFO, "Error executing the task ", ex);
                                    }
                                }
                            }
                        }
						else if(operationType == 16) {
							// Device configuration pushes the same config_ properties to every
							// device in the list.
							if(deviceArray != null ) {
									int size = deviceArray.size();
									WorkFlowResultListener listener  = new WorkFlowResultListener() {
										private int noOfDevices = size;
										private int counter = 0;
										public void notifyListener(WorkFlowEvent wEvt) {
										}
									};
									TaskUtil.processDeviceConfigAuditInfo(taskID, deviceArray, "Running", "");	
									PMUtil.sendToMessageBoard(taskID.longValue(),"Total",String.valueOf(size));

									Properties deviceConfigProp = new Properties();

									// Only keys starting with config_ are copied. For example,
									// config_a=1 and mode=x give a Properties holding only
									// config_a. One instance is shared by every device message.
									Enumeration enm = prop.propertyNames();
									while(enm.hasMoreElements()) {
										String propName = enm.nextElement().toString();
										if(propName.startsWith("config_")) {
											String propValue = prop.getProperty(propName);
											deviceConfigProp.setProperty(propName,propValue);
										}
									}

									for(int i = 0; i < size; i++) {
										Integer deviceId = (Integer)deviceArray.get(i);
										WorkFlowMessage wfMsg = new WorkFlowMessage();
										we.initWorkFlowMessage(weTemplateName, wfMsg);
										ObjectStore newObjectStore = wfMsg.getObjectStore();
										newObjectStore.addObject("deviceId",deviceId);
										newObjectStore.addObject("taskId",taskID);
										newObjectStore.addObject("deviceConfigProp", deviceConfigProp);

										PMUtil.sendToMessageBoard(taskID.longValue(),"RequestSent",String.valueOf(i+1));
										try {
											we.executeWorkFlowWithoutTransaction(wfMsg, listener);
										}
										catch (Exception ex) {
											ex.printStackTrace();
											logger.log(Level.INFO, "Error executing the task ", ex);
										}
						}
					}
                        }
						else if(operationType == 1 || operationType == 13) {
							// Case: add device
							String addDeviceType = prop.getProperty("addDeviceType");
							ArrayList deviceNames = null;
							// "ip" expands a start and end address into dotted host strings.
							// "name" and "file" split deviceName on commas. "domain" leaves the
							// list null, so nothing runs.
							if("ip".equals(addDeviceType)){
								String startIP  = prop.getProperty("startIP");
								String endIP = prop.getProperty("endIP");
								deviceNames = getDevicesIPAddress(startIP, endIP);
							}
							else if("name".equals(addDeviceType) || "file".equals(addDeviceType)){

								deviceNames = new ArrayList();
								String deviceName= prop.getProperty("deviceName");
								// Comma-separated names are trimmed and duplicates dropped, so "a,
								// b,a" becomes [a, b]. A single name without a comma is added
								// as-is, without trimming. A null deviceName throws
								// NullPointerException, which ends the thread.
								if(deviceName.indexOf(",") != -1){
									StringTokenizer st = new StringTokenizer(deviceName,",");
									while(st.hasMoreTokens()) {
										String name = st.nextToken();
										name = name.trim();
										if(!deviceNames.contains(name)){
											deviceNames.add(name);
										}
									}
								}
								else  {
									deviceNames.add(deviceName);
								}

							}
							else if("domain".equals(addDeviceType)){
								// Adding by domain is not handled
							}
							// COUNTER is overwritten with the real device count, because
							// deviceArray is usually absent for add-device and the value set in
							// executeNow does not apply.
							final int size = (deviceNames != null) ? deviceNames.size() : 0;
							if(deviceNames != null && size>0) {
								PMUtil.sendToMessageBoard(taskID.longValue(), "Total", String.valueOf(size));
						    	Properties prop1 = new Properties();
								prop1.put("COUNTER", new Integer(size));
								PMUtil.updatePMTaskDetails(taskID,prop1);

                                WorkFlowResultListener listener = new WorkFlowResultListener() {
                                    private int noOfDevices = size;
                                    private int counter = 0;

                                    public void notifyListener(WorkFlowEvent wEvt) {
                                    }
                                };
								int genuineSize = size;
								for(int i = 0; i < size; i++) {
									WorkFlowMessage wfMsg = new WorkFlowMessage();
									we.initWorkFlowMessage(weTemplateName, wfMsg);
									ObjectStore newObjectStore = wfMsg.getObjectStore();
									String deviceName = (String)deviceNames.get(i);
									String orgDeviceName = deviceName;
									try{
										// Each name is replaced by its canonical host name. If
										// resolution fails, the original name is kept and the
										// stack trace is printed.
										deviceName = java.net.InetAddress.getByName(deviceName).getCanonicalHostName();
									}catch(UnknownHostException unkhex){
										unkhex.printStackTrace();
									}
									// Any exception from the audit insert is treated as a
									// duplicate resolved name. The device is skipped, COUNTER
									// drops by one, and completion is rechecked. For example, 4
									// names where two resolve to the same host leave COUNTER at 3.
									try{
										//Every Audit Info is based on Device Name. So to Ensure this uniqueness we are adding this.
										createDeviceAuditInfoRow(taskID,deviceName,"Running");
									}catch(Exception exAdd){															
								        PMUtil.sendToMessageBoard(taskID.longValue(), "Message", "Duplicate name resolved as the "+deviceName+" for the system "+orgDeviceName+". Hence this system will not be added.");
										logger.log(Level.INFO, "Error", exAdd);
										genuineSize--;
										Properties propTemp = new Properties();
										propTemp.put("COUNTER", new Integer(genuineSize));
										PMUtil.updatePMTaskDetails(taskID,propTemp);
										PMDataHandler.updatePMTaskDetailsToCompletion(taskID);
										continue;
									}
									// mode, type, protocol, protocolPort and prompts are required.
									// Properties.setProperty rejects a null value with
									// NullPointerException, which ends the whole thread. The
									// credential keys that follow are copied only when present.
									Properties agentProps = new Properties();
									agentProps.setProperty("host",deviceName);
									agentProps.setProperty("DEVICENAME",deviceName);
									agentProps.setProperty("mode",prop.getProperty("mode"));
									agentProps.setProperty("type",prop.getProperty("type"));
									agentProps.setProperty("protocol",prop.getProperty("protocol"));
									agentProps.setProperty("protocolPort",prop.getProperty("protocolPort"));
									agentProps.setProperty("prompts",prop.getProperty("prompts"));
									if(prop.getProperty("isAddAnywayEnabled") != null) {
										agentProps.setProperty("isAddAnywayEnabled",prop.getProperty("isAddAnywayEnabled"));
									}
									if(prop.getProperty("lin_globalcredname") != null) {
										agentProps.setProperty("lin_globalcredname",prop.getProperty("lin_globalcredname"));
									}
									if(prop.getProperty("win_globalcredname") != null) {
										agentProps.setProperty("win_globalcredname",prop.getProperty("win_globalcredname"));
									}
									String lin_admin_loginname  = prop.getProperty("lin_admin_loginname");
									String lin_admin_password = prop.getProperty("lin_admin_password");
									String lin_guest_loginname = prop.getProperty("lin_guest_loginname");
									String lin_guest_password = prop.getProperty("lin_guest_password");
									String win_admin_loginname  = prop.getProperty("win_admin_loginname");
									String win_admin_password = prop.getProperty("win_admin_password");
									if(lin_admin_loginname != null) {
										agentProps.setProperty("lin_admin_loginname",lin_admin_loginname);
									}
									if(lin_admin_password != null) {
										agentProps.setProperty("lin_admin_password",lin_admin_password);
									}
									if(lin_guest_loginname != null) {
										agentProps.setProperty("lin_guest_loginname",lin_guest_loginname);
									}
									if(lin_guest_password != null) {
										agentProps.setProperty("lin_guest_password",lin_guest_password);
									}
									if(win_admin_loginname != null) {
										agentProps.setProperty("win_admin_loginname",win_admin_loginname);
									}
									if(win_admin_password != null) {
										agentProps.setProperty("win_admin_password",win_admin_password);
									}
									// The work-flow gets the connection settings and credentials
									// as one Properties object under agentProps, plus the task id.
									newObjectStore.addObject("agentProps",agentProps);
									newObjectStore.addObject("taskId",taskID);

									logger.log(Level.INFO, "executing for device  "+deviceNames.get(i));
									PMUtil.sendToMessageBoard(taskID.longValue(), "RequestSent", String.valueOf(i + 1));
									try {
										we.executeWorkFlow(wfMsg, listener);
									}
									catch (Exception ex) {
										logger.log(Level.INFO, "Error executing the task ", ex);
									}
								}
							}
						}
                    }
                    catch (Exception ex) {
                        logger.log(Level.INFO, "Unable to execute the task thread ", ex);
                    }
                }
            });
            taskExecThread.start();
            return taskIDTemp;
        }
        catch (Exception ex)
        {
            logger.log(Level.INFO, "Unable to execute the task ", ex);
            throw ex; 
        }
    }

    /**
     * Builds a name from an operation prefix, an underscore and the current time in milliseconds.
     * For example, type 6 or 9 gives "inventory_" followed by the time. Types not listed return
     * null. Two calls within the same millisecond for the same prefix give equal names.
     */
    private String getScheduleName(int operationType)
    {
        if( operationType == 2) {
            return "scan"+"_"+System.currentTimeMillis();
        }
        else if( operationType == 5 ) {
            return "downloadInstall"+"_"+System.currentTimeMillis();
        }
        else if( operationType == 7) {
            return "externalPatchDownload"+"_"+System.currentTimeMillis();
        }
        else if( operationType == 8) {
            return "patchUnInstall"+"_"+System.currentTimeMillis();
        }
        else if( (operationType == 6) || (operationType == 9)) {
            return "inventory"+"_"+System.currentTimeMillis();
        }
        else if( operationType == 10) {
            return "updatedb"+"_"+System.currentTimeMillis();
        }
        else if( operationType == 11) {
            return "externalSPDownload"+"_"+System.currentTimeMillis();
        }
        else if( operationType == 12) {
            return "SPDownloadInstall"+"_"+System.currentTimeMillis();
        }
		else if(operationType == 16) {
			System.out.println(" SET AGENT PROP NAME as deviceAgentConfig_TIME");
			return "deviceAgentConfig_"+System.currentTimeMillis();
		}
        return null;
    }

    /**
     * Creates the task row and stores it. Scheduled tasks get status SCHEDULED and a
     * PMScheduledTaskDetails row linking TASKID to the schedule. Immediate tasks get status
     * RUNNING, with STARTTIME equal to CREATIONTIME. scheduleDO is read only when isScheduled is
     * true, so passing null is allowed for immediate tasks.
     */
    private DataObject createPMTaskDetails(DataObject scheduleDO, int operationType, boolean isScheduled, Properties prop) throws DataAccessException, RemoteException {
        Persistence persistenceAPI = PMUtil.getPersistenceAPI();
        DataObject pmTaskDetailsDO = persistenceAPI.constructDataObject();
        Row pmTaskDetailsRow = new Row("PMTaskDetails");
        pmTaskDetailsRow.set("TYPE", new Integer(operationType));
        Long time = new Long(System.currentTimeMillis());
        pmTaskDetailsRow.set("CREATIONTIME", time);
        pmTaskDetailsDO.addRow(pmTaskDetailsRow);
        if(isScheduled) {
            String scheduleName = prop.getProperty("scheduleName");
            // The lookup uses the scheduleName property that addSchedule put into prop. If no
            // Schedule row has that name, itr.next() throws NoSuchElementException.
            Criteria crt = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 0);
            Iterator itr = scheduleDO.getRows("Schedule",crt);
            Row scheduleRow = (Row)itr.next();
            logger.log(Level.INFO, "The Schedule Row here : "+scheduleRow);
            String repeatFreq = prop.getProperty("scheduleType");
            Long scheduleID = (Long)scheduleRow.get("SCHEDULE_ID");
            Row pmScheduledTaskDetailsRow = new Row("PMScheduledTaskDetails");
            pmScheduledTaskDetailsRow.set("TASKID", pmTaskDetailsRow.get("TASKID"));
            // The link row copies the TASKID of the unsaved task row, so both rows are stored
            // together in the add below.
            pmScheduledTaskDetailsRow.set("SCHEDULE_ID", new Long(scheduleID.longValue()));
            pmScheduledTaskDetailsRow.set("REPEAT_FREQUENCY", repeatFreq);
            pmTaskDetailsDO.addRow(pmScheduledTaskDetailsRow);
            pmTaskDetailsRow.set("STATUS", "SCHEDULED");
        }
        else {
           pmTaskDetailsRow.set("STARTTIME", time);
           pmTaskDetailsRow.set("STATUS", "RUNNING");
        }
        if(prop.getProperty("email") != null) {
            pmTaskDetailsRow.set("EMAIL", prop.getProperty("email"));
        }
        // COUNTER is stored only when executeNow has set it. Scheduled tasks created through
        // addSchedule normally leave it unset unless the caller supplied it.
        if(prop.get("COUNTER") != null) {
	        pmTaskDetailsRow.set("COUNTER", prop.get("COUNTER"));
        }
		String scanType = null;
		// The description has the form "scantype=" followed by the updateType value; for example,
		// 1 gives "scantype=1".
		if(prop.get("updateType") !=null) {
			scanType = "scantype" + "=" + prop.get("updateType");
			pmTaskDetailsRow.set("DESCRIPTION",scanType);
		}
        
        // The data object returned by add holds the assigned TASKID that callers read from the
        // first PMTaskDetails row.
        return persistenceAPI.add(pmTaskDetailsDO);
    }

    /**
     * Writes a reboot policy only for install, uninstall and service pack install (types 5, 8 and
     * 12). rebootPolicy must be an integer string. rebootTime, also an integer string, and
     * rebootMsg are optional.
     */
    private void createRebootPolicy(Long taskId, int operationType,Properties prop) throws DataAccessException, RemoteException {
        if( (operationType == 5) || (operationType == 8) || (operationType == 12)) {
            Persistence perAPI = PMUtil.getPersistenceAPI();
            DataObject dobj = perAPI.constructDataObject();
            Row row = new Row("RebootPolicy");
            row.set("TASKID", taskId);
            row.set("REBOOT", new Integer(prop.getProperty("rebootPolicy")));
            String rebootTime = prop.getProperty("rebootTime");
            if(rebootTime != null) {
                row.set("REBOOTTIME", new Integer(rebootTime));
            }
            String rebootMsg = prop.getProperty("rebootMsg");
            if(rebootMsg != null) {
                row.set("MESSAGE", rebootMsg);
            }
            dobj.addRow(row);
            perAPI.add(dobj);
        }
    }

    /**
     * Writes a scan policy only when updateDB is present and the type is scan or inventory. The
     * updateDB object is stored as given, not converted.
     */
    private void createScanPolicy(Long taskId, int operationType, Properties prop) throws DataAccessException, RemoteException
    {
        if( ( prop.get("updateDB")!=null) && ( (operationType == 9) || (operationType == 2) || (operationType == 6)) ) {
            Persistence perAPI = PMUtil.getPersistenceAPI();
            DataObject dobj = perAPI.constructDataObject();
            Row row = new Row("ScanPolicy");
            row.set("TASKID", taskId);
            row.set("UPDATEDB", prop.get("updateDB"));
            dobj.addRow(row);
            perAPI.add(dobj);
        }
    }

    /**
     * Writes an office deployment policy for types 5 and 12 when officeInstallationType is set.
     */
    private void createOfficeDeploymentPolicy(Long taskId, int operationType,Properties prop) throws DataAccessException, RemoteException {
        if((prop.get("officeInstallationType") != null) && ((operationType == 5) || (operationType == 12))) {
            Persistence perAPI = PMUtil.getPersistenceAPI();
            DataObject dobj = perAPI.constructDataObject();
            Row row = new Row("OfficeDeploymentPolicy");
            row.set("TASKID", taskId);
            row.set("INSTALLATIONTYPE", prop.getProperty("officeInstallationType"));
            // USEALTERNATEURL is true whenever the useAlternateUrl key exists, whatever its value,
            // so even "false" stores true.
            String useAlternateUrl = prop.getProperty("useAlternateUrl");
            if(useAlternateUrl != null){
                row.set("USEALTERNATEURL", new Boolean(true));
            }else {
                row.set("USEALTERNATEURL", new Boolean(false));
            }
            dobj.addRow(row);
            perAPI.add(dobj);
        }
    }

    private ArrayList getDevicesIPAddress(String startIP,String endIP) {
        ArrayList deviceArr = new ArrayList();
        int[] startIPAsInt = PMUtil.getAddressAsInt(startIP);
		int[] endIPAsInt = PMUtil.getAddressAsInt(endIP);

			for(int i = startIPAsInt[0]; i<=endIPAsInt[0]&&i<255; i++)
            {
                // iscomp is true while the first octet is below its end value. The inner loops
                // then run to 254 instead of stopping at the end address's octets.
                boolean iscomp =i<endIPAsInt[0];
                int sub2Start =0;int sub2end = 1;
                if(i == startIPAsInt[0])
                    sub2Start =startIPAsInt[1];
                sub2end =endIPAsInt[1];

                // The second octet starts at the start address's value only inside the starting
                // first octet, and at 0 otherwise.
                for(int j=sub2Start;((!iscomp && j<=sub2end )|| iscomp) && j<255;j++)
                {
                    boolean iscomplete =j<endIPAsInt[1] || iscomp;
                    int sub3Start =0;int sub3end = 1;
                    if(i == startIPAsInt[0] && j == startIPAsInt[1])
                        sub3Start =startIPAsInt[2];
                    sub3end =endIPAsInt[2];

                // iscomplete passes the "not yet at the last block" state down. The third octet
                // runs fully when any higher octet is still below its end.
                for(int k=sub3Start;((!iscomplete && k<=sub3end ) || iscomplete) && k<255;k++)
                {
                    boolean  iscompleteNet =k<endIPAsInt[2] || iscomplete;
                    // The fourth octet defaults to starting at 1. Only the exact start block uses
                    // the start address's last octet.
                    int sub4Start =1;int sub4end = 1;
                    if(i == startIPAsInt[0] && j == startIPAsInt[1] && k == startIPAsInt[2])
                        sub4Start =startIPAsInt[3];
                    sub4end =endIPAsInt[3];

                  // iscompleteNet lets the last octet run to 254. When it is false, the last octet
                  // stops at the end address's last octet.
                  for(int l=sub4Start;((!iscompleteNet && l<=sub4end) ||iscompleteNet) && l<255;l++  )
                {
                     String hostName = i+"."+j+"."+k+"."+l;
                    System.out.println("The host is "+ hostName+" "+i+"."+j+"."+k+"."+l);

                    deviceArr.add(hostName);
                }
                }
            }
            }
   return  deviceArr;
    }

	/**
	 * Resolves the lists executeNow needs from dataType. 2 expands device groups, 3 expands patch
	 * groups into patches and languages, 4 combines both kinds of input, 5 takes devices with
	 * expanded patch groups, 6 takes devices from the map keys, and a missing value or 0 reads the
	 * lists directly. Any other non-zero value, such as 1, leaves all three lists null.
	 */
	public Properties getDevicesAndPatchesList(Properties prop){
		Properties propDataList = new Properties();
		ArrayList deviceArray=null, patchesArray=null, languagesArray=null;
		String strDataType =  prop.getProperty("dataType");
		int dataType = 0;
		if(strDataType != null)
			dataType = Integer.parseInt(strDataType);
		// A missing dataType is treated as 0, the plain devices, patches and languageList case.
		if(dataType != 0) {
			if(2 == dataType) {
				ArrayList deviceGroupIdList = (ArrayList)prop.get("deviceGroupIds");
				deviceArray = PMUtil.getDeviceListFromGroups(deviceGroupIdList);
			}
			else if(3 == dataType) {
				//OperationType PREREQUISITE
				ArrayList patchGroupIdList = (ArrayList)prop.get("patchGroupIds");
				Properties patchesProp = PMUtil.getPatchListFromGroups(patchGroupIdList);
				patchesArray = (ArrayList)patchesProp.get("patchList");
				languagesArray = (ArrayList)patchesProp.get("languageList");
			}
			else if(4 == dataType) {
				// dataType DeviceGroup+Patch
				ArrayList deviceGroupIdList = (ArrayList)prop.get("deviceGroupIds");
				deviceArray = PMUtil.getDeviceListFromGroups(deviceGroupIdList);
				patchesArray = (ArrayList)prop.get("patches");
				languagesArray = (ArrayList)prop.get("languageList");
			}
			else if(5 == dataType) {
				deviceArray = (ArrayList)prop.get("devices");
				ArrayList patchGroupIdList = (ArrayList)prop.get("patchGroupIds");
				Properties patchesProp = PMUtil.getPatchListFromGroups(patchGroupIdList);
				patchesArray = (ArrayList)patchesProp.get("patchList");
				languagesArray = (ArrayList)patchesProp.get("languageList");
			}
			else if(6 == dataType) {
				// For dataType 6 only devices are filled in, in the map's key order. Patch lists
				// stay per device in the map and are looked up in executeNow.
				HashMap multipleDevicesPatchesMap = (HashMap)prop.get("multipleDevicesPatches");
				if(multipleDevicesPatchesMap != null) {
					deviceArray = new ArrayList();
					Iterator keyItr = multipleDevicesPatchesMap.keySet().iterator();
					while(keyItr.hasNext()) {
						Integer deviceId = (Integer)keyItr.next();
						deviceArray.add(deviceId);
					}
				}
			}

		}
		else {
			// dataType DeviceAndPatch
		    deviceArray = (ArrayList)prop.get("devices");
			patchesArray = (ArrayList)prop.get("patches");
			languagesArray = (ArrayList)prop.get("languageList");
		}
		// Null lists are left out because Properties rejects null values. Callers therefore get
		// null from get() for absent keys.
		if(deviceArray != null) {
			propDataList.put("devices",deviceArray );
		}
		if(patchesArray != null) {
			propDataList.put("patches",patchesArray );
		}
		if(languagesArray != null) {
			propDataList.put("languageList",languagesArray );
		}
		return propDataList;
	}

	/**
	 * Adds one DeviceTaskInput row per device id. Elements must be Integer. A null list adds
	 * nothing.
	 */
	private void addDeviceTaskInputRows(ArrayList deviceArray, Object instanceID, DataObject taskInputDO) throws DataAccessException {
        if(deviceArray != null ) {
            int deviceSize = deviceArray.size();
            for(int i=0; i < deviceSize; i++) {
                Row newExtnDevTaskRow = new Row("DeviceTaskInput");
                newExtnDevTaskRow.set("INSTANCE_ID",instanceID);
                newExtnDevTaskRow.set("DEVICEID",(Integer)deviceArray.get(i));
                taskInputDO.addRow(newExtnDevTaskRow);
            }
        }
    }

	/**
	 * Adds one DeviceConfigTaskInput row per config_ key. getProperty returns null for a key whose
	 * value is not a String, so such entries are skipped.
	 */
	private void addDeviceConfigTaskInputRows(Properties prop, Object instanceID, DataObject taskInputDO) throws DataAccessException {
		Enumeration e = prop.propertyNames();
		while(e.hasMoreElements()) {
			String propName = (String) e.nextElement().toString();
			if(propName.startsWith("config_")) {
				String propValue = prop.getProperty(propName);
				if(propValue != null) {
					Row newExtnDevConifgTaskRow = new Row("DeviceConfigTaskInput");
					newExtnDevConifgTaskRow.set("INSTANCE_ID",instanceID);
					newExtnDevConifgTaskRow.set("PROPNAME",propName);
					newExtnDevConifgTaskRow.set("PROPVALUE",propValue);
					taskInputDO.addRow(newExtnDevConifgTaskRow);
				}
			}
		}
    }

	/**
	 * Adds one PatchTaskInput row per patch, paired by index with a language id. A null or shorter
	 * language list throws NullPointerException or IndexOutOfBoundsException.
	 */
	private void addPatchTaskInputRows(ArrayList patchesArray, ArrayList languagesArray, Object instanceID, DataObject taskInputDO) throws DataAccessException {
		if(patchesArray != null ) {
			int patchSize = patchesArray.size();
			for(int i=0; i < patchSize; i++) {
				Row newExtnPatchTaskRow = new Row("PatchTaskInput");
				newExtnPatchTaskRow.set("INSTANCE_ID",instanceID);
				newExtnPatchTaskRow.set("PATCHID",(Long)patchesArray.get(i));
				newExtnPatchTaskRow.set("LANGUAGEID",(Integer)languagesArray.get(i));
				taskInputDO.addRow(newExtnPatchTaskRow);
			}
		}
	}

	/**
	 * Adds one DeviceGroupTaskInput row per Integer group id. A null list adds nothing.
	 */
	private void addDeviceGroupTaskInput(ArrayList deviceGroupIdList, Object instanceID, DataObject taskInputDO) throws DataAccessException {
		if(deviceGroupIdList != null) {
            int size = deviceGroupIdList.size();
            for(int i = 0; i < size; i++) {
                Integer groupId = (Integer)deviceGroupIdList.get(i);
                Row newExtnDevTaskRow = new Row("DeviceGroupTaskInput");
                newExtnDevTaskRow.set("INSTANCE_ID",instanceID);
                newExtnDevTaskRow.set("GROUPID",groupId);
                taskInputDO.addRow(newExtnDevTaskRow);
            }
        }
	}
	/**
	 * Adds one PatchGroupTaskInput row per Integer patch group id. A null list adds nothing.
	 */
	private void addPatchGroupTaskInput(ArrayList patchGroupIdList, Object instanceID, DataObject taskInputDO) throws DataAccessException {
		if(patchGroupIdList != null) {
            int size = patchGroupIdList.size();
            for(int i = 0; i < size; i++) {
                Integer groupId = (Integer)patchGroupIdList.get(i);
                Row newExtnPatchTaskRow = new Row("PatchGroupTaskInput");
                newExtnPatchTaskRow.set("INSTANCE_ID",instanceID);
                newExtnPatchTaskRow.set("PATCHGROUPID",groupId);
                taskInputDO.addRow(newExtnPatchTaskRow);
            }
        }
	}

	/**
	 * Adds one row for each device and patch pair. For example, {7: [100, 101], 9: [100]} gives
	 * three rows. A key mapped to a null list throws NullPointerException.
	 */
	private void addDevicePatchTaskInputRows(HashMap multipleDevicesPatchesMap, Object instanceID, DataObject taskInputDO)  throws DataAccessException {
		if(multipleDevicesPatchesMap != null) {
			Iterator keyItr = multipleDevicesPatchesMap.keySet().iterator();
			while(keyItr.hasNext()) {
				Integer deviceId = (Integer)keyItr.next();
				ArrayList patchesArray = (ArrayList)multipleDevicesPatchesMap.get(deviceId);
				int size = patchesArray.size();
				for(int i=0;i<size;i++) {
					Long patchId = (Long)patchesArray.get(i);
					Row newExtnTaskRow = new Row("DevicePatchTaskInput");
					newExtnTaskRow.set("INSTANCE_ID",instanceID);
					newExtnTaskRow.set("DEVICEID",deviceId);
					newExtnTaskRow.set("PATCHID",patchId);
					taskInputDO.addRow(newExtnTaskRow);
				}
			}
		}
	}
	
	/**
	 * Adds one ServicePackTaskInput row per service pack, paired by index with a language id.
	 * TIMEOUT is set only when timeOut is a non-empty string, so "60" stores 60 and "" or null
	 * leave it unset.
	 */
	private void addServicePackTaskInput(ArrayList spIdArray, ArrayList languagesArray, 
                   Object instanceID, DataObject taskInputDO, String timeOut) throws DataAccessException {
        if((spIdArray != null) ) {
            int size = spIdArray.size();
            for(int i=0;i < size; i++) {
                Row newExtnSPTaskRow = new Row("ServicePackTaskInput");
                newExtnSPTaskRow.set("INSTANCE_ID",instanceID);
                newExtnSPTaskRow.set("SERVICEPACKID",(Integer)spIdArray.get(i));
                newExtnSPTaskRow.set("LANGUAGEID",(Integer)languagesArray.get(i));
                // timeOut must parse as an integer when present, otherwise new Integer throws
                // NumberFormatException.
                if(timeOut != null && !timeOut.equals("")){
                    newExtnSPTaskRow.set("TIMEOUT", new Integer(timeOut));
                }
                taskInputDO.addRow(newExtnSPTaskRow);
            }
        }
    }

	/**
	 * Stores one DeviceAuditInfo row with empty remarks right away, not as part of a larger data
	 * object. Any persistence exception reaches the caller, which skips that device.
	 */
	private void createDeviceAuditInfoRow(Long taskId, String deviceName, String status) throws DataAccessException, RemoteException {
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
        DataObject newDO = persistenceAPI.constructDataObject();
		Row newRow = new Row("DeviceAuditInfo");
		newRow.set("TASKID",taskId);
		newRow.set("DEVICENAME",deviceName);
		newRow.set("STATUS",status);
		newRow.set("REMARKS","");
		newDO.addRow(newRow);
		persistenceAPI.add(newDO);
	}
	/**
	 * Runs the address-range expansion on a fixed pair of addresses and prints the resulting list.
	 */
	public static void main(String args[]) {
		PMTaskScheduler pm = new PMTaskScheduler();
		System.out.println("The names are "+ pm.getDevicesIPAddress("192.167.110.254","192.168.112.6"));
	}
}
