/*
 * Reads the inputs stored for a patch-management task instance and records per-task status and
 * audit rows, all through the persistence API obtained from PMUtil. getDataForTask first reads the
 * DATATYPE stored in EPMTaskInput, then, by operation type, calls array or group loaders for
 * devices and patches, or the service-pack and device-configuration loaders, and returns their
 * lists under fixed Properties keys. Most writer methods follow one pattern: for each id, look up
 * the row by its key columns, update it at once if found, otherwise queue a new row in one
 * DataObject that is added at the end. The transaction helpers share a lazily looked-up static
 * TransactionManager, so suspendTransaction or printTransactionStatus must run before
 * resumeTransaction has one to use.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceException;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.PatchDownloadHelper;
import com.adventnet.sd.pm.server.util.SPDownloadHelper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Every member is static; the only shared state is the cached TransactionManager, and each other
 * method fetches the persistence API afresh from PMUtil.
 */
public class TaskUtil {
	private static Logger		logger	= Logger.getLogger(TaskUtil.class.getName());

	/**
	 * Values of the DATATYPE column returned by getTaskInputDataType; they tell getDataForTask
	 * whether devices and patches were stored as plain id rows (DeviceTaskInput, PatchTaskInput)
	 * or as group ids (DeviceGroupTaskInput, PatchGroupTaskInput). ALL_ARRAY is 0, the same value
	 * getTaskDataType returns on error.
	 */
	public static final int		ALL_ARRAY							= 0;
	public static final int		ALL_GROUP							= 1;
	public static final int		DEVICES_AS_GROUP					= 2;
	public static final int		PATCHES_AS_GROUP					= 3;
	public static final int		DEVICES_AS_GROUP_PATCHES_AS_ARRAY	= 4;
	public static final int		DEVICES_AS_ARRAY_PATCHES_AS_GROUP	= 5;
	/**
	 * With this data type, devices and patches are read together from DevicePatchTaskInput and
	 * returned as a per-device map instead of two flat lists.
	 */
	public static final int		MULTIPLE_DEVICES_AND_PATCHES		= 6;
	/**
	 * Stays null until lookUpTransactionManager succeeds; suspendTransaction and
	 * printTransactionStatus set it, while resumeTransaction only reads it.
	 */
	private static TransactionManager tm;
	
	/**
	* To get the Task Input Data Type specified in the Task creation time
	* @param instanceId the instance ID of the task input.
	* @return the data type stored for the task input.
	*/
	public static int getTaskInputDataType(Long instanceId) throws DataAccessException,
			RemoteException {
		Column critcol = new Column("EPMTaskInput", "INSTANCE_ID");
		Criteria cri = new Criteria(critcol, instanceId, 0);
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		DataObject extnTaskDo = persistenceAPI.get("EPMTaskInput", cri);

		// Only the first matched EPMTaskInput row is read, so one row per instance id is assumed.
		Row row = extnTaskDo.getFirstRow("EPMTaskInput");
		Integer dataType = (Integer) row.get("DATATYPE");
		// The Integer is unboxed on return, so a null DATATYPE throws NullPointerException here
		// rather than yielding a default.
		return dataType;
	}

	/**
	 * Wrapper over getTaskInputDataType, to retrieve the respective set of data as
	 * specified by the end user and to make them available.
	 
	 * @param instanceId the instance ID of the task input
	 * @param operType the operation type
	 * @return <code>Properties</code> the retrieved data under the "devices",
	 *         "patches", "spIds" or "deviceConfigProp" keys depending on the
	 *         operation, or null for an unknown operation type.
	 */

	public static Properties getDataForTask(Long instanceId, int operType)
			throws DataAccessException, RemoteException {
		Properties prop = new Properties();
		PMUtil.getPersistenceAPI();
		// The data type is read once and reused by every branch below; branches that ignore it
		// still pay for this query.
		int intDataType = getTaskInputDataType(instanceId);

		// Any data type other than DEVICES_AS_GROUP, including the combined ones, falls to the
		// plain device table.
		if (operType == 2 || operType == 6 || operType == 9) { // devices only
			ArrayList deviceArray = null;
			if (intDataType == DEVICES_AS_GROUP)
				deviceArray = getDeviceListFromGroup(instanceId);
			else
				deviceArray = getDeviceListFromArray(instanceId);
			// The loaders return null when nothing was found, so the "devices" key is left out
			// rather than set to an empty list.
			if (deviceArray != null)
				prop.put("devices", deviceArray);
		} else if (operType == 7) { // patches only
			Properties patchesProp = null;
			if (intDataType == PATCHES_AS_GROUP)
				patchesProp = getPatchListFromGroup(instanceId);
			else
				patchesProp = getPatchListFromArray(instanceId);
			if (patchesProp != null) {
				// The loader's "patchList" is republished as "patches", while "languageList" keeps
				// its name; the two lists are parallel by index.
				ArrayList patchesArray = (ArrayList) patchesProp.get("patchList");
				ArrayList languagesArray = (ArrayList) patchesProp.get("languageList");
				prop.put("patches", patchesArray);
				prop.put("languageList", languagesArray);
			}
		} else if (operType == 5 || operType == 8) { // devices and patches
			ArrayList deviceArray = null;
			Properties patchesProp = null;
			// The stored data type decides, side by side, which table each list comes from; for
			// example DEVICES_AS_GROUP_PATCHES_AS_ARRAY (4) expands device groups from
			// DeviceGroupTaskInput but reads patch ids straight from PatchTaskInput.
			if (intDataType == ALL_ARRAY) {
				deviceArray = getDeviceListFromArray(instanceId);
				patchesProp = getPatchListFromArray(instanceId);
			} else if (intDataType == ALL_GROUP) {
				deviceArray = getDeviceListFromGroup(instanceId);
				patchesProp = getPatchListFromGroup(instanceId);
			} else if (intDataType == DEVICES_AS_GROUP_PATCHES_AS_ARRAY) {
				deviceArray = getDeviceListFromGroup(instanceId);
				patchesProp = getPatchListFromArray(instanceId);
			} else if (intDataType == DEVICES_AS_ARRAY_PATCHES_AS_GROUP) {
				deviceArray = getDeviceListFromArray(instanceId);
				patchesProp = getPatchListFromGroup(instanceId);
			} else if (intDataType == MULTIPLE_DEVICES_AND_PATCHES) {
				// This case leaves deviceArray and patchesProp null, so the block below is skipped
				// and only "multipleDevicesPatches" is set; a data type matched by no branch
				// leaves the result empty.
				HashMap multipleDevicesPatchesMap = getDevicesPatchesMap(instanceId);
				if (multipleDevicesPatchesMap != null) {
					prop.put("multipleDevicesPatches", multipleDevicesPatchesMap);
				}
			}
			// Both sides are required: if either loader found nothing, no key is set and the
			// caller receives an empty Properties, not null.
			if (deviceArray != null && patchesProp != null) {
				prop.put("devices", deviceArray);
				ArrayList patchesArray = (ArrayList) patchesProp.get("patchList");
				ArrayList languagesArray = (ArrayList) patchesProp.get("languageList");
				prop.put("patches", patchesArray);
				prop.put("languageList", languagesArray);
			}
		} else if (operType == 11) { // service packs only
			Properties spProps = getServicePackList(instanceId);
			// getServicePackList returns null when the instance has no service-pack rows, so both
			// lists are unpacked null-safely.
			ArrayList spArray = spProps != null ? (ArrayList) spProps.get("spList") : null;
			ArrayList languageArray = spProps != null ? (ArrayList) spProps.get("languageList") : null;

			if (spArray != null) {
				prop.put("spIds", spArray);

				// languageArray is non-null here, since getServicePackList fills both lists
				// together whenever it returns a result.
				prop.put("languageList", languageArray);
			}
		} else if (operType == 12) { // devices and service packs
			ArrayList deviceArray = null;
			if (intDataType == DEVICES_AS_GROUP)
				deviceArray = getDeviceListFromGroup(instanceId);
			else
				deviceArray = getDeviceListFromArray(instanceId);
			// Service packs come from ServicePackTaskInput whatever the data type; only the device
			// side depends on it.
			Properties spProps = getServicePackList(instanceId);
			ArrayList spArray = spProps != null ? (ArrayList) spProps.get("spList") : null;
			ArrayList languageArray = spProps != null ? (ArrayList) spProps.get("languageList") : null;
			if (spArray != null && deviceArray != null) {
				prop.put("spIds", spArray);
				prop.put("languageList", languageArray);
				prop.put("devices", deviceArray);
			}
		} else if (operType == 16) { // device configuration
			ArrayList deviceArray = null;
			// Devices for a configuration task are read only from the plain device table, whatever
			// data type was stored.
			deviceArray = getDeviceListFromArray(instanceId);
			Properties deviceConfigProp = getDeviceConfigProp(instanceId);
			// getDeviceConfigProp returns null both when no rows exist and on a data-access error,
			// and either way no key is set here.
			if (deviceArray != null && deviceConfigProp != null) {
				prop.put("devices", deviceArray);
				prop.put("deviceConfigProp", deviceConfigProp);
			}
		} else
			return null;

		// An empty Properties means a known operation type with no stored data, which callers can
		// tell apart from the null returned for an unknown type.
		return prop;
	}


	/**
	 * Collects DEVICEID from each DeviceTaskInput row of the instance, keeping duplicates; an
	 * empty result becomes null so callers test for null rather than for size.
	 */
	private static ArrayList getDeviceListFromArray(Long instanceId)
			throws DataAccessException, RemoteException {
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		ArrayList deviceArray = new ArrayList();

		Column critcol = new Column("DeviceTaskInput", "INSTANCE_ID");
		Criteria cri = new Criteria(critcol, instanceId, 0);
		DataObject extnTaskDo = persistenceAPI.get("DeviceTaskInput", cri);
		if (!(extnTaskDo.isEmpty())) {
			Iterator it = extnTaskDo.getRows("DeviceTaskInput");
			while (it.hasNext()) {
				Row deviceTaskInputRow = (Row) it.next();
				Integer deviceId = (Integer) deviceTaskInputRow.get("DEVICEID");
				deviceArray.add(deviceId);
			}
		}
		if (deviceArray.size() > 0)
			return deviceArray;

		return null;
	}

	/**
	 * Builds two parallel lists, index i of languageList being the language of patch i; rows (P1,
	 * L1) and (P2, L2) give patchList [P1, P2] and languageList [L1, L2], and a patch stored with
	 * two languages appears twice.
	 */
	private static Properties getPatchListFromArray(Long instanceId)
			throws DataAccessException, RemoteException {
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		ArrayList patchesArray = new ArrayList();
		ArrayList languagesArray = new ArrayList();
		Column critcol = new Column("PatchTaskInput", "INSTANCE_ID");
		Criteria cri = new Criteria(critcol, instanceId, 0);
		DataObject extnTaskDo = persistenceAPI.get("PatchTaskInput", cri);
		if (!(extnTaskDo.isEmpty())) {
			Iterator it = extnTaskDo.getRows("PatchTaskInput");
			while (it.hasNext()) {
				Row patchTaskInputRow = (Row) it.next();
				Long patchId = (Long) patchTaskInputRow.get("PATCHID");
				Integer languageId = (Integer) patchTaskInputRow.get("LANGUAGEID");
				patchesArray.add(patchId);
				languagesArray.add(languageId);
			}
		}
		// Returns null when no rows matched, so callers never see an empty "patchList".
		if (patchesArray.size() > 0) {
			Properties prop = new Properties();
			prop.put("patchList", patchesArray);
			prop.put("languageList", languagesArray);
			return prop;
		}

		return null;
	}

	/**
	 * Collects the GROUPID of each DeviceGroupTaskInput row and hands the whole list to
	 * PMUtil.getDeviceListFromGroups for expansion; this method returns null only when no group
	 * rows exist, otherwise whatever that call returns.
	 */
	private static ArrayList getDeviceListFromGroup(Long instanceId)
			throws DataAccessException, RemoteException {
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		Column critcol = new Column("DeviceGroupTaskInput", "INSTANCE_ID");
		Criteria cri = new Criteria(critcol, instanceId, 0);
		DataObject extnTaskDo = persistenceAPI.get("DeviceGroupTaskInput", cri);
		if (!(extnTaskDo.isEmpty())) { // If devices are stored as groups
			ArrayList deviceGroupIdList = new ArrayList();
			Iterator itr = extnTaskDo.getRows("DeviceGroupTaskInput");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				Integer groupId = (Integer) row.get("GROUPID");
				deviceGroupIdList.add(groupId);
			}
			ArrayList deviceArray = PMUtil.getDeviceListFromGroups(deviceGroupIdList);
			return deviceArray;
		}
		return null;
	}

	/**
	 * Same flow as the device-group loader for PatchGroupTaskInput; getDataForTask reads the
	 * returned Properties through its "patchList" and "languageList" keys.
	 */
	private static Properties getPatchListFromGroup(Long instanceId)
			throws DataAccessException, RemoteException {
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();

		Column critcol = new Column("PatchGroupTaskInput", "INSTANCE_ID");
		Criteria cri = new Criteria(critcol, instanceId, 0);

		DataObject extnTaskDo = persistenceAPI.get("PatchGroupTaskInput", cri);
		if (!(extnTaskDo.isEmpty())) { // If patches are stored as groups
			ArrayList patchGroupIdList = new ArrayList();
			Iterator itr = extnTaskDo.getRows("PatchGroupTaskInput");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				Integer groupId = (Integer) row.get("PATCHGROUPID");
				patchGroupIdList.add(groupId);
			}
			Properties prop = PMUtil.getPatchListFromGroups(patchGroupIdList);
			return prop;
		}
		return null;
	}

	/**
	 * To get, set of devices and corresponding patchIDs in a HashMap 
	 *
	 * <p>
	 * This method invocation would be valid only in case of
	 * <code>MULTIPLE_DEVICES_AND_PATCHES</code> cases.
	 *
	 * @return <code>HashMap</code> containing device and their patches
	 */
	private static HashMap getDevicesPatchesMap(Long instanceId)
			throws DataAccessException, RemoteException {

		// The first query fetches every row of the instance just to find the distinct devices;
		// each device then costs one more query, so N devices make N + 1 queries.
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		Column col = new Column("DevicePatchTaskInput", "INSTANCE_ID");
		Criteria cri = new Criteria(col, instanceId, 0);
		DataObject extnTaskDo = persistenceAPI.get("DevicePatchTaskInput", cri);
		if (extnTaskDo.isEmpty())
			return null;

		Iterator it = extnTaskDo.getRows("DevicePatchTaskInput");
		// Rows (D1, P1), (D1, P2), (D2, P1) give distinct ids [D1, D2] and finally the map {D1:
		// [P1, P2], D2: [P1]}.
		ArrayList distinctIdList = getDistinctDeviceIdList(it);

		int size = distinctIdList.size();
		HashMap multipleDevicesPatchesMap = new HashMap();

		for (int i = 0; i < size; i++) {
			Integer deviceId = (Integer) distinctIdList.get(i);

			Column col1 = new Column("DevicePatchTaskInput", "INSTANCE_ID");
			Column col2 = new Column("DevicePatchTaskInput", "DEVICEID");
			Criteria cri1 = new Criteria(col1, instanceId, 0);
			Criteria cri2 = new Criteria(col2, deviceId, 0);
			Criteria crt = cri1.and(cri2);
			// Each device's patch ids are fetched again with a combined instance-and-device
			// criteria instead of being grouped from the first result.
			DataObject extnTaskDoPerDevice = persistenceAPI.get("DevicePatchTaskInput", crt);
			Iterator itDevice = extnTaskDoPerDevice.getRows("DevicePatchTaskInput");
			ArrayList patchesArr = new ArrayList();
			while (itDevice.hasNext()) {
				Row extnTaskDoPerDeviceRow = (Row) itDevice.next();
				Long patchId = (Long) extnTaskDoPerDeviceRow.get("PATCHID");
				patchesArr.add(patchId);
			}
			// Keys are Integer device ids and values are ArrayLists of Long patch ids; each
			// distinct device gets exactly one entry.
			multipleDevicesPatchesMap.put(deviceId, patchesArr);
		}

		return multipleDevicesPatchesMap;
	}

	/**
	 * Keeps first-seen order of the DEVICEID values; list.contains is a linear scan, so the work
	 * grows with the square of the row count.
	 */
	private static ArrayList getDistinctDeviceIdList(Iterator it) {
		ArrayList list = new ArrayList();
		while (it.hasNext()) {
			Row row = (Row) it.next();
			Integer deviceId = (Integer) row.get("DEVICEID");
			if (!(list.contains(deviceId))) {
				list.add(deviceId);
			}
		}
		return list;
	}

	/**
	 * Same parallel-list layout as the patch loader, but SERVICEPACKID is read as Integer, not
	 * Long.
	 */
	private static Properties getServicePackList(Long instanceId)
			throws DataAccessException, RemoteException {
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		ArrayList spArray = new ArrayList();
		ArrayList languageArray = new ArrayList();
		Column critcol = new Column("ServicePackTaskInput", "INSTANCE_ID");
		Criteria cri = new Criteria(critcol, instanceId, 0);
		DataObject extnTaskDo = persistenceAPI.get("ServicePackTaskInput", cri);
		if (!(extnTaskDo.isEmpty())) {
			Iterator it = extnTaskDo.getRows("ServicePackTaskInput");
			while (it.hasNext()) {
				Row spTaskInputRow = (Row) it.next();
				Integer spId = (Integer) spTaskInputRow.get("SERVICEPACKID");
				Integer languageId = (Integer) spTaskInputRow.get("LANGUAGEID");
				spArray.add(spId);
				languageArray.add(languageId);
			}
		}
		if (spArray.size() > 0) {
			Properties prop = new Properties();
			prop.put("spList", spArray);
			prop.put("languageList", languageArray);
			return prop;
		}

		return null;
	}

	/**
	 * Each DeviceConfigTaskInput row is one name/value pair; a PROPNAME repeated across rows keeps
	 * the value of the last row iterated.
	 */
	private static Properties getDeviceConfigProp(Long instanceId) {
		try {
			Persistence perAPI = PMUtil.getPersistenceAPI();
			Criteria crt = new Criteria(new Column("DeviceConfigTaskInput", "INSTANCE_ID"),
					instanceId, 0);
			DataObject dobj = perAPI.get("DeviceConfigTaskInput", crt);
			if (dobj.isEmpty())
				return null;
			Properties deviceConfigProp = new Properties();
			Iterator itr = dobj.getRows("DeviceConfigTaskInput");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				String propName = (String) row.get("PROPNAME");
				String propValue = (String) row.get("PROPVALUE");
				deviceConfigProp.setProperty(propName, propValue);
			}
			return deviceConfigProp;
		} catch (DataAccessException dae) {
			logger.log(Level.INFO, "Error : ", dae);
			return null;
		}
	}

	/**
	 * The caller must pass a DataObject that already holds the PMTaskDetails row; only its first
	 * row gets the new COUNTER before the whole object is sent to update.
	 */
	public static void updatePMTaskDetailsCounter(DataObject pmTaskDetailsDO, Integer counter)
			throws DataAccessException, RemoteException {
		Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
		pmTaskDetailsRow.set("COUNTER", counter);
		pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
		Persistence perAPI = PMUtil.getPersistenceAPI();
		perAPI.update(pmTaskDetailsDO);
	}

	/**
	 * Only updates an existing DeviceToScanInfo row for the task and device, so
	 * createDeviceToScanInfoRows must have run first; any exception is printed and swallowed, so
	 * callers get no failure signal.
	 */
	public static void processScanAuditInfo(Long taskId, Integer deviceId, String status,
			String remarks) {
		try {
			Persistence perAPI = PMUtil.getPersistenceAPI();
			Criteria crt1 = new Criteria(new Column("DeviceToScanInfo", "TASKID"), taskId,
					0);
			Criteria crt2 = new Criteria(new Column("DeviceToScanInfo", "DEVICEID"), deviceId,
					0);
			Criteria crt = crt1.and(crt2);
			DataObject dobj = perAPI.get("DeviceToScanInfo", crt);
			Row row = dobj.getFirstRow("DeviceToScanInfo");
			row.set("SCANSTATUS", status);
			row.set("REMARKS", remarks);
			dobj.updateRow(row);
			perAPI.update(dobj);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Walks PMScheduledTaskDetails to Task_Input on SCHEDULE_ID and then to EPMTaskInput on
	 * INSTANCE_ID, filtered by TASKID, selecting only INSTANCE_ID; returns null when nothing joins
	 * or on any error.
	 */
	public static Long getInstanceIdForTask(Long taskId) {
		try {
			Persistence perAPI = PMUtil.getPersistenceAPI();
			SelectQuery sq = new SelectQueryImpl(new Table("PMScheduledTaskDetails"));
			Join join1 = new Join("PMScheduledTaskDetails", "Task_Input", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 2);
			Join join2 = new Join("Task_Input", "EPMTaskInput",  new String[] { "INSTANCE_ID" }, new String[] { "INSTANCE_ID" }, 2);
	        sq.addJoin(join1);
	        sq.addJoin(join2);
	        sq.addSelectColumn(new Column("EPMTaskInput", "INSTANCE_ID"));
			Criteria crt = new Criteria(new Column("PMScheduledTaskDetails", "TASKID"), taskId,
					0);
			sq.setCriteria(crt);
			DataObject dobj = perAPI.get(sq);
			if (dobj.isEmpty())
				return null;
			// When a task joins to several instances, only the first row's INSTANCE_ID is
			// returned.
			Row row = dobj.getFirstRow("EPMTaskInput");
			Long instanceId = (Long)row.get("INSTANCE_ID");
			return instanceId;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Same lookup as getTaskInputDataType but swallows exceptions and returns 0, so a result of 0
	 * can mean either ALL_ARRAY or a failed read.
	 */
	public static int getTaskDataType(Long instanceId){
		try{
			Persistence persistenceAPI = PMUtil.getPersistenceAPI();
			Criteria crt = new Criteria(new Column("EPMTaskInput", "INSTANCE_ID"), instanceId, 0);
			DataObject dobj = persistenceAPI.get("EPMTaskInput", crt);
			Row row=dobj.getFirstRow("EPMTaskInput");
			int dataType = (Integer)row.get("DATATYPE");
			return dataType;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the UPDATEDB flag of the first ScanPolicy row for the task; a missing row or any
	 * error gives false.
	 */
	public static boolean getScanPolicy(Long taskId) {
		try {
			Persistence persistenceAPI = PMUtil.getPersistenceAPI();
			Criteria crt = new Criteria(new Column("ScanPolicy", "TASKID"), taskId,
					0);
			DataObject dobj = persistenceAPI.get("ScanPolicy", crt);
			if (dobj.isEmpty()) {
				return false;
			}
			Row row = dobj.getFirstRow("ScanPolicy");
			boolean updateDB = (Boolean) row.get("UPDATEDB");
			return updateDB;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * For each device, existing DeviceToScanInfo rows are updated at once while new ones are
	 * queued; a PMScanInfo row is appended for every device without a lookup, so calling this
	 * twice for one task adds PMScanInfo rows twice. Two devices, one already present, make one
	 * update and then one add holding one DeviceToScanInfo row and two PMScanInfo rows.
	 */
	public static void createDeviceToScanInfoRows(Long taskId, ArrayList deviceArray,
			String status) throws DataAccessException, RemoteException {
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		DataObject newDO = persistenceAPI.constructDataObject();
		int size = deviceArray.size();

		for (int i = 0; i < size; i++) {
			Integer deviceId = (Integer) deviceArray.get(i);
			Row newRow = new Row("DeviceToScanInfo");
			newRow.set("TASKID", taskId);
			newRow.set("DEVICEID", deviceId);
			// The partly filled row, holding only TASKID and DEVICEID, is passed as the lookup
			// key; if nothing matches, the same row object is completed and queued.
			DataObject updateDO = persistenceAPI.get("DeviceToScanInfo", newRow);
			if (updateDO.isEmpty()) {
				newRow.set("SCANSTATUS", status);
				newRow.set("REMARKS", "");
				newDO.addRow(newRow);
			} else {
				Row updateRow = updateDO.getFirstRow("DeviceToScanInfo");
				updateRow.set("SCANSTATUS", status);
				updateRow.set("REMARKS", "");
				updateDO.updateRow(updateRow);
				persistenceAPI.update(updateDO);
			}
			Row pmscaninforow = new Row("PMScanInfo");
			pmscaninforow.set("TASKID", taskId);
			pmscaninforow.set("DEVICEID", deviceId);
			pmscaninforow.set("SCANSTATUS", status);
			pmscaninforow.set("REMARKS", "");
			newDO.addRow(pmscaninforow);
		}

		// An empty deviceArray queues nothing, so the add is skipped.
		if (!newDO.isEmpty()) {
			persistenceAPI.add(newDO);
		}
	}

	/**
	 * Single-device form: wraps the id in a one-element list and delegates.
	 */
	public static void createDPStatusAuditInfoRows(Long taskId, Integer deviceId,
			ArrayList patchesArray, String status) throws DataAccessException, RemoteException {
		ArrayList deviceArray = new ArrayList();
		deviceArray.add(deviceId);
		createDPStatusAuditInfoRows(taskId, deviceArray, patchesArray, status);

	}

	/**
	 * Writes one DevicePatchStatusAuditInfo row per device and patch pair, keyed by TASKID,
	 * DEVICEID and PATCHID; 2 devices and 3 patches give 6 lookups and up to 6 rows. Remarks are
	 * reset to empty whether the row is new or updated.
	 */
	private static void createDPStatusAuditInfoRows(Long taskId, ArrayList deviceArray,
			ArrayList patchesArray, String status) throws DataAccessException, RemoteException {
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		DataObject newDO = persistenceAPI.constructDataObject();
		int size = deviceArray.size();

		for (int i = 0; i < size; i++) {
			Integer deviceId = (Integer) deviceArray.get(i);
			int pSize = patchesArray.size();
			for (int j = 0; j < pSize; j++) {
				Long patchId = (Long) patchesArray.get(j);
				Row newRow = new Row("DevicePatchStatusAuditInfo");
				newRow.set("TASKID", taskId);
				newRow.set("DEVICEID", deviceId);
				newRow.set("PATCHID", patchId);
				DataObject updateDO = persistenceAPI.get("DevicePatchStatusAuditInfo", newRow);
				if (updateDO.isEmpty()) {
					newRow.set("STATUS", status);
					newRow.set("REMARKS", "");
					newDO.addRow(newRow);
				} else {
					Row updateRow = updateDO.getFirstRow("DevicePatchStatusAuditInfo");
					updateRow.set("STATUS", status);
					updateRow.set("REMARKS", "");
					updateDO.updateRow(updateRow);
					persistenceAPI.update(updateDO);
				}
			}
		}

		if (!newDO.isEmpty()) {
			persistenceAPI.add(newDO);
		}
	}

	/**
	 * Plain insert with no lookup; languageArray must be index-aligned with patchArray and at
	 * least as long, or get(i) throws IndexOutOfBoundsException before anything is added.
	 */
	public static void createPatchStoreAuditInfoRows(Long taskId, ArrayList patchArray,
			ArrayList languageArray, String status) throws DataAccessException, RemoteException {
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		DataObject newDO = persistenceAPI.constructDataObject();
		int size = patchArray.size();

		for (int i = 0; i < size; i++) {
			Long patchId = (Long) patchArray.get(i);
			Integer languageId = (Integer) languageArray.get(i);
			Row newRow = new Row("PatchStoreAuditInfo");
			newRow.set("TASKID", taskId);
			newRow.set("PATCHID", patchId);
			newRow.set("LANGUAGEID", languageId);
			newRow.set("STATUS", status);
			newRow.set("REMARKS", "");
			newDO.addRow(newRow);
		}

		if (!newDO.isEmpty()) {
			persistenceAPI.add(newDO);
		}
	}

	/**
	 * Same layout as the patch store audit, with Integer service-pack ids; the two lists are read
	 * by the same index.
	 */
	public static void createServicePackStoreAuditInfoRows(Long taskId, ArrayList spIdArray,
			ArrayList languageArray, String status) throws DataAccessException, RemoteException {
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		DataObject newDO = persistenceAPI.constructDataObject();
		int size = spIdArray.size();

		for (int i = 0; i < size; i++) {
			Integer spId = (Integer) spIdArray.get(i);
			Integer languageId = (Integer) languageArray.get(i);
			Row newRow = new Row("ServicePackStoreAuditInfo");
			newRow.set("TASKID", taskId);
			newRow.set("SERVICEPACKID", spId);
			newRow.set("LANGUAGEID", languageId);
			newRow.set("STATUS", status);
			newRow.set("REMARKS", "");
			newDO.addRow(newRow);
		}

		if (!newDO.isEmpty()) {
			persistenceAPI.add(newDO);
		}
	}

	/**
	 * Unlike createDPStatusAuditInfoRows this does no lookup, so every device and service-pack
	 * pair is queued as a new row; 3 devices and 2 service packs queue 6 rows.
	 */
	public static void createDeviceSPStatusAuditInfoRows(Long taskId, ArrayList deviceArray,
			ArrayList spIdArray, String status) throws DataAccessException, RemoteException {
		Persistence persistenceAPI = PMUtil.getPersistenceAPI();
		DataObject newDO = persistenceAPI.constructDataObject();
		int size = deviceArray.size();
		for (int i = 0; i < size; i++) {
			Integer deviceId = (Integer) deviceArray.get(i);
			int pSize = spIdArray.size();
			for (int j = 0; j < pSize; j++) {
				Integer spId = (Integer) spIdArray.get(j);

				Row newRow = new Row("DeviceSPStatusAuditInfo");
				newRow.set("TASKID", taskId);
				newRow.set("DEVICEID", deviceId);
				newRow.set("SERVICEPACKID", spId);
				newRow.set("STATUS", status);
				newRow.set("REMARKS", "");
				newDO.addRow(newRow);
			}
		}
		if (!newDO.isEmpty()) {
			persistenceAPI.add(newDO);
		}

	}

	/**
	 * The try wraps the whole loop, so an exception for one service pack skips every later one in
	 * the list.
	 */
	public static void processSPStatusAuditInfo(Long taskId, Integer deviceId, ArrayList spIds,
			String status, String remarks) {
		try {
			int size = spIds.size();
			for (int i = 0; i < size; i++) {
				Integer spId = (Integer)spIds.get(i);
				updateDeviceToSPStatusAuditInfo(taskId, deviceId, spId, status, remarks);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void processSPStatusAuditInfo(Long taskId, Integer deviceId, Integer spId,
			String status, String remarks) {
		try {
			updateDeviceToSPStatusAuditInfo(taskId, deviceId, spId, status, remarks);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Upserts DeviceSPStatusAuditInfo keyed by TASKID, DEVICEID and SERVICEPACKID; a new row is
	 * added at once in its own DataObject, and the given remarks are stored instead of the empty
	 * text the create methods write.
	 */
	private static void updateDeviceToSPStatusAuditInfo(Long taskId, Integer deviceId,
			Integer spId, String status, String remarks) throws DataAccessException,
			RemoteException {

		Persistence perAPI = PMUtil.getPersistenceAPI();
		Row auditInfoRow = new Row("DeviceSPStatusAuditInfo");
		auditInfoRow.set("TASKID", taskId);
		auditInfoRow.set("DEVICEID", deviceId);
		auditInfoRow.set("SERVICEPACKID", spId);
		DataObject updateDO = perAPI.get("DeviceSPStatusAuditInfo", auditInfoRow);
		if (updateDO.isEmpty()) {
			auditInfoRow.set("STATUS", status);
			auditInfoRow.set("REMARKS", remarks);
			DataObject dobj = perAPI.constructDataObject();
			dobj.addRow(auditInfoRow);
			perAPI.add(dobj);
		} else {
			auditInfoRow = updateDO.getFirstRow("DeviceSPStatusAuditInfo");
			auditInfoRow.set("STATUS", status);
			auditInfoRow.set("REMARKS", remarks);
			updateDO.updateRow(auditInfoRow);
			perAPI.update(updateDO);
		}
	}

	/**
	 * Single-patch form: wraps the id in a one-element list and delegates.
	 */
	public static void updateDeviceToPatchStatusRows(Integer deviceId, Long patchId, Long taskId,
			String status, String remarks) {
		ArrayList patchIdList = new ArrayList();
		patchIdList.add(patchId);
		updateDeviceToPatchStatusRows(deviceId, patchIdList, taskId, status, remarks);
	}

	/**
	 * Rows are keyed by DEVICEID and PATCHID only, so a later task overwrites TASKID, STATUS and
	 * REMARKS and the table holds the latest state per device and patch. On an exception the error
	 * is logged and the queued new rows are not added.
	 */
	public static void updateDeviceToPatchStatusRows(Integer deviceId, ArrayList patchIds,
			Long taskId, String status, String remarks) {
		try {
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject newDO = perAPI.constructDataObject();
			int size = patchIds.size();
			for (int i = 0; i < size; i++) {
				Long patchId = (Long) patchIds.get(i);
				Row newRow = new Row("DeviceToPatchStatus");
				newRow.set("DEVICEID", deviceId);
				newRow.set("PATCHID", patchId);
				DataObject updateDO = perAPI.get("DeviceToPatchStatus", newRow);
				if (updateDO.isEmpty()) {
					newRow.set("TASKID", taskId);
					newRow.set("STATUS", status);
					newRow.set("REMARKS", remarks);
					newDO.addRow(newRow);
				} else {
					Row updateRow = updateDO.getFirstRow("DeviceToPatchStatus");
					updateRow.set("TASKID", taskId);
					updateRow.set("STATUS", status);
					updateRow.set("REMARKS", remarks);
					updateDO.updateRow(updateRow);
					perAPI.update(updateDO);
				}
			}
			if (!newDO.isEmpty()) {
				perAPI.add(newDO);
			}
		} catch (Exception ex) {
			logger.log(Level.INFO, "Error creating/updating DeviceToPatchStatus rows : ", ex);
		}
	}

	/**
	 * Each index has its own try, so a bad entry, including a languageArray shorter than parray,
	 * is printed and the loop continues; the two path arguments are written as "NA".
	 */
	public static void updatePatchDownloadStatus(ArrayList parray, ArrayList languageArray,
			String status) {
		int patchesArraySize = parray.size();
		for(int i=0; i<patchesArraySize; i++){
			try{
				Long lpatchId = (Long) parray.get(i);
				Integer languageId = (Integer) languageArray.get(i);
				PatchDownloadHelper.storePathToDB(lpatchId, languageId, "NA", "NA", status);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
	}

	/**
	 * Same per-index handling as the patch download status, delegating to SPDownloadHelper with
	 * Integer service-pack ids.
	 */
	public static void updateSPDownloadStatus(ArrayList spArray, ArrayList languageArray, String status) {
		int spArraySize = spArray.size();
		for(int i=0; i<spArraySize; i++){
			try{
				Integer spId = (Integer) spArray.get(i);
				Integer languageId = (Integer) languageArray.get(i);
				SPDownloadHelper.storePathToDB(spId, languageId, "NA", "NA", status);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
	}

	/**
	 * Drops from the requested list each service pack that DeviceToServicePack already shows as
	 * "Installed" for the device, records it as Installed in the audit table and posts a message
	 * board note, then marks the rest Running. For spIds [10, 11] with 11 installed, it returns
	 * [10]. On an exception it returns the list as filtered so far.
	 */
	public static ArrayList createDeviceToServicePackRows(Long taskId, Integer deviceId, ArrayList spIds) {
		String remarks = "This Service Pack is already installed by some other process. " + 
		"Hence not attempting to install this Service Pack again.";
		
		// Working on a copy leaves the caller's list unchanged and lets items be removed while
		// spIds itself is iterated.
		ArrayList retSPIds = new ArrayList(spIds);
		
		try{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			Criteria crt1 = new Criteria(new Column("DeviceToServicePack", "DEVICEID"), deviceId, 0);
			Criteria crt2 = new Criteria(new Column("DeviceToServicePack", "STATUS"), "Installed", 0);
			Criteria crt = crt1.and(crt2);
			
			DataObject dobj = perAPI.get("DeviceToServicePack", crt);
			Iterator itr = dobj.getRows("DeviceToServicePack");
			
			ArrayList installedSPIds = new ArrayList();
			while(itr.hasNext()){
				Row row = (Row)itr.next();
				Integer spId = (Integer)row.get("SERVICEPACKID");
				installedSPIds.add(spId);
			}
			
			// The device name is fetched before the check below, so it is looked up even when
			// nothing is installed; it is used only in the message text.
			String deviceName = 	PMUtil.getDeviceInfo(deviceId).getProperty("DEVICENAME");
			
			if(installedSPIds.size() > 0){
				int size = spIds.size();
				for(int i=0; i<size; i++){
					Integer spId = (Integer)spIds.get(i);
					if(installedSPIds.contains(spId)){
						// spId is an Integer, so remove(Object) drops that value; passing an int
						// would remove by position instead.
						retSPIds.remove(spId);
						processSPStatusAuditInfo(taskId, deviceId, spId, "Installed", remarks);
						
						String spName = PMUtil.getServicePackName(spId);
						String msgRemarks = spName+" to system "+deviceName+" is already installed by some other process.";
						PMUtil.sendToMessageBoard(taskId.longValue(), "Message", msgRemarks);
					}
				}
			}
			
			// Runs even when every requested service pack was already installed; an empty list
			// then queues no rows.
			updateDeviceToServicePackRows(deviceId, retSPIds, taskId, "Running", "");
			
		}catch(Exception ex){
			logger.log(Level.INFO, "Error in creating DeviceToServicePack Rows : ", ex);
		}
		
		return retSPIds;
	}

	/**
	 * Single-service-pack form: wraps the id in a one-element list and delegates.
	 */
	public static void updateDeviceToServicePackRows(Integer deviceId, Integer spId, Long taskId, String status, String remarks) {
		ArrayList spIdList = new ArrayList();
		spIdList.add(spId);
		updateDeviceToServicePackRows(deviceId, spIdList, taskId, status, remarks);
	}

	/**
	 * Same upsert as updateDeviceToPatchStatusRows, keyed by DEVICEID and SERVICEPACKID, so the
	 * row holds the latest task and status for each device and service pack.
	 */
	public static void updateDeviceToServicePackRows(Integer deviceId, ArrayList spIds, Long taskId, String status, String remarks) {
		try{
			Persistence perAPI = PMUtil.getPersistenceAPI();
			DataObject newDO = perAPI.constructDataObject();
			int size = spIds.size();
			for(int i=0; i<size; i++){
				Integer spId = (Integer)spIds.get(i);
				Row newRow = new Row("DeviceToServicePack");
				newRow.set("DEVICEID", deviceId);
				newRow.set("SERVICEPACKID", spId);
				DataObject updateDO = perAPI.get("DeviceToServicePack", newRow);
				if(updateDO.isEmpty()){
					newRow.set("TASKID", taskId);
					newRow.set("STATUS", status);
					newRow.set("REMARKS", remarks);
					newDO.addRow(newRow);
				}else{
					Row updateRow = updateDO.getFirstRow("DeviceToServicePack");
					updateRow.set("TASKID", taskId);
					updateRow.set("STATUS", status);
					updateRow.set("REMARKS", remarks);
					updateDO.updateRow(updateRow);
					perAPI.update(updateDO);
				}
			}
			if(!newDO.isEmpty()){
				perAPI.add(newDO);
			}
		}catch(Exception ex){
			logger.log(Level.INFO, "Error creating/updating DeviceToServicePack rows : ", ex);
		}
	}

	/**
	 * Single-device form: wraps the id in a one-element list and delegates.
	 */
	public static void processDeviceConfigAuditInfo(Long taskId, Integer deviceId, String status,
			String remarks) {
		ArrayList list = new ArrayList();
		list.add(deviceId);
		processDeviceConfigAuditInfo(taskId, list, status, remarks);

	}

	/**
	 * Upserts DeviceConfigAuditInfo keyed by TASKID and DEVICEID: existing rows are updated one by
	 * one, new rows go out in one add at the end, and any exception is logged without rethrowing.
	 */
	public static void processDeviceConfigAuditInfo(Long taskId, ArrayList deviceArray,
			String status, String remarks) {
		try {
			Persistence persistenceAPI = PMUtil.getPersistenceAPI();
			DataObject newDO = persistenceAPI.constructDataObject();
			int size = deviceArray.size();
			for (int i = 0; i < size; i++) {
				Integer deviceId = (Integer) deviceArray.get(i);
				Row newRow = new Row("DeviceConfigAuditInfo");
				newRow.set("TASKID", taskId);
				newRow.set("DEVICEID", deviceId);
				DataObject updateDO = persistenceAPI.get("DeviceConfigAuditInfo", newRow);
				if (updateDO.isEmpty()) {
					newRow.set("STATUS", status);
					newRow.set("REMARKS", remarks);
					newDO.addRow(newRow);
				} else {
					Row updateRow = updateDO.getFirstRow("DeviceConfigAuditInfo");
					updateRow.set("STATUS", status);
					updateRow.set("REMARKS", remarks);
					updateDO.updateRow(updateRow);
					persistenceAPI.update(updateDO);
				}

			}
			if (!newDO.isEmpty()) {
				persistenceAPI.add(newDO);
			}
		} catch (Exception ex) {
			logger.log(Level.INFO, "Error creating/updating DeviceToServicePack rows : ", ex);
		}

	}

	/**
	 * Returns the suspended transaction for a later resumeTransaction; by the JTA contract suspend
	 * returns null when no transaction is active, and errors also give null, so the pair does
	 * nothing in either case.
	 */
	public static Transaction suspendTransaction() {
		try {
			lookUpTransactionManager();
			tm.getTransaction();
			return tm.suspend();
		} catch (Exception exc) {
			logger.log(Level.WARNING, exc.getMessage(), exc);
		}
		return null;
	}

	/**
	 * Does not look up the manager itself and uses the cached tm; a null argument is ignored, and
	 * resume errors are only logged.
	 */
	public static void resumeTransaction(Transaction oldTransaction) {
		if (oldTransaction != null) {
			try {
				tm.resume(oldTransaction);
			} catch (Exception exc) {
				logger.log(Level.WARNING, exc.getMessage(), exc);
			}
		}
	}

	/**
	 * Caches the manager on first success; a failed lookup leaves tm null, so the next call tries
	 * again, and the cause is wrapped in PersistenceException.
	 */
	private static void lookUpTransactionManager() throws PersistenceException {
		if (tm == null) {
			try {
				tm = DataAccess.getTransactionManager();
				logger.log(Level.FINEST, "Got the TransactionManager from the JNDI");
			}
			catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				throw new PersistenceException("Exception while look up of TransactionManager : " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Logs the raw JTA status code of the current transaction context, labelled with the
	 * caller-supplied tag; failures are logged as warnings.
	 */
	public static void printTransactionStatus(String from) {
		try {
			lookUpTransactionManager();
			logger.log(Level.INFO, "{0}::: The Current Transaction context is {1}", new Object[]{from, new Integer(tm.getStatus())});
		} catch (Exception exc) {
			logger.log(Level.WARNING, "Exception occured during printTransaction status ", exc);
		}
	}

}
