/*
 * Builds the data behind task audit reports: it reads one task's details into Properties,
 * assembles a SelectQuery for the task's audit rows according to its numeric type, and passes that
 * query to the JasperReports layer. generateAuditInfoReport drives the path. getTaskDetails
 * supplies the raw type as INT_TASKTYPE, and getAuditInfoSelectQuery dispatches on that type to
 * one of the per-type builders, then adds search criteria and a sort. ReportUtil.getReport renders
 * the result together with a task-details subreport. Most builders look up the task's instance
 * through TaskUtil; when one exists they join from the task-input tables for that instance, and
 * otherwise they read the audit table filtered by TASKID. The two getTaskTypeConstant overloads
 * translate between type numbers and the display names held in the string constants.
 */
package com.adventnet.sd.pm.server.jreport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.task.TaskUtil;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * <p>
 * <code>TaskReportUtil</code> generates data for various reports, which can be
 * output in any of the supported formats. These outputs are generated using the
 * library, JasperReports.
 *
 */


public class TaskReportUtil {

	/**
	 * Failures inside getTaskDetails are logged here at INFO level with the stack trace, and that
	 * method then returns null.
	 */
	private static Logger logger = Logger
	.getLogger(TaskReportUtil.class.getName());

	/**
	 * Formats STARTTIME, COMPLETIONTIME and SCHEDULETIME in getTaskDetails as an abbreviated
	 * month, a two-digit day, a four-digit year and a 24-hour time. Because the field is public
	 * and static, every use shares this one instance.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");

	/**
	 * These are the display names for task types. getTaskTypeConstant maps between these strings
	 * and the numeric types, and getTaskDetails stores the mapped name under TYPE.
	 */
	public static final String DISCOVER = "Discover";
	public static final String SCAN = "Scan";
	public static final String PATCH_DEPLOYMENT = "Patch Deployment";
	public static final String PATCH_DOWNLOAD = "Patch Download";
	public static final String PATCH_UNINSTALL = "Patch Undeployment";
	public static final String SP_DOWNLOAD = "SP Download";
	public static final String SP_INSTALL = "SP Install";
	public static final String UPDATE_DB = "Update Vulnerability";
	public static final String DISCOVER_AND_SCAN = "Discover & Scan";
	public static final String AGENT_CONFIG= "Agent Config";

	/**
	 * Gets the details of the Task.
	 *
	 * @param long The task ID
	 * @return Properties
	 */
	public static Properties getTaskDetails(Long taskId) {

		// Reads one PMTaskDetails row by TASKID and returns its fields as Properties. Times are
		// formatted through sdf, missing times get placeholder text, and schedule data is added
		// when the task has an instance.
		SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));
		Column col1 = new Column("PMTaskDetails", "TASKID");
		Column col2 = new Column("PMTaskDetails", "TYPE");
		Column col3 = new Column("PMTaskDetails", "OWNER");
		Column col4 = new Column("PMTaskDetails", "CREATIONTIME");
		Column col5 = new Column("PMTaskDetails", "STARTTIME");
		Column col6 = new Column("PMTaskDetails", "COMPLETIONTIME");
		Column col7 = new Column("PMTaskDetails", "STATUS");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		// Matches the row for taskId; only the first row of the result is read below.
		Criteria criteriaObj = new Criteria(col1, taskId, 0);

		sq.setCriteria(criteriaObj);


		try {

			Persistence perAPI = PMUtil.getPersistenceAPI();

			DataObject dobj = perAPI.get(sq);
			// When no row exists for the task, the method returns null rather than an empty
			// Properties, so callers must check for null.
			if (dobj.isEmpty()) {
				return null;
			}
			Row row = dobj.getFirstRow("PMTaskDetails");
			Properties prop = new Properties();
			// Properties is a Hashtable, so passing a null column value to put throws
			// NullPointerException. That exception lands in the catch below, and the whole method
			// then returns null.
			prop.put("TASKID", row.get("TASKID"));
			// TYPE is unboxed here, so the row must carry a type. The type is stored twice: TYPE
			// gets the display name, so 2 becomes "Scan", and INT_TASKTYPE keeps the number as the
			// string "2", which generateAuditInfoReport parses back to choose the audit query.
			Integer type = (Integer) row.get("TYPE");
			String strType = getTaskTypeConstant(type.intValue());
			prop.put("TYPE", strType);
			prop.put("INT_TASKTYPE",type.toString());
			prop.put("OWNER", row.get("OWNER"));
			prop.put("CREATIONTIME", row.get("CREATIONTIME"));

			// STARTTIME is held as epoch milliseconds in a Long, and sdf accepts the Number
			// directly because DateFormat.format(Object) treats a Number as milliseconds. A null
			// start time becomes "Yet to start", so this property is always a String.
			if (row.get("STARTTIME") != null) {
				Long time = (Long) row.get("STARTTIME");
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(time);
				cal.getTime();
				prop.put("STARTTIME",sdf.format(time));
			}
			else{
				prop.put("STARTTIME", "Yet to start");
			}

			// Handled the same way as STARTTIME: the milliseconds are formatted through sdf, or
			// the value becomes "Not yet completed" when the column is null.
			if (row.get("COMPLETIONTIME") != null) {
				Long time = (Long) row.get("COMPLETIONTIME");
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(time);
				cal.getTime();
				prop.put("COMPLETIONTIME",sdf.format(time));
			}
			else{
				prop.put("COMPLETIONTIME", "Not yet completed");
			}

			prop.put("STATUS", row.get("STATUS"));
			// Schedule data comes from the task's instance. With no instance, SCHEDULETIME,
			// SCHEDULE_ID and ADMIN_STATUS are all absent from the result.
			Long instanceId = TaskUtil.getInstanceIdForTask(taskId);
			if(instanceId != null){
				Criteria crt = new Criteria(new Column("Task_Input", "INSTANCE_ID"), instanceId, 0);
				// Only the first Task_Input row for the instance is used.
				dobj = perAPI.get("Task_Input", crt);
				if(!dobj.isEmpty()){
					row = dobj.getFirstRow("Task_Input");
					// SCHEDULE_TIME arrives as a Timestamp rather than a Long, so it is converted
					// through a Calendar into a Date before formatting. A null value is reported
					// as "Elapsed".
					Timestamp time = (Timestamp) row.get("SCHEDULE_TIME");
					if(time != null){
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(time.getTime());
						Date date = cal.getTime();
						prop.put("SCHEDULETIME",sdf.format(date));
					}
					else{
						prop.put("SCHEDULETIME","Elapsed");
					}
					// SCHEDULE_ID is stored as a Long object, not as text, and is then used as the
					// key to look up the Scheduled_WorkFlow row.
					Long scheduleId=(Long)row.get("SCHEDULE_ID");
					prop.put("SCHEDULE_ID",scheduleId);
					crt = new Criteria(new Column("Scheduled_WorkFlow", "SCHEDULE_ID"), scheduleId, 0);
					dobj = perAPI.get("Scheduled_WorkFlow", crt);
					if(!dobj.isEmpty()){
						row = dobj.getFirstRow("Scheduled_WorkFlow");
						Integer adminStatus=(Integer)row.get("ADMIN_STATUS");
						// Only an ADMIN_STATUS of exactly 3 reads as "Enabled", and every other
						// value gives "Disabled". When no Scheduled_WorkFlow row exists, the key
						// is left unset.
						if(adminStatus == 3 )
							prop.put("ADMIN_STATUS","Enabled");
						else
						    prop.put("ADMIN_STATUS", "Disabled");
					}
				}
			}

			return prop;
		} catch (Exception ex) {
			// Any failure in the lookups, casts or puts ends here and falls through to the null
			// return.
			logger.log(Level.INFO,"Exception : ",ex);
		}
		return null;
	}

	/**
	 * Gets the SQ for AuditInfoReport.
	 *
	 * @param Long
	 * The taskId, Task type, column, type, search column and search value
	 * @return SelectQuery
	 */
	public static SelectQuery getAuditInfoSelectQuery(Long taskId, Integer taskType,String columnName, String sortType, String select, String searchVal,String groupName) {
		// Dispatches on the numeric task type to a builder. Types 1 and 13 use the device audit
		// query, 2 and 9 the scan query, 5 and 8 patch deployment with groupName, 7 patch
		// download, 11 service pack download, 12 service pack install and 16 device configuration.
		// crt starts as the builder's own criteria, so later search terms are ANDed onto it rather
		// than replacing it.
		int intTaskType = taskType.intValue();
		SelectQuery sq = null;
		Criteria crt = null;
		if(intTaskType == 1 || intTaskType == 13){
			sq = getDeviceAuditInfoSQ(taskId);
			// getDeviceAuditInfoSQ sets no criteria of its own, so the TASKID filter for types 1
			// and 13 is built here.
			crt = new Criteria(new Column("DeviceAuditInfo", "TASKID"), taskId, 0);
		}
		else if(intTaskType == 2 || intTaskType == 9){
			sq = getScanAuditInfoSQ(taskId);
			crt = sq.getCriteria();
		}
		else if(intTaskType == 5 || intTaskType == 8){
			sq = getPatchDeploymentAuditInfoSQ(taskId,groupName);
			crt = sq.getCriteria();
		}
		else if(intTaskType == 7){
			sq = getPatchDownloadAuditInfoSQ(taskId);
			crt = sq.getCriteria();
		}
		else if(intTaskType == 11){
			sq = getSPDownloadAuditInfoSQ(taskId);
			crt = sq.getCriteria();
		}
		else if(intTaskType == 12){
			sq = getSPInstallAuditInfoSQ(taskId);
			crt = sq.getCriteria();
		}
		else if(intTaskType == 16){
			sq = getDeviceConfigAuditInfoSQ(taskId);
			crt = sq.getCriteria();
		}
		// A type outside the handled list, such as 10, gets null back.
		if(sq == null){
			return null;
		}
		Criteria searchCri = null;
		// A search applies only when both the column and the value are given.
		// generateAuditInfoReport passes null for both, so its query has no search term.
		if(select != null && searchVal != null){
			// The pattern "*Yet to start*" on STATUS is turned into a null search value before
			// PMUtil.getSearchCriteria is called. Because searchVal is then null, the success and
			// running checks that follow are all skipped.
			if(select.equals("STATUS") && searchVal.equals("*Yet to start*")){
				searchVal = null;
			}
			searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
			// For the download types 7 and 11, a case-insensitive "*success*" search on STATUS
			// also ORs in rows whose status is "Available".
			if((intTaskType == 7 || intTaskType ==11) && select.equals("STATUS") && searchVal != null && searchVal.equalsIgnoreCase("*success*")){
				searchCri = searchCri.or(PMUtil.getSearchCriteria(sq,select,"Available"));
			}
			// For types 5, 8 and 12, a success search on STATUS also matches "Installed",
			// "UnInstalled" and "AIP Synched", each ORed onto the same search criteria.
			if((intTaskType == 5 || intTaskType == 8 || intTaskType == 12) && select.equals("STATUS") && searchVal != null && searchVal.equalsIgnoreCase("*success*")){
				searchCri = searchCri.or(PMUtil.getSearchCriteria(sq,select,"Installed"));
				searchCri = searchCri.or(PMUtil.getSearchCriteria(sq,select,"UnInstalled"));
				searchCri = searchCri.or(PMUtil.getSearchCriteria(sq,select,"AIP Synched"));
			}
			// For type 13, a STATUS search widens "*success*" to also match "Completed" and widens
			// "*running*" to also match "Scanning".
			if(intTaskType == 13 && select.equals("STATUS")){
				if(searchVal != null && searchVal.equalsIgnoreCase("*success*")){
					searchCri = searchCri.or(PMUtil.getSearchCriteria(sq,select,"Completed"));
				}
				if(searchVal != null && searchVal.equalsIgnoreCase("*running*")){
					searchCri = searchCri.or(PMUtil.getSearchCriteria(sq,select,"Scanning"));
				}
			}
			// The search term is ANDed with the task filter, giving for example TASKID = taskId
			// AND STATUS matches "*failed*". If either side is null, crt stays unchanged.
			if(searchCri != null && crt != null){
				crt = crt.and(searchCri);
			}
		}
		// The combined criteria are written back onto the query here. For types 1 and 13, this is
		// also where the TASKID filter first reaches the query.
		sq.setCriteria(crt);
		SortColumn sortCol = null;
		// With no requested sort column, rows are ordered by the first select column the builder
		// added, such as the DISPLAYNAME alias for type 1 or Patch.PATCHID for type 7. Otherwise
		// PMUtil resolves columnName and sortType against the query.
		if(columnName == null) {
			Column col1 = (Column) sq.getSelectColumns().get(0);
			sortCol = new SortColumn(col1,true);
			sq.addSortColumn(sortCol);
		}
		else {
			SortColumn sortColumn = PMUtil.getSortColumn(sq, columnName, sortType);
			sq.addSortColumn(sortColumn);
		}
		return sq;


	}

	/**
	 * Selects device-configuration audit rows for type 16. When the task has an instance, the
	 * query starts at DeviceInfo, limits devices to those listed in DeviceTaskInput for that
	 * instance, and attaches DeviceConfigAuditInfo through a join whose condition carries both the
	 * device match and the TASKID match.
	 */
	public static SelectQuery getDeviceConfigAuditInfoSQ(Long taskId){
		Long instanceId = TaskUtil.getInstanceIdForTask(taskId);
		SelectQuery sq = null;
		if(instanceId != null){
			sq=new SelectQueryImpl(new Table("DeviceInfo"));
			Join join1 = new Join("DeviceInfo", "DeviceTaskInput", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
			// TASKID sits in the join condition rather than in the WHERE criteria. It therefore
			// only limits which audit rows pair with a device, while the WHERE criteria filter by
			// instance.
			Criteria joinCrt1=new Criteria(new Column("DeviceInfo","DEVICEID"),new Column("DeviceConfigAuditInfo","DEVICEID"),0);
			Criteria joinCrt2=new Criteria(new Column("DeviceConfigAuditInfo","TASKID"),taskId,0);
			Criteria joinCrt=joinCrt1.and(joinCrt2);
			Join join2 = new Join("DeviceInfo", "DeviceConfigAuditInfo",joinCrt,1);
			sq.addJoin(join1);
			sq.addJoin(join2);
			Criteria crt = new Criteria(new Column("DeviceTaskInput", "INSTANCE_ID"), instanceId, 0);
			sq.setCriteria(crt);
		}
		else{
			// With no instance, the audit table itself is the root and TASKID filters it directly,
			// so rows come only from audit entries recorded for the task.
			sq = new SelectQueryImpl(new Table("DeviceConfigAuditInfo"));
			Join join1 = new Join("DeviceConfigAuditInfo", "DeviceInfo", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
			sq.addJoin(join1);
			Criteria crt = new Criteria(new Column("DeviceConfigAuditInfo", "TASKID"), taskId, 0);
			sq.setCriteria(crt);
		}
		// DeviceInfo.NAME is aliased SYSTEMNAME so that it is kept apart from the separately
		// selected DISPLAYNAME column.
		Column col1 = new Column("DeviceInfo", "NAME","SYSTEMNAME");
		Column col1a = new Column("DeviceInfo", "DISPLAYNAME");
		Column col2 = new Column("DeviceInfo", "DEVICEID");
		Column col4 = new Column("DeviceConfigAuditInfo", "STATUS");
		Column col5 = new Column("DeviceConfigAuditInfo", "REMARKS");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col1a);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		return sq;

	}
	/**
	 * Builds the device audit query used for types 1 and 13. DEVICENAME is selected under the
	 * alias DISPLAYNAME so that it fills the report's DISPLAYNAME column. No criteria are set
	 * here, so a caller must add the TASKID filter, as getAuditInfoSelectQuery does.
	 */
	public static SelectQuery getDeviceAuditInfoSQ(Long taskId){
		SelectQuery sq = new SelectQueryImpl(new Table("DeviceAuditInfo"));
		Column col1 = new Column("DeviceAuditInfo", "DEVICENAME", "DISPLAYNAME");
		Column col2 = new Column("DeviceAuditInfo", "TASKID");
		Column col3 = new Column("DeviceAuditInfo", "STATUS");
		Column col4 = new Column("DeviceAuditInfo", "REMARKS");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		return sq;
	}

	/**
	 * Builds the scan audit query for types 2 and 9. With an instance, TaskUtil.getTaskDataType
	 * picks the device source: a data type of 2 expands the instance's device groups through
	 * DeviceToGroup and DeviceGroupTaskInput, and any other value reads DeviceTaskInput directly.
	 */
	public static SelectQuery getScanAuditInfoSQ(Long taskId){
		Long instanceId = TaskUtil.getInstanceIdForTask(taskId);
		SelectQuery sq = new SelectQueryImpl(new Table("DeviceInfo"));
		if(instanceId != null){
			int dataType = TaskUtil.getTaskDataType(instanceId);
			if(dataType == 2) {
				Join join1 = new Join("DeviceInfo", "DeviceToGroup", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
				Join join2 = new Join("DeviceToGroup", "DeviceGroupTaskInput", new String[] {"GROUPID"},new String[] {"GROUPID"}, 2);
				// DeviceToScanInfo is matched on device and TASKID inside the join condition, so
				// the instance filter in the WHERE criteria decides which devices are listed.
				Criteria joinCrt1=new Criteria(new Column("DeviceInfo","DEVICEID"),new Column("DeviceToScanInfo","DEVICEID"),0);
				Criteria joinCrt2=new Criteria(new Column("DeviceToScanInfo","TASKID"),taskId,0);
				Criteria joinCrt=joinCrt1.and(joinCrt2);
				Join join3 = new Join("DeviceInfo", "DeviceToScanInfo",joinCrt,1);
				sq.addJoin(join1);
				sq.addJoin(join2);
				sq.addJoin(join3);
				Criteria crt = new Criteria(new Column("DeviceGroupTaskInput", "INSTANCE_ID"), instanceId, 0);
				sq.setCriteria(crt);

			}
			else {
				Join join1 = new Join("DeviceInfo", "DeviceTaskInput", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
				Criteria joinCrt1 = new Criteria(new Column("DeviceInfo","DEVICEID"),new Column("DeviceToScanInfo", "DEVICEID"), 0);
				Criteria joinCrt2 = new Criteria(new Column("DeviceToScanInfo","TASKID"), taskId, 0);
				Criteria joinCrt = joinCrt1.and(joinCrt2);
				Join join2 = new Join("DeviceInfo", "DeviceToScanInfo",joinCrt, 1);
				sq.addJoin(join1);
				sq.addJoin(join2);
				Criteria crt = new Criteria(new Column("DeviceTaskInput","INSTANCE_ID"), instanceId, 0);
				sq.setCriteria(crt);
			}
		}
		else{
			// Without an instance, rows come from DeviceToScanInfo filtered by TASKID.
			Join join1 = new Join("DeviceInfo", "DeviceToScanInfo", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
			sq.addJoin(join1);
			Criteria crt = new Criteria(new Column("DeviceToScanInfo", "TASKID"), taskId, 0);
			sq.setCriteria(crt);
		}
		Column col1 = new Column("DeviceInfo", "NAME","SYSTEMNAME");
		Column col2 = new Column("DeviceInfo", "DISPLAYNAME","DISPLAYNAME");
		// SCANSTATUS is exposed under the alias STATUS, the column name used by the report format
		// and by the STATUS search branches.
		Column col3 = new Column("DeviceToScanInfo", "SCANSTATUS", "STATUS");
		Column col4 = new Column("DeviceToScanInfo", "REMARKS");
		Column col5= new Column("DeviceInfo","DEVICEID");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		return sq;
	}

	/**
	 * Calls the two-argument form with a null groupName, so no device-group filter is added.
	 */
	public static SelectQuery getPatchDeploymentAuditInfoSQ(Long taskId) {
		return getPatchDeploymentAuditInfoSQ(taskId, null);
	}


	/**
	 * Gets the SQ for AuditInfoReport.
	 *
	 * @param Long
	 *            The taskId
	 * @return SelectQuery
	 */
	public static SelectQuery getPatchDeploymentAuditInfoSQ(Long taskId,String groupName) {
		// Builds the patch query for types 5 and 8. With an instance, it starts at EPMTaskInput
		// and picks its joins by data type: 0 uses DeviceTaskInput with PatchTaskInput, 1 uses
		// DeviceGroupTaskInput with PatchGroupTaskInput through the group mapping tables, 5 uses
		// DeviceTaskInput with PatchGroupTaskInput, 4 uses DeviceGroupTaskInput with
		// PatchTaskInput, and 6 uses DevicePatchTaskInput alone.
		Long instanceId = TaskUtil.getInstanceIdForTask(taskId);
		SelectQuery sq = null;
		if(instanceId != null){
			Join join1, join2, join3,join4,join4a,join5;
			int dataType = TaskUtil.getTaskDataType(instanceId);
			sq = new SelectQueryImpl(new Table("EPMTaskInput"));
			if(dataType == 0) {
				join1 = new Join("EPMTaskInput", "DeviceTaskInput", new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"}, 2);
				join2 = new Join("EPMTaskInput", "PatchTaskInput", new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"}, 2);
				join3 = new Join("DeviceTaskInput", "DeviceInfo", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
				join4 = new Join("PatchTaskInput", "Patch", new String[] {"PATCHID"},new String[] {"PATCHID"}, 2);
				// PMPatchLocation is matched on the PATCHID and LANGUAGEID taken from the patch
				// input row.
				join4a = new Join("PatchTaskInput", "PMPatchLocation", new String[] {"PATCHID", "LANGUAGEID"},new String[] {"PATCHID", "LANGUAGEID"}, 2);
				// The audit join condition ties each status row to its device, patch and task.
				// TASKID lives in the join rather than in the WHERE criteria, which filter by
				// instance.
				Criteria joinCrt1=new Criteria(new Column("DevicePatchStatusAuditInfo","DEVICEID"),new Column("DeviceTaskInput","DEVICEID"),0);
				Criteria joinCrt2=new Criteria(new Column("DevicePatchStatusAuditInfo","PATCHID"),new Column("PatchTaskInput","PATCHID"),0);
				Criteria joinCrt3=new Criteria(new Column("DevicePatchStatusAuditInfo","TASKID"),taskId,0);
				Criteria joinCrt=joinCrt1.and(joinCrt2).and(joinCrt3);
				join5 = new Join("DeviceTaskInput", "DevicePatchStatusAuditInfo",joinCrt, 1);
				sq.addJoin(join1);
				sq.addJoin(join2);
				sq.addJoin(join3);
				sq.addJoin(join4);
				sq.addJoin(join4a);
				sq.addJoin(join5);
			}
			else if(dataType == 1) {
				join1 = new Join("EPMTaskInput", "DeviceGroupTaskInput", new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"}, 2);
				join2 = new Join("EPMTaskInput", "PatchGroupTaskInput", new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"}, 2);
				join3 = new Join("DeviceGroupTaskInput", "DeviceToGroup", new String[] {"GROUPID"},new String[] {"GROUPID"}, 2);
				join4 = new Join("DeviceToGroup", "DeviceInfo", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
				join5 = new Join("PatchGroupTaskInput", "PatchToGroup", new String[] {"PATCHGROUPID"},new String[] {"PATCHGROUPID"}, 2);
				Join join6 = new Join("PatchToGroup", "Patch", new String[] {"PATCHID"},new String[] {"PATCHID"}, 2);
				Join join6a = new Join("PatchToGroup", "PMPatchLocation", new String[] {"PATCHID", "LANGUAGEID"},new String[] {"PATCHID", "LANGUAGEID"}, 2);
				Criteria joinCrt1=new Criteria(new Column("DevicePatchStatusAuditInfo","DEVICEID"),new Column("DeviceToGroup","DEVICEID"),0);
				Criteria joinCrt2=new Criteria(new Column("DevicePatchStatusAuditInfo","PATCHID"),new Column("PatchToGroup","PATCHID"),0);
				Criteria joinCrt3=new Criteria(new Column("DevicePatchStatusAuditInfo","TASKID"),taskId,0);
				Criteria joinCrt=joinCrt1.and(joinCrt2).and(joinCrt3);
				Join join7 = new Join("DeviceToGroup", "DevicePatchStatusAuditInfo",joinCrt, 1);
				sq.addJoin(join1);
				sq.addJoin(join2);
				sq.addJoin(join3);
				sq.addJoin(join4);
				sq.addJoin(join5);
				sq.addJoin(join6);
				sq.addJoin(join6a);
				sq.addJoin(join7);
			}
			else if (dataType == 5) {
				join1 = new Join("EPMTaskInput", "DeviceTaskInput", new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"}, 2);
				join2 = new Join("EPMTaskInput", "PatchGroupTaskInput", new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"}, 2);
				join3 = new Join("DeviceTaskInput", "DeviceInfo", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
				join4 = new Join("PatchGroupTaskInput", "PatchToGroup", new String[] {"PATCHGROUPID"},new String[] {"PATCHGROUPID"}, 2);
				join5 = new Join("PatchToGroup", "Patch", new String[] {"PATCHID"},new String[] {"PATCHID"}, 2);
				Join join5a = new Join("PatchToGroup", "PMPatchLocation", new String[] {"PATCHID", "LANGUAGEID"},new String[] {"PATCHID", "LANGUAGEID"}, 2);
				Criteria joinCrt1=new Criteria(new Column("DevicePatchStatusAuditInfo","DEVICEID"),new Column("DeviceTaskInput","DEVICEID"),0);
				Criteria joinCrt2=new Criteria(new Column("DevicePatchStatusAuditInfo","PATCHID"),new Column("PatchToGroup","PATCHID"),0);
				Criteria joinCrt3=new Criteria(new Column("DevicePatchStatusAuditInfo","TASKID"),taskId,0);
				Criteria joinCrt=joinCrt1.and(joinCrt2).and(joinCrt3);
				Join join6 = new Join("DeviceTaskInput", "DevicePatchStatusAuditInfo",joinCrt, 1);
				sq.addJoin(join1);
				sq.addJoin(join2);
				sq.addJoin(join3);
				sq.addJoin(join4);
				sq.addJoin(join5);
				sq.addJoin(join5a);
				sq.addJoin(join6);
			}
			else if (dataType == 4) {
				join1 = new Join("EPMTaskInput", "DeviceGroupTaskInput", new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"}, 2);
				join2 = new Join("EPMTaskInput", "PatchTaskInput", new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"}, 2);
				join3 = new Join("DeviceGroupTaskInput", "DeviceToGroup", new String[] {"GROUPID"},new String[] {"GROUPID"}, 2);
				join4 = new Join("DeviceToGroup", "DeviceInfo", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
				join5 = new Join("PatchTaskInput", "Patch", new String[] {"PATCHID"},new String[] {"PATCHID"}, 2);
				Join join5a = new Join("PatchTaskInput", "PMPatchLocation", new String[] {"PATCHID", "LANGUAGEID"},new String[] {"PATCHID", "LANGUAGEID"}, 2);
				Criteria joinCrt1=new Criteria(new Column("DevicePatchStatusAuditInfo","DEVICEID"),new Column("DeviceToGroup","DEVICEID"),0);
				Criteria joinCrt2=new Criteria(new Column("DevicePatchStatusAuditInfo","PATCHID"),new Column("PatchTaskInput","PATCHID"),0);
				Criteria joinCrt3=new Criteria(new Column("DevicePatchStatusAuditInfo","TASKID"),taskId,0);
				Criteria joinCrt=joinCrt1.and(joinCrt2).and(joinCrt3);
				Join join6 = new Join("DeviceToGroup", "DevicePatchStatusAuditInfo",joinCrt, 1);
				sq.addJoin(join1);
				sq.addJoin(join2);
				sq.addJoin(join3);
				sq.addJoin(join4);
				sq.addJoin(join5);
				sq.addJoin(join5a);
				sq.addJoin(join6);
			}
			else if (dataType == 6) {
				join1 = new Join("EPMTaskInput", "DevicePatchTaskInput", new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"}, 2);
				join2 = new Join("DevicePatchTaskInput", "DeviceInfo", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
				join3 = new Join("DevicePatchTaskInput", "Patch", new String[] {"PATCHID"},new String[] {"PATCHID"}, 2);
				// Here the location row is matched on the task's PATCHID and on the device's own
				// LANGUAGEID. The match is built as join criteria because the two keys come from
				// different tables.
				Criteria joinCrtA=new Criteria(new Column("DevicePatchTaskInput","PATCHID"),new Column("PMPatchLocation","PATCHID"),0);
				Criteria joinCrtB=new Criteria(new Column("DeviceInfo","LANGUAGEID"),new Column("PMPatchLocation","LANGUAGEID"),0);
				Criteria joinCrt3AB = joinCrtA.and(joinCrtB);
				Join join3a = new Join("DevicePatchTaskInput", "PMPatchLocation",joinCrt3AB, 2);
				Criteria joinCrt1=new Criteria(new Column("DevicePatchStatusAuditInfo","DEVICEID"),new Column("DevicePatchTaskInput","DEVICEID"),0);
				Criteria joinCrt2=new Criteria(new Column("DevicePatchStatusAuditInfo","PATCHID"),new Column("DevicePatchTaskInput","PATCHID"),0);
				Criteria joinCrt3=new Criteria(new Column("DevicePatchStatusAuditInfo","TASKID"),taskId,0);
				Criteria joinCrt=joinCrt1.and(joinCrt2).and(joinCrt3);
				join4 = new Join("DevicePatchTaskInput", "DevicePatchStatusAuditInfo",joinCrt, 1);
				sq.addJoin(join1);
				sq.addJoin(join2);
				sq.addJoin(join3);
				sq.addJoin(join3a);
				sq.addJoin(join4);
			}
			// Each instance branch is filtered on EPMTaskInput.INSTANCE_ID.
			Criteria crt = new Criteria(new Column("EPMTaskInput", "INSTANCE_ID"), instanceId, 0);
			sq.setCriteria(crt);
		}
		else{
			// Without an instance, rows come straight from DevicePatchStatusAuditInfo for the
			// TASKID, and the location is matched by the device's LANGUAGEID.
			sq = new SelectQueryImpl(new Table("DevicePatchStatusAuditInfo"));
			Join join1 = new Join("DevicePatchStatusAuditInfo", "DeviceInfo", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
			Join join2 = new Join("DevicePatchStatusAuditInfo", "Patch", new String[] {"PATCHID"},new String[] {"PATCHID"}, 2);
			Criteria joinCrtA=new Criteria(new Column("DevicePatchStatusAuditInfo","PATCHID"),new Column("PMPatchLocation","PATCHID"),0);
			Criteria joinCrtB=new Criteria(new Column("DeviceInfo","LANGUAGEID"),new Column("PMPatchLocation","LANGUAGEID"),0);
			Criteria joinCrt3AB = joinCrtA.and(joinCrtB);
			Join join3 = new Join("DevicePatchStatusAuditInfo", "PMPatchLocation", joinCrt3AB, 2);
			sq.addJoin(join1);
			sq.addJoin(join2);
			sq.addJoin(join3);
			Criteria crt = new Criteria(new Column("DevicePatchStatusAuditInfo", "TASKID"), taskId, 0);
			sq.setCriteria(crt);
		}
		// Every path then also carries a PMPatchLocation.TYPE condition against 0, ANDed onto
		// whichever criteria the branch set.
		Criteria crt = sq.getCriteria();
		Criteria crtType = new Criteria(new Column("PMPatchLocation","TYPE"),new Integer(0),0);
		crt = crt.and(crtType);
		sq.setCriteria(crt);
		Column col1 = new Column("DeviceInfo", "NAME","SYSTEMNAME");
		Column col1a = new Column("DeviceInfo", "DISPLAYNAME");
		Column col2 = new Column("DevicePatchStatusAuditInfo", "TASKID");
		Column col3 = new Column("Patch", "PATCHID");
		Column col4 = new Column("Patch", "BULLETINID");
		Column col5 = new Column("PMPatchLocation", "PATCHNAME");
		Column col6 = new Column("DevicePatchStatusAuditInfo", "STATUS");
		Column col7 = new Column("DevicePatchStatusAuditInfo", "REMARKS");
		Column col8 = new Column("DeviceInfo", "DEVICEID");
		Criteria crtGrp = null;
		// A non-null groupName adds joins from DeviceInfo through DeviceToGroup to DeviceGroup and
		// ANDs a GROUPNAME match onto the criteria.
		if(groupName != null ){
			Join joinGrp1 = new Join("DeviceInfo", "DeviceToGroup", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
			Join joinGrp2 = new Join("DeviceToGroup", "DeviceGroup", new String[] {"GROUPID"},new String[] {"GROUPID"}, 2);
			sq.addJoin(joinGrp1);
			sq.addJoin(joinGrp2);
			crtGrp = new Criteria(new Column("DeviceGroup","GROUPNAME"), groupName , 0);
			Criteria crtG = sq.getCriteria();
			crtG = crtGrp != null ? crtG.and(crtGrp):crtG;
			sq.setCriteria(crtG);
		}
		// Nine columns are selected. DeviceInfo.NAME comes first under the alias SYSTEMNAME, so it
		// becomes the default sort column in getAuditInfoSelectQuery.
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col1a);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		sq.addSelectColumn(col8);

		return sq;
	}

	/**
	 * Builds the patch download audit query for type 7, rooted at Patch. With an instance, data
	 * type 3 expands patch groups through PatchToGroup and PatchGroupTaskInput, and any other
	 * value reads PatchTaskInput. PatchStoreAuditInfo is attached with its TASKID in the join
	 * condition.
	 */
	public static SelectQuery getPatchDownloadAuditInfoSQ(Long taskId){
		Long instanceId = TaskUtil.getInstanceIdForTask(taskId);
		SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
		if(instanceId != null){
			int dataType = TaskUtil.getTaskDataType(instanceId);
			Join join1;
			if(dataType == 3){
				join1 = new Join("Patch","PatchToGroup", new String[] {"PATCHID"},new String[] {"PATCHID"}, 2);
				Join join2 = new Join("PatchToGroup", "PatchGroupTaskInput", new String[] {"PATCHGROUPID"},new String[] {"PATCHGROUPID"}, 2);
				Join join2a = new Join("PatchToGroup", "PMPatchLocation", new String[] {"PATCHID", "LANGUAGEID"},new String[] {"PATCHID", "LANGUAGEID"}, 2);
				Criteria joinCrt1 = new Criteria(new Column("Patch", "PATCHID"), new Column("PatchStoreAuditInfo", "PATCHID"), 0);
				Criteria joinCrt2 = new Criteria(new Column("PatchStoreAuditInfo", "TASKID"), taskId,0);
				Criteria joinCrt = joinCrt1.and(joinCrt2);
				Join join3 = new Join("Patch", "PatchStoreAuditInfo", joinCrt,1);
				sq.addJoin(join1);
				sq.addJoin(join2);
				sq.addJoin(join2a);
				sq.addJoin(join3);
				Criteria crt = new Criteria(new Column("PatchGroupTaskInput", "INSTANCE_ID"), instanceId,0);
				sq.setCriteria(crt);
			}
			else {
				join1 = new Join("Patch", "PatchTaskInput", new String[] {"PATCHID"},new String[] {"PATCHID"}, 2);
				Join join1a = new Join("PatchTaskInput", "PMPatchLocation", new String[] {"PATCHID", "LANGUAGEID"},new String[] {"PATCHID", "LANGUAGEID"}, 2);
				Criteria joinCrt1 = new Criteria(new Column("Patch", "PATCHID"), new Column("PatchStoreAuditInfo", "PATCHID"), 0);
				Criteria joinCrt2 = new Criteria(new Column("PatchStoreAuditInfo", "TASKID"), taskId,0);
				Criteria joinCrt = joinCrt1.and(joinCrt2);
				Join join2 = new Join("Patch", "PatchStoreAuditInfo", joinCrt,1);
				sq.addJoin(join1);
				sq.addJoin(join1a);
				sq.addJoin(join2);
				Criteria crt = new Criteria(new Column("PatchTaskInput", "INSTANCE_ID"), instanceId,0);
				sq.setCriteria(crt);
			}
		}
		else{
			// Without an instance, the PatchStoreAuditInfo rows for the TASKID drive the result
			// and supply the PATCHID and LANGUAGEID for the location match.
			Join join1 = new Join("Patch", "PatchStoreAuditInfo", new String[] {"PATCHID"},new String[] {"PATCHID"}, 2);
			Join join1a = new Join("PatchStoreAuditInfo", "PMPatchLocation", new String[] {"PATCHID", "LANGUAGEID"},new String[] {"PATCHID", "LANGUAGEID"}, 2);
			sq.addJoin(join1);
			sq.addJoin(join1a);
			Criteria crt = new Criteria(new Column("PatchStoreAuditInfo", "TASKID"), taskId, 0);
			sq.setCriteria(crt);
		}
		// Adds the same PMPatchLocation.TYPE condition against 0 that the deployment query uses.
		Criteria crt = sq.getCriteria();
		Criteria crtType = new Criteria(new Column("PMPatchLocation","TYPE"),new Integer(0),0);
		crt = crt.and(crtType);
		sq.setCriteria(crt);
		Column col1 = new Column("Patch", "PATCHID");
		Column col2 = new Column("Patch", "BULLETINID");
		Column col3 = new Column("PMPatchLocation", "PATCHNAME");
		Column col4 = new Column("PatchStoreAuditInfo", "TASKID");
		Column col5 = new Column("PatchStoreAuditInfo", "STATUS");
		Column col6 = new Column("PatchStoreAuditInfo", "REMARKS");
		// LANGUAGEID is selected so that rows for the same patch in different languages can be
		// told apart.
		Column col7 = new Column("PMPatchLocation", "LANGUAGEID");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);

		return sq;

	}


	/**
	 * Builds the service pack download query for type 11, rooted at MSServicePack. With an
	 * instance, ServicePackTaskInput limits service packs to that instance, and
	 * ServicePackStoreAuditInfo is attached on SERVICEPACKID and TASKID. Without an instance, the
	 * audit rows for the TASKID drive the result. No data type is consulted and no location table
	 * is joined.
	 */
	public static SelectQuery getSPDownloadAuditInfoSQ(Long taskId){
		Long instanceId = TaskUtil.getInstanceIdForTask(taskId);
		SelectQuery sq = new SelectQueryImpl(new Table("MSServicePack"));
		if(instanceId != null) {
			Join join1 = new Join("MSServicePack", "ServicePackTaskInput",new String[] {"SERVICEPACKID"}, new String[] {"SERVICEPACKID"}, 2);
			Criteria joinCrt1=new Criteria(new Column("MSServicePack","SERVICEPACKID"),new Column("ServicePackStoreAuditInfo","SERVICEPACKID"),0);
			Criteria joinCrt2=new Criteria(new Column("ServicePackStoreAuditInfo","TASKID"),taskId,0);
			Criteria joinCrt=joinCrt1.and(joinCrt2);
			Join join2 = new Join("MSServicePack", "ServicePackStoreAuditInfo",joinCrt, 1);
			sq.addJoin(join1);
			sq.addJoin(join2);
			Criteria crt = new Criteria(new Column("ServicePackTaskInput", "INSTANCE_ID"), instanceId, 0);
			sq.setCriteria(crt);
		}
		else {
			Join join1 = new Join("MSServicePack", "ServicePackStoreAuditInfo",new String[] {"SERVICEPACKID"}, new String[] {"SERVICEPACKID"}, 2);
			sq.addJoin(join1);
			Criteria crt = new Criteria(new Column("ServicePackStoreAuditInfo","TASKID"), taskId, 0);
			sq.setCriteria(crt);
		}
		Column col1 = new Column("MSServicePack", "SERVICEPACKID");
		Column col2 = new Column("MSServicePack", "NAME");
		Column col3 = new Column("ServicePackStoreAuditInfo", "TASKID");
		Column col4 = new Column("ServicePackStoreAuditInfo", "STATUS");
		Column col5 = new Column("ServicePackStoreAuditInfo", "REMARKS");
		// LANGUAGEID here comes from the audit table itself.
		Column col6 = new Column("ServicePackStoreAuditInfo", "LANGUAGEID");

		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);

		return sq;
	}


	/**
	 * Builds the service pack install query for type 12. With an instance, it starts at
	 * EPMTaskInput; data type 2 expands device groups through DeviceToGroup, and any other value
	 * reads DeviceTaskInput. In both cases DeviceSPStatusAuditInfo is matched on device, service
	 * pack and TASKID within the join.
	 */
	public static SelectQuery getSPInstallAuditInfoSQ(Long taskId){
		Long instanceId = TaskUtil.getInstanceIdForTask(taskId);
		SelectQuery sq = null;
		if(instanceId != null){
			int dataType = TaskUtil.getTaskDataType(instanceId);
			Join join1,join2,join3,join4,join5, join6;
			sq = new SelectQueryImpl(new Table("EPMTaskInput"));
			if(dataType == 2) {
				join1 = new Join("EPMTaskInput", "DeviceGroupTaskInput", new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"}, 2);
				join2 = new Join("EPMTaskInput", "ServicePackTaskInput", new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"}, 2);
				join3 = new Join("DeviceGroupTaskInput", "DeviceToGroup", new String[] {"GROUPID"},new String[] {"GROUPID"}, 2);
				join4 = new Join("DeviceToGroup", "DeviceInfo", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
				join5 = new Join("ServicePackTaskInput", "MSServicePack", new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"}, 2);
				Criteria joinCrt1=new Criteria(new Column("DeviceSPStatusAuditInfo","DEVICEID"),new Column("DeviceToGroup","DEVICEID"),0);
				Criteria joinCrt2=new Criteria(new Column("DeviceSPStatusAuditInfo","SERVICEPACKID"),new Column("ServicePackTaskInput","SERVICEPACKID"),0);
				Criteria joinCrt3=new Criteria(new Column("DeviceSPStatusAuditInfo","TASKID"),taskId,0);
				Criteria joinCrt=joinCrt1.and(joinCrt2).and(joinCrt3);
				join6 = new Join("DeviceToGroup", "DeviceSPStatusAuditInfo",joinCrt, 1);
				sq.addJoin(join1);
				sq.addJoin(join2);
				sq.addJoin(join3);
				sq.addJoin(join4);
				sq.addJoin(join5);
				sq.addJoin(join6);
			}
			else {
				join1 = new Join("EPMTaskInput", "DeviceTaskInput", new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"}, 2);
				join2 = new Join("EPMTaskInput", "ServicePackTaskInput", new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"}, 2);
				join3 = new Join("DeviceTaskInput", "DeviceInfo", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
				join4 = new Join("ServicePackTaskInput", "MSServicePack", new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"}, 2);
				Criteria joinCrt1=new Criteria(new Column("DeviceSPStatusAuditInfo","DEVICEID"),new Column("DeviceTaskInput","DEVICEID"),0);
				Criteria joinCrt2=new Criteria(new Column("DeviceSPStatusAuditInfo","SERVICEPACKID"),new Column("ServicePackTaskInput","SERVICEPACKID"),0);
				Criteria joinCrt3=new Criteria(new Column("DeviceSPStatusAuditInfo","TASKID"),taskId,0);
				Criteria joinCrt=joinCrt1.and(joinCrt2).and(joinCrt3);
				join5 = new Join("DeviceTaskInput", "DeviceSPStatusAuditInfo",joinCrt, 1);
				sq.addJoin(join1);
				sq.addJoin(join2);
				sq.addJoin(join3);
				sq.addJoin(join4);
				sq.addJoin(join5);
			}
			Criteria crt = new Criteria(new Column("EPMTaskInput", "INSTANCE_ID"), instanceId,	0);
			sq.setCriteria(crt);
		}
		else{
			// Without an instance, DeviceInfo is the root and is joined to DeviceSPStatusAuditInfo
			// and MSServicePack, with TASKID in the WHERE criteria.
			sq = new SelectQueryImpl(new Table("DeviceInfo"));
			Join join1 = new Join("DeviceInfo", "DeviceSPStatusAuditInfo", new String[] {"DEVICEID"},new String[] {"DEVICEID"}, 2);
			Join join2 = new Join("DeviceSPStatusAuditInfo","MSServicePack", new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"}, 2);
			sq.addJoin(join1);
			sq.addJoin(join2);
			Criteria crt = new Criteria(new Column("DeviceSPStatusAuditInfo", "TASKID"), taskId, 0);
			sq.setCriteria(crt);
		}
		Column col1 = new Column("DeviceInfo", "NAME","SYSTEMNAME");
		Column col1a = new Column("DeviceInfo", "DISPLAYNAME");
		Column col2 = new Column("DeviceSPStatusAuditInfo", "TASKID");
		Column col3 = new Column("MSServicePack", "SERVICEPACKID");
		Column col4 = new Column("MSServicePack", "NAME");
		Column col5 = new Column("DeviceSPStatusAuditInfo", "STATUS");
		Column col6 = new Column("DeviceSPStatusAuditInfo", "REMARKS");
		Column col7 = new Column("DeviceInfo", "DEVICEID");

		sq.addSelectColumn(col1);
		sq.addSelectColumn(col1a);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);

		return sq;

	}


	/**
	 * Gets the Tasktype as the respective constant.
	 *
	 * @param String
	 * The tasktype
	 * @return the integer value
	 */

	public static int getTaskTypeConstant(String taskType) {
		// Maps a display name back to its number. "Scan" maps to 9, although types 2 and 9 both
		// map to "Scan", so a type of 2 becomes 9 after a round trip. An unmatched name returns 0,
		// and a null taskType throws NullPointerException from equals.
		if (taskType.equals(DISCOVER))
			return 1;
		else if (taskType.equals(SCAN))
			return 9;
		else if (taskType.equals(PATCH_DEPLOYMENT))
			return 5;
		else if (taskType.equals(PATCH_DOWNLOAD))
			return 7;
		else if (taskType.equals(PATCH_UNINSTALL))
			return 8;
		else if (taskType.equals(SP_DOWNLOAD))
			return 11;
		else if (taskType.equals(SP_INSTALL))
			return 12;
		else if (taskType.equals(UPDATE_DB))
			return 10;
		else if (taskType.equals(DISCOVER_AND_SCAN))
			return 13;
		else if (taskType.equals(AGENT_CONFIG))
			return 16;

		return 0;
	}

	/**
	 * Gets the constant as the respective tasktype
	 *
	 * @param integer
	 * The taskType
	 * @return the String value
	 */
	public static String getTaskTypeConstant(int taskType) {
		// Turns a type number into its display name, with 2 and 9 sharing "Scan". A number without
		// a name, such as 3, gives "Type not identified", which the String overload maps to 0.
		if(1 == taskType)
			return DISCOVER;
		if(2 == taskType)
			return SCAN;
		if(9 == taskType)
			return SCAN;
		if(5 == taskType)
			return PATCH_DEPLOYMENT;
		if(7 == taskType)
			return PATCH_DOWNLOAD;
		if(8 == taskType)
			return PATCH_UNINSTALL;
		if(11 == taskType)
			return SP_DOWNLOAD;
		if(12 == taskType)
			return SP_INSTALL;
		if(10 == taskType)
			return UPDATE_DB;
		if(13 == taskType)
			return DISCOVER_AND_SCAN;
		if(16 == taskType)
			return AGENT_CONFIG;

		return "Type not identified";
	}


	/**
	 * Produces the audit PDF report for a task. The numeric type comes from getTaskDetails through
	 * INT_TASKTYPE, and the audit query is built with no search and the default sort. If
	 * getTaskDetails returns null, getProperty throws NullPointerException, which the catch turns
	 * into a null result.
	 */
	public static JasperPrint generateAuditInfoReport(Long taskId) {
		try {
			Properties taskDetailsProp = getTaskDetails(taskId);
			String strTaskType = taskDetailsProp.getProperty("INT_TASKTYPE");
			Integer taskType= new Integer(strTaskType);

			SelectQuery sq = getAuditInfoSelectQuery(taskId, taskType, null, null, null, null,null);
			// Each row names a result column and its header, followed by further values handed to
			// ReportParams. BULLETINID and PATCHNAME are selected only by the patch queries.
			String[][] displayColumns = {
					{"DISPLAYNAME", "Display Name", null, null, "150"},//NO I18N
					{"STATUS", "Status", "Not yet executed", null, "60"},//NO I18N
					{"REMARKS", "Remarks", "None", null, "200"},//NO I18N
					{"BULLETINID", "Bulletin ID", null, null, "70"},//NO I18N
					{"PATCHID", "Patch ID", null, null, "60"},//NO I18N
					{"PATCHNAME", "Patch Name", null, null,null} //NO I18N
			};

			ReportParams params = new ReportParams();
			params.setFormat(displayColumns);
			params.setTitle("Task Audit Report");
			params.setReportName("taksauditreport");//NO I18N
			params.setReportType("pdf");//NO I18N
			params.setSelectQuery(sq);
			SubReportParams subparams[] = new SubReportParams[1];
			subparams[0] = new SubReportParams();
			subparams[0].setReportName("TaskDetails");//NO I18N
			subparams[0].setX(0);
			// The subreport is given as an expression string that calls
			// ReportUtil.getTaskDetailsReport, with the task id embedded as a quoted string
			// literal.
			subparams[0].setExpression("com.adventnet.sd.pm.server.jreport.ReportUtil.getTaskDetailsReport(\""+taskId+"\")");//NO I18N
			// ReportUtil.getReport combines the main query and the task-details subreport into one
			// JasperPrint.
			JasperPrint jp = ReportUtil.getReport(params, subparams,0);//NO I18N
			return jp;
		}
		catch(Exception e){
			// Errors are printed to standard output without a trailing newline, and the method
			// then returns null.
			System.out.print("Exception in genearting report:"+e);//NO I18N
		}
		return null;
	}

}
