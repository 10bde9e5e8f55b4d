/*
 * Helpers for the web pages that turn task-type and severity labels into the integer codes stored
 * in PMTaskDetails and Patch, and back again. They also build SelectQuery objects over the task,
 * patch, service-pack and device tables, then return them, turn them into TableNavigatorModels
 * through the custom-view manager, or run them through the persistence API and count one table's
 * rows with getCount. Builders such as getPatchScheduledTaskSQ and getDeviceHistoryAction are
 * reused by their matching count methods, which read the builder's criteria, AND extra filters
 * onto it and call getCount. The select aliases a builder sets are therefore names its count
 * method depends on. The rest read or write small per-user and per-device rows, split and join
 * delimited strings, and escape text for HTML.
 */
package com.adventnet.sd.pm.webclient.common;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.beans.rangenavigator.NavigationModel;
import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.ScanUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;
import com.adventnet.sd.pm.webclient.reports.action.DeploymentReportAction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

public class ClientCommonUtil
{
	/**
	 * Shared logger. Most methods here log failures at INFO and return null, zero, false or an
	 * empty list instead of throwing. The two PMMessage methods are the exception and let errors
	 * propagate.
	 */
	private static Logger logger = Logger.getLogger(ClientCommonUtil.class.getName());//No I18N

	//Task Types
	public static final String DISCOVER = "Discover";//No I18N
	/**
	 * Together with DISCOVER above, these are the labels getTaskTypeConstant(String) compares
	 * exactly and case-sensitively to find the code stored in PMTaskDetails.TYPE. Editing a label
	 * changes which incoming search strings still match.
	 */
	public static final String SCAN = "Scan";//No I18N
	public static final String PATCH_DEPLOYMENT = "Patch Deployment";//No I18N
	public static final String PATCH_DOWNLOAD = "Patch Download";//No I18N
	public static final String PATCH_UNINSTALL = "Patch Undeployment";//No I18N
	public static final String SP_DOWNLOAD = "SP Download";//No I18N
	public static final String SP_INSTALL = "SP Install";//No I18N
	public static final String UPDATE_DB = "Update Vulnerability";//No I18N
	public static final String DISCOVER_AND_SCAN = "Discover & Scan";//No I18N
	public static final String AGENT_CONFIG = "Agent Config";//No I18N

	//Severity Constants 
	public static final int SEVERITY_UNRATED = 0;
	/**
	 * Severity codes compared with Patch.SEVERITYID in getSeverityCount and getPatchCount.
	 * getSeverityString, getSeverityInt and getSeverityImage convert between these codes and their
	 * text.
	 */
	public static final int SEVERITY_LOW = 1;
	public static final int SEVERITY_MODERATE = 2;
	public static final int SEVERITY_IMPORTANT = 3;
	public static final int SEVERITY_CRITICAL = 4;
	
	//TASK CONSTANTS
	public static final int PATCH_MESSAGE = 1;
	public static final int SP_MESSAGE = 2;
	public static final int PATCH_UNDEPLOY_MESSAGE = 3;
	
	public static final int AGENT_PATCHID = 99000;
	public static final int AGENT_PATCH_LANGUAGEID = 1;

	/**
	 * Maps a label to its numeric task code by exact, case-sensitive comparison. An unrecognised
	 * label gives 0, and the count methods read 0 as "add no type filter". A null label throws
	 * NullPointerException, because equals is called on it. Example: "Patch Download" gives 7, the
	 * code getPatchHistoryTaskCount hard-codes for download rows.
	 */
	public static int getTaskTypeConstant(String taskType)
	{
		if (taskType.equals(DISCOVER))
		{
			return 1;
		}
		if(taskType.equals(SCAN))
		{
			return 9;
		}
		if(taskType.equals(PATCH_DEPLOYMENT))
		{
			return 5;
		}
		if(taskType.equals(PATCH_DOWNLOAD))
		{
			return 7;
		}
		if(taskType.equals(PATCH_UNINSTALL))
		{
			return 8;
		}
		if(taskType.equals(SP_DOWNLOAD))
		{
			return 11;
		}
		if(taskType.equals(SP_INSTALL))
		{
			return 12;
		}
		if(taskType.equals(UPDATE_DB))
		{
			return 10;
		}
		if(taskType.equals(DISCOVER_AND_SCAN))
		{
			return 13;
		}
		if(taskType.equals(AGENT_CONFIG))
		{
			return 16;
		}
		return 0;
	}

	/**
	 * Reverse of the String overload. Both 2 and 9 come back as SCAN, while SCAN maps forward only
	 * to 9, so a round trip turns 2 into 9. Codes with no label give the text "Type not
	 * identified" rather than null, so callers never get null here.
	 */
	public static String getTaskTypeConstant(int taskType)
	{
		if(1 == taskType)
		{
			return DISCOVER;
		}
		if(2 == taskType)
		{
			return SCAN;
		}
		if(9 == taskType)
		{
			return SCAN;
		}
		if(5 == taskType)
		{
			return PATCH_DEPLOYMENT;
		}
		if(7 == taskType)
		{
			return PATCH_DOWNLOAD;
		}
		if(8 == taskType)
		{
			return PATCH_UNINSTALL;
		}
		if(11 == taskType)
		{
			return SP_DOWNLOAD;
		}
		if(12 == taskType)
		{
			return SP_INSTALL;
		}
		if(10 == taskType)
		{
			return UPDATE_DB;
		}
		if(13 == taskType)
		{
			return DISCOVER_AND_SCAN;
		}
		if(16 == taskType)
		{
			return AGENT_CONFIG;
		}
		return "Type not identified";// No I18N
	}

	/**
	 * Any id other than 1 to 4 falls through to "Unrated", including SEVERITY_UNRATED itself and
	 * negative values such as the -1 from getSeverityInt.
	 */
	public static String getSeverityString(int severityId)
	{
		if(SEVERITY_LOW == severityId)
		{
			return "Low";// No I18N
		}
		if(SEVERITY_MODERATE == severityId)
		{
			return "Moderate";// No I18N
		}
		if(SEVERITY_IMPORTANT == severityId)
		{
			return "Important";// No I18N
		}
		if(SEVERITY_CRITICAL == severityId)
		{
			return "Critical";// No I18N
		}
		return "Unrated";// No I18N
	}

	/**
	 * Case-insensitive inverse of getSeverityString, so "CRITICAL" and "critical" both give 4.
	 * Text that is not one of the five labels gives -1, and getSeverityCount passes that straight
	 * into its SEVERITYID filter. A null argument throws.
	 */
	public static int getSeverityInt(String severity)
	{
		if(severity.equalsIgnoreCase("low"))//No I18N
		{
			return SEVERITY_LOW;
		}
		if(severity.equalsIgnoreCase("moderate"))//No I18N
		{
			return SEVERITY_MODERATE;
		}
		if(severity.equalsIgnoreCase("important"))//No I18N
		{
			return SEVERITY_IMPORTANT;
		}
		if(severity.equalsIgnoreCase("critical"))//No I18N
		{
			return SEVERITY_CRITICAL;
		}
		if(severity.equalsIgnoreCase("unrated"))//No I18N
		{
			return SEVERITY_UNRATED;
		}
		return -1;
	}

	/**
	 * Lower-case image key for a severity code, with the same fall-through to "unrated" as
	 * getSeverityString for unknown ids.
	 */
	public static String getSeverityImage(int severityId)
	{
		if(SEVERITY_LOW == severityId)
		{
			return "low";// No I18N
		}
		if(SEVERITY_MODERATE == severityId)
		{
			return "moderate";// No I18N
		}
		if(SEVERITY_IMPORTANT == severityId)
		{
			return "important";// No I18N
		}
		if(SEVERITY_CRITICAL == severityId)
		{
			return "critical";// No I18N
		}
		return "unrated";// No I18N
	}

	/**
	 * Fetches USER_ID, TITLE and URL of the BookMark rows owned by the user from AuthUtil's
	 * current credential, as a table model from the custom-view manager. The credential lookup and
	 * query building run before the try block, so only failures during the view fetch are logged
	 * and turned into null.
	 */
	public static TableNavigatorModel getBookMarkTable()
	{
		Credential httpUserCredential = AuthUtil.getUserCredential();
		Long userId = new Long(httpUserCredential.getUserId().longValue());
		SelectQuery selectQuery = new SelectQueryImpl(new Table("BookMark"));
		Column col1 = new Column("BookMark","USER_ID"); // NO I18N
		Column col2 = new Column("BookMark","TITLE"); // NO I18N
		Column col3 = new Column("BookMark","URL"); // NO I18N
		Criteria cri = new Criteria(col1, userId, 0);
		selectQuery.addSelectColumn(col1);
		selectQuery.addSelectColumn(col2);
		selectQuery.addSelectColumn(col3);
		selectQuery.setCriteria(cri);
		try
		{
			CustomViewManager manager  =    PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq    =    new CustomViewRequest(selectQuery);
			ViewData vData             =    manager.getData(cvReq);
			TableNavigatorModel tableModel  =   (TableNavigatorModel) vData.getModel();
			return tableModel;
		} 
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception AgentListAction.perform()  : ",ex);//No i18n
		}
		return null;
	}

	public static boolean isVulnerabilityUpdateOver(String type)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("BulletinDatastore"));
		Column col = new Column("BulletinDatastore","*");
		sq.addSelectColumn(col);

		Criteria crt = new Criteria(new Column("BulletinDatastore","TYPE"), type, 0);
		sq.setCriteria(crt);

		try
		{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dObj = perAPI.get(sq);
			if (dObj == null || dObj.isEmpty())
			{
				return false;
			}
			Row row = dObj.getFirstRow("BulletinDatastore");
			String dataVersion = row.get("DATAVERSION").toString();
			if (!"0.0.0.0".equals(dataVersion))
			{
				return true;
			}
		} 
		catch(DataAccessException dae)
		{
			dae.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Builds and runs the scheduled-task listing for one task type. PMTaskDetails is joined to
	 * PMScheduledTaskDetails and Schedule with join type 2, and to Task_Input with join type 1. A
	 * search filter is ANDed on only when both select and searchVal are given. With no requested
	 * sort column the rows are ordered on SCHEDULE_TIME. Returns null after logging if the
	 * custom-view fetch fails.
	 */
	public static TableNavigatorModel getScheduleTableModel(String taskType, String columnName, String sortType, String select, String searchVal)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));

		Join join1 = new Join("PMTaskDetails","PMScheduledTaskDetails",new String[] {"TASKID"},new String[] {"TASKID"},2);
		Join join2 = new Join("PMScheduledTaskDetails","Task_Input",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},1);
		Join join3 = new Join("PMScheduledTaskDetails","Schedule",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},2);

		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);

		Column col1 = new Column("PMTaskDetails", "TASKID"); // No I18N
		Column col2 = new Column("PMTaskDetails", "TYPE"); // No I18N
		Column col3 = new Column("PMTaskDetails", "CREATIONTIME"); // No I18N
		Column col4 = new Column("Task_Input", "SCHEDULE_TIME"); // No I18N
		Column col5 = new Column("PMTaskDetails", "STATUS"); // No I18N
		Column col6 = new Column("PMScheduledTaskDetails", "REPEAT_FREQUENCY"); // NoI18N
		Column col7 = new Column("PMScheduledTaskDetails", "SCHEDULE_ID");
		Column col8 = new Column("Schedule", "ADMIN_STATUS");

		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		sq.addSelectColumn(col8);

		//Setting the criteria
		Integer intTaskType = new Integer(ClientCommonUtil.getTaskTypeConstant(taskType));
		// An unrecognised taskType becomes 0 and is still used as the TYPE filter here. The count
		// methods below skip the filter on 0 instead.
		Criteria crt =  new Criteria(new Column("PMTaskDetails", "TYPE"), intTaskType, 0); // No I18N

		Criteria searchCri = null;
		if (select != null && searchVal != null)
		{
			// PMUtil.getSearchCriteria receives the finished query, with all eight select columns
			// already added, along with the field name and value to search.
			searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
		}
		if (searchCri != null)
		{
			crt = crt.and(searchCri);
		}
		sq.setCriteria(crt);

		SortColumn sortCol = null;
		// A null columnName sorts on Task_Input.SCHEDULE_TIME. Otherwise PMUtil builds the
		// SortColumn from columnName and sortType against the same query.
		if(columnName == null)
		{
			sortCol = new SortColumn(col4,true);
			sq.addSortColumn(sortCol);
		}
		else
		{
			SortColumn sortColumn = PMUtil.getSortColumn(sq, columnName, sortType);
			sq.addSortColumn(sortColumn);
		}
		try
		{
			CustomViewManager manager  =    PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq    =    new CustomViewRequest(sq);
			ViewData vData             =    manager.getData(cvReq);
			TableNavigatorModel tableModel  =   (TableNavigatorModel) vData.getModel();
			return tableModel;
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception in TaskDetails : ",ex);//No i18n
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds, but does not run, a query for the scheduled tasks that target one device. A task can
	 * name the device directly in DeviceTaskInput, through a group in DeviceGroupTaskInput and
	 * DeviceToGroup, or in DevicePatchTaskInput. DeviceInfo is therefore joined on an OR of the
	 * three DEVICEID matches and then filtered to deviceId. getScheduledTaskStatus runs this query
	 * to test whether any such task exists.
	 */
	public static SelectQuery getDeviceScheduledTaskSQ(Integer deviceId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));

		//Join between 'PMTaskDetails' and 'PMScheduledTaskDetails'
		Join join1 = new Join("PMTaskDetails","PMScheduledTaskDetails",new String[] {"TASKID"},new String[] {"TASKID"},2);	// NO I18N
		Join join2 = new Join("PMScheduledTaskDetails","Schedule",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},2);	// NO I18N
		Join join3 = new Join("Schedule","Task_Input",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},2);	// NO I18N


		//Join between 'Task_Input' and table containing particular(deploy/uninstall/scan/discover) task details
		Join join4 = new Join("Task_Input","DeviceTaskInput",new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"},1); // NO I18N
		Join join5 = new Join("Task_Input","DeviceGroupTaskInput",new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"},1);	// NO I18N
		Join join6 = new Join("DeviceGroupTaskInput","DeviceToGroup",new String[] {"GROUPID"},new String[] {"GROUPID"},1);	// NO I18N
		Join join7 = new Join("Task_Input","DevicePatchTaskInput",new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"},1);	// NO I18N

		//device join
		Criteria joinCrt1 = new Criteria(new Column("DeviceInfo", "DEVICEID"), new Column("DeviceTaskInput", "DEVICEID"), 0);	// NO I18N
		Criteria joinCrt2 = new Criteria(new Column("DeviceInfo", "DEVICEID"), new Column("DeviceToGroup", "DEVICEID"), 0);	// NO I18N
		Criteria joinCrt3 = new Criteria(new Column("DeviceInfo", "DEVICEID"), new Column("DevicePatchTaskInput", "DEVICEID"), 0);	// NO I18N
		// OR, so a task row qualifies through whichever input table names the device. Joining on
		// AND would require the device in all three tables at once.
		Criteria joinCrt = joinCrt1.or(joinCrt2).or(joinCrt3);
		// Declared from DeviceTaskInput, but its condition also reads DeviceToGroup and
		// DevicePatchTaskInput. Joins 6 and 7 bring those tables in, and the addJoin calls below
		// add them before this one.
		Join join8 = new Join("DeviceTaskInput","DeviceInfo",joinCrt,2);	// NO I18N

		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		sq.addJoin(join5);
		sq.addJoin(join6);
		sq.addJoin(join7);
		sq.addJoin(join8);

		//Setting the criteria
		Criteria crt =  new Criteria(new Column("DeviceInfo", "DEVICEID"), deviceId, 0); // No I18N
		// The device filter is on DeviceInfo, the table reached through the OR join, so it accepts
		// the device whichever input path named it.
		sq.setCriteria(crt);

		Column col1 = new Column("PMTaskDetails", "TASKID"); // No I18N
		Column col2 = new Column("PMTaskDetails", "TYPE"); // No I18N
		Column col3 = new Column("PMTaskDetails", "CREATIONTIME"); // No I18N
		Column col4 = new Column("PMTaskDetails", "COMPLETIONTIME"); // No I18N
		Column col5 = new Column("Task_Input", "SCHEDULE_TIME"); // No I18N
		Column col6 = new Column("PMTaskDetails", "STATUS"); // No I18N
		Column col7 = new Column("PMScheduledTaskDetails", "REPEAT_FREQUENCY"); // NoI18N
		Column col8 = new Column("PMScheduledTaskDetails", "SCHEDULE_ID");
		Column col9 = new Column("Schedule", "ADMIN_STATUS");


		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		sq.addSelectColumn(col8);
		sq.addSelectColumn(col9);
		return sq;
	}

	/**
	 * Counts a device's scheduled tasks using the same join graph as getDeviceScheduledTaskSQ, but
	 * selecting only TASKID, TYPE and STATUS. Only select "TYPE" adds a filter, and only when
	 * searchVal is a known task label. Any other select counts every scheduled task of the device.
	 * A null select throws, because equals is called on it.
	 */
	public static Integer getDeviceScheduledTaskTypeCount(Integer deviceId, String select, String searchVal)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));

		//Join between 'PMTaskDetails' and 'PMScheduledTaskDetails'
		Join join1 = new Join("PMTaskDetails","PMScheduledTaskDetails",new String[] {"TASKID"},new String[] {"TASKID"},2);	// NO I18N
		Join join2 = new Join("PMScheduledTaskDetails","Schedule",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},2);	// NO I18N
		Join join3 = new Join("Schedule","Task_Input",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},2);	// NO I18N


		//Join between 'Task_Input' and table containing particular(deploy/uninstall/scan/discover) task details
		Join join4 = new Join("Task_Input","DeviceTaskInput",new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"},1); // NO I18N
		Join join5 = new Join("Task_Input","DeviceGroupTaskInput",new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"},1);	// NO I18N
		Join join6 = new Join("DeviceGroupTaskInput","DeviceToGroup",new String[] {"GROUPID"},new String[] {"GROUPID"},1);	// NO I18N
		Join join7 = new Join("Task_Input","DevicePatchTaskInput",new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"},1);	// NO I18N

		//device join
		Criteria joinCrt1 = new Criteria(new Column("DeviceInfo", "DEVICEID"), new Column("DeviceTaskInput", "DEVICEID"), 0);	// NO I18N
		Criteria joinCrt2 = new Criteria(new Column("DeviceInfo", "DEVICEID"), new Column("DeviceToGroup", "DEVICEID"), 0);	// NO I18N
		Criteria joinCrt3 = new Criteria(new Column("DeviceInfo", "DEVICEID"), new Column("DevicePatchTaskInput", "DEVICEID"), 0);	// NO I18N
		Criteria joinCrt = joinCrt1.or(joinCrt2).or(joinCrt3);
		Join join8 = new Join("DeviceTaskInput","DeviceInfo",joinCrt,2);	// NO I18N

		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		sq.addJoin(join5);
		sq.addJoin(join6);
		sq.addJoin(join7);
		sq.addJoin(join8);

		//Setting the criteria
		Criteria crt =  new Criteria(new Column("DeviceInfo", "DEVICEID"), deviceId, 0); // No I18N

		// Only three columns are selected, which is all getCount needs to count the PMTaskDetails
		// rows.
		Column col1 = new Column("PMTaskDetails", "TASKID"); // No I18N
		Column col2 = new Column("PMTaskDetails", "TYPE"); // No I18N
		Column col3 = new Column("PMTaskDetails", "STATUS"); // No I18N

		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);

		// getTaskTypeConstant returns 0 for unknown text, so "TYPE" with an unrecognised searchVal
		// leaves the count unfiltered by type.
		if(select.equals("TYPE"))
		{  // No I18N
			Integer intTaskType = new Integer(ClientCommonUtil.getTaskTypeConstant(searchVal));
			if(intTaskType.intValue() != 0)
			{
				Criteria crt1 =  new Criteria(new Column("PMTaskDetails", "TYPE"), intTaskType, 0); // No I18N
				crt = crt.and(crt1);
			}
		}
		sq.setCriteria(crt);
		return getCount(sq,"PMTaskDetails"); // No I18N
	}

	/**
	 * Builds a query for scheduled tasks covering one patch in one language. A task can name the
	 * patch directly in PatchTaskInput, through a patch group in PatchGroupTaskInput and
	 * PatchToGroup, or per device in DevicePatchTaskInput; in the per-device case the language is
	 * the target device's DeviceInfo.LANGUAGEID. PMPatchLocation is joined on whichever of the
	 * three patch-and-language pairs matches, then filtered to patchId and languageId.
	 * getPatchListOfScheduled runs this query once per row, and getPatchScheduledTaskTypeCount
	 * extends its criteria.
	 */
	public static SelectQuery getPatchScheduledTaskSQ(Long patchId,Integer languageId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));  // No I18N

		//Join between 'PMTaskDetails' and 'PMScheduledTaskDetails'
		Join join1 = new Join("PMTaskDetails","PMScheduledTaskDetails",new String[] {"TASKID"},new String[] {"TASKID"},2);	// NO I18N
		Join join2 = new Join("PMScheduledTaskDetails","Schedule",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},2);	// NO I18N
		Join join3 = new Join("Schedule","Task_Input",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},2);	// NO I18N


		//Join between 'Task_Input' and table containing particular(deploy/uninstall/scan/discover) task details
		Join join4 = new Join("Task_Input","PatchTaskInput",new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"},1); // NO I18N
		Join join5 = new Join("Task_Input","PatchGroupTaskInput",new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"},1);	// NO I18N
		Join join6 = new Join("PatchGroupTaskInput","PatchToGroup",new String[] {"PATCHGROUPID"},new String[] {"PATCHGROUPID"},1);	// NO I18N
		Join join7 = new Join("Task_Input","DevicePatchTaskInput",new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"},1);	// NO I18N
		// DeviceInfo is joined here because joinCrt3b reads the device's LANGUAGEID.
		Join join7a = new Join("DevicePatchTaskInput","DeviceInfo",new String[] {"DEVICEID"},new String[] {"DEVICEID"},1);

		//patch join
		Criteria joinCrt1a = new Criteria(new Column("PMPatchLocation", "PATCHID"), new Column("PatchTaskInput", "PATCHID"), 0);	// NO I18N
		Criteria joinCrt1b = new Criteria(new Column("PMPatchLocation", "LANGUAGEID"), new Column("PatchTaskInput", "LANGUAGEID"), 0);	// NO I18N
		Criteria joinCrt2a = new Criteria(new Column("PMPatchLocation", "PATCHID"), new Column("PatchToGroup", "PATCHID"), 0);	// NO I18N
		Criteria joinCrt2b = new Criteria(new Column("PMPatchLocation", "LANGUAGEID"), new Column("PatchToGroup", "LANGUAGEID"), 0);	// NO I18N
		Criteria joinCrt3a = new Criteria(new Column("PMPatchLocation", "PATCHID"), new Column("DevicePatchTaskInput", "PATCHID"), 0);	// NO I18N
		Criteria joinCrt3b = new Criteria(new Column("PMPatchLocation", "LANGUAGEID"), new Column("DeviceInfo", "LANGUAGEID"), 0);	// NO I18N
		// Each branch keeps a patch and its language together: (direct PATCHID and LANGUAGEID) OR
		// (group PATCHID and LANGUAGEID) OR (device-patch PATCHID with the device's LANGUAGEID).
		// Example: a patch group that lists patch 10 in language 1 matches the location row (10,
		// 1) through the second branch only.
		Criteria joinCrt = (joinCrt1a.and(joinCrt1b)).or(joinCrt2a.and(joinCrt2b)).or(joinCrt3a.and(joinCrt3b));
		Join join8 = new Join("PatchTaskInput","PMPatchLocation",joinCrt,2);	// NO I18N

		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		sq.addJoin(join5);
		sq.addJoin(join6);
		sq.addJoin(join7);
		sq.addJoin(join7a);
		sq.addJoin(join8);

		// Patch is joined on PMPatchLocation.PATCHID after the location join, and none of its
		// columns are selected.
		Join join9  = new Join("PMPatchLocation","Patch",new String[] {"PATCHID"},new String[] {"PATCHID"},2);  // NO I18N
		sq.addJoin(join9);

		//Setting the criteria
		Criteria crt1 =  new Criteria(new Column("PMPatchLocation", "PATCHID"), patchId, 0); // No I18N
		// Both values are checked on PMPatchLocation, the table reached through the three-way OR
		// join, so a task matches through any of its input paths.
		Criteria crt2 =  new Criteria(new Column("PMPatchLocation", "LANGUAGEID"), languageId, 0); // No I18N
		Criteria crt =  crt1.and(crt2);
		sq.setCriteria(crt);

		Column col1 = new Column("PMTaskDetails", "TASKID"); // No I18N
		Column col2 = new Column("PMTaskDetails", "TYPE"); // No I18N
		Column col3 = new Column("PMTaskDetails", "CREATIONTIME"); // No I18N
		Column col4 = new Column("PMTaskDetails", "COMPLETIONTIME"); // No I18N
		Column col5 = new Column("Task_Input", "SCHEDULE_TIME"); // No I18N
		Column col6 = new Column("PMTaskDetails", "STATUS"); // No I18N
		Column col7 = new Column("PMScheduledTaskDetails", "REPEAT_FREQUENCY"); // NoI18N
		Column col8 = new Column("PMScheduledTaskDetails", "SCHEDULE_ID");
		Column col9 = new Column("Schedule", "ADMIN_STATUS");


		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		sq.addSelectColumn(col8);
		sq.addSelectColumn(col9);
		return sq;
	}
	/**
	 * Counts the rows of getPatchScheduledTaskSQ for one patch and language. When select is "TYPE"
	 * and searchVal is a known label, the count is narrowed to that task type; other select values
	 * add nothing. A null select throws.
	 */
	public static Integer getPatchScheduledTaskTypeCount(Long patchId,Integer languageId, String select, String searchVal)
	{
		SelectQuery sq =  getPatchScheduledTaskSQ(patchId,languageId);
		// getCriteria returns the patch-and-language filter the builder set, and the type filter
		// is ANDed onto it so both stay in force.
		Criteria crt = sq.getCriteria();
		if(select.equals("TYPE"))
		{      // No I18N
			Integer intTaskType = new Integer(ClientCommonUtil.getTaskTypeConstant(searchVal));
			if(intTaskType.intValue() != 0)
			{
				Criteria crt1 =  new Criteria(new Column("PMTaskDetails", "TYPE"), intTaskType, 0); // No I18N
				crt = crt.and(crt1);
			}
		}

		sq.setCriteria(crt);
		return getCount(sq,"PMTaskDetails"); // No I18N
	}

	/**
	 * Builds the history query for one patch. PMTaskDetails is joined to PMScheduledTaskDetails,
	 * PatchStoreAuditInfo and DevicePatchStatusAuditInfo by TASKID, and Patch is reached from
	 * PatchStoreAuditInfo. The language tests sit inside the join conditions for DeviceInfo and
	 * PatchStoreAuditInfo, not in the WHERE criteria, which keeps only Patch.PATCHID equal to
	 * patchId. Status and remark columns are selected under the aliases that
	 * getPatchHistoryTaskCount searches by name.
	 */
	public static SelectQuery getPatchHistoryAction(Long patchId, Integer languageId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));   // No I18N

		//Join between the tables PMTaskDetails,PMScheduledTaskDetails,PatchStoreAuditInfo,DevicePatchStatusAuditInfo,DeviceInfo and Patch.
		Join join1 = new Join("PMTaskDetails","PMScheduledTaskDetails",new String[] {"TASKID"},new String[] {"TASKID"},1);	// NO I18N
		Join join2 = new Join("PMTaskDetails","PatchStoreAuditInfo",new String[] {"TASKID"},new String[] {"TASKID"},1);	// NO I18N
		Criteria joinCrt1 = new Criteria(new Column("PMTaskDetails", "TASKID"), new Column("DevicePatchStatusAuditInfo", "TASKID"), 0);// NO I18N
		Criteria joinCrt2 = new Criteria(new Column("DevicePatchStatusAuditInfo", "PATCHID"), new Column("Patch", "PATCHID"), 0);// NO I18N
		Criteria joinCrt = joinCrt1.and(joinCrt2);
		// The DevicePatchStatusAuditInfo join requires both the same task and the same PATCHID as
		// the Patch row, tying each install audit row to the patch being filtered.
		Join join3 = new Join("PMTaskDetails","DevicePatchStatusAuditInfo",joinCrt,1);	// NO I18N
		Criteria joinCrt4a = new Criteria(new Column("DevicePatchStatusAuditInfo", "DEVICEID"), new Column("DeviceInfo", "DEVICEID"), 0);
		Criteria joinCrt4b = new Criteria(new Column("DeviceInfo", "LANGUAGEID"), languageId, 0);//No I18N
		Criteria joinCrt4 = joinCrt4a.and(joinCrt4b);
		Join join4 = new Join("DevicePatchStatusAuditInfo","DeviceInfo",joinCrt4,1);// NO I18N
		Criteria joinCrt5a = new Criteria(new Column("PatchStoreAuditInfo", "PATCHID"), new Column("Patch", "PATCHID"), 0);
		Criteria joinCrt5b = new Criteria(new Column("PatchStoreAuditInfo", "LANGUAGEID"), languageId, 0);//No I18N
		Criteria joinCrt5 = joinCrt5a.and(joinCrt5b);
		// This join carries the languageId test for store audit rows. The Patch row it reaches is
		// the one the final PATCHID filter tests.
		Join join5 = new Join("PatchStoreAuditInfo","Patch",joinCrt5,2);	// NO I18N

		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		sq.addJoin(join5);

		Criteria crt =  new Criteria(new Column("Patch", "PATCHID"), patchId, 0); // No I18N
		sq.setCriteria(crt);

		Column col1 = new Column("PMTaskDetails", "TASKID"); // No I18N
		Column col2 = new Column("PMTaskDetails", "TYPE"); // No I18N
		Column col3 = new Column("PMTaskDetails", "CREATIONTIME"); // No I18N
		Column col4 = new Column("PMTaskDetails", "COMPLETIONTIME"); // No I18N
		Column col5 = new Column("PMScheduledTaskDetails", "REPEAT_FREQUENCY"); // NoI18N
		Column col6 = new Column("PMScheduledTaskDetails", "SCHEDULE_ID");
		// The three-argument Column gives an alias. The aliases SYSTEMNAME, DOWNLOADSTATUS,
		// DOWNLOADREMARKS, INSTALLSTATUS and INSTALLREMARKS are the field names
		// getPatchHistoryTaskCount passes to PMUtil.getSearchCriteria, so renaming one here breaks
		// that search.
		Column col7 = new Column("DeviceInfo", "NAME","SYSTEMNAME");
		Column col7a = new Column("DeviceInfo", "DISPLAYNAME");
		Column col8 = new Column("PatchStoreAuditInfo", "STATUS","DOWNLOADSTATUS");
		Column col8a = new Column("PatchStoreAuditInfo", "REMARKS","DOWNLOADREMARKS");
		Column col9 = new Column("DevicePatchStatusAuditInfo", "STATUS","INSTALLSTATUS"); // NO I18N
		Column col9a = new Column("DevicePatchStatusAuditInfo", "REMARKS","INSTALLREMARKS"); // NO I18N

		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		sq.addSelectColumn(col7a);
		sq.addSelectColumn(col8);
		sq.addSelectColumn(col8a);
		sq.addSelectColumn(col9);
		sq.addSelectColumn(col9a);
		return sq;
	}

	/**
	 * Counts getPatchHistoryAction rows for one patch and language. "TYPE" narrows the count to a
	 * known task label. "STATUS" matches searchVal against either the DOWNLOADSTATUS or the
	 * INSTALLSTATUS alias, and the two tests are ORed. Any other select keeps just the patch
	 * filter. A null select throws.
	 */
	public static Integer getPatchHistoryTaskCount(Long patchId, Integer languageId, String select, String searchVal)
	{
		SelectQuery sq =  getPatchHistoryAction(patchId, languageId);
		Criteria crt = sq.getCriteria();
		if(select.equals("TYPE"))
		{      // No I18N
			Integer intTaskType = new Integer(ClientCommonUtil.getTaskTypeConstant(searchVal));
			if(intTaskType.intValue() != 0)
			{
				Criteria crt1 =  new Criteria(new Column("PMTaskDetails", "TYPE"), intTaskType, 0); // No I18N
				crt = crt.and(crt1);
			}
		}
		else if(select.equals("STATUS"))
		{
			Criteria searchCri1 = PMUtil.getSearchCriteria(sq, "DOWNLOADSTATUS", searchVal);
			Criteria searchCri2 = PMUtil.getSearchCriteria(sq, "INSTALLSTATUS", searchVal);
			// A "success" search widens both sides. Download rows count only for task code 7
			// (Patch Download in getTaskTypeConstant) whose status matches "success" or
			// "Available". Install rows count when their status matches "success", "Installed",
			// "UnInstalled" or "AIP Synched".
			if(searchVal.equalsIgnoreCase("success"))
			{
				Criteria taskTypeCrt = new Criteria(new Column("PMTaskDetails", "TYPE"), new Integer(7), 0);
				searchCri1 = taskTypeCrt.and(searchCri1.or(PMUtil.getSearchCriteria(sq, "DOWNLOADSTATUS", "Available")));
				searchCri2 = searchCri2.or(PMUtil.getSearchCriteria(sq, "INSTALLSTATUS", "Installed"));
				searchCri2 = searchCri2.or(PMUtil.getSearchCriteria(sq, "INSTALLSTATUS", "UnInstalled"));
				searchCri2 = searchCri2.or(PMUtil.getSearchCriteria(sq, "INSTALLSTATUS", "AIP Synched"));
			}
			// The download and install tests are ORed, so a row passes when either audit side
			// matches, and the result is then ANDed with the patch filter.
			Criteria searchCri = searchCri1.or(searchCri2);
			crt = crt.and(searchCri);
		}
		sq.setCriteria(crt);
		return getCount(sq,"PMTaskDetails"); // No I18N
	}

	/**
	 * Builds the history query for one device across four audit tables joined to PMTaskDetails by
	 * TASKID: DeviceToScanInfo, DevicePatchStatusAuditInfo (with its Patch row),
	 * DeviceSPStatusAuditInfo and DeviceConfigAuditInfo. DeviceInfo is joined when any of the four
	 * rows names the device, then filtered to deviceId. Status and remark columns carry the
	 * aliases that getDeviceHistoryTaskCount searches.
	 */
	public static SelectQuery getDeviceHistoryAction(Integer deviceId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));  // No I18N

		//Join between the tables PMTaskDetails,DeviceToScanInfo,DevicePatchStatusAuditInfo, Patch, DeviceSPStatusAuditInfo,DeviceConfigAuditInfo and DeviceInfo.
		Join join1 = new Join("PMTaskDetails","PMScheduledTaskDetails",new String[] {"TASKID"},new String[] {"TASKID"},1);	// NO I18N
		Join join2 = new Join("PMTaskDetails","DeviceToScanInfo",new String[] {"TASKID"},new String[] {"TASKID"},1);	// NO I18N
		Join join3 = new Join("PMTaskDetails","DevicePatchStatusAuditInfo",new String[] {"TASKID"},new String[] {"TASKID"},1);	// NO I18N
		Join join3a = new Join("DevicePatchStatusAuditInfo","Patch",new String[] {"PATCHID"},new String[] {"PATCHID"},1);	// NO I18N
		Join join4 = new Join("PMTaskDetails","DeviceSPStatusAuditInfo",new String[] {"TASKID"},new String[] {"TASKID"},1);	// NO I18N
		Join join4a = new Join("PMTaskDetails","DeviceConfigAuditInfo",new String[] {"TASKID"},new String[] {"TASKID"},1);	// NO I18N
		Criteria joinCrt1 = new Criteria(new Column("DeviceInfo", "DEVICEID"), new Column("DeviceToScanInfo", "DEVICEID"), 0);
		Criteria joinCrt2 = new Criteria(new Column("DeviceInfo", "DEVICEID"), new Column("DevicePatchStatusAuditInfo", "DEVICEID"), 0);
		Criteria joinCrt3 = new Criteria(new Column("DeviceInfo", "DEVICEID"), new Column("DeviceSPStatusAuditInfo", "DEVICEID"), 0);
		Criteria joinCrt4 = new Criteria(new Column("DeviceInfo", "DEVICEID"), new Column("DeviceConfigAuditInfo", "DEVICEID"), 0);
		// ORed, so a task row qualifies through whichever audit table names the device.
		Criteria joinCrt = joinCrt1.or(joinCrt2).or(joinCrt3).or(joinCrt4);
		// Declared from DeviceToScanInfo, but its condition also reads the patch, service-pack and
		// config audit tables, which joins 3, 4 and 4a add before it.
		Join join5 = new Join("DeviceToScanInfo","DeviceInfo",joinCrt,2);	// NO I18N

		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join3a);
		sq.addJoin(join4);
		sq.addJoin(join4a);
		sq.addJoin(join5);

		Criteria crt =  new Criteria(new Column("DeviceInfo", "DEVICEID"),deviceId, 0); // No I18N
		sq.setCriteria(crt);

		Column col1 = new Column("PMTaskDetails", "TASKID"); // No I18N
		Column col2 = new Column("PMTaskDetails", "TYPE"); // No I18N
		Column col3 = new Column("PMTaskDetails", "CREATIONTIME"); // No I18N
		Column col4 = new Column("PMTaskDetails", "COMPLETIONTIME"); // No I18N
		Column col5 = new Column("PMScheduledTaskDetails", "REPEAT_FREQUENCY"); // NoI18N
		Column col6 = new Column("PMScheduledTaskDetails", "SCHEDULE_ID");
		// SCANSTATUS keeps its column name, while the other status columns get PATCHSTATUS,
		// SPSTATUS and AGENTSTATUS aliases; all four are the names getDeviceHistoryTaskCount
		// passes to the search helper.
		Column col7 = new Column("DeviceToScanInfo", "SCANSTATUS");
		Column col7a = new Column("DeviceToScanInfo", "REMARKS", "SCANREMARKS");
		Column col8 = new Column("DevicePatchStatusAuditInfo", "STATUS","PATCHSTATUS"); // NO I18N
		Column col8a = new Column("DevicePatchStatusAuditInfo", "REMARKS","PATCHREMARKS"); // NO I18N
		Column col9 = new Column("DeviceSPStatusAuditInfo", "STATUS","SPSTATUS"); // NO I18N
		Column col9a = new Column("DeviceSPStatusAuditInfo", "REMARKS","SPREMARKS"); // NO I18N
		Column col10 = new Column("Patch", "PATCHID");
		Column col11 = new Column("Patch", "BULLETINID");
		Column col12 = new Column("Patch", "PATCHNAME");
		Column col13 = new Column("DeviceConfigAuditInfo", "STATUS","AGENTSTATUS"); // NO I18N
		Column col13a = new Column("DeviceConfigAuditInfo", "REMARKS","AGENTREMARKS"); // NO I18N

		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		sq.addSelectColumn(col7a);
		sq.addSelectColumn(col8);
		sq.addSelectColumn(col8a);
		sq.addSelectColumn(col9);
		sq.addSelectColumn(col9a);
		sq.addSelectColumn(col10);
		sq.addSelectColumn(col11);
		sq.addSelectColumn(col12);
		sq.addSelectColumn(col13);
		sq.addSelectColumn(col13a);

		return sq;
	}

	/**
	 * Builds a query for scheduled tasks that name one service pack in ServicePackTaskInput. The
	 * chain continues through MSServicePack to PMSPLocation, which is filtered to the service pack
	 * and language. There is a single input path, so plain column joins are enough, unlike the
	 * three-way OR in getPatchScheduledTaskSQ. getServicePackListOfScheduled runs this query per
	 * row, and getServicePackScheduledTaskTypeCount extends it.
	 */
	public static SelectQuery getServicePackScheduledTaskSQ(Integer servicePackId, Integer languageId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));

		//Join between 'PMTaskDetails' and 'PMScheduledTaskDetails'
		Join join1 = new Join("PMTaskDetails","PMScheduledTaskDetails",new String[] {"TASKID"},new String[] {"TASKID"},2);	// NO I18N
		Join join2 = new Join("PMScheduledTaskDetails","Schedule",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},2);	// NO I18N
		Join join3 = new Join("Schedule","Task_Input",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},2);	// NO I18N


		//Join between 'Task_Input' and table containing particular(deploy/uninstall/scan/discover) task details
		Join join4 = new Join("Task_Input","ServicePackTaskInput",new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"},1); // NO I18N
		Join join5 = new Join("ServicePackTaskInput","MSServicePack",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},2);	// NO I18N
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		sq.addJoin(join5);

		Join join6  = new Join("MSServicePack","PMSPLocation",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},2);  // NO I18N
		sq.addJoin(join6);
		//Setting the criteria
		Criteria crt1 =  new Criteria(new Column("PMSPLocation", "SERVICEPACKID"), servicePackId, 0); // No I18N
		Criteria crt2 =  new Criteria(new Column("PMSPLocation", "LANGUAGEID"), languageId, 0); // No I18N
		Criteria crt =  crt1.and(crt2);
		sq.setCriteria(crt);

		Column col1 = new Column("PMTaskDetails", "TASKID"); // No I18N
		Column col2 = new Column("PMTaskDetails", "TYPE"); // No I18N
		Column col3 = new Column("PMTaskDetails", "CREATIONTIME"); // No I18N
		Column col4 = new Column("PMTaskDetails", "COMPLETIONTIME"); // No I18N
		Column col5 = new Column("Task_Input", "SCHEDULE_TIME"); // No I18N
		Column col6 = new Column("PMTaskDetails", "STATUS"); // No I18N
		Column col7 = new Column("PMScheduledTaskDetails", "REPEAT_FREQUENCY"); // NoI18N
		Column col8 = new Column("PMScheduledTaskDetails", "SCHEDULE_ID");
		Column col9 = new Column("Schedule", "ADMIN_STATUS");


		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		sq.addSelectColumn(col8);
		sq.addSelectColumn(col9);
		return sq;
	}
	/**
	 * Same TYPE narrowing as getPatchScheduledTaskTypeCount, applied to
	 * getServicePackScheduledTaskSQ. An unknown label or another select value leaves only the
	 * service-pack and language filter.
	 */
	public static Integer getServicePackScheduledTaskTypeCount(Integer servicePackId, Integer languageId, String select, String searchVal)
	{
		SelectQuery sq =  getServicePackScheduledTaskSQ(servicePackId,languageId);
		Criteria crt = sq.getCriteria();
		if(select.equals("TYPE"))
		{      // No I18N
			Integer intTaskType = new Integer(ClientCommonUtil.getTaskTypeConstant(searchVal));
			if(intTaskType.intValue() != 0)
			{
				Criteria crt1 =  new Criteria(new Column("PMTaskDetails", "TYPE"), intTaskType, 0); // No I18N
				crt = crt.and(crt1);
			}
		}

		sq.setCriteria(crt);
		return getCount(sq,"PMTaskDetails"); // No I18N
	}
	/**
	 * Service-pack counterpart of getPatchHistoryAction. ServicePackStoreAuditInfo and
	 * DeviceSPStatusAuditInfo take the place of the patch audit tables, and MSServicePack takes
	 * the place of Patch. The aliases are the same (SYSTEMNAME, DOWNLOADSTATUS, INSTALLSTATUS and
	 * their remarks), so getServicePackHistoryTaskCount can search with the same names. The
	 * language test again sits in the join conditions, and the final filter is
	 * MSServicePack.SERVICEPACKID.
	 */
	public static SelectQuery getServicePackHistoryAction(Integer servicePackId, Integer languageId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));  // No I18N

		//Join between the tables PMTaskDetails,PMScheduledTaskDetails,ServicePackStoreAuditInfo,DeviceSPStatusAuditInfo,DeviceInfo and MSServicePack.
		Join join1 = new Join("PMTaskDetails","PMScheduledTaskDetails",new String[] {"TASKID"},new String[] {"TASKID"},1);	// NO I18N
		Join join2 = new Join("PMTaskDetails","ServicePackStoreAuditInfo",new String[] {"TASKID"},new String[] {"TASKID"},1);	// NO I18N
		Criteria joinCrt1 = new Criteria(new Column("PMTaskDetails", "TASKID"), new Column("DeviceSPStatusAuditInfo", "TASKID"), 0);// NO I18N
		Criteria joinCrt2 = new Criteria(new Column("DeviceSPStatusAuditInfo", "SERVICEPACKID"), new Column("MSServicePack", "SERVICEPACKID"), 0);// NO I18N
		Criteria joinCrt = joinCrt1.and(joinCrt2);
		Join join3 = new Join("PMTaskDetails","DeviceSPStatusAuditInfo",joinCrt,1);	// NO I18N
		Criteria joinCrt4a = new Criteria(new Column("DeviceSPStatusAuditInfo", "DEVICEID"), new Column("DeviceInfo", "DEVICEID"), 0);
		Criteria joinCrt4b = new Criteria(new Column("DeviceInfo", "LANGUAGEID"), languageId, 0);//No I18N
		Criteria joinCrt4 = joinCrt4a.and(joinCrt4b);
		Join join4 = new Join("DeviceSPStatusAuditInfo","DeviceInfo",joinCrt4,1);// NO I18N
		Criteria joinCrt5a = new Criteria(new Column("ServicePackStoreAuditInfo", "SERVICEPACKID"), new Column("MSServicePack", "SERVICEPACKID"), 0);
		Criteria joinCrt5b = new Criteria(new Column("ServicePackStoreAuditInfo", "LANGUAGEID"), languageId, 0);//No I18N
		Criteria joinCrt5 = joinCrt5a.and(joinCrt5b);
		Join join5 = new Join("ServicePackStoreAuditInfo","MSServicePack",joinCrt5,2);	// NO I18N
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		sq.addJoin(join5);

		Criteria crt =  new Criteria(new Column("MSServicePack", "SERVICEPACKID"), servicePackId, 0); // No I18N
		sq.setCriteria(crt);

		Column col1 = new Column("PMTaskDetails", "TASKID"); // No I18N
		Column col2 = new Column("PMTaskDetails", "TYPE"); // No I18N
		Column col3 = new Column("PMTaskDetails", "CREATIONTIME"); // No I18N
		Column col4 = new Column("PMTaskDetails", "COMPLETIONTIME"); // No I18N
		Column col5 = new Column("PMScheduledTaskDetails", "REPEAT_FREQUENCY"); // NoI18N
		Column col6 = new Column("PMScheduledTaskDetails", "SCHEDULE_ID");
		Column col7 = new Column("DeviceInfo", "NAME","SYSTEMNAME");
		Column col7a = new Column("DeviceInfo", "DISPLAYNAME");
		Column col8 = new Column("ServicePackStoreAuditInfo", "STATUS","DOWNLOADSTATUS");
		Column col8a = new Column("ServicePackStoreAuditInfo", "REMARKS","DOWNLOADREMARKS");
		Column col9 = new Column("DeviceSPStatusAuditInfo", "STATUS","INSTALLSTATUS"); // NO I18N
		Column col9a = new Column("DeviceSPStatusAuditInfo", "REMARKS","INSTALLREMARKS"); // NO I18N

		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.addSelectColumn(col6);
		sq.addSelectColumn(col7);
		sq.addSelectColumn(col7a);
		sq.addSelectColumn(col8);
		sq.addSelectColumn(col8a);
		sq.addSelectColumn(col9);
		sq.addSelectColumn(col9a);

		return sq;
	}
	/**
	 * Mirrors getPatchHistoryTaskCount. The only difference is that a "success" search ties
	 * download rows to task code 11, which getTaskTypeConstant maps to SP Download.
	 */
	public static Integer getServicePackHistoryTaskCount(Integer servicePackId, Integer languageId, String select, String searchVal)
	{
		SelectQuery sq =  getServicePackHistoryAction(servicePackId, languageId);
		Criteria crt = sq.getCriteria();
		if(select.equals("TYPE"))
		{      // No I18N
			Integer intTaskType = new Integer(ClientCommonUtil.getTaskTypeConstant(searchVal));
			if(intTaskType.intValue() != 0)
			{
				Criteria crt1 =  new Criteria(new Column("PMTaskDetails", "TYPE"), intTaskType, 0); // No I18N
				crt = crt.and(crt1);
			}
		}
		else if(select.equals("STATUS"))
		{
			Criteria searchCri1 = PMUtil.getSearchCriteria(sq, "DOWNLOADSTATUS", searchVal);
			Criteria searchCri2 = PMUtil.getSearchCriteria(sq, "INSTALLSTATUS", searchVal);
			if(searchVal.equalsIgnoreCase("success"))
			{
				Criteria taskTypeCrt = new Criteria(new Column("PMTaskDetails", "TYPE"), new Integer(11), 0);
				searchCri1 = taskTypeCrt.and(searchCri1.or(PMUtil.getSearchCriteria(sq, "DOWNLOADSTATUS", "Available")));
				searchCri2 = searchCri2.or(PMUtil.getSearchCriteria(sq, "INSTALLSTATUS", "Installed"));
				searchCri2 = searchCri2.or(PMUtil.getSearchCriteria(sq, "INSTALLSTATUS", "UnInstalled"));
				searchCri2 = searchCri2.or(PMUtil.getSearchCriteria(sq, "INSTALLSTATUS", "AIP Synched"));
			}
			Criteria searchCri = searchCri1.or(searchCri2);
			crt = crt.and(searchCri);
		}
		sq.setCriteria(crt);
		return getCount(sq,"PMTaskDetails"); // No I18N
	}
	
	/**
	 * Passes a null device id to the Integer overload.
	 */
	public static TableNavigatorModel getProhibitedPatchIds()
	{
		return getProhibitedPatchIds(null);
	}

	/**
	 * Delegates to PMUtil.getOfficePatchIds and returns its model unchanged.
	 */
	public static TableNavigatorModel getProhibitedPatchIds(Integer deviceId) {
		return PMUtil.getOfficePatchIds(deviceId);
}
	/**
	 * Returns the PATCHID of each row in the model whose patch and LANGUAGEID have at least one
	 * scheduled task, in row order, running one getPatchScheduledTaskSQ query per row. The model
	 * must be a TableNavigatorModel with PATCHID and LANGUAGEID fields. A patch listed in two
	 * languages, with schedules in both, appears twice.
	 */
	public static ArrayList getPatchListOfScheduled(TableModel tableModel)
	{
		int rowCount = tableModel.getRowCount();//No I18N
		int patchIdColIndex = 0; 
		ArrayList schPatchIdList = new ArrayList();
		Persistence perAPI = PMUtil.getPersistenceAPI();
		for (int i = 0; i < rowCount; i++)
		{
			// The values are parsed from toString() before the try block, so a missing or
			// non-numeric field stops the whole loop instead of skipping that one row.
			Long patchId = new Long(WebUtil.getFieldValue((TableNavigatorModel)tableModel, "PATCHID", i).toString());
			Integer languageId = new Integer (WebUtil.getFieldValue((TableNavigatorModel)tableModel, "LANGUAGEID", i).toString());
			SelectQuery sq = ClientCommonUtil.getPatchScheduledTaskSQ(patchId,languageId);
			try
			{
				// A query that throws is logged and its row skipped; rows already added stay in
				// the result.
				DataObject dobj = perAPI.get(sq);
				if (!dobj.isEmpty())
				{
					schPatchIdList.add(patchId);
				}
			}
			catch(Exception ex)
			{
				logger.log(Level.INFO,"Exception : ",ex);//No i18n
			}
		}
		return schPatchIdList;
	}

	/**
	 * Service-pack version of getPatchListOfScheduled. It reads SERVICEPACKID and LANGUAGEID and
	 * runs getServicePackScheduledTaskSQ for each row.
	 */
	public static ArrayList getServicePackListOfScheduled(TableModel tableModel)
	{
		int rowCount = tableModel.getRowCount();//No I18N
		int patchIdColIndex = 0; 
		ArrayList schSPIdList = new ArrayList();
		Persistence perAPI = PMUtil.getPersistenceAPI();
		for (int i = 0; i < rowCount; i++)
		{
			Integer spId = new Integer(WebUtil.getFieldValue((TableNavigatorModel)tableModel, "SERVICEPACKID", i).toString());
                        Integer languageId = new Integer(WebUtil.getFieldValue((TableNavigatorModel)tableModel, "LANGUAGEID", i).toString());
			SelectQuery sq = ClientCommonUtil.getServicePackScheduledTaskSQ(spId,languageId);
			try
			{
				DataObject dobj = perAPI.get(sq);
				if (!dobj.isEmpty())
				{
					schSPIdList.add(spId);
				}
			}
			catch(Exception ex)
			{
				logger.log(Level.INFO,"Exception : ",ex);//No i18n
			}
		}
		return schSPIdList;
	}

	/**
	 * Same per-row test as getPatchListOfScheduled, but against getPatchHistoryAction: an id is
	 * kept when its patch has any history rows for that row's language.
	 */
	public static ArrayList getPatchListOfHistory(TableModel tableModel)
	{
		int rowCount = tableModel.getRowCount();//No I18N
		int patchIdColIndex = 0; 
		ArrayList hisPatchIdList = new ArrayList();
		Persistence perAPI = PMUtil.getPersistenceAPI();
		for (int i = 0; i < rowCount; i++)
		{
			Long patchId = new Long(WebUtil.getFieldValue((TableNavigatorModel)tableModel, "PATCHID", i).toString());
                        Integer languageId = new Integer (WebUtil.getFieldValue((TableNavigatorModel)tableModel, "LANGUAGEID", i).toString());
			SelectQuery sq = ClientCommonUtil.getPatchHistoryAction(patchId,languageId);
			try
			{
				DataObject dobj = perAPI.get(sq);
				if (!dobj.isEmpty())
				{
					hisPatchIdList.add(patchId);
				}
			}
			catch(Exception ex)
			{
				logger.log(Level.INFO,"Exception : ",ex);//No i18n
			}
		}
		return hisPatchIdList;
	}

	/**
	 * Service-pack history counterpart, running getServicePackHistoryAction once per model row.
	 */
	public static ArrayList getServicePackListOfHistory(TableModel tableModel)
	{
		int rowCount = tableModel.getRowCount();//No I18N
		int patchIdColIndex = 0; 
		ArrayList hisSPIdList = new ArrayList();
		Persistence perAPI = PMUtil.getPersistenceAPI();
		for (int i = 0; i < rowCount; i++)
		{
			Integer spId = new Integer(WebUtil.getFieldValue((TableNavigatorModel)tableModel, "SERVICEPACKID", i).toString());
                        Integer languageId = new Integer(WebUtil.getFieldValue((TableNavigatorModel)tableModel, "LANGUAGEID", i).toString());
			SelectQuery sq = ClientCommonUtil.getServicePackHistoryAction(spId,languageId);
			try
			{
				DataObject dobj = perAPI.get(sq);
				if (!dobj.isEmpty())
				{
					hisSPIdList.add(spId);
				}
			}
			catch(Exception ex)
			{
				logger.log(Level.INFO,"Exception : ",ex);//No i18n
			}
		}
		return hisSPIdList;
	}
	/**
	 * Turns a fixed-position "HH:MM:SS" string into fractional hours as text. Characters 0-1 are
	 * the hours, 3-4 the minutes, and everything from position 6 the seconds. Example: "09:30:15"
	 * gives 9 + 30/60 = "9.5". The result uses only hours and minutes. Input with no digits from
	 * position 6 onward, or with non-digit fields, throws NumberFormatException or
	 * StringIndexOutOfBoundsException.
	 */
	public static String getConvertedTime(String time)
	{
		int hr = new Integer(time.substring(0,2)).intValue();
		// mnt is a float so mnt/60 keeps its fraction. In int arithmetic, 30/60 would give 0.
		float mnt = new Integer(time.substring(3,5)).intValue();
		int sec = new Integer(time.substring(6)).intValue();
		float fmnt = mnt/60;
		float ftime = hr + fmnt;
		return String.valueOf(ftime);
	}

	/**
	 * Reads characters 3-4 as the day, so the input is expected month-first with two-digit fields.
	 * Leading zeros drop, so "05" comes back as "5".
	 */
	public static String getDayOfDate(String date)
	{
		int day = new Integer(date.substring(3,5)).intValue();
		return String.valueOf(day);
	}

	/**
	 * Reads characters 0-1 as the month and subtracts one, matching java.util.Calendar's
	 * zero-based months: "01" gives "0" and "12" gives "11".
	 */
	public static String getMonthOfDate(String date)
	{
		int month = new Integer(date.substring(0,2)).intValue();
		month --;
		return String.valueOf(month);
	}

	/**
	 * Everything from character 6 to the end is parsed as the year, so trailing text after the
	 * year makes it throw.
	 */
	public static String getYearOfDate(String date)
	{
		int year = new Integer(date.substring(6)).intValue();
		return String.valueOf(year);
	}

	/**
	 * Looks up the device's OS name and OS service pack through PMUtil, converts them to product
	 * and service-pack ids, and asks ScanUtil for that device's patch details sorted on BULLETINID
	 * with "descending" and no search filter. Any exception along the way is logged and gives
	 * null.
	 */
	public static TableNavigatorModel getOSPatchIds(Integer deviceId)
	{
		try
		{
			Properties deviceInfoProp= PMUtil.getDeviceInfo(deviceId);
			String deviceName = deviceInfoProp.getProperty("DEVICENAME");
			String osName = deviceInfoProp.getProperty("OSNAME");
			String spName = deviceInfoProp.getProperty("OSSERVICEPACK");
			String version = deviceInfoProp.getProperty("VERSION");
			Integer osProductId = PMUtil.getProductId(osName);
			Integer osServicePackId = PMUtil.getServicePackId(spName);
			TableModel tableModel =  ScanUtil.getPatchDetails(deviceId, osProductId, osServicePackId, "BULLETINID", "descending", null, null);
			return (TableNavigatorModel)tableModel;
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"Exception : ",e);//No i18n
			return null;
		}
	}

	/**
	 * Runs an arbitrary query through the custom-view manager, then sets the page length to the
	 * total record count, so one page covers every matching record instead of a single page of the
	 * view. Any exception is printed and gives null.
	 */
	public static TableNavigatorModel getTableModel(SelectQuery sq)
	{
		try
		{
			CustomViewManager manager = PMUtil.getCVManagerForTable();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableNavigatorModel tableModel = (TableNavigatorModel) vData.getModel();
			long rowCount = ((NavigationModel) tableModel).getTotalRecordsCount();
			if(tableModel != null)
			{
				((NavigationModel) tableModel).setPageLength(rowCount);
			}
			return tableModel;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs the query and counts the rows the resulting DataObject holds for tableName; rows of the
	 * other joined tables are not counted. Counting walks the fetched rows in memory. Any
	 * exception is logged and gives 0, so callers cannot tell a failed query from an empty result.
	 */
	public static Integer getCount(SelectQuery sq, String tableName)
	{
		try
		{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dobj = perAPI.get(sq);
			Iterator itr = dobj.getRows(tableName);
			int counter = 0;
			while (itr.hasNext())
			{
				itr.next();
				counter++;
			}
			return new Integer(counter);
		}
		catch (Exception ex)
		{
			logger.log(Level.INFO,"Exception while fetching the counter ",ex);//No i18n
			return new Integer(0);
		}
	}

	/**
	 * Counts a device's patches, starting from DeviceToPatch joined to Patch and PMPatchType, with
	 * filters chosen from the device's TYPE property and the arguments. Windows devices with both
	 * productId and servicePackId are narrowed to that product and service pack. Linux devices
	 * with a groupName are narrowed to a LinuxAppGroup. select then adds one filter: severity
	 * label, reboot flag, or download state. The result is getCount over the Patch rows.
	 */
	public static Integer getSeverityCount(Integer deviceId, String select, String searchVal, Integer productId, Integer servicePackId, String groupName, String updates)
	{
		Properties prop = PMUtil.getDeviceInfo(deviceId);
		String type = prop.getProperty("TYPE");
		SelectQuery sq = new SelectQueryImpl(new Table("DeviceToPatch"));
		Join join1 = new Join("DeviceToPatch","Patch",new String[] {"PATCHID"},new String[] {"PATCHID"},2);
		sq.addJoin(join1);
		Join join1a = new Join("Patch","PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
		sq.addJoin(join1a);
		Criteria crt =  new Criteria(new Column("DeviceToPatch", "DEVICEID"), deviceId, 0);
		// Both ids must be present. If either is null, the Windows branch adds no product or
		// service-pack filter.
		if(type.equals("Windows") && productId != null && servicePackId != null)
		{
			Join joinA = new Join("Patch","MSAffectedServicePack",new String[] {"PATCHID"},new String[] {"PATCHID"},2);
			Join joinB = new Join("MSAffectedServicePack","Product",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2);
			Join joinC = new Join("MSAffectedServicePack","MSServicePack",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},2);
			sq.addJoin(joinA);
			sq.addJoin(joinB);
			sq.addJoin(joinC);
			Criteria crt1 =  new Criteria(new Column("Product", "PRODUCTID"), productId, 0);
			Criteria crt2 =  new Criteria(new Column("MSServicePack", "SERVICEPACKID"), servicePackId, 0);
			crt = crt.and(crt1).and(crt2);
		}
		else if (type.equals("Linux") && groupName != null)
		{
			Join join5 = new Join("Patch","LinuxPatch",new String[] {"PATCHID"},new String[] {"PATCHID"},2);
			// OSID comes from the device properties as an Integer and is converted to the OS name
			// that the LinuxAppGroup join compares with OSNAME.
			Integer osId = (Integer)prop.get("OSID");
			String osName = PMUtil.getLinuxOSName(osId);
			Criteria joinCrt1 = new Criteria(new Column("LinuxPatch", "APPNAME"), new Column("LinuxAppGroup", "APPNAME"), 0);
			Criteria joinCrt2 = new Criteria(new Column("LinuxAppGroup", "OSNAME"), osName, 0);
			Criteria joinCrt = joinCrt1.and(joinCrt2);
			Join join6 = new Join("LinuxPatch","LinuxAppGroup",joinCrt,1);
			sq.addJoin(join5);
			sq.addJoin(join6);
			Criteria grpCrt = null;
			// "others", in any letter case, compares LinuxAppGroup.GROUPNAME with null; any other
			// value must equal the group name exactly.
			if("others".equalsIgnoreCase(groupName))
			{
				grpCrt = new Criteria(new Column("LinuxAppGroup", "GROUPNAME"), null ,0);
			}
			else
			{
				grpCrt = new Criteria(new Column("LinuxAppGroup", "GROUPNAME"), groupName ,0);
			}
			crt = crt.and(grpCrt);
		}
		// "Security" selects PMPatchType.TYPE 0 and "NonSecurity" selects 1. This is the same pair
		// of codes getPatchCount uses.
		if("Windows".equals(type) && updates != null)
		{
			Criteria crtPatchType  = null;
			if("Security".equals(updates))
			{
				crtPatchType = new Criteria(new Column("PMPatchType","TYPE"), new Integer(0), 0);
			}
			else if("NonSecurity".equals(updates))
			{
				crtPatchType = new Criteria(new Column("PMPatchType","TYPE"), new Integer(1), 0);
			}
			crt = crt.and(crtPatchType);
		}
		// select must be non-null. "SeverityStatus", "Reboot" and "DownloadStatus" each add a
		// filter, and any other value adds none.
		if(select.equals("SeverityStatus"))
		{
			// The label goes through getSeverityInt, which ignores case and gives -1 for unknown
			// text.
			Integer severity = new Integer(ClientCommonUtil.getSeverityInt(searchVal));
			Criteria crt1 =  new Criteria(new Column("Patch", "SEVERITYID"), severity, 0);
			crt = crt.and(crt1);
		}
		else if(select.equals("Reboot"))
		{
			// Exactly "reboot" selects NOREBOOT "0". Every other searchVal, not only "noreboot",
			// selects "1".
			if (searchVal.equals("reboot"))
			{
				Criteria crt1 =  new Criteria(new Column("Patch", "NOREBOOT"), "0", 0);
				crt = crt.and(crt1);
			}
			else
			{
				Criteria crt1 =  new Criteria(new Column("Patch", "NOREBOOT"), "1", 0);
				crt = crt.and(crt1);
			}
		}
		else if(select.equals("DownloadStatus"))
		{
			// PatchStoreLocation is joined only for download-state searches. Its PATCHID is
			// selected under the alias DOWNLOADSTATUS so the fallback branch can test that aliased
			// column.
			Join joinA = new Join("Patch","PatchStoreLocation",new String[] {"PATCHID"},new String[] {"PATCHID"},1);
			sq.addJoin(joinA);
			Column col = new Column("PatchStoreLocation", "PATCHID", "DOWNLOADSTATUS");
			sq.addSelectColumn(col);
			if (searchVal.equals("downloaded"))
			{
				Criteria crt1 =  new Criteria(new Column("PatchStoreLocation", "STATUS"), "AVAILABLE", 0);//NO I18N
				crt = crt.and(crt1);
			}
			else if (searchVal.equals("downloadrunning"))
			{
				Criteria crt1 =  new Criteria(new Column("PatchStoreLocation", "STATUS"), "DLOAD_RUNNING", 0);//NO I18N
				crt = crt.and(crt1);
			}
			else
			{
				// The fallback, reached for any searchVal other than "downloaded" and
				// "downloadrunning", ORs a null test on the aliased PATCHID with two STATUS tests
				// that use comparator 1 against AVAILABLE and DLOAD_RUNNING.
				Criteria crt1 =  new Criteria(col, null, 0);
				Criteria crt2 = new Criteria(new Column("PatchStoreLocation", "STATUS"), "AVAILABLE", 1);//NO I18N
				Criteria crt3 = new Criteria(new Column("PatchStoreLocation", "STATUS"), "DLOAD_RUNNING", 1);//NO I18N
				Criteria crt4 = crt2.and(crt3);
				Criteria crt5 = crt1.or(crt4);
				crt = crt.and(crt5);
			}
		}
		Column col = new Column("Patch","PATCHID");
		sq.addSelectColumn(col);
		sq.setCriteria(crt);
		return getCount(sq,"Patch");//NO I18N
	}

	/**
	 * Counts DeviceInfo rows for one searchVal. "Scanned" joins DeviceToScanInfo, takes the latest
	 * SCANTIME per device as LastScanned, groups by DEVICEID and compares SCANTIME with null under
	 * comparator 1. "Agent" and "Remote" match DeviceInfo.MODE. Any other value counts every
	 * device.
	 */
	public static Integer getSystemCount(String searchVal)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("DeviceInfo"));
		if(searchVal.equals("Scanned"))
		{
			Join join1 = new Join("DeviceInfo","DeviceToScanInfo",new String[] {"DEVICEID"},new String[] {"DEVICEID"},1);
			sq.addJoin(join1);

		}
		Column col1 = new Column("DeviceInfo", "DEVICEID");
		sq.addSelectColumn(col1);
		if(searchVal.equals("Scanned"))
		{
			// Grouping by DEVICEID turns a device with several scans into one row, so each scanned
			// device is counted once.
			Column col = new Column("DeviceToScanInfo","SCANTIME").maximum();
			col.setColumnName("LastScanned");
			col.setColumnAlias("LastScanned");
			sq.addSelectColumn(col);
			Column grpCol = new Column("DeviceInfo","DEVICEID");
			sq.addGroupByColumn(grpCol);
			Criteria crt1 =  new Criteria(new Column("DeviceToScanInfo", "SCANTIME"), null, 1);//No I18N
			sq.setCriteria(crt1);
		}
		// The Agent and Remote branches call setCriteria themselves. Since searchVal holds one
		// value, these branches and the Scanned branch never apply together.
		if(searchVal.equals("Agent"))
		{
			Criteria crt1 =  new Criteria(new Column("DeviceInfo", "MODE"), "Agent", 0);//NO I18N
			sq.setCriteria(crt1);
		}
		else if(searchVal.equals("Remote"))
		{
			Criteria crt1 =  new Criteria(new Column("DeviceInfo", "MODE"), "Remote", 0);//NO I18N
			sq.setCriteria(crt1);
		}
		return getCount(sq,"DeviceInfo");//NO I18N
	}

	public static ArrayList getSystemList()
	{
		return getSystemList(null);
	}

	/**
	 * Returns DEVICEID values from DeviceInfo, either for every device or, when groupName is
	 * given, only for devices joined through DeviceToGroup to the DeviceGroup of that name. A
	 * failure is logged, and whatever had been collected is returned.
	 */
	public static ArrayList getSystemList(String groupName)
	{
		ArrayList deviceIdList = new ArrayList();
		try
		{
			SelectQuery sq = new SelectQueryImpl(new Table("DeviceInfo"));
			if(groupName != null)
			{
				Join join1 = new Join("DeviceInfo","DeviceToGroup",new String[] {"DEVICEID"},new String[] {"DEVICEID"},2);
				Join join2 = new Join("DeviceToGroup","DeviceGroup",new String[] {"GROUPID"},new String[] {"GROUPID"},2);
				sq.addJoin(join1);
				sq.addJoin(join2);
			}
			Column col1 = new Column("DeviceInfo", "DEVICEID");
			sq.addSelectColumn(col1);

			if(groupName != null)
			{
				Criteria crt = new Criteria(new Column("DeviceGroup", "GROUPNAME"), groupName, 0);
				sq.setCriteria(crt);
			}
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dobj = perAPI.get(sq);
			Iterator itr = dobj.getRows("DeviceInfo");//No i18n
			while(itr.hasNext())
			{
				Row rw = (Row)itr.next();
				Integer deviceId = (Integer)rw.get("DEVICEID");//No i18n
				deviceIdList.add(deviceId);
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.INFO,"Exception while fetching the deviceId list ",ex);//No i18n
		}
		return deviceIdList;
	}

	/**
	 * Short form with language 1 and no product, service-pack, Linux-group or update filters.
	 */
	public static Integer getPatchCount(String groupName,boolean isNew,String osType,String searchVal,boolean isObsolete,boolean isConfig)
	{
		return getPatchCount(groupName,isNew,osType,searchVal,null,null,null,null,isObsolete,isConfig,null);
	}

	/**
	 * Counts Patch rows that have a PMPatchLocation in the selected language (default 1) and pass
	 * every filter whose argument is set. The filters are ANDed into a criteria that starts as
	 * null and grows. searchVal selects at most one of: download state, informational, obsolete or
	 * other type, reboot flag, or severity label; unknown values add nothing. Each join is added
	 * only for the filter that reads it, so the criteria below depend on the join added earlier
	 * under the same condition.
	 */
	public static Integer getPatchCount(String groupName,boolean isNew,String osType,String searchVal,Integer productId, Integer servicePackId,String linuxGroupName,Integer selectedLanguageId,boolean isObsolete,boolean isConfig,String updates)
	{
		if(selectedLanguageId == null)
		{
			selectedLanguageId = new Integer(1);
		}
		SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
		Join joinPatchType = new Join("Patch","PMPatchType",new String[] {"PATCHID"},new String[] {"PATCHID"},2);
		sq.addJoin(joinPatchType);

		// PatchStoreLocation joins only for the three download-state values, the same three the
		// criteria block below tests.
		if(searchVal.equals("downloaded") || searchVal.equals("notdownloaded") || searchVal.equals("downloadrunning"))
		{
			Join joinA = new Join("Patch","PatchStoreLocation",new String[] {"PATCHID"},new String[] {"PATCHID"},1);
			sq.addJoin(joinA);
		}
		if (isNew)
		{
			Join joinB = new Join("Patch","NewPatchInfo",new String[] {"PATCHID"},new String[] {"PATCHID"},1);
			sq.addJoin(joinB);
		}
		if(osType != null && osType.equalsIgnoreCase("windows"))
		{
			Join join1 = new Join("Patch","MSPatch",new String[] {"PATCHID"},new String[] {"PATCHID"},2);
			sq.addJoin(join1);
		}
		if(osType != null && (osType.equalsIgnoreCase("redhat") || osType.equalsIgnoreCase("debian") || osType.equalsIgnoreCase("suse")))
		{
			Join join1 = new Join("Patch","LinuxPatch",new String[] {"PATCHID"},new String[] {"PATCHID"},2);
			sq.addJoin(join1);
		}
		// The language test is part of this join's condition, not of the WHERE criteria set at the
		// end.
		Criteria crtML1 =  new Criteria(new Column("Patch", "PATCHID"), new Column("PMPatchLocation", "PATCHID"), 0);
		Criteria crtML2 = new Criteria(new Column("PMPatchLocation", "LANGUAGEID"), selectedLanguageId, 0);
		Criteria crtML = crtML1.and(crtML2);
		Join joinML = new Join("Patch","PMPatchLocation",crtML,2);
		sq.addJoin(joinML);

		// Windows product filtering goes through MSAffectedServicePack, MSServicePack and
		// MSProduct. Other OS types go through AffectedProduct. Both paths also join Bulletin.
		if(productId != null)
		{
			if(osType != null && osType.equalsIgnoreCase("windows"))
			{
				Join join1 = new Join("Patch","MSAffectedServicePack",new String[] {"PATCHID"},new String[] {"PATCHID"},2);
				Join join2 = new Join("MSAffectedServicePack","MSServicePack",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},2);
				Join join3 = new Join("MSAffectedServicePack","MSProduct",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2);
				Join join4 = new Join("MSProduct","Product",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2);
				Join join5 = new Join("Patch","Bulletin",new String[] {"BULLETINID"},new String[] {"BULLETINID"},2);
				sq.addJoin(join1);
				sq.addJoin(join2);
				sq.addJoin(join3);
				sq.addJoin(join4);
				sq.addJoin(join5);
			}
			else
			{
				Join join1 = new Join("Patch","AffectedProduct",new String[] {"PATCHID"},new String[] {"PATCHID"},2);
				Join join2 = new Join("AffectedProduct","Product",new String[] {"PRODUCTID"},new String[] {"PRODUCTID"},2);
				Join join3 = new Join("Patch","Bulletin",new String[] {"BULLETINID"},new String[] {"BULLETINID"},2);
				sq.addJoin(join1);
				sq.addJoin(join2);
				sq.addJoin(join3);
				if(linuxGroupName != null)
				{
					// productId is passed to getLinuxOSName here, and LinuxAppGroup rows are
					// joined on APPNAME for the OS name it returns.
					String osName = PMUtil.getLinuxOSName(productId);
					Criteria joinCrt1 = new Criteria(new Column("LinuxPatch", "APPNAME"), new Column("LinuxAppGroup", "APPNAME"), 0);
					Criteria joinCrt2 = new Criteria(new Column("LinuxAppGroup", "OSNAME"), osName, 0);
					Criteria joinCrt = joinCrt1.and(joinCrt2);
					Join join5 = new Join("LinuxPatch","LinuxAppGroup",joinCrt,1);
					sq.addJoin(join5);
				}
			}
		}

		Column col1 = new Column("Patch", "PATCHID");
		sq.addSelectColumn(col1);

		Criteria criteria = null;
		if(osType != null && (osType.equalsIgnoreCase("redhat") || osType.equalsIgnoreCase("debian") || osType.equalsIgnoreCase("suse")))
		{
			//100000 is for redhat  200000 is for debian and 300000 is for suse
			if(osType.equalsIgnoreCase("redhat"))
			{
				// The range for each distribution is bounded by the PATCHID bases named in the
				// comment above: redhat between 100000 and 200000 under comparators 4 and 7,
				// debian between 200000 and 300000, and suse from 300000 with no upper bound.
				Criteria crt1 = new Criteria(new Column("LinuxPatch","PATCHID"), new Long(100000), 4);
				Criteria crt2 = new Criteria(new Column("LinuxPatch","PATCHID"), new Long(200000), 7);
				Criteria crt = crt1.and(crt2);
				criteria = criteria == null ? crt : criteria.and(crt);
			}
			else if(osType.equalsIgnoreCase("debian"))
			{
				Criteria crt1 = new Criteria(new Column("LinuxPatch","PATCHID"), new Long(200000), 4);
				Criteria crt2 = new Criteria(new Column("LinuxPatch","PATCHID"), new Long(300000), 7);
				Criteria crt = crt1.and(crt2);
				criteria = criteria == null ? crt : criteria.and(crt);
			}
			else if(osType.equalsIgnoreCase("suse"))
			{
				Criteria crt = new Criteria(new Column("LinuxPatch","PATCHID"), new Long(300000), 4);
				criteria = criteria == null ? crt : criteria.and(crt);
			}
		}

		if(searchVal.equals("downloaded") || searchVal.equals("notdownloaded") || searchVal.equals("downloadrunning"))
		{
			// The PatchStoreLocation PATCHID is selected under alias DOWNLOADSTATUS so the
			// "notdownloaded" branch can put a null test on it.
			Column col = new Column("PatchStoreLocation", "PATCHID", "DOWNLOADSTATUS");
			sq.addSelectColumn(col);
			if (searchVal.equals("downloaded"))
			{
				Criteria crt =  new Criteria(new Column("PatchStoreLocation", "STATUS"), "AVAILABLE", 0);//NO I18N
				criteria = criteria == null ? crt : criteria.and(crt);
			}
			else if (searchVal.equals("downloadrunning"))
			{
				Criteria crt =  new Criteria(new Column("PatchStoreLocation", "STATUS"), "DLOAD_RUNNING", 0);//NO I18N
				criteria = criteria == null ? crt : criteria.and(crt);
			}
			else
			{
				// "notdownloaded" ORs that null test with two STATUS tests that use comparator 1
				// against AVAILABLE and DLOAD_RUNNING; this is the same construction as
				// getSeverityCount.
				Criteria crt1 =  new Criteria(col, null, 0);
				Criteria crt2 = new Criteria(new Column("PatchStoreLocation", "STATUS"), "AVAILABLE", 1);//NO I18N
				Criteria crt3 = new Criteria(new Column("PatchStoreLocation", "STATUS"), "DLOAD_RUNNING", 1);//NO I18N
				Criteria crt4 = crt2.and(crt3);
				Criteria crt = crt1.or(crt4);
				criteria = criteria == null ? crt : criteria.and(crt);
			}
		}
		if(isNew)
		{
			// For new patches, NewPatchInfo.PATCHID is compared with null under comparator 1. This
			// relies on the NewPatchInfo join added above only when isNew is set.
			Column col = new Column("NewPatchInfo", "PATCHID");
			sq.addSelectColumn(col);
			Criteria crt = new Criteria(col, null, 1);
			criteria = criteria == null ? crt : criteria.and(crt);
		}
		// The patch-group joins are added here, right next to the GROUPNAME test that reads them.
		if(groupName != null)
		{
			Join join1 = new Join("Patch","PatchToGroup",new String[] {"PATCHID"},new String[] {"PATCHID"},2);
			Join join2 = new Join("PatchToGroup","PatchGroup",new String[] {"PATCHGROUPID"},new String[] {"PATCHGROUPID"},2);
			sq.addJoin(join1);
			sq.addJoin(join2);
			Criteria crt = new Criteria(new Column("PatchGroup", "GROUPNAME"), groupName, 0);
			criteria = criteria == null ? crt : criteria.and(crt);
		}
		// The code matches the spelling "obselete". "othertypepatches" combines ISCONFIGURATION
		// compared with "true" under comparator 1 and SBID compared with "0" under comparator 0.
		if(searchVal.equals("informational") || searchVal.equals("obselete") || searchVal.equals("othertypepatches"))
		{
			if(searchVal.equals("informational")){
				Column col = new Column("Patch", "ISCONFIGURATION");
				sq.addSelectColumn(col);
				Criteria crt = new Criteria(new Column("Patch", "ISCONFIGURATION"), "true", 0);//NO I18N
				criteria = criteria == null ? crt : criteria.and(crt);	
			}
			else if (searchVal.equals("obselete"))
			{
				Criteria crt = new Criteria(new Column("Patch", "SBID"), "0", 1);//NO I18N
				criteria = criteria == null ? crt : criteria.and(crt);
			}
			else 
			{
				Criteria crt1 = new Criteria(new Column("Patch", "ISCONFIGURATION"), "true", 1);//NO I18N
				Criteria crt2 = new Criteria(new Column("Patch", "SBID"), "0", 0);//NO I18N
				Criteria crt = crt1.and(crt2);
				criteria = criteria == null ? crt : criteria.and(crt);
			}
		}
		if(searchVal.equals("reboot") || searchVal.equals("noreboot"))
		{
			if (searchVal.equals("reboot"))
			{
				Criteria crt =  new Criteria(new Column("Patch", "NOREBOOT"), "0", 0);
				criteria = criteria == null ? crt : criteria.and(crt);
			}
			else
			{
				Criteria crt =  new Criteria(new Column("Patch", "NOREBOOT"), "1", 0);
				criteria = criteria == null ? crt : criteria.and(crt);
			}
		}
		// The severity labels must arrive in lower case to enter this branch, even though
		// getSeverityInt itself ignores case.
		if(searchVal.equals("important") || searchVal.equals("critical") || searchVal.equals("moderate") || searchVal.equals("low") || searchVal.equals("unrated"))
		{
			int severityInt = ClientCommonUtil.getSeverityInt(searchVal);
			Criteria crt = new Criteria(new Column("Patch", "SEVERITYID"), new Integer(severityInt), 0);//NO I18N
			criteria = criteria == null ? crt : criteria.and(crt);
		}
		if(productId != null)
		{
			Criteria crt = null;
			// servicePackId is used only when osType equals "Windows" exactly. A null osType
			// combined with a productId throws here.
			if(osType.equals("Windows"))
			{
				Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, 0);
				if(servicePackId != null)
				{
					Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), servicePackId, 0);
					crt = crt1.and(crt2);
				}
				else
				{
					crt = crt1;
				}
			}
			else 
			{
				crt = new Criteria(new Column("Product", "PRODUCTID"), productId, 0);
			}
			criteria = criteria == null ? crt : criteria.and(crt);
		}
		if(linuxGroupName != null)
		{
			Criteria crt = null;
			// "Others", in any letter case, compares LinuxAppGroup.GROUPNAME with null; any other
			// name must match exactly.
			if("Others".equalsIgnoreCase(linuxGroupName))
			{
				crt = new Criteria(new Column("LinuxAppGroup", "GROUPNAME"), null ,0);
			}
			else
			{
				crt = new Criteria(new Column("LinuxAppGroup", "GROUPNAME"), linuxGroupName ,0);
			}
			criteria = criteria == null ? crt : criteria.and(crt);
		}
		// isObsolete and isConfig add the same SBID and ISCONFIGURATION tests as "obselete" and
		// "informational", but as flags, so they can combine with any other searchVal filter.
		if(isObsolete)
		{
			Criteria crtObsolete = new Criteria(new Column("Patch", "SBID"), "0", 1);//NO I18N
			criteria = criteria == null ? crtObsolete : criteria.and(crtObsolete);
		}
		if(isConfig)
		{
			Criteria crtConfig = new Criteria(new Column("Patch", "ISCONFIGURATION"), "true", 0);//NO I18N
			criteria = criteria == null ? crtConfig : criteria.and(crtConfig);
		}
		// Same Security/NonSecurity mapping to PMPatchType.TYPE 0 and 1 as getSeverityCount,
		// applied only when osType is exactly "Windows".
		if("Windows".equals(osType) && updates != null)
		{
			Criteria crtUpdateType  = null;
			if("Security".equals(updates))
			{
				crtUpdateType= new Criteria(new Column("PMPatchType","TYPE"), new Integer(0), 0);
			}
			else if("NonSecurity".equals(updates))
			{
				crtUpdateType = new Criteria(new Column("PMPatchType","TYPE"), new Integer(1), 0);
			}
			criteria = criteria == null ? crtUpdateType : criteria.and(crtUpdateType);
		}
		sq.setCriteria(criteria);
		return  getCount(sq,"Patch");//NO I18N
	}

	/**
	 * Counts getDeviceHistoryAction rows for a device. "TYPE" narrows to a known task label.
	 * "STATUS" matches searchVal against any of the SCANSTATUS, PATCHSTATUS, SPSTATUS or
	 * AGENTSTATUS aliases, and the four tests are ORed.
	 */
	public static Integer getDeviceHistoryTaskCount(Integer deviceId, String select, String searchVal)
	{
		SelectQuery sq = ClientCommonUtil.getDeviceHistoryAction(deviceId);
		Criteria crt =sq.getCriteria();
		if(select.equals("TYPE"))
		{      // No I18N
			Integer intTaskType = new Integer(ClientCommonUtil.getTaskTypeConstant(searchVal));
			if(intTaskType.intValue() != 0)
			{
				Criteria crt1 =  new Criteria(new Column("PMTaskDetails", "TYPE"), intTaskType, 0); // No I18N
				crt = crt.and(crt1);
			}
		}
		else if(select.equals("STATUS"))
		{
			Criteria searchCri1 = PMUtil.getSearchCriteria(sq, "SCANSTATUS", searchVal);
			Criteria searchCri2 = PMUtil.getSearchCriteria(sq, "PATCHSTATUS", searchVal);
			Criteria searchCri3 = PMUtil.getSearchCriteria(sq, "SPSTATUS", searchVal);
			Criteria searchCri4 = PMUtil.getSearchCriteria(sq, "AGENTSTATUS", searchVal);
			// "completed" also accepts patch and service-pack statuses "Installed", "UnInstalled"
			// and "AIP Synched". Scan and agent statuses still have to match "completed" itself.
			if(searchVal.equalsIgnoreCase("completed"))
			{
				searchCri2 = searchCri2.or(PMUtil.getSearchCriteria(sq, "PATCHSTATUS", "Installed"));
				searchCri2 = searchCri2.or(PMUtil.getSearchCriteria(sq, "PATCHSTATUS", "UnInstalled"));
				searchCri2 = searchCri2.or(PMUtil.getSearchCriteria(sq, "PATCHSTATUS", "AIP Synched"));
				searchCri3 = searchCri3.or(PMUtil.getSearchCriteria(sq, "SPSTATUS", "Installed"));
				searchCri3 = searchCri3.or(PMUtil.getSearchCriteria(sq, "SPSTATUS", "UnInstalled"));
				searchCri3 = searchCri3.or(PMUtil.getSearchCriteria(sq, "SPSTATUS", "AIP Synched"));
			}
			Criteria searchCri = searchCri1.or(searchCri2).or(searchCri3).or(searchCri4);
			crt = crt.and(searchCri);
		}
		sq.setCriteria(crt);
		return getCount(sq,"PMTaskDetails"); // No I18N
	}

	public static Integer getTaskCount(String select, String searchVal)
	{
		return getTaskCount(select, searchVal, null);
	}

	/**
	 * Counts PMTaskDetails rows by type, status or both, optionally limited to the task ids
	 * getDeploymentTaskForSystemGroups returns for groupName. "TYPE,STATUS" splits searchVal at
	 * the first comma: "Scan,Completed" filters on type 9 and STATUS "Completed". Without a comma
	 * no filter is set. Unlike plain "TYPE", an unknown type label here still filters on 0.
	 */
	public static Integer getTaskCount(String select, String searchVal, String groupName)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));
		Column col1 = new Column("PMTaskDetails", "TASKID");
		sq.addSelectColumn(col1);
		if(select.equals("TYPE"))
		{      // No I18N
			Integer intTaskType = new Integer(ClientCommonUtil.getTaskTypeConstant(searchVal));
			if(intTaskType.intValue() != 0)
			{
				Criteria crt =  new Criteria(new Column("PMTaskDetails", "TYPE"), intTaskType, 0); // No I18N
				sq.setCriteria(crt);
			}
		}
		else if(select.equals("STATUS"))
		{
			Criteria crt = new Criteria(new Column("PMTaskDetails", "STATUS"), searchVal, 0); // No I18N
			sq.setCriteria(crt);
		}
		else if (select.equals("TYPE,STATUS"))
		{
			int temp = searchVal.indexOf(",");
			if(temp>=0)
			{
				String searchVal1 = searchVal.substring(0,temp);
				String searchVal2 = searchVal.substring(temp+1);
				Integer intTaskType = new Integer(ClientCommonUtil.getTaskTypeConstant(searchVal1));
				Criteria crt1 =  new Criteria(new Column("PMTaskDetails", "TYPE"), intTaskType, 0); // No I18N
				Criteria crt2 = new Criteria(new Column("PMTaskDetails", "STATUS"), searchVal2, 0); // No I18N
				Criteria crt = crt1.and(crt2);
				sq.setCriteria(crt);
			}
		}
		Criteria crtGroup = null;
		if(groupName != null)
		{
			ArrayList deviceList = ClientCommonUtil.getDeploymentTaskForSystemGroups(groupName);
			int size = deviceList.size();
			Long intDeviceIds[] = new Long[size];
			for (int i = 0; i < size; i++)
                        {
				// Each element is a Long TASKID from getDeploymentTaskForSystemGroups; a non-Long
				// element throws ClassCastException.
				intDeviceIds[i] = (Long)(Long)deviceList.get(i);
			}
                        // The TASKID test uses comparator 8 with the whole array. It is ANDed onto
                        // a type or status criteria already set, or used alone when there is none.
                        crtGroup = new Criteria(new Column("PMTaskDetails", "TASKID"), intDeviceIds, 8);
			Criteria crtA =  sq.getCriteria();
			crtA = crtA != null ? crtA.and(crtGroup) : crtGroup;
			sq.setCriteria(crtA);
		}
		return getCount(sq,"PMTaskDetails");
	}

	public static Integer getScheduleTaskCount(String taskType)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));

		//Join between 'PMTaskDetails' and 'PMScheduledTaskDetails'
		Join join1 = new Join("PMTaskDetails","PMScheduledTaskDetails",new String[] {"TASKID"},new String[] {"TASKID"},2);
		// Same joins and type filter as getScheduleTableModel, without the search filter or
		// sorting.
		Join join2 = new Join("PMScheduledTaskDetails","Task_Input",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},1);
		Join join3 = new Join("PMScheduledTaskDetails","Schedule",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},2);

		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);

		Column col1 = new Column("PMTaskDetails", "TASKID");
		sq.addSelectColumn(col1);
		//Setting the criteria
		Integer intTaskType = new Integer(ClientCommonUtil.getTaskTypeConstant(taskType));
		// An unknown taskType filters on 0 here, as in getScheduleTableModel.
		Criteria crt =  new Criteria(new Column("PMTaskDetails", "TYPE"), intTaskType, 0); // No I18N
		sq.setCriteria(crt);
		return getCount(sq,"PMTaskDetails");
	}

	public static double[][] getThisMonthDeployments(String select)
	{
		// The deployment report is built with every filter null, then bucketed by its
		// COMPLETIONTIME values.
		TableNavigatorModel tm = DeploymentReportAction.getDeploymentReportTableModel( null, null, null, null, null);
		return ClientCommonUtil.getThisMonthCount(tm,"COMPLETIONTIME",select);
	}
	/**
	 * Buckets the rows of tm by the epoch-millisecond value in colName, relative to today's date
	 * in the default Calendar. "ThisMonth" gives 31 day-of-month buckets; "ThisWeek" and
	 * "SelectWeekN" give 7 day-of-week buckets. Rows with a null value, or from another year or
	 * month, are skipped. The counts are returned in the single row count[0]. Any other select
	 * value counts nothing and returns 31 zeros.
	 */
	public static double[][] getThisMonthCount(TableNavigatorModel tm , String colName, String select)
	{
		Properties prop = new Properties();
		Date today = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		// cal starts on today to capture the reference year, month and week; it is then reused for
		// each row's timestamp, so these values must be read first.
		int date_today = cal.get(cal.DATE);
		int thisMonth = cal.get(cal.MONTH);
		int thisYear = cal.get(cal.YEAR);
		int len = tm.getRowCount();
		int thisWeek = cal.get(cal.WEEK_OF_MONTH);
		int count_length = 31;
		if(select.equals("ThisMonth"))
          {
            count_length = 31;
           }                                   
		else if(select.equals("ThisWeek") || select.indexOf("SelectWeek") == 0)
       {     
         count_length = 7;
        }
   		int week_of_mon = 1;
     	if(select.indexOf("SelectWeek") == 0)  // select value will be of  "SelectWeek1","SelectWeek2","SelectWeek3","SelectWeek4","SelectWeek5"
		{                            
                // Only the last character is read, so "SelectWeek3" gives week 3 and a week number
                // of two digits cannot be expressed.
                String temp = ""+select.charAt(select.length()-1);
			   week_of_mon = new Integer(temp).intValue();
        }
		double count[][] = new double[1][count_length];
		for(int j =0 ; j < count[0].length ; j++)
		{
			count[0][j] = 0;
		}
		for(int i=0;i<len;i++)
		{
			Object objval = WebUtil.getFieldValue(tm,colName,i);
			if(objval!= null)
			{
				String val = objval.toString();
				// The value is parsed as milliseconds since the epoch; a non-numeric value throws
				// NumberFormatException.
				Long l = new Long(val);
				long time = l.longValue();
				Date d = new Date(time);
				cal.setTime(d);
				int year = cal.get(cal.YEAR);
				int day = cal.get(cal.DATE);
				int month = cal.get(cal.MONTH);
				int week = cal.get(cal.WEEK_OF_MONTH);
		         if(select.equals("ThisMonth"))
                {
                if((thisYear == year) && (thisMonth==month) )
                {       
                 // Day 15 of the current month goes to index 14. In months shorter than 31 days
                 // the trailing slots stay at 0.
                 count[0][day-1] = count[0][day-1] + 1;
                }              
               }  
               else if(select.equals("ThisWeek")) 
               {
                // The current-week test also requires the current month, so a week that starts in
                // the previous month counts only its days in this month.
                if((thisYear == year) && (thisMonth==month) && (thisWeek == week)) 
                 {                
                  // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Sunday lands in
                  // index 0 and a Saturday in index 6.
                  count[0][cal.get(cal.DAY_OF_WEEK)-1] = count[0][cal.get(cal.DAY_OF_WEEK)-1] + 1;
                 }
               }
               else if(select.indexOf("SelectWeek") == 0)
               {
                  // week_of_mon is compared with WEEK_OF_MONTH in the current month. How dates
                  // fall into weeks follows the default locale's first day of the week.
                  if((thisYear == year) && (thisMonth==month) && (week == week_of_mon) )
                  {                
                    count[0][cal.get(cal.DAY_OF_WEEK)-1] = count[0][cal.get(cal.DAY_OF_WEEK)-1] + 1;
                  }    
               }    			   	 
			}
		}
		return count;
	}

	/**
	 * Form with no priority groups; the container passed in is discarded.
	 */
	public static ArrayList getGroups(Integer deviceId)
	{
		return getGroups(deviceId, new ArrayList(), new ArrayList());
	}

	/**
	 * Returns the names of the device's groups, with GROUPID tested against 5 under comparator 5.
	 * Given a non-empty highPriorityGroupIdList of String ids, the names of those groups come
	 * first in that list's order, then the rest in query order, and container receives "true" or
	 * "false" for each returned name in the same order. Example: groups 2=A, 7=B and 9=C with
	 * priorities ["9","4"] give [C, A, B] and container ["true","false","false"]. Without
	 * priorities, container is left untouched.
	 */
	public static ArrayList getGroups(Integer deviceId, ArrayList highPriorityGroupIdList, ArrayList container)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("DeviceToGroup"));
		Join join1 = new Join("DeviceToGroup","DeviceGroup",new String[] {"GROUPID"},new String[] {"GROUPID"},2);
		sq.addJoin(join1);
		Column col1 = new Column("DeviceToGroup","DEVICEID");
		Column col2 = new Column("DeviceGroup","GROUPID");
		Column col3 = new Column("DeviceGroup","GROUPNAME");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		Criteria crt = new Criteria(col1, deviceId, 0);
		Criteria crt1 = new Criteria(col2,new Integer(5),5);
		crt = crt.and(crt1);
		sq.setCriteria(crt);
		ArrayList groupNames = new ArrayList();
		ArrayList groupIds = new ArrayList();
		try
		{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dobj = perAPI.get(sq);
			Iterator itr = dobj.getRows("DeviceGroup");//No i18n
			while ( itr.hasNext())
			{
				Row row = (Row)itr.next();
				String gName = row.get("GROUPNAME").toString();//No i18n
				Integer gId = (Integer)row.get("GROUPID");//No i18n
				// Ids are stored as strings so they compare equal to the String entries of
				// highPriorityGroupIdList.
				groupIds.add(gId+"");
				groupNames.add(gName);
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception while fetching the groups for a deviceid ",ex);//No i18n
		}
		// A query failure leaves both lists empty, so this path then returns an empty result.
		if(highPriorityGroupIdList!=null && highPriorityGroupIdList.size() != 0)
		{
			ArrayList groupNames1 = new ArrayList();
			int len = highPriorityGroupIdList.size();
			for(int i = 0; i<len; i++)
			{
				String gId = (String)highPriorityGroupIdList.get(i);
				if(groupIds.contains(gId))
				{
					groupNames1.add(groupNames.get(groupIds.indexOf(gId)));
					container.add("true");
				}
			}
			len = groupNames.size();
			for(int i = 0; i<len; i++)
			{
				// The second pass tests membership by name, so a second group with an
				// already-listed name is not added again.
				if(groupNames1.contains(groupNames.get(i)) == false)
				{
					groupNames1.add(groupNames.get(i));
					container.add("false");
				}
			}
			return groupNames1;
		}
		return groupNames;
	}

	/**
	 * Returns the URL from PMUtil.getLocalPQWebURL.
	 */
	public static String getPQWebURL(boolean isSecured)
	{
		String webUrl = PMUtil.getLocalPQWebURL();
		return webUrl;
	}

	/**
	 * Returns the CVEID strings of CVEDetail rows whose ADVISORYID equals bulletinId, reached
	 * through a join on Patch.BULLETINID. A null bulletinId returns an empty list without running
	 * a query, and a failed query returns whatever was collected.
	 */
	public static ArrayList getCVEID(String bulletinId)
	{
		ArrayList cveids = new ArrayList();
		if(bulletinId == null)
		{
			return cveids;
		}
		SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
		Join join1 = 
			new Join("Patch","CVEDetail",new String[] {"BULLETINID"},new String[] {"ADVISORYID"},1);
		sq.addJoin(join1);
		Column col1 = new Column("Patch","PATCHID");
		Column col2 = new Column("CVEDetail","ADVISORYID");
		Column col3 = new Column("CVEDetail","CVEID");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		Criteria crt =  new Criteria(col2, bulletinId, 0);
		sq.setCriteria(crt);
		try
		{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dobj = perAPI.get(sq);
			Iterator itr = dobj.getRows("CVEDetail");//No i18n
			while(itr.hasNext())
			{
				Row row = (Row)itr.next();
				String cveid =  row.get("CVEID").toString();//No i18n
				cveids.add(cveid);
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception while fetching the cveids for a bulletinid ",ex);//No i18n
		}
		return cveids;
        }

        /**
         * Asks PMUtil whether product 30000 is supported. An exception is logged and counts as not
         * supported.
         */
        public static boolean isSuseSupported()
        {
                boolean supported = false;
               try{
                       supported = PMUtil.isProductSupported(new Integer(30000));
               }
                catch(Exception ex)
                {
                         logger.log(Level.INFO,"Exception while checking for SUSE support ",ex);//No i18n
                }
                return supported;
        }

        /**
         * True when a Product row has a PRODUCTID bounded by 20000 and 30000 under comparators 4
         * and 7. False when there is none or the lookup throws.
         */
        public static boolean isDebianSupported()
        {
                try{
                Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), new Integer(20000), 4);
                Criteria crt2 = new Criteria(new Column("Product", "PRODUCTID"), new Integer(30000), 7);
                Criteria crt = crt1.and(crt2);
                Persistence perAPI = PMUtil.getPersistenceAPI();
                DataObject dobj = perAPI.get("Product",crt);
                if(dobj.isEmpty())
                {
                         return false;
                 }
                 else
                {
                         return true;
                }
                }
                catch(Exception ex)
                {
                         logger.log(Level.INFO,"Exception while checking for Debian support ",ex);//No i18n
                        return false;
                }
        }

	/**
	 * Normalises a download-status word, ignoring case, to the STATUS value stored in
	 * PatchStoreLocation. "available" or "downloaded" gives AVAILABLE, "notavailable" or
	 * "notdownloaded" gives NOT_AVAILABLE, and "running", "failed" and "scheduled" give the DLOAD_
	 * forms. Null or any other word gives the empty string.
	 */
	public static String getCorrectDownloadStatus(String dloadstatus)
	{               	
		if(dloadstatus != null)
		{
			String temp = dloadstatus.toLowerCase();
			if(temp.equals("available") || temp.equals("downloaded"))
			{
				return "AVAILABLE";
			}
			else if(temp.equals("notavailable") || temp.equals("notdownloaded"))
			{
				return "NOT_AVAILABLE";
			}
			else if(temp.equals("running"))
			{
				return "DLOAD_RUNNING";
			}
			else if(temp.equals("failed"))
			{
				return "DLOAD_FAILED";
			}
			else if(temp.equals("scheduled"))
			{
				return "DLOAD_SCHEDULED";
			}
		}
		return "";
	}

	/**
	 * Loads PMUtil's office-edition Properties for each id and keys them by the Long id. Every
	 * element must be a Long, and a repeated id keeps the later lookup.
	 */
	public static HashMap getOfficeEditionConfig(ArrayList oeditionIdList, String type)
	{
		HashMap map = new HashMap();
		int size = oeditionIdList.size();
		for(int i=0; i<size; i++)
		{
			Long oeditionId = (Long)oeditionIdList.get(i);
			Properties prop = PMUtil.getOfficeEditionProp(oeditionId, type);
			map.put(oeditionId, prop);
		}
		return map;
	}
	
	//Get CustomMessage for Deploy Operation
	
	public static String getDeployCustomMessage(Long searchid) throws Exception {
		// Returns the trimmed MESSAGE of the PMMessage row with the given PMMESSAGEID, or null
		// when no row exists. It reads through DataAccess directly and lets exceptions reach the
		// caller.
		SelectQuery sq = new SelectQueryImpl(new Table("PMMessage"));
		Column col = new Column("PMMessage", "*");
		sq.addSelectColumn(col);
		Criteria crt = new Criteria(new Column("PMMessage", "PMMESSAGEID"), searchid,0); 
		sq.setCriteria(crt);
		DataObject dObj = DataAccess.get(sq);
		if (dObj != null && !dObj.isEmpty())
		{
			Row row = dObj.getFirstRow("PMMessage");
			String customMessage = row.get("MESSAGE").toString();
			if(customMessage != null){
				customMessage = customMessage.trim();
			}
			return customMessage;			
		}			
		return null;		
		}
	
	/**
	 * Writes the message for searchid: an existing PMMessage row gets the trimmed comment,
	 * otherwise a new row with that id and comment is added. A null comment throws before any
	 * database work, and persistence errors propagate to the caller.
	 */
	public static void updateDeployCustomMessage(Long searchid, String comment)throws Exception
	{
		comment = comment.trim();
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		DataObject dataObject = (DataObject)DataAccess.constructDataObject();
		DataObject persistenceDO = null;
		SelectQuery sq = new SelectQueryImpl(new Table("PMMessage"));
		Column col = new Column("PMMessage", "*");
		sq.addSelectColumn(col);
		Criteria crt = new Criteria(new Column("PMMessage", "PMMESSAGEID"), searchid,0); 
		sq.setCriteria(crt);

		// The DataObject built by constructDataObject is replaced by the query result, so the
		// insert branch below adds the new row to that returned object.
		dataObject = persistenceAPI.get(sq);
		if (dataObject != null && !dataObject.isEmpty()) 
		{
		    Row row = dataObject.getFirstRow("PMMessage");
			row.set("MESSAGE", comment);
			dataObject.updateRow(row);
			persistenceDO = persistenceAPI.update(dataObject);
		}
		else
		{
			Row newRow = new Row("PMMessage");
			newRow.set("MESSAGE", comment);
			newRow.set("PMMESSAGEID", searchid);
			dataObject.addRow(newRow);
			persistenceDO = persistenceAPI.add(dataObject);		
		}
	}
	
	/**
	 * Splits "patch:language" pairs into two parallel comma-separated strings under the keys
	 * patchList and languageList. Example: ["101:1","102:3"] gives "101,102" and "1,3". A null or
	 * empty array gives two empty strings. An element without ':' throws
	 * StringIndexOutOfBoundsException.
	 */
	public static Properties parsePatchAndLanguageToString(String[] arr)
	{
		String patchStr  = "";
		String languageStr = "";
		for(int i=0; arr != null && i<arr.length; i++)
		{
			String str = arr[i];
			String patchIdStr = str.substring(0, str.indexOf(":"));
			String languageIdStr = str.substring(str.indexOf(":")+1);
			if(i == 0)
			{
				patchStr = patchIdStr;
				languageStr = languageIdStr;
			}
			else
			{
				patchStr += ("," + patchIdStr);
				languageStr += ("," + languageIdStr);
			}
		}
		Properties prop = new Properties();
		prop.put("patchList", patchStr);
		prop.put("languageList", languageStr);
		return prop;
	}
	/**
	 * Splits str on any character in delim and parses each token as a Long. StringTokenizer skips
	 * empty tokens, so "1,2,,3" gives [1, 2, 3]. A non-numeric token throws NumberFormatException.
	 */
	public static ArrayList convertAsLongList(String str, String delim)
	{
		StringTokenizer stt = new StringTokenizer(str, delim);
		ArrayList list = new ArrayList();
		while(stt.hasMoreTokens())
		{
			String temp = stt.nextToken();
			list.add(new Long(temp));
		}
		return list;
	}

	/**
	 * Integer version of convertAsLongList, with the same handling of empty and non-numeric
	 * tokens.
	 */
	public static ArrayList convertAsIntegerList(String str, String delim)
	{
		StringTokenizer stt = new StringTokenizer(str, delim);
		ArrayList list = new ArrayList();
		while(stt.hasMoreTokens())
		{
			String temp = stt.nextToken();
			list.add(new Integer(temp));
		}
		return list;
	}
	/**
	 * Same tokenising as convertAsLongList, keeping the tokens as strings; " a, b" split on ","
	 * gives " a" and " b" with their spaces.
	 */
	public static ArrayList convertAsStringList(String str, String delim)
	{
		StringTokenizer stt = new StringTokenizer(str, delim);
		ArrayList list = new ArrayList();
		while(stt.hasMoreTokens())
		{
			String temp = stt.nextToken();
			list.add(temp);
		}
		return list;
	}
	
	/**
	 * Converts each element to its toString form, in order; a null element throws.
	 */
	public static ArrayList convertAsStringList(ArrayList deviceGroupIds){
		ArrayList list = new ArrayList();
		int size = deviceGroupIds.size();
		for(int i = 0; i < size; i++){
			list.add(deviceGroupIds.get(i).toString());
		}
		return list;
		}
	
	/**
	 * Converts each element to its toString form; a null array or element throws.
	 */
	public static String[] convertAsStringArray(Object[] objValues){
		String[] strArray  = new String[objValues.length];
		for(int i=0; i<objValues.length; i++){
			strArray[i] = objValues[i].toString();
		}
		return strArray;
	}

	/**
	 * Parses each string as an Integer, sizing the list to the array length; a non-numeric entry
	 * throws NumberFormatException.
	 */
	public static ArrayList convertAsIntegerList(String systemGroupIDs[])
	{
		ArrayList systemIdList = new ArrayList(systemGroupIDs.length);
		for(int i = 0; i < systemGroupIDs.length; i++)
		{
			systemIdList.add(new Integer(systemGroupIDs[i]));
		}
		return  systemIdList;
	}
	/**
	 * Joins with commas and no spaces: ["a","b","c"] gives "a,b,c". An empty array gives "".
	 */
	public static String convertAsString(String[] arr)
	{
		String tempstr = "";
		for(int i=0; i<arr.length; i++)
		{
			if(i==0)
			{
				tempstr += arr[i];
			}
			else
			{
				tempstr = tempstr + "," + arr[i];
			}
		}
		return tempstr;
	}

	/**
	 * Joins the toString forms with delim: [1, 2] with "; " gives "1; 2". An empty list gives "".
	 */
	public static String convertAsString(ArrayList list, String delim)
	{
		String tempstr = "";
		int size = list.size();
		for(int i=0; i<size; i++)
		{
			if(i == 0)
			{
				tempstr += list.get(i).toString();
			}
			else
			{
				tempstr = tempstr + delim + list.get(i).toString();
			}
		}
		return tempstr;
	}

	/**
	 * Stores a user's page size for a view. A new PMEntryPerPage row is added when none exists;
	 * otherwise the row is updated only when the stored SIZE differs. Errors, including an unknown
	 * login name, are logged and not rethrown.
	 */
	public static void updateEntryPerPage(String viewName, String loginName, Integer size)
	{
		try{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			Long userId = AuthUtil.getUserId(loginName);
			Criteria crt1 = new Criteria(new Column("PMEntryPerPage", "VIEWNAME"), viewName, 0);
			Criteria crt2 = new Criteria(new Column("PMEntryPerPage", "USER_ID"), userId, 0);
			Criteria crt = crt1.and(crt2);
			DataObject dobj = perAPI.get("PMEntryPerPage", crt);
			if(dobj.isEmpty())
			{
				Row row = new Row("PMEntryPerPage");
				row.set("VIEWNAME", viewName);
				row.set("USER_ID", userId);
				row.set("SIZE", size);
				dobj.addRow(row);
				perAPI.add(dobj);
			}
			else
			{
				Row row = dobj.getFirstRow("PMEntryPerPage");
				Integer sizeInDB = (Integer)row.get("SIZE");
				if(size.intValue() != sizeInDB.intValue())
				{
					row.set("SIZE", size);
					dobj.updateRow(row);
					perAPI.update(dobj);
				}
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception while updating entry per page : ", ex);
		}
	}

	/**
	 * Returns the stored page size for the user and view. When no row exists it inserts one with
	 * SIZE 25 and returns 25. Any failure also gives 25.
	 */
	public static int getEntryPerPage(String viewName, String loginName)
	{
		try{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			Long userId = AuthUtil.getUserId(loginName);
			Criteria crt1 = new Criteria(new Column("PMEntryPerPage", "VIEWNAME"), viewName, 0);
			Criteria crt2 = new Criteria(new Column("PMEntryPerPage", "USER_ID"), userId, 0);
			Criteria crt = crt1.and(crt2);
			DataObject dobj = perAPI.get("PMEntryPerPage", crt);
			if(!dobj.isEmpty())
			{
				Row row = dobj.getFirstRow("PMEntryPerPage");
				Integer sizeInDB = (Integer)row.get("SIZE");
				return sizeInDB.intValue();
			}
			else
			{
				Row row = new Row("PMEntryPerPage");
				row.set("VIEWNAME", viewName);
				row.set("USER_ID", userId);
				row.set("SIZE", new Integer(25));
				dobj.addRow(row);
				perAPI.add(dobj);
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception while fetching entry per page : ", ex);
		}
		return 25;
	}

	/**
	 * Finds the value for paramKey in a "key=value;key=value" string. Example: ("a=1;b=2", "b")
	 * gives "2". A pair whose key matches but has no value after '=' makes the second nextToken
	 * throw NoSuchElementException. No match gives null.
	 */
	public static String getMappingParameterValue(String paramStr, String paramKey)
	{
		StringTokenizer stt = new StringTokenizer(paramStr, ";");
		while(stt.hasMoreTokens())
		{
			StringTokenizer stt1 = new StringTokenizer(stt.nextToken(), "=");
			while(stt1.hasMoreTokens())
			{
				// Every token of the pair is compared with paramKey, not only the first, so on
				// "x=b=5" the key "b" returns "5".
				if(stt1.nextToken().equals(paramKey))
				{
					return stt1.nextToken();
				}
			}
		}
		return null;
	}

	public static void createNonSecurityEntry()
	{
		String type = "MSNS";
		try
		{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			Criteria crt = new Criteria(new Column("BulletinDatastore", "TYPE"), type ,0);//No I18N
			DataObject dObj = perAPI.get("BulletinDatastore", crt);
			if(dObj.isEmpty())
			{
				Row row = new Row("BulletinDatastore");
				row.set("TYPE", type);//No I18N
				row.set("DATAVERSION", "0.0.0.0");//No I18N
				row.set("REVISIONHISTORY",  "PM - Winodws Non Security");//No I18N
				row.set("TOOLVERSION", "4.2");//No I18N
				row.set("LASTSCHEMAUPDATE", "2006-10-01");//No I18N
				row.set("SCHEMAVERSION", "1.0");//No I18N
				row.set("LASTDATAUPDATE", "2006-10-01");//No I18N
				row.set("LANGUAGEID", new Integer(1033));
				row.set("XGC", new Integer(1));
				dObj.addRow(row);
				perAPI.add(dObj);
			}
		}
		catch(DataAccessException dae)
		{
			dae.printStackTrace();
		}
	}
	/**
	 * True when getDeviceScheduledTaskSQ finds any scheduled task for the device. Empty results
	 * and errors both give false.
	 */
	public static boolean getScheduledTaskStatus(Integer deviceId)
	{
		SelectQuery sq = getDeviceScheduledTaskSQ(deviceId);
		try
		{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dobj = perAPI.get(sq);
			if(dobj.isEmpty())
			{
				return false;
			}
			return true;
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception : ",ex);
			return false;
		}
	}
	
	/**
	 * Returns USERCOMMENT from the first SystemUserComment row for the device. No row or a failure
	 * gives null.
	 */
	public static String getSystemComment(Integer deviceId)
	{
		try
		{
			Criteria crt = new Criteria(new Column("SystemUserComment","DEVICEID"), deviceId, 0);
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dobj = perAPI.get("SystemUserComment", crt);
			if(dobj.isEmpty())
			{
				return null;
			}
			else
			{
				Row row = dobj.getFirstRow("SystemUserComment");
				String userComment = (String)row.get("USERCOMMENT");
				return userComment;
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception: ",ex);
			return null;
		}
	}

	/**
	 * Maps the device's MODE and STATUS to "agentup" (Agent/Running), "agentdown" (Agent/Offline)
	 * or "remote". Agent with any other status, or an unknown mode, gives "". A missing device row
	 * or null fields throw inside the try block and give null.
	 */
	public static String getSystemMode(Integer deviceId)
	{
		try
		{
			Criteria crt = new Criteria(new Column("DeviceInfo","DEVICEID"), deviceId, 0);
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dobj = perAPI.get("DeviceInfo", crt);
			Row row = dobj.getFirstRow("DeviceInfo");
			String mode = (String)row.get("MODE");
			String status = (String)row.get("STATUS");
			String deviceStatus = "";
			if(mode.equals("Agent"))
			{
				if(status.equals("Running"))
				{
					deviceStatus = "agentup";
				}
				else if(status.equals("Offline"))
				{
					deviceStatus = "agentdown";
				}
			}
			else if(mode.equals("Remote"))
			{
				deviceStatus = "remote";
			}
			return deviceStatus;

		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception: ",ex);
			return null;
		}
	}

	/**
	 * True only when both DeviceInfo and PMTaskDetails are empty. Both tables are fetched in full
	 * to decide, and errors give false.
	 */
	public static boolean isFirstTimeLoggedIn()
	{
		try
		{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			SelectQuery sq1 = new SelectQueryImpl(new Table("DeviceInfo"));
			Column col1 = new Column("DeviceInfo","*");
			sq1.addSelectColumn(col1);
			DataObject dObj1 = perAPI.get(sq1);
			SelectQuery sq2 = new SelectQueryImpl(new Table("PMTaskDetails"));
			Column col2 = new Column("PMTaskDetails","*");
			sq2.addSelectColumn(col2);
			DataObject dObj2 = perAPI.get(sq2);
			if(!dObj1.isEmpty() || !dObj2.isEmpty())
			{
				return false;
			}
			logger.log(Level.INFO, "First Time LoggedIn ");
			return true;
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception: ",ex);
			return false;
		}
	}

	/**
	 * Returns DeviceInfo.TYPE for the device, the same property getSeverityCount compares with
	 * "Windows" and "Linux". A missing row or any error gives null.
	 */
	public static String getDeviceOS(Integer deviceId)
	{
		try
		{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			Criteria crt = new Criteria(new Column("DeviceInfo","DEVICEID"), deviceId, 0);
			DataObject dObj = perAPI.get("DeviceInfo", crt);
			Row row = dObj.getFirstRow("DeviceInfo");
			String ostype = (String)row.get("TYPE");
			return ostype;
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception: ",ex);
			return null;
		}
	}

	/**
	 * Returns the HTML-escaped system name, wrapped in a link to the device's scan-result page
	 * when the device has at least one DeviceToScanInfo row. deviceId is an int, so it appears in
	 * the URL as plain digits. Errors fall back to the escaped name alone.
	 */
	public static String getSystemNameDisplayString(int deviceId, String systemName)
	{
		try
		{
			SelectQuery sq = new SelectQueryImpl(new Table("DeviceToScanInfo"));
			Criteria crt = new Criteria(new Column("DeviceToScanInfo","DEVICEID"), deviceId, 0);
			sq.setCriteria(crt);
			Column col1 = new Column("DeviceToScanInfo","TASKID");
			sq.addSelectColumn(col1);
			col1 = new Column("DeviceToScanInfo","DEVICEID");
			sq.addSelectColumn(col1);
			col1 = new Column("DeviceToScanInfo","SCANTIME");
			SortColumn sortCol = new SortColumn(col1,false);
			sq.addSortColumn(sortCol);
			sq.addSelectColumn(col1);
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dObj = perAPI.get(sq);
			if(dObj.isEmpty()) 
			{
				return escapeHtml(systemName);
			}
			Row row = dObj.getFirstRow("DeviceToScanInfo");
			return "<a href='SwitchModule.do?page=/scanresultbygroup.do&prefix=/system&DEVICEID="+deviceId+"&called=system&type=group' class='lpagerowcolor1'>"+escapeHtml(systemName)+"</a>";
		}
		catch (Exception e)
		{
			logger.log(Level.INFO,"Exception while getting latest scan time  : ", e);
			return escapeHtml(systemName);
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities: "Tom's <b>" gives "Tom&#39;s
	 * &lt;b&gt;". Each character is handled once, so text that already holds an entity is escaped
	 * again: "&amp;" becomes "&amp;amp;". Null gives null.
	 */
	public static String escapeHtml(String text)
	{
		if(text == null)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns TASKIDs of the device's DeviceConfigAuditInfo rows whose STATUS is AwaitingCheckIn
	 * and whose PMScheduledJob side of the TASKID-and-DEVICEID join has null TASKID and DEVICEID.
	 * A failure returns whatever was collected.
	 */
	public static ArrayList getDeletedDeviceConfigTaskID(Integer deviceId)
	{
		ArrayList taskIdList = new ArrayList();
		try
		{
			SelectQuery sq = new SelectQueryImpl(new Table("DeviceConfigAuditInfo"));
			Join join = new Join("DeviceConfigAuditInfo","PMScheduledJob",new String[] {"TASKID","DEVICEID"},new String[] {"TASKID","DEVICEID"},1);
			sq.addJoin(join);
			Column col1 = new Column("DeviceConfigAuditInfo","TASKID");
			sq.addSelectColumn(col1);
			Column col2 = new Column("DeviceConfigAuditInfo","DEVICEID");
			sq.addSelectColumn(col2);
			Column col3 = new Column("PMScheduledJob","TASKID","JOBTASKID");
			sq.addSelectColumn(col3);
			Column col4 = new Column("PMScheduledJob","DEVICEID", "JobDEVICEID");
			sq.addSelectColumn(col4);

			Criteria crt3 = new Criteria(new Column("DeviceConfigAuditInfo","DEVICEID"), deviceId, 0);
			Criteria crt4 = new Criteria(new Column("DeviceConfigAuditInfo","STATUS"), new String("AwaitingCheckIn"), 0);
			Criteria crt5 = new Criteria(new Column("PMScheduledJob","DEVICEID"), null, 0);
			Criteria crt6 = new Criteria(new Column("PMScheduledJob","TASKID"), null, 0);
			Criteria crt = crt3.and(crt4).and(crt5).and(crt6);
			sq.setCriteria(crt);

			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dObj = perAPI.get(sq);
			Iterator itr = dObj.getRows("DeviceConfigAuditInfo");
			while (itr.hasNext())
			{
				Row rw = (Row)itr.next();
				Long taskId = (Long)rw.get("TASKID");
				taskIdList.add(taskId);
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception: ",ex);
		}
		return taskIdList;
	}
	/**
	 * Returns the distinct TASKIDs of task code 5 (Patch Deployment in getTaskTypeConstant) whose
	 * DevicePatchStatusAuditInfo rows name a device in the DeviceGroup called groupName. The ids
	 * from getScheduledDeployTaskForSystemGroups are appended after them. Ids found by both
	 * lookups are not merged, so they can appear twice.
	 */
	public static ArrayList getDeploymentTaskForSystemGroups(String groupName)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));
		Join join1 = new Join("PMTaskDetails","DevicePatchStatusAuditInfo",new String[] {"TASKID"},new String[] {"TASKID"},1);
		Join join2 = new Join("DevicePatchStatusAuditInfo","DeviceToGroup",new String[] {"DEVICEID"},new String[] {"DEVICEID"},2);
		Join join3 = new Join("DeviceToGroup","DeviceGroup",new String[] {"GROUPID"},new String[] {"GROUPID"},2);
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		Column col1 = new Column("PMTaskDetails","TASKID");
		col1.distinct();
		sq.addSelectColumn(col1);
		Criteria crt1 = new Criteria(new Column("DeviceGroup","GROUPNAME"), groupName, 0);
		Criteria crt2 = new Criteria(new Column("PMTaskDetails","TYPE"), new Integer(5), 0);
		crt1 = crt1.and(crt2);
		sq.setCriteria(crt1);
		ArrayList taskIdList = new ArrayList();
		// The scheduled ids are fetched before the try block, so any exception they raise is not
		// caught here.
		ArrayList schTaskID = ClientCommonUtil.getScheduledDeployTaskForSystemGroups(groupName);
		try
		{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dObj = perAPI.get(sq);
			Iterator itr = dObj.getRows("PMTaskDetails");
			while (itr.hasNext())
			{
				Row rw = (Row)itr.next();
				Long taskId = (Long)rw.get("TASKID");
				taskIdList.add(taskId);
			}
			if(schTaskID != null && schTaskID.size() != 0)
			{
				for(int i=0;i<schTaskID.size();i++)
				{
					taskIdList.add(schTaskID.get(i));
				}
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO,"Exception while fetching taskid for system group ",ex);
		}
		return taskIdList;
	}

	/**
	 * Resolves groupName to group ids and then to device ids through PMUtil, and collects
	 * scheduled deployment task ids from the three device input tables. Results are merged in
	 * table order, and an id already collected is skipped. A non-numeric group id throws
	 * NumberFormatException.
	 */
	public static ArrayList getScheduledDeployTaskForSystemGroups(String groupName)
	{
		String[] groupID = PMUtil.getGroupIDs(groupName);
		ArrayList groupIDList = new ArrayList();
		for(int i = 0; i < groupID.length; i++)
		{
			groupIDList.add(new Integer(groupID[i]));
		}
		ArrayList deviceIDList = PMUtil.getDeviceListFromGroups(groupIDList);
		ArrayList schTaskID1 = ClientCommonUtil.getSchTaskIDForSystemGroups("DeviceTaskInput",deviceIDList);
		ArrayList schTaskID2 = ClientCommonUtil.getSchTaskIDForSystemGroups("DevicePatchTaskInput",deviceIDList);
		ArrayList schTaskID3 = ClientCommonUtil.getSchTaskIDForSystemGroups("DeviceGroupTaskInput",deviceIDList);
		ArrayList schTaskID = new ArrayList();
		for(int i=0;i<schTaskID1.size();i++)
		{
			if(!schTaskID.contains(schTaskID1.get(i)))
			{
				schTaskID.add(schTaskID1.get(i));
			}
		}
		for(int i=0;i<schTaskID2.size();i++)
		{
			if(!schTaskID.contains(schTaskID2.get(i)))
			{
				schTaskID.add(schTaskID2.get(i));
			}
		}
		for(int i=0;i<schTaskID3.size();i++)
		{
			if(!schTaskID.contains(schTaskID3.get(i)))
			{
				schTaskID.add(schTaskID3.get(i));
			}
		}
		return schTaskID;
	}
	/**
	 * tableName is the task-input table to search and is used directly as a table name in the
	 * query. The query joins through Task_Input and EPMTaskInput and keeps distinct TASKIDs of
	 * task code 5. For DeviceGroupTaskInput the device ids are matched through DeviceToGroup; the
	 * other tables are matched on their own DEVICEID column.
	 */
	public static ArrayList getSchTaskIDForSystemGroups(String tableName,ArrayList deviceIDList)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("PMTaskDetails"));
		Join join1 = new Join("PMTaskDetails","PMScheduledTaskDetails",new String[] {"TASKID"},new String[] {"TASKID"},2);
		Join join2 = new Join("PMScheduledTaskDetails","Task_Input",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},2);
		Join join3 = new Join("Task_Input","EPMTaskInput",new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"},2);
		Join join4 = new Join("Task_Input",tableName,new String[] {"INSTANCE_ID"},new String[] {"INSTANCE_ID"},1);
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		Column col1 = new Column("PMTaskDetails","TASKID");
		col1.distinct();
		sq.addSelectColumn(col1);
		int size = deviceIDList.size();
		// The ids are unboxed into an int array for the comparator-8 criteria. This runs before
		// the try block, so a non-Integer element throws ClassCastException to the caller.
		int[] intDeviceIds = new int[size];
		for (int i = 0; i < size; i++) 
		{
			intDeviceIds[i] = ((Integer)deviceIDList.get(i)).intValue();
		}
		Criteria crt1 = null;
		if(tableName.equals("DeviceGroupTaskInput"))
		{
			Join join5 = new Join("DeviceGroupTaskInput","DeviceToGroup",new String[] {"GROUPID"},new String[] {"GROUPID"},1);
			sq.addJoin(join5);
			crt1 = new Criteria(new Column("DeviceToGroup", "DEVICEID"), intDeviceIds, 8);
		}
		else
		{
			crt1 = new Criteria(new Column(tableName,"DEVICEID"), intDeviceIds, 8);
		}
		Criteria crt2 = new Criteria(new Column("PMTaskDetails","TYPE"), new Integer(5), 0);
		Criteria crt = crt1 != null ? crt1.and(crt2) : crt2;
		sq.setCriteria(crt);
		ArrayList schTaskIdList = new ArrayList();
		try
		{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject dObj = perAPI.get(sq);
			Iterator itr = dObj.getRows("PMTaskDetails");
			while (itr.hasNext())
			{
				Row rw = (Row)itr.next();
				Long taskId = (Long)rw.get("TASKID");
				schTaskIdList.add(taskId);
			}
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"Exception while fetching scheduled taskid for system group ",e);
		}
		return schTaskIdList;
	}

	/**
	 * Returns false without any lookup.
	 */
	public static boolean isDebianDeployEnabled() 
	{
		boolean debianDeployEnabled = false;
		return debianDeployEnabled;
	}
}
