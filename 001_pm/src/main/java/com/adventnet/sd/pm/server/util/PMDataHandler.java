/*
 * Parses XML reports from devices, converts each one into a persistence DataObject, and sends it
 * to a handler chosen by the root element. The handlers cover scans, device registration, patch
 * pushes, service-pack installs, inventory and configuration audits. Each handler updates the
 * stored status rows for the task and device and posts progress text to the message board. It then
 * either schedules a follow-up task through PMTaskScheduler, or clears the scheduled jobs and
 * marks the task complete. Scan checks are merged into one DeviceToPatch status per patch, and a
 * per-scan copy and summary counts are kept as history. Several handlers serialize on one static
 * lock shared by all instances.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sd.pm.server.DataHandler;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.DeviceCommunicationFactory;
import com.adventnet.sd.pm.server.session.AgentCommunicationListener;
import com.adventnet.sd.pm.server.session.TCPSessionconnection;
import com.adventnet.sd.pm.server.wengine.PMTaskScheduler;
import com.adventnet.sd.pm.xml.XmlUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Each instance carries its own userCredentials, which only the DeviceInfo path reads. The
 * listener registry and the lock object are static, so every instance and every thread that calls
 * processData shares them.
 */
public class PMDataHandler implements DataHandler {

    private int sessionId;
    private TCPSessionconnection connection = null;
    /**
     * Maps a request number to the listener waiting on it, in insertion order. A second
     * registration under the same number replaces the first. notifyListeners visits every entry
     * after each stored scan and drops any listener whose receivedData returns true.
     */
    private static LinkedHashMap agentCommListeners = new LinkedHashMap();
    private static Logger logger = Logger.getLogger(PMDataHandler.class.getName());
    /**
     * Stays null until setUserCredentials is called. While it is null, DeviceInfo handling skips
     * the credential, protocol and port updates, and the add-anyway flag stays false. To take
     * effect it must be set before processData runs.
     */
    private Properties userCredentials = null;
    private static final int KEYCHECK = 1;
    private static final int VALUECHECK = 2;
    private static final int VERSIONCHECK = 3;
    private static final int REG_VERSION_CHECK = 4;
    private String agentUpdateRequest = null;

    public PMDataHandler(TCPSessionconnection conn, int id) {
        sessionId = id;
        connection = conn;
    }

    public PMDataHandler() {

    }

    /**
     * Passes a null host address, which reaches AgentDetailParser on the DeviceInfo and Inventory
     * paths.
     */
    public void processData(byte[] data) {
        processData(data, null);
    }

    /**
     * The root tag is read from a DOM parse of the bytes before any conversion. Every branch below
     * turns the same bytes into a DataObject. Only Inventory reparses a trimmed copy, and only
     * DeviceInfo builds the object from the DOM itself.
     */
    public void processData(byte[] data, String hostAddress) {
        byte[] receivedData = data;

        Document doc = getDocument(receivedData);
        /* returns the tag name of the document element of the parsed document */
        String rootTagName = doc.getDocumentElement().getTagName();
        // Inventory payloads are kept out of the FINE log, while every other payload is logged in
        // full as text.
        if (!rootTagName.equals("Inventory")) {
            logger.log(Level.FINE, "The data received is \n" + new String(receivedData));
        }
        try {
            DataObject dataObject = null;
            // These three report kinds are converted straight from the raw bytes by
            // Xml2DoConverter, without further filtering.
            if (rootTagName.equals("Scan") || rootTagName.equals("PatchPush") || rootTagName.equals("SPInstallation")) { // NO I18N
                ByteArrayInputStream in = new ByteArrayInputStream(receivedData);
                dataObject = Xml2DoConverter.transform(new InputSource(in));
            } else if (rootTagName.equals("Inventory")) { // NO I18N
                // An Inventory report can embed a DeviceInfo element. That element is stored first
                // and then stripped, so the converter only sees the inventory tables.
                byte[] receivedDataTemp = filterAndProcessDeviceInfo(receivedData, hostAddress);
                ByteArrayInputStream in = new ByteArrayInputStream(receivedDataTemp);
                dataObject = Xml2DoConverter.transform(new InputSource(in));
            } else if (rootTagName.equals("DeviceInfo")) { // NO I18N
                // The add-anyway flag is true whenever the key exists in the credentials, whatever
                // its value, even an empty string.
                AgentDetailParser parser = new AgentDetailParser();
                boolean isAddAnywayEnabled = false;
                if (userCredentials != null) {
                    if (userCredentials.getProperty("isAddAnywayEnabled") != null) {
                        isAddAnywayEnabled = true;
                    }
                }
                dataObject = parser.convertDeviceInfoDetailsToDO(doc, hostAddress, false, isAddAnywayEnabled);
            } else if (rootTagName.equals("DCAuditInfo")) { // NO I18N
                ByteArrayInputStream in = new ByteArrayInputStream(receivedData);
                dataObject = Xml2DoConverter.transform(new InputSource(in));
            }

            // An unrecognised root tag leaves dataObject null, so the report is logged here and
            // nothing is stored or dispatched.
            if (dataObject == null || dataObject.isEmpty()) {
                logger.log(Level.INFO, "The dataObject is not added into DB as it does'nt contain any data. " + dataObject);
                return;
            }
            int operationType = 0;
            // The OperationType row is read and then deleted, so it is never persisted with the
            // rest of the report. Its ID becomes operationType and stays 0 when the table is
            // absent. Only the Inventory and DCAuditInfo handlers receive it.
            if (dataObject.containsTable("OperationType")) { // NO I18N
                Row opTypeRow = dataObject.getFirstRow("OperationType");
                operationType = Integer.parseInt(opTypeRow.get("ID").toString());
                if (opTypeRow != null) {
                    dataObject.deleteRow(opTypeRow);
                }
            }

            // Each root tag reaches exactly one handler. DeviceInfo additionally triggers the
            // agent update check after the device rows have been written, so the update logic
            // reads the stored ports and versions.
            if (rootTagName.equals("Scan")) { // NO I18N
                processScanData(dataObject);
            } else if (rootTagName.equals("DeviceInfo")) { // NO I18N
                processDeviceInfoData(dataObject);
                parseAndSendAgentUpdateRequest(dataObject);
            } else if (rootTagName.equals("PatchPush")) { // NO I18N
                processPatchPushData(dataObject);
            } else if (rootTagName.equals("SPInstallation")) { // NO I18N
                processSPInstallationData(dataObject);
            } else if (rootTagName.equals("Inventory")) { // NO I18N
                processInventoryData(dataObject, operationType);
            } else if (rootTagName.equals("DCAuditInfo")) { // NO I18N
                processDeviceConfigData(dataObject, operationType);
            }
        } catch (Exception ex) {
            // Any failure in conversion or in a handler is logged here and the report is dropped.
            // Nothing is retried, and nothing is sent back to the sender.
            logger.log(Level.INFO, "The data received is not stored ", ex);
        }
    }

    /**
     * Returns the bytes to convert as inventory. If a DeviceInfo child exists, it is stored
     * through the device-info path first and then removed from the returned XML.
     */
    private byte[] filterAndProcessDeviceInfo(byte[] receivedData, String hostAddress) {
        try {
            Document doc = getDocument(receivedData);
            NodeList nList = doc.getDocumentElement().getElementsByTagName("DeviceInfo");
            logger.log(Level.INFO, "DeviceInfo Element Length : " + nList.getLength());
            // Only the first DeviceInfo element is used. When there is none, the incoming bytes
            // are returned unchanged.
            if (nList.getLength() > 0) {
                Element deviceInfoElement = (Element) nList.item(0);
                // The element is copied into its own document because AgentDetailParser works on a
                // whole document whose root is DeviceInfo.
                Document deviceInfoDoc = getDocumentOfElement(deviceInfoElement);

                AgentDetailParser parser = new AgentDetailParser();
                // Unlike the standalone DeviceInfo path, this call passes true as the third flag
                // and never enables add-anyway.
                DataObject deviceInfoDO = parser.convertDeviceInfoDetailsToDO(deviceInfoDoc, hostAddress, true, false);
                processDeviceInfoData(deviceInfoDO);

                // The element is removed only after the device info has been processed. If an
                // earlier step throws, the inventory bytes still carry the DeviceInfo element.
                doc.getDocumentElement().removeChild(deviceInfoElement);
                receivedData = PMUtil.getDocumentAsBytes(doc);
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception : ", ex);
        }
        // receivedData is reassigned only after reserialization succeeds. On any exception the
        // bytes passed in are returned as they came, although the device info may already have
        // been stored.
        return receivedData;
    }

    /**
     * Returns an empty new document when the element is null, so callers get a document in both
     * cases.
     */
    private Document getDocumentOfElement(Element ele) {
        Document doc = XmlUtil.createNewDocument();
        if (ele == null) {
            logger.log(Level.INFO, "DeviceInfo element is null in Inventory doc");
            return doc;
        }

        // A DOM node belongs to its owner document and cannot be appended to another document
        // directly. importNode with deep=true copies the element and all its children into the new
        // document first.
        Node importedNode = doc.importNode(ele, true);
        doc.appendChild(importedNode); // NO I18N

        logger.log(Level.INFO, "The document of DeviceInfo from Inventory : \n" + new String(PMUtil.getDocumentAsBytes(doc)));
        return doc;
    }

    /**
     * Stores one scan report for a single device and task. It updates the scan status rows, saves
     * the raw check results and rebuilds the device's DeviceToPatch list from them. Then it closes
     * out the task and fires the summary counts and listeners. Only DataAccessException is caught
     * here; other exceptions reach the catch in processData.
     */
    private void processScanData(DataObject dataObject) {
        try {
            Persistence persistenceAPI = PMUtil.getPersistenceAPI();
            Integer agentId = null;
            Long taskId = null;
            Row deviceScanInfoRow = dataObject.getFirstRow("DeviceToScanInfo"); // NO I18N
            // The scan-info row is pulled out of the report so that later updates of dataObject
            // carry only check-detail tables.
            dataObject.deleteRow(deviceScanInfoRow);
            // The incoming row serves as a template to fetch the stored DeviceToScanInfo row,
            // which is the one actually updated.
            DataObject deviceScanInfoDO = persistenceAPI.get("DeviceToScanInfo", deviceScanInfoRow);
            Row dbScanInfoRow = deviceScanInfoDO.getFirstRow("DeviceToScanInfo");


            // Finds the newest PMScanInfo row for this task and device. Its PMSCANID ties the
            // history rows written below to this scan.
            DataObject pmScanInfoDO = getPMScanInfoDO(deviceScanInfoRow);
            Row pmScanRow = pmScanInfoDO.getFirstRow("PMScanInfo");
            Long pmScanId = (Long) pmScanRow.get("PMSCANID");

            String scanStatus = (String) deviceScanInfoRow.get("SCANSTATUS");
            String scanRemarks = (String) deviceScanInfoRow.get("REMARKS");
            // Status and remarks are set on both rows in memory only. They reach the database near
            // the end of the method, after the patch state has been rebuilt.
            dbScanInfoRow.set("SCANSTATUS", scanStatus);
            dbScanInfoRow.set("REMARKS", scanRemarks);

            pmScanRow.set("SCANSTATUS", scanStatus);
            pmScanRow.set("REMARKS", scanRemarks);

            // Only a Completed status stamps SCANTIME. The two rows each get their own
            // currentTimeMillis reading, so the values can differ by a few milliseconds.
            if ("Completed".equals(scanStatus)) {
                dbScanInfoRow.set("SCANTIME", new Long(System.currentTimeMillis()));
                pmScanRow.set("SCANTIME", new Long(System.currentTimeMillis()));
            }
            deviceScanInfoDO.updateRow(dbScanInfoRow);
            pmScanInfoDO.updateRow(pmScanRow);
            agentId = (Integer) deviceScanInfoRow.get("DEVICEID");
            taskId = (Long) deviceScanInfoRow.get("TASKID");

            // Check data is stored and patch state rebuilt only when at least one check-detail
            // table is present. A status-only report skips straight to the status write and task
            // completion.
            if (dataObject.containsTable("FileCheckDetail") || dataObject.containsTable("RegkeyCheckDetail") || dataObject.containsTable("PMRegkeyCheckDetail") || dataObject.containsTable("PMFileCheckDetail") || dataObject.containsTable("LinuxCheckDetail")) { // NO I18N
                // A task with rows in PMScheduledTaskDetails is treated as scheduled. For such a
                // task, earlier check rows for the same task and device may already be stored, so
                // the report is diffed against them.
                Criteria schCrt = new Criteria(new Column("PMScheduledTaskDetails", "TASKID"), taskId, 0); // NO I18N
                DataObject schDO = persistenceAPI.get("PMScheduledTaskDetails", schCrt); // NO I18N
                if (!schDO.isEmpty()) {
                    Properties prop = PMUtil.getDeviceInfo(agentId);
                    String type = prop.getProperty("TYPE");
                    DataObject dbDO = null;
                    // For Windows, the four Windows check tables are fetched and merged into one
                    // DataObject. Every other device type only reads LinuxCheckDetail.
                    if (type.equals("Windows")) {
                        Criteria crt1 = new Criteria(new Column("FileCheckDetail", "TASKID"), taskId, 0);
                        Criteria crt2 = new Criteria(new Column("FileCheckDetail", "DEVICEID"), agentId, 0);
                        Criteria crt = crt1.and(crt2);
                        dbDO = persistenceAPI.get("FileCheckDetail", crt);

                        crt1 = new Criteria(new Column("RegkeyCheckDetail", "TASKID"), taskId, 0);
                        crt2 = new Criteria(new Column("RegkeyCheckDetail", "DEVICEID"), agentId, 0);
                        crt = crt1.and(crt2);
                        DataObject dbDOTemp = persistenceAPI.get("RegkeyCheckDetail", crt);
                        dbDO.merge(dbDOTemp);

                        crt1 = new Criteria(new Column("PMFileCheckDetail", "TASKID"), taskId, 0);
                        crt2 = new Criteria(new Column("PMFileCheckDetail", "DEVICEID"), agentId, 0);
                        crt = crt1.and(crt2);
                        dbDOTemp = persistenceAPI.get("PMFileCheckDetail", crt);
                        dbDO.merge(dbDOTemp);

                        crt1 = new Criteria(new Column("PMRegkeyCheckDetail", "TASKID"), taskId, 0);
                        crt2 = new Criteria(new Column("PMRegkeyCheckDetail", "DEVICEID"), agentId, 0);
                        crt = crt1.and(crt2);
                        dbDOTemp = persistenceAPI.get("PMRegkeyCheckDetail", crt);
                        dbDO.merge(dbDOTemp);
                    } else {
                        Criteria crt1 = new Criteria(new Column("LinuxCheckDetail", "TASKID"), taskId, 0);
                        Criteria crt2 = new Criteria(new Column("LinuxCheckDetail", "DEVICEID"), agentId, 0);
                        Criteria crt = crt1.and(crt2);
                        dbDO = persistenceAPI.get("LinuxCheckDetail", crt);
                    }
                    // When stored check rows exist, only the difference between stored and
                    // incoming rows is written. Otherwise the whole incoming set is written
                    // through update.
                    if (dbDO != null && !dbDO.isEmpty()) {
                        DataObject diffDO = dbDO.diff(dataObject);
                        persistenceAPI.update(diffDO);
                        logger.log(Level.INFO, "Scan : In scheduled updating diff");
                    } else {
                        persistenceAPI.update(dataObject);
                        logger.log(Level.INFO, "Scan : In scheduled no diff");
                    }
                } else {
                    logger.log(Level.INFO, "Scan : In not scheduled stuff");
                    dataObject = persistenceAPI.update(dataObject);
                }
                // This is the same static lock the push, service-pack and config handlers use.
                // Rebuilding one device's patch list therefore never interleaves with another
                // report's status writes in this process.
                synchronized (lockObj) {
                    logger.log(Level.INFO, "*****************************************************************");
                    // dOToAdd gathers one DeviceToPatch row per patch across all the helpers
                    // below. Each helper merges into the rows left by earlier ones, so the call
                    // order decides which status wins.
                    DataObject dOToAdd = DataAccess.constructDataObject();
                    String agentOS = getOSForDevice(agentId);
                    String agentType = getTypeForDevice(agentId);
                    // A null OS name means no Product row joins the device's OSID. In that case no
                    // patch state is rebuilt and the stored DeviceToPatch rows stay as they are.
                    if (agentOS != null) {
                        // For Windows, file, registry, PM file and PM registry verdicts are merged
                        // first. Leftover Ignore rows then become Missing. Configuration patches
                        // are applied last, so Informational overrides any earlier status.
                        if (agentType.equals("Windows")) { // NO I18N
                            DataObject dataObjectFileChange = getFileChangeAsDO(agentId, taskId);
                            updatePatchStatusFileChange(dataObjectFileChange, dOToAdd);
                            DataObject dataObjectRegChange = getRegChangeAsDO(agentId, taskId);
                            updatePatchStatusRegChange(dataObjectRegChange, dOToAdd);
                            DataObject dataObjectPMFileChange = getPMFileChangeAsDO(agentId, taskId);
                            updatePatchStatusPMFileChange(dataObjectPMFileChange, dOToAdd);
                            DataObject dataObjectPMRegChange = getPMRegChangeAsDO(agentId, taskId);
                            updatePatchStatusPMRegChange(dataObjectPMRegChange, dOToAdd);
                            changeStatusIgnoreToMissing(dOToAdd);
                            updateWithWindowsConfigurationPatches(agentId, taskId, dOToAdd);
                        } else if (agentType.equals("Linux")) { // NO I18N
                            // Linux merges package-version verdicts and then applies configuration
                            // patches as Informational. Any other device type adds nothing here.
                            DataObject dataObjectRPMChange = getRPMDetailAsDO(agentId, taskId);
                            updatePatchStatusLinux(dataObjectRPMChange, dOToAdd);
                            updateWithLinuxConfigurationPatches(agentId, taskId, dOToAdd);
                        }
                        // When no patch rows were produced, the stored DeviceToPatch rows for the
                        // device are left untouched.
                        if (!dOToAdd.isEmpty()) {
                            Column critcol = new Column("DeviceToPatch", "DEVICEID"); // NO I18N
                            Criteria cri1 = new Criteria(critcol, agentId, 0);
                            // The device's language id is written onto every new row before the
                            // copies are made, so the history copies carry it too.
                            Integer languageId = (Integer) PMUtil.getDeviceInfo(agentId).get("LANGUAGEID");
                            Long scanId = (Long) pmScanRow.get("PMSCANID");
                            DataObject pmDevToPatDO = persistenceAPI.constructDataObject();
                            // Each current-state row is mirrored into PMDeviceToPatch under this
                            // scan's PMSCANID. updateScanHistoryCount later counts these copies
                            // for the scan.
                            Iterator itr = dOToAdd.getRows("DeviceToPatch"); // NO I18N
                            while (itr.hasNext()) {
                                Row row = (Row) itr.next();
                                row.set("LANGUAGEID", languageId); // NO I18N
                                dOToAdd.updateRow(row);

                                //Copy of the row kept in PMDeviceToPatch for this scan
                                Row pmdToPRow = new Row("PMDeviceToPatch");
                                pmdToPRow.set("DEVICEID", row.get("DEVICEID"));
                                pmdToPRow.set("PMSCANID", scanId);
                                pmdToPRow.set("PATCHID", row.get("PATCHID"));
                                pmdToPRow.set("STATUS", row.get("STATUS"));
                                pmdToPRow.set("LANGUAGEID", row.get("LANGUAGEID"));
                                pmdToPRow.set("REMARKS", row.get("REMARKS"));

                                pmDevToPatDO.addRow(pmdToPRow);
                            }
                            // All DeviceToPatch rows of the device are deleted before the new set
                            // is added. The list is therefore replaced as a whole, and a patch
                            // absent from this report disappears from the current state.
                            persistenceAPI.delete(cri1);
                            dOToAdd = persistenceAPI.add(dOToAdd);
                            persistenceAPI.add(pmDevToPatDO);

                        }
                    }
                    logger.log(Level.INFO, "*****************************************************************");
                }
            }
            // Writes the scan status set earlier. This happens after the patch rows so that
            // readers see a finished status only once the patch list is already in place.
            persistenceAPI.update(deviceScanInfoDO);
            persistenceAPI.update(pmScanInfoDO);

            // Any other DeviceToScanInfo row of this device still marked Running is turned to
            // Failed and its task is completed.
            updateRunningScanStatus(agentId);
            String deviceName = (PMUtil.getDeviceInfo(agentId)).getProperty("DEVICENAME");
            // The status is lowercased into the message, so "Completed" reads as "completed".
            PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Scanning system " + deviceName + " " + scanStatus.toLowerCase() + ". Remarks : " + scanRemarks); //No I18N

            DataObject pmTaskDetailsDO = PMUtil.getPMTaskDetailsDO(taskId);
            Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
            // TYPE is read from the stored task rather than from the report. Type 13 tasks also
            // carry a DeviceAuditInfo row that mirrors the scan outcome.
            int operationType = ((Integer) pmTaskDetailsRow.get("TYPE")).intValue();

            if (operationType == 13) {
                updateDeviceAuditInfo(taskId, agentId, scanStatus, scanRemarks);
            }

            // Job cleanup and task completion come before the summary counts. The counts read the
            // PMDeviceToPatch copies written above, and listeners are told last.
            deletePMScheduledJobs(taskId, agentId, "AssignedToAgent");

            updatePMTaskDetailsToCompletion(taskId);
            updateScanHistoryCount(taskId, agentId, pmScanId);
            notifyListeners(agentId);

        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "The patch detail not updated ", daex);
        }

    }

    /**
     * Writes one PMScanVulDetails row of per-status patch counts for one scan of one device. Any
     * failure is printed to the console and nothing is written.
     */
    private void updateScanHistoryCount(Long taskId, Integer agentId, Long pmScanId) {
        Connection conn = null;
        Statement statement = null;
        ResultSet resultSet = null;

        String sqlQuery = "";
        try {
            Properties deviceInfoProp = PMUtil.getDeviceInfo(agentId);
            String osType = deviceInfoProp.getProperty("TYPE");

            if (osType.equals("Windows") || osType.equals("Linux")) {
            }
            // The query joins the scan to its PMDeviceToPatch copies and to Patch. Patches whose
            // SBID is '0' are counted by status. Any patch with another SBID counts as obsolete,
            // whatever its status. The ids come from Long and Integer values, so only digits are
            // concatenated into the text.
            sqlQuery = "select t1.PMSCANID, t1.TASKID, t1.DEVICEID, sum(case when t2.STATUS = 'Informational' and t3.SBID = '0' then 1 else 0 END) "
                    + "\"Informational Count\", sum(case when t2.STATUS = 'Missing' and t3.SBID = '0' then 1 else 0 END) "
                    + "\"Missing Count\",sum(case when t2.STATUS = 'Available' and t3.SBID = '0' then 1 else 0 END) "
                    + "\"Available Count\", sum(case when t3.SBID != '0' then 1 else 0 END) \"Obselete Count\", "
                    + "sum(case when t2.STATUS is null then 1 else 0 END) \"Null Count\" from PMScanInfo t1 "
                    + "inner join PMDeviceToPatch t2 on t1.PMSCANID = t2.PMSCANID "
                    + "and t1.DEVICEID = t2.DEVICEID inner join Patch t3 on t2.PATCHID = t3.PATCHID where t1.TASKID="
                    + taskId.longValue() + " and t1.DEVICEID=" + agentId.intValue() + " and t1.PMSCANID=" + pmScanId.longValue()
                    + " group by t1.PMSCANID, t1.TASKID, t1.DEVICEID;"; //No i18n

            conn = RelationalAPI.getInstance().getConnection();
            statement = conn.createStatement();

            resultSet = statement.executeQuery(sqlQuery);

            Persistence perAPI = PMUtil.getPersistenceAPI();

            DataObject dataObj = perAPI.constructDataObject();
            // The query groups on three columns that are all fixed by the WHERE clause, so at most
            // one row comes back. A scan with no PMDeviceToPatch copies returns no row and writes
            // nothing.
            while (resultSet.next()) {
                Row scanVulRow = new Row("PMScanVulDetails");

                Long scanId = (Long) resultSet.getObject("PMSCANID");
                Integer deviceID = (Integer) resultSet.getObject("DEVICEID");

                scanVulRow.set("PMSCANID", scanId);
                scanVulRow.set("DEVICEID", deviceID);

                // Fills SERVICEPACKC and INSTALLEDSERVICEPACKC on the row. Both must be set before
                // TOTALCOUNT is derived from them below.
                setMissingAndInstalledServicePackCount(scanVulRow, deviceID, scanId);

                // Counts are read through Number because the Java type a JDBC driver returns for
                // SUM differs between databases.
                int missingPatchCount = ((Number) resultSet.getObject("Missing Count")).intValue();
                int availablePatchCount = ((Number) resultSet.getObject("Available Count")).intValue();
                int informationalItemCount = ((Number) resultSet.getObject("Informational Count")).intValue();
                int obsolete = ((Number) resultSet.getObject("Obselete Count")).intValue();

                scanVulRow.set("MISSINGPATCHC", new Integer(missingPatchCount));
                scanVulRow.set("AVAILABLEPATCHC", new Integer(availablePatchCount));
                scanVulRow.set("INFORMATIONALITEMC", new Integer(informationalItemCount));
                scanVulRow.set("OBSOLETEPATCHC", new Integer(obsolete));

                // The total adds both service-pack counts to the four patch counts. For example, 2
                // installed and 1 missing service pack plus 4 missing, 3 available, 1
                // informational and 0 obsolete patches gives 11.
                int totalPatchCount = ((Integer) scanVulRow.get("INSTALLEDSERVICEPACKC")).intValue() + ((Integer) scanVulRow.get("SERVICEPACKC")).intValue()
                        + missingPatchCount + availablePatchCount + informationalItemCount + obsolete;
                scanVulRow.set("TOTALCOUNT", new Integer(totalPatchCount));

                dataObj.addRow(scanVulRow);
            }

            // The row is added, not updated, so every call produces a new PMScanVulDetails row for
            // the scan.
            if (!dataObj.isEmpty()) {
                perAPI.add(dataObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Resources are closed in reverse order of opening. A failure to close is printed and
            // does not stop the remaining closes.
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException e) {
                    e.printStackTrace();  // NO I18N
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException sql) {
                    sql.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException sql) {
                    sql.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets SERVICEPACKC and INSTALLEDSERVICEPACKC on the given row from the PMDeviceToSPInfo
     * history of one scan. Query failures inside the second step are printed, but errors from the
     * first query or from closing propagate to the caller.
     */
    public static void setMissingAndInstalledServicePackCount(Row row, Integer deviceID, Long scanID) throws Exception {
        int missingCount = 0;
        int SPInstallCount = 0;
        Table baseTable = new Table("PMDeviceToSPInfo");//No I18N
        // Selects the device's service-pack rows for the scan together with the matching scan,
        // available service packs, product and service-pack rows, all fetched into one DataObject.
        SelectQuery query = new SelectQueryImpl(baseTable);
        Column selectCol = new Column("PMDeviceToSPInfo", "*");//No I18N
        query.addSelectColumn(selectCol);
        String[] pmScanId = { "PMSCANID" };//No i18N
        selectCol = new Column("PMScanInfo", "*");//No I18N
        query.addSelectColumn(selectCol);
        Join join1b = new Join("PMDeviceToSPInfo", "PMScanInfo", pmScanId, pmScanId, 2);//No i18n
        query.addJoin(join1b);
        String[] pidCol = { "PRODUCTID" };
        selectCol = new Column("MSAvailableSP", "*");//No i18n
        query.addSelectColumn(selectCol);
        Join join1 = new Join("PMDeviceToSPInfo", "MSAvailableSP", pidCol, pidCol, 1);//No i18N
        query.addJoin(join1);
        selectCol = new Column("Product", "*");
        query.addSelectColumn(selectCol);
        Join join2 = new Join("PMDeviceToSPInfo", "Product", pidCol, pidCol, 1);//No i18N
        query.addJoin(join2);
        String[] sidCol = { "SERVICEPACKID" };
        selectCol = new Column("MSServicePack", "*");//No i18N
        query.addSelectColumn(selectCol);
        Join join3 = new Join("MSAvailableSP", "MSServicePack", sidCol, sidCol, 1);//No I18N
        query.addJoin(join3);
        Column col = new Column("PMDeviceToSPInfo", "DEVICEID");//No I18N
        Criteria crit1 = new Criteria(col, deviceID, 0);//No I18N
        Criteria crit2 = new Criteria(new Column("PMDeviceToSPInfo", "PMSCANID"), scanID, 0);//No i18N
        Column spidCol = new Column("MSServicePack", "SERVICEPACKID");//No i18N
        // The service-pack id criterion uses comparator 9 against the pair 125 and 126. It is
        // combined with the device and scan filters.
        Integer[] integArr = { new Integer(125), new Integer(126) };
        Criteria spidCrit = new Criteria(spidCol, integArr, 9);//No i18N
        Criteria totcrit = crit2.and(crit1).and(spidCrit);
        query.setCriteria(totcrit);
        DataObject dobj = PMUtil.getPersistenceAPI().get(query);
        // Each device service-pack row adds at most one to missingCount. It does so when the
        // fetched MSAvailableSP rows hold a row for the same product whose SERVICEPACKID meets
        // comparator 5 against the device's current one.
        if (dobj.containsTable("PMDeviceToSPInfo")) {
            Iterator itv = dobj.getRows("PMDeviceToSPInfo");
            while (itv.hasNext()) {

                Row r = (Row) itv.next();
                Integer currenSPID = (Integer) r.get("SERVICEPACKID");
                Integer productID = (Integer) r.get("PRODUCTID");
                Column col1 = new Column("MSAvailableSP", "SERVICEPACKID");//No i18N
                Criteria spCrit1 = new Criteria(col1, currenSPID, 5);//No i18N
                Column col2 = new Column("MSAvailableSP", "PRODUCTID");//No i18N
                Criteria spCrit2 = new Criteria(col2, productID, 0);//No i18N
                Criteria tC = spCrit1.and(spCrit2);
                // This filters the rows already fetched in memory; it does not query the database
                // again.
                Iterator it = dobj.getRows("MSAvailableSP", tC);
                if (it.hasNext()) {
                    missingCount++;
                }
            }
        }

        row.set("SERVICEPACKC", new Integer(missingCount));

        //Count of service packs installed in this scan
        String sql2 = "select PMSCANID, count(*) from PMDeviceToSPInfo where PMSCANID = "//No i18N
                + scanID + " AND lower(STATUS) = " + "'installed'"
                + " group by PMSCANID;";
        Connection c = null;
        ResultSet rs = null;
        Statement s = null;
        try {
            c = RelationalAPI.getInstance().getConnection();
            s = c.createStatement();
            rs = s.executeQuery(sql2);
            while (rs.next()) {
                // The count query groups by PMSCANID within a single scan, so it yields at most
                // one row. With no installed rows SPInstallCount stays 0.
                SPInstallCount = Integer.parseInt(rs.getObject(2).toString());
            }
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        } finally {
            // These closes are not wrapped in their own try, so a failure here propagates out of
            // the method.
            if (rs != null) {
                rs.close();
            }
            if (s != null) {
                s.close();
            }
            if (c != null) {
                c.close();
            }
        }
        row.set("INSTALLEDSERVICEPACKC", new Integer(SPInstallCount));
    }

    /**
     * Returns the PMScanInfo data for the task and device taken from the given row, narrowed to
     * the row with the largest PMSCANID. It returns null if the lookup fails.
     */
    private DataObject getPMScanInfoDO(Row deviceScanInfoRow) {
        try {
            Criteria taskCrit = new Criteria(new Column("PMScanInfo", "TASKID"), deviceScanInfoRow.get("TASKID"), 0);// NO I18N
            Criteria devCrit = new Criteria(new Column("PMScanInfo", "DEVICEID"), deviceScanInfoRow.get("DEVICEID"), 0); // NO I18N
            Persistence persistenceAPI = PMUtil.getPersistenceAPI();
            DataObject pmScanInfoDO = persistenceAPI.get("PMScanInfo", taskCrit.and(devCrit)); // NO I18N

            Iterator pmScanInfoItr = pmScanInfoDO.getRows("PMScanInfo");
            Row pmScanRow = null;
            boolean moreThanOneRow = false;
            // Keeps the row with the highest PMSCANID. moreThanOneRow becomes true only when a
            // later row beats the current pick. For example, ids 5 then 9 switch to 9 and set the
            // flag.
            while (pmScanInfoItr.hasNext()) {
                Row row = (Row) pmScanInfoItr.next();
                long currentPMScanId = ((Long) row.get("PMSCANID")).longValue(); // NO I18N
                if (pmScanRow != null) {
                    long prevPMScanId = ((Long) pmScanRow.get("PMSCANID")).longValue(); // NO I18N
                    if (currentPMScanId > prevPMScanId) {
                        pmScanRow = row;
                        moreThanOneRow = true;
                    }
                } else {
                    pmScanRow = row;
                }
            }
            // When the flag is set, only the winning row is fetched again, so callers' getFirstRow
            // returns it. Otherwise the DataObject goes back as first queried.
            if (moreThanOneRow) {
                pmScanInfoDO = persistenceAPI.get("PMScanInfo", pmScanRow); // NO I18N
            }
            return pmScanInfoDO;
        } catch (Exception ex) {
            logger.log(Level.INFO, "Error while fetching the PMScanInfo ", ex);
        }
        return null;
    }

    /**
     * Persists a device registration. It applies credentials, protocol and port from
     * userCredentials, adds group memberships for devices whose id is not an Integer, and handles
     * an optional DeviceAuditInfo row that drives the add-then-scan flow.
     */
    private void processDeviceInfoData(DataObject dataObject) {
        try {
            Persistence persistenceAPI = PMUtil.getPersistenceAPI();
            if (dataObject.containsTable("DeviceInfo")) { // NO I18N
                Object deviceId = dataObject.getFirstRow("DeviceInfo").get("DEVICEID"); // NO I18N
                if (userCredentials != null) {
                    logger.log(Level.INFO, "The Class Name " + deviceId.getClass().getName());
                    // Without a global credential name, the admin and guest login pairs are stored
                    // for the device. With one, the device is linked to that named global
                    // credential instead.
                    if (userCredentials.getProperty("globalcredname") == null) {
                        PMUtil.updateDeviceCredentialDO(persistenceAPI, dataObject, deviceId, userCredentials.getProperty("admin_loginname"),
                                userCredentials.getProperty("admin_password"), userCredentials.getProperty("guest_loginname"),
                                userCredentials.getProperty("guest_password"));
                    } else {
                        PMUtil.updateDeviceGlobalCredentialDO(persistenceAPI, dataObject, deviceId, userCredentials.getProperty("globalcredname"));
                    }
                    String protocol = userCredentials.getProperty("protocol");
                    String prompts = userCredentials.getProperty("prompts");
                    String mtype = (String) dataObject.getFirstRow("DeviceInfo").get("TYPE");
                    logger.log(Level.INFO, "The protocol DeviceProtocol addition " + protocol);

                    // Protocol settings are applied only to non-Windows devices, and only when
                    // both protocol and prompts are non-empty strings.
                    if ((protocol != null && !protocol.equals("")) && !mtype.equals("Windows") && (prompts != null && !prompts.equals(""))) {
                        DataObject protoDO = null;
                        // Only an Integer DEVICEID is looked up in DeviceProtocol. The check is on
                        // the class name, and "java.lang.Integer" contains "Integer" at a positive
                        // index.
                        if (deviceId.getClass().getName().indexOf("Integer") > 0) { //No I18N
                            protoDO = PMUtil.getDeviceProtocolDO(new Integer(deviceId.toString()));
                        }
                        if (protoDO != null && !protoDO.isEmpty()) {
                            Row protoRow = protoDO.getFirstRow("DeviceProtocol");  // NO I18N
                            protoRow.set("PROTOCOL", protocol); // NO I18N
                            protoRow.set("PROMPTS", prompts); // NO I18N
                            protoDO.updateRow(protoRow);
                            persistenceAPI.update(protoDO);
                        } else {
                            // With no stored protocol row, or with an id that is not an Integer, a
                            // new DeviceProtocol row is added to the same DataObject and saved
                            // with the device.
                            Row newProtoRow = new Row("DeviceProtocol");  // NO I18N
                            newProtoRow.set("DEVICEID", deviceId); // NO I18N
                            newProtoRow.set("PROTOCOL", protocol);  // NO I18N
                            newProtoRow.set("PROMPTS", prompts); // NO I18N
                            dataObject.addRow(newProtoRow);
                        }
                    }
                    String protocolPort = userCredentials.getProperty("protocolPort");
                    String mode = (String) dataObject.getFirstRow("DeviceInfo").get("MODE");
                    // For remote Linux devices a non-empty protocolPort replaces PORT. A
                    // non-numeric value throws NumberFormatException, which this method does not
                    // catch, so the whole report is dropped in processData.
                    if ((mtype.equals("Linux")) && (mode.equals("Remote"))) {
                        if ((protocolPort != null) && (!protocolPort.equals(""))) {
                            Row row = dataObject.getFirstRow("DeviceInfo");
                            row.set("PORT", new Integer(protocolPort)); // No I18N
                            dataObject.updateRow(row);
                        }
                    }
                }

                // When DEVICEID is not an Integer, the device joins "All Systems" and the group
                // named by its TYPE.
                if ((deviceId.getClass().getName()).indexOf("Integer") == -1) { //No I18N
                    Row deviceToGroupRow = getDeviceToGroupRow(deviceId, "All Systems");
                    dataObject.addRow(deviceToGroupRow);
                    String type = (String) dataObject.getFirstRow("DeviceInfo").get("TYPE"); //No I18N
                    deviceToGroupRow = getDeviceToGroupRow(deviceId, type);
                    dataObject.addRow(deviceToGroupRow);
                    // Linux devices also join a distribution group by OSID range: 10000 to 19999
                    // is Red Hat, 20000 to 29999 is Debian, and 30000 or more is SuSE. For
                    // example, OSID 20500 lands in Debian, and anything below 10000 joins no extra
                    // group.
                    if (type.equals("Linux")) {
                        Integer osId = (Integer) dataObject.getFirstRow("DeviceInfo").get("OSID");
                        if (osId.intValue() >= 10000 && osId.intValue() < 20000) {
                            deviceToGroupRow = getDeviceToGroupRow(deviceId, "Red Hat");
                            dataObject.addRow(deviceToGroupRow);
                        } else if (osId.intValue() >= 20000 && osId.intValue() < 30000) {
                            deviceToGroupRow = getDeviceToGroupRow(deviceId, "Debian");
                            dataObject.addRow(deviceToGroupRow);
                        } else if (osId.intValue() >= 30000) {
                            deviceToGroupRow = getDeviceToGroupRow(deviceId, "SuSE");
                            dataObject.addRow(deviceToGroupRow);
                        }
                    }
                }
            }
            // A DeviceAuditInfo row marks a registration that belongs to a discovery task. It is
            // taken out before the device rows are written and updated separately afterwards.
            if (dataObject.containsTable("DeviceAuditInfo")) { //No I18N
                Row deviceAuditInfoRow = dataObject.getFirstRow("DeviceAuditInfo"); //No I18N
                dataObject.deleteRow(deviceAuditInfoRow);
                // The DataObject returned by update supplies the DEVICEID that was stored, which
                // the scan scheduled below needs.
                DataObject executedDO = persistenceAPI.update(dataObject);

                Integer addedDeviceId = null;
                if (executedDO.containsTable("DeviceInfo")) {   //No i18N
                    Row row = executedDO.getFirstRow("DeviceInfo");   //No I18N
                    addedDeviceId = (Integer) row.get("DEVICEID");
                }

                Long taskId = (Long) deviceAuditInfoRow.get("TASKID"); //No I18N
                DataObject pmTaskDetailsDO = PMUtil.getPMTaskDetailsDO(taskId);
                Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
                int operationType = ((Integer) pmTaskDetailsRow.get("TYPE")).intValue();

                // The stored audit row is fetched with the incoming row as template, then
                // rewritten with the possibly adjusted status.
                DataObject updateDO = persistenceAPI.get("DeviceAuditInfo", deviceAuditInfoRow); //No I18N
                Row updateRow = updateDO.getFirstRow("DeviceAuditInfo"); //No I18N
                String status = (String) deviceAuditInfoRow.get("STATUS"); //No i18N
                String remarks = (String) deviceAuditInfoRow.get("REMARKS"); //No i18N

                // A non-failed registration in a type 13 task, with a stored device id, is
                // reported as "Scanning" with a note appended, because a scan is queued next.
                if (!status.equals("Failed")) {
                    if ((addedDeviceId != null) && (operationType == 13)) {
                        status = "Scanning";
                        remarks = remarks + ".\n Continuing scan for the system...";//No I18N
                    }
                }

                // The message board shows the status exactly as reported, not the adjusted one.
                // Newlines in the remarks are flattened to spaces.
                String deviceStatus = (String) deviceAuditInfoRow.get("STATUS");
                String deviceName = (String) deviceAuditInfoRow.get("DEVICENAME");
                String deviceRemarks = remarks.replaceAll("\n", " ");
                PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Discovering system " + deviceName + " " + deviceStatus.toLowerCase() + ". Remarks : " + deviceRemarks); //No I18N

                updateRow.set("STATUS", status); //No I18N
                updateRow.set("REMARKS", remarks); //No I18N
                updateDO.updateRow(updateRow);
                persistenceAPI.update(updateDO);
                // Queues an operation type 9 scan for just this device under the same task, with
                // MESSAGE_LISTENER set to Off. The task stays open for the scan to complete. A
                // scheduling failure is only logged.
                if ((addedDeviceId != null) && (operationType == 13)) {
                    Properties prop = new Properties();
                    ArrayList deviceList = new ArrayList();
                    deviceList.add(addedDeviceId);
                    prop.put("operationType", String.valueOf(9));
                    prop.put("devices", deviceList);
                    prop.put("taskId", taskId);
                    prop.put("MESSAGE_LISTENER", "Off");
                    PMTaskScheduler scheduler = null;
                    try {
                        scheduler = new PMTaskScheduler();
                        scheduler.executeNow(prop);
                    } catch (Exception ex) {
                        logger.log(Level.INFO, "Exception while executing scheduleScanNow : ", ex);
                    }
                } else {
                    updatePMTaskDetailsToCompletion(taskId);
                }

            } else {
                // Without an audit row the device rows are written as they are, and no task is
                // touched.
                persistenceAPI.update(dataObject);
            }
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "The Device Info details no added or updated ", daex);
        }
    }

    /**
     * Builds a DeviceToGroup row marked Compliant for the group with the given name. Any failure,
     * such as a missing group, is logged and null is returned.
     */
    private Row getDeviceToGroupRow(Object deviceId, String groupName) {
        try {
            Column colObj = new Column("DeviceGroup", "GROUPNAME"); //No I18N
            Criteria criObj = new Criteria(colObj, groupName, 0);
            Row rowObj = (DataAccess.get("DeviceGroup", criObj)).getFirstRow("DeviceGroup"); //No I18N
            Integer groupId = (Integer) rowObj.get("GROUPID");
            Row deviceToGroupRow = new Row("DeviceToGroup"); //No I18N
            deviceToGroupRow.set("DEVICEID", deviceId);
            deviceToGroupRow.set("GROUPID", groupId);
            deviceToGroupRow.set("STATUS", "Compliant");
            return deviceToGroupRow;
        } catch (Exception e) {
            logger.log(Level.INFO, "Problem in getting getDeviceToGroupRow for deviceid=" + deviceId + " and groupname=" + groupName);
            return null;
        }
    }

    /**
     * Applies patch install results for one task. Each reported row updates the stored status and
     * audit row, unless it shows a remote Windows push failure. Such a failure is retried once by
     * a new push task, and on the second failure the row is marked Failed and the patch is removed
     * from the store.
     */
    private void processPatchPushData(DataObject dataObject) {
        try {
            Persistence persistenceAPI = PMUtil.getPersistenceAPI();
            Long taskId = null;
            Integer deviceIdTemp = null;
            boolean isAnyFailed = false;
            ArrayList failedDeviceList = new ArrayList();
            ArrayList failedPatchList = new ArrayList();
            synchronized (lockObj) {
                // A push retry is considered only when the remarks contain one of these two
                // phrases.
                String checkRemarks1 = "Failed to push the patch to the remote m/c.";
                String checkRemarks2 = "Failed to execute the patch."
                        + " The file may either be corrupted or may not be an exe file.";
                Iterator itr = dataObject.getRows("DeviceToPatchStatus");
                boolean isAnySuccess = false;
                String deviceName = "";
                while (itr.hasNext()) {
                    Row newRow = (Row) itr.next();
                    // The status is lowercased for the message and for the installed or
                    // uninstalled success test.
                    String checkStatus = newRow.get("STATUS").toString().toLowerCase();
                    String remarks = (String) newRow.get("REMARKS");
                    taskId = (Long) newRow.get("TASKID");
                    Long patchId = (Long) newRow.get("PATCHID");
                    Integer deviceId = (Integer) newRow.get("DEVICEID");
                    deviceIdTemp = deviceId;
                    Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceId);
                    String type = deviceInfoProp.getProperty("TYPE");
                    String mode = deviceInfoProp.getProperty("MODE");

                    deviceName = (deviceInfoProp).getProperty("DEVICENAME");
                    Integer languageId = (Integer) deviceInfoProp.get("LANGUAGEID");
                    String patchName = PMUtil.getPatchName(patchId, languageId);
                    Row auditInfoRow = new Row("DevicePatchStatusAuditInfo");
                    auditInfoRow.set("TASKID", taskId);
                    auditInfoRow.set("DEVICEID", newRow.get("DEVICEID"));
                    auditInfoRow.set("PATCHID", patchId);
                    // The audit row is found from task, device and patch, and then rewritten in
                    // place.
                    DataObject auditInfoDO = persistenceAPI.get("DevicePatchStatusAuditInfo", auditInfoRow);
                    auditInfoRow = auditInfoDO.getFirstRow("DevicePatchStatusAuditInfo");

                    boolean isPatchPushRequired = false;
                    // A retry applies only to Windows devices in Remote mode whose remarks contain
                    // one of the two push failure phrases.
                    if ((type.equals("Windows")) && (mode.equals("Remote")) && ((remarks.indexOf(checkRemarks1) != -1) || (remarks.indexOf(checkRemarks2) != -1))) {
                        isPatchPushRequired = true;
                    }

                    //When the PatchQuest agent itself is patched, the remarks name the agent version it was upgraded to
                    String remks = (String) newRow.get("REMARKS");
                    String sts = (String) newRow.get("STATUS");
                    Properties latestAgentProp = getLatestAgentVersion("Windows");
                    String latestAgentVersion = latestAgentProp.getProperty("displayVersion"); // NO I18N
                    // For patch id 99000 the audit remarks are replaced with agent upgrade text
                    // that names the display version from getLatestAgentVersion. The message board
                    // still shows the remarks as reported.
                    if (patchId.equals(new Long(99000L))) {
                        if (sts.equals("Installed")) {
                            remks = "PatchQuest agent has been successfully upgraded to " + latestAgentVersion + " .";
                        } else {
                            remks = "Installation of PatchQuest agent has been failed.";
                        }
                    }

                    if (!isPatchPushRequired) {
                        // The stored status row is updated only if one exists for the reported
                        // key. The audit row is written in every case.
                        DataObject toUpdateDO = persistenceAPI.get("DeviceToPatchStatus", newRow);
                        if (!toUpdateDO.isEmpty()) {
                            toUpdateDO.updateRow(newRow);
                            persistenceAPI.update(toUpdateDO);
                        }
                        auditInfoRow.set("STATUS", newRow.get("STATUS"));
                        auditInfoRow.set("REMARKS", remks);
                        auditInfoDO.updateRow(auditInfoRow);
                        persistenceAPI.update(auditInfoDO);
                        String message = patchName + " patch status in system " + deviceName + " is : " + checkStatus + ". Remarks : " + newRow.get("REMARKS");
                        message = message.replaceAll("\n", " ");
                        PMUtil.sendToMessageBoard(taskId.longValue(), "Message", message); //No I18N
                        // Any installed or uninstalled result makes the rescan hint eligible.
                        if (checkStatus.equals("installed") || checkStatus.equals("uninstalled")) { //No I18N
                            isAnySuccess = true;
                        }
                    } else { //Patch Push if Required
                        // The first failure records a counter and queues a retry. A second failure
                        // for the same task, device and patch clears the counter and marks the row
                        // Failed.
                        boolean isPatchPushAttempted = isPatchPushAttempted(taskId, deviceId, patchId);
                        if (isPatchPushAttempted) {
                            String message = "Attempt to push the patch " + patchName + " to the system " + deviceName + " failed. " 
                                           + "This patch was found to be an invalid executable file, hence it has been deleted from store. "
                                           + "Retry deployment or refer to the Troubleshooting tips section for more details."; //No I18N
                            DataObject toUpdateDO = persistenceAPI.get("DeviceToPatchStatus", newRow);
                            if (!toUpdateDO.isEmpty()) {
                                newRow.set("STATUS", "Failed");
                                newRow.set("REMARKS", message);
                                toUpdateDO.updateRow(newRow);
                                persistenceAPI.update(toUpdateDO);
                            }
                            auditInfoRow.set("STATUS", "Failed");
                            auditInfoRow.set("REMARKS", message);
                            auditInfoDO.updateRow(auditInfoRow);
                            persistenceAPI.update(auditInfoDO);
                            //Delete the patch from the store as it is an invalid executable file.
                            PMUtil.deletePatchFromStore(patchId, languageId);
                            PMUtil.sendToMessageBoard(taskId.longValue(), "Message", message);
                            logger.log(Level.INFO, message  + " So not going to make any more attempt."
                                    + " Remarks : " + newRow.get("REMARKS"));
                        } else {
                            // Each device is collected once, while the patch id is appended for
                            // every failing row, so the same patch can appear more than once.
                            isAnyFailed = true;
                            if (!failedDeviceList.contains(deviceId)) {
                                failedDeviceList.add(deviceId);
                            }
                            failedPatchList.add(patchId);
                        }
                    }
                }

                // The rescan hint is sent only when nothing was queued for a retry. It names the
                // last device seen in the loop.
                if ((!isAnyFailed) && (isAnySuccess)) {
                    PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Rescan the system " + deviceName + " to view the updated status."); //No I18N
                }

            }
            // Retries run as operation type 5 with the push download mechanism, for all collected
            // devices and patches under the same task. The task is not completed here.
            if (isAnyFailed) {
                Properties prop = new Properties();
                prop.put("operationType", String.valueOf(5));
                prop.put("dataType", "0");
                prop.put("devices", failedDeviceList);
                prop.put("patches", failedPatchList);
                prop.put("taskId", taskId);
                prop.put("downloadMechanism", "push");
                PMTaskScheduler scheduler = null;
                try {
                    scheduler = new PMTaskScheduler();
                    scheduler.executeNow(prop);
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while executing PatchPush with push download mechanism : ", ex);
                }
            } else {
                // Job cleanup uses the device of the last row only, then the task is marked
                // complete.
                deletePMScheduledJobs(taskId, deviceIdTemp, "AssignedToAgent");
                updatePMTaskDetailsToCompletion(taskId);
            }
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Exception while persisting PatchPush response ", daex);
        }
    }

    /**
     * Toggles a PMPatchPushCounter row for the task, device and patch. It returns false after
     * creating the row, which means retry, and true after deleting an existing one, which means
     * give up. A DataAccessException also returns true, so a lookup failure leads to the Failed
     * path.
     */
    private boolean isPatchPushAttempted(Long taskId, Integer deviceId, Long patchId) {
        try {
            Persistence perAPI = PMUtil.getPersistenceAPI();
            Criteria crt1 = new Criteria(new Column("PMPatchPushCounter", "TASKID"), taskId, 0); //No I18N
            Criteria crt2 = new Criteria(new Column("PMPatchPushCounter", "DEVICEID"), deviceId, 0); //No I18N
            Criteria crt3 = new Criteria(new Column("PMPatchPushCounter", "PATCHID"), patchId, 0); //No I18N
            Criteria crt = crt1.and(crt2).and(crt3);
            DataObject dobj = perAPI.get("PMPatchPushCounter", crt); //No I18N
            if (dobj.isEmpty()) {
                Row row = new Row("PMPatchPushCounter"); //No I18N
                row.set("TASKID", taskId); //No I18N
                row.set("DEVICEID", deviceId); //No I18N
                row.set("PATCHID", patchId); //No I18N
                row.set("COUNTER", new Integer(1)); //No I18N
                dobj = perAPI.constructDataObject();
                dobj.addRow(row);
                perAPI.add(dobj);
                return false;
            } else {
                Row row = dobj.getFirstRow("PMPatchPushCounter"); //No I18N
                perAPI.delete(row);
                return true;
            }
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Exception while getting the PatchPushCounter ", daex);
        }
        return true;
    }

    private void processPatchPushData_ORG(DataObject dataObject) {
        try {
            Persistence persistenceAPI = PMUtil.getPersistenceAPI();
            Long taskId = null;
            synchronized (lockObj) {
                Iterator itr = dataObject.getRows("DeviceToPatchStatus");  // NO I18N
                boolean isAnySuccess = false;
                String deviceName = "";
                while (itr.hasNext()) {
                    Row newRow = (Row) itr.next();
                    DataObject toUpdateDO = persistenceAPI.get("DeviceToPatchStatus", newRow); // NO I18N
                    if (!toUpdateDO.isEmpty()) {
                        toUpdateDO.updateRow(newRow);
                        persistenceAPI.update(toUpdateDO);
                    }
                    taskId = (Long) newRow.get("TASKID"); // NO I18N
                    Long patchId = (Long) newRow.get("PATCHID"); // NO I18N
                    Row auditInfoRow = new Row("DevicePatchStatusAuditInfo"); // NO I18N
                    auditInfoRow.set("TASKID", taskId); // NO I18N
                    auditInfoRow.set("DEVICEID", newRow.get("DEVICEID")); // NO I18N
                    auditInfoRow.set("PATCHID", patchId); // NO I18N
                    DataObject auditInfoDO = persistenceAPI.get("DevicePatchStatusAuditInfo", auditInfoRow); // NO I18N
                    auditInfoRow = auditInfoDO.getFirstRow("DevicePatchStatusAuditInfo"); // NO I18N
                    auditInfoRow.set("STATUS", newRow.get("STATUS")); // NO I18N
                    auditInfoRow.set("REMARKS", newRow.get("REMARKS")); // NO I18N
                    auditInfoDO.updateRow(auditInfoRow);
                    persistenceAPI.update(auditInfoDO);

                    Properties deviceInfoProp = PMUtil.getDeviceInfo((Integer) newRow.get("DEVICEID")); // NO I18N
                    deviceName = (deviceInfoProp).getProperty("DEVICENAME"); // NO I18N
                    Integer languageId = (Integer) deviceInfoProp.get("LANGUAGEID");
                    String patchName = PMUtil.getPatchName(patchId, languageId); // NO I18N
                    String checkStatus = newRow.get("STATUS").toString().toLowerCase();
                    String message = patchName + " patch status in system " + deviceName + " is : " + checkStatus + ". Remarks : " + newRow.get("REMARKS");
                    message = message.replaceAll("\n", " ");

                    PMUtil.sendToMessageBoard(taskId.longValue(), "Message", message); // NO I18N
                    if (checkStatus.equals("installed") || checkStatus.equals("uninstalled")) { // NO I18N
                        isAnySuccess = true;
                    }
                }

                if (isAnySuccess) {
                    PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Rescan the system " + deviceName + " to view the updated status."); // NO I18N
                }
            }
            updatePMTaskDetailsToCompletion(taskId);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Exception while persisting PatchPush response ", daex);
        }
    }

    /**
     * Applies service-pack install results like the patch push handler. Differences: a Running
     * status stops stored-status updates and task completion, and retry exhaustion does not delete
     * anything from the store.
     */
    private void processSPInstallationData(DataObject dataObject) {
        try {
            Persistence persistenceAPI = PMUtil.getPersistenceAPI();
            Long taskId = null;
            Integer deviceIdTemp = null;
            boolean isStatusRunning = false;
            boolean isAnyFailed = false;
            ArrayList failedDeviceList = new ArrayList();
            ArrayList failedSPList = new ArrayList();

            synchronized (lockObj) {
                String checkRemarks1 = "Failed to push the SP exe to the remote m/c.";
                String checkRemarks2 = "Failed to execute the SP installable exe."
                        + " The file may either be corrupted or may not be an exe file.";

                Iterator itr = dataObject.getRows("DeviceToServicePack");  // NO I18N
                while (itr.hasNext()) {
                    Row newRow = (Row) itr.next();
                    String status = (String) newRow.get("STATUS");
                    // isStatusRunning is never reset. Once any row reports Running, the stored
                    // DeviceToServicePack rows for all later rows are left alone, and the task
                    // stays open.
                    if (status.equals("Running")) {
                        isStatusRunning = true;
                    }
                    String remarks = (String) newRow.get("REMARKS"); // NO I18N
                    taskId = (Long) newRow.get("TASKID"); //NO I18N
                    Integer spId = (Integer) newRow.get("SERVICEPACKID"); // NO I18N
                    Integer deviceId = (Integer) newRow.get("DEVICEID"); // NO I18N
                    deviceIdTemp = deviceId;
                    Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceId);
                    String type = deviceInfoProp.getProperty("TYPE");
                    String mode = deviceInfoProp.getProperty("MODE");

                    String deviceName = (PMUtil.getDeviceInfo((Integer) newRow.get("DEVICEID"))).getProperty("DEVICENAME"); // NO I18N
                    String spName = PMUtil.getServicePackName((Integer) newRow.get("SERVICEPACKID")); // NO I18N

                    Row auditInfoRow = new Row("DeviceSPStatusAuditInfo"); // NO I18N
                    auditInfoRow.set("TASKID", taskId); // NO I18N
                    auditInfoRow.set("DEVICEID", newRow.get("DEVICEID")); // NO I18N
                    auditInfoRow.set("SERVICEPACKID", newRow.get("SERVICEPACKID")); // NO I18N
                    DataObject auditInfoDO = persistenceAPI.get("DeviceSPStatusAuditInfo", auditInfoRow); // NO I18N
                    auditInfoRow = auditInfoDO.getFirstRow("DeviceSPStatusAuditInfo"); // NO I18N

                    boolean isSPPushRequired = false;
                    // The retry test matches the patch handler's, with service-pack specific
                    // failure phrases.
                    if ((type.equals("Windows")) && (mode.equals("Remote")) && ((remarks.indexOf(checkRemarks1) != -1) || (remarks.indexOf(checkRemarks2) != -1))) {
                        isSPPushRequired = true;
                    }

                    // The stored service-pack status changes only when no Running row has been
                    // seen so far and no retry is needed.
                    if ((!isStatusRunning) && (!isSPPushRequired)) {
                        DataObject toUpdateDO = persistenceAPI.get("DeviceToServicePack", newRow); // NO I18N
                        if (!toUpdateDO.isEmpty()) {
                            toUpdateDO.updateRow(newRow);
                            persistenceAPI.update(toUpdateDO);
                        }
                    }

                    // The audit row and the message follow every non-retry row, including Running
                    // ones.
                    if (!isSPPushRequired) {
                        auditInfoRow.set("STATUS", newRow.get("STATUS")); // NO I18N
                        auditInfoRow.set("REMARKS", newRow.get("REMARKS")); // NO I18N
                        auditInfoDO.updateRow(auditInfoRow);
                        persistenceAPI.update(auditInfoDO);

                        String message = spName + " Service Pack status in system " + deviceName + " is : " + newRow.get("STATUS").toString().toLowerCase() + ". Remarks : " + newRow.get("REMARKS");  // NO I18N
                        message = message.replaceAll("\n", " ");
                        PMUtil.sendToMessageBoard(taskId.longValue(), "Message", message); // NO I18N
                    } else {
                        // Same counter toggle as for patches. The first failure queues a retry,
                        // and the second marks the row Failed.
                        boolean isSPPushAttempted = isSPPushAttempted(taskId, deviceId, spId);
                        if (isSPPushAttempted) {
                            String message = "Attempt to push the service pack " + spName + " to the system " + deviceName + " failed. " 
                                           + "Check the store directory if it is a valid executable file. "
                                           + "Refer to the Troubleshooting tips section for more details."; //No I18N
                            DataObject toUpdateDO = persistenceAPI.get("DeviceToServicePack", newRow);
                            if (!toUpdateDO.isEmpty()) {
                                newRow.set("STATUS", "Failed");
                                newRow.set("REMARKS", message);
                                toUpdateDO.updateRow(newRow);
                                persistenceAPI.update(toUpdateDO);
                            }

                            auditInfoRow.set("STATUS", "Failed");
                            auditInfoRow.set("REMARKS", message);
                            auditInfoDO.updateRow(auditInfoRow);
                            persistenceAPI.update(auditInfoDO);

                            PMUtil.sendToMessageBoard(taskId.longValue(), "Message", message);
                            logger.log(Level.INFO, message  + " So not going to make any more attempt."
                                    + " Remarks : " + newRow.get("REMARKS"));
                        } else {
                            isAnyFailed = true;
                            if (!failedDeviceList.contains(deviceId)) {
                                failedDeviceList.add(deviceId);
                            }
                            failedSPList.add(spId);
                        }
                    }
                }
            }

            // Retries run as operation type 12 with the failing service-pack ids under "spIds".
            if (isAnyFailed) {
                Properties prop = new Properties();
                prop.put("operationType", String.valueOf(12));
                prop.put("dataType", "0");
                prop.put("devices", failedDeviceList);
                prop.put("spIds", failedSPList);
                prop.put("taskId", taskId);
                prop.put("downloadMechanism", "push");
                PMTaskScheduler scheduler = null;
                try {
                    scheduler = new PMTaskScheduler();
                    scheduler.executeNow(prop);
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while executing PatchPush with push download mechanism : ", ex);
                }
            } else if (!isStatusRunning) {
                deletePMScheduledJobs(taskId, deviceIdTemp, "AssignedToAgent");
                updatePMTaskDetailsToCompletion(taskId);
            }

        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Exception while persisting SPInstallation response ", daex);
        }
    }

    /**
     * Service-pack counterpart of isPatchPushAttempted, keyed by SERVICEPACKID in PMSPPushCounter,
     * with the same false-then-true toggle and the same true on failure.
     */
    private boolean isSPPushAttempted(Long taskId, Integer deviceId, Integer spId) {
        try {
            Persistence perAPI = PMUtil.getPersistenceAPI();
            Criteria crt1 = new Criteria(new Column("PMSPPushCounter", "TASKID"), taskId, 0); //No I18N
            Criteria crt2 = new Criteria(new Column("PMSPPushCounter", "DEVICEID"), deviceId, 0); //No I18N
            Criteria crt3 = new Criteria(new Column("PMSPPushCounter", "SERVICEPACKID"), spId, 0); //No I18N
            Criteria crt = crt1.and(crt2).and(crt3);
            DataObject dobj = perAPI.get("PMSPPushCounter", crt); //No I18N
            if (dobj.isEmpty()) {
                Row row = new Row("PMSPPushCounter"); //No I18N
                row.set("TASKID", taskId); //No I18N
                row.set("DEVICEID", deviceId); //No I18N
                row.set("SERVICEPACKID", spId); //No I18N
                row.set("COUNTER", new Integer(1)); //No I18N
                dobj = perAPI.constructDataObject();
                dobj.addRow(row);
                perAPI.add(dobj);
                return false;
            } else {
                Row row = dobj.getFirstRow("PMSPPushCounter"); //No I18N
                perAPI.delete(row);
                return true;
            }
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Exception while getting the SPPushCounter ", daex);
        }
        return true;
    }

    private void processSPInstallationData_ORG(DataObject dataObject) {
        try {
            Persistence persistenceAPI = PMUtil.getPersistenceAPI();
            Long taskId = null;
            boolean isStatusRunning = false;
            synchronized (lockObj) {
                Iterator itr = dataObject.getRows("DeviceToServicePack");  // NO I18N
                while (itr.hasNext()) {
                    Row newRow = (Row) itr.next();
                    String status = (String) newRow.get("STATUS");
                    if (status.equals("Running")) {
                        isStatusRunning = true;
                    }
                    if (!isStatusRunning) {
                        DataObject toUpdateDO = persistenceAPI.get("DeviceToServicePack", newRow); // NO I18N
                        if (!toUpdateDO.isEmpty()) {
                            toUpdateDO.updateRow(newRow);
                            persistenceAPI.update(toUpdateDO);
                        }
                    }
                    taskId = (Long) newRow.get("TASKID"); //NO I18N
                    Row auditInfoRow = new Row("DeviceSPStatusAuditInfo"); // NO I18N
                    auditInfoRow.set("TASKID", taskId); // NO I18N
                    auditInfoRow.set("DEVICEID", newRow.get("DEVICEID")); // NO I18N
                    auditInfoRow.set("SERVICEPACKID", newRow.get("SERVICEPACKID")); // NO I18N
                    DataObject auditInfoDO = persistenceAPI.get("DeviceSPStatusAuditInfo", auditInfoRow); // NO I18N
                    auditInfoRow = auditInfoDO.getFirstRow("DeviceSPStatusAuditInfo"); // NO I18N
                    auditInfoRow.set("STATUS", newRow.get("STATUS")); // NO I18N
                    auditInfoRow.set("REMARKS", newRow.get("REMARKS")); // NO I18N
                    auditInfoDO.updateRow(auditInfoRow);
                    persistenceAPI.update(auditInfoDO);

                    String deviceName = (PMUtil.getDeviceInfo((Integer) newRow.get("DEVICEID"))).getProperty("DEVICENAME"); // NO I18N
                    String spName = PMUtil.getServicePackName((Integer) newRow.get("SERVICEPACKID")); // NO I18N
                    String message = spName + " Service Pack status in system " + deviceName + " is : " + newRow.get("STATUS").toString().toLowerCase() + ". Remarks : " + newRow.get("REMARKS");  // NO I18N
                    message = message.replaceAll("\n", " ");
                    PMUtil.sendToMessageBoard(taskId.longValue(), "Message", message); // NO I18N
                }
            }
            if (!isStatusRunning) {
                updatePMTaskDetailsToCompletion(taskId);
            }

        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Exception while persisting SPInstallation response ", daex);
        }
    }

    /**
     * Stores an inventory report and advances its task. With operation type 9 a successful
     * inventory hands over to a follow-up scan. Otherwise the task is finished here.
     */
    private void processInventoryData(DataObject dataObject, int operationType) {
        Long taskId = null;
        Integer deviceId = null;
        String scanStatus = null;
        String scanRemarks = null;
        try {
            Persistence persistenceAPI = PMUtil.getPersistenceAPI();
            Row deviceScanInfoRow = dataObject.getFirstRow("DeviceToScanInfo"); // NO I18N
            dataObject.deleteRow(deviceScanInfoRow);
            DataObject deviceScanInfoDO = persistenceAPI.get("DeviceToScanInfo", deviceScanInfoRow); // NO I18N
            Row dbScanInfoRow = deviceScanInfoDO.getFirstRow("DeviceToScanInfo"); // NO I18N

            // Unlike processScanData, the stored scan row is used here to find the latest
            // PMScanInfo row.
            DataObject pmScanInfoDO = getPMScanInfoDO(dbScanInfoRow);
            Row pmScanRow = pmScanInfoDO.getFirstRow("PMScanInfo");
            Long pmScanId = (Long) pmScanRow.get("PMSCANID");

            scanStatus = (String) deviceScanInfoRow.get("SCANSTATUS");
            scanRemarks = (String) deviceScanInfoRow.get("REMARKS");
            // With report operation type 9, a non-failed inventory is recorded as Running with a
            // continuation remark. For example, "Completed" becomes "Running", and the later scan
            // sets the final status.
            if ((!scanStatus.equals("Failed")) && (operationType == 9)) {
                scanStatus = "Running";
                scanRemarks = "Inventory scan completed. Continuing scan...";
            }

            dbScanInfoRow.set("SCANSTATUS", scanStatus); // NO I18N
            dbScanInfoRow.set("REMARKS", scanRemarks); // NO I18N
            deviceScanInfoDO.updateRow(dbScanInfoRow);

            pmScanRow.set("SCANSTATUS", scanStatus);
            pmScanRow.set("REMARKS", scanRemarks);
            pmScanInfoDO.updateRow(pmScanRow);

            // Both status rows are written before any inventory data, so a later failure leaves
            // the status already updated.
            persistenceAPI.update(deviceScanInfoDO);
            persistenceAPI.update(pmScanInfoDO);

            deviceId = (Integer) deviceScanInfoRow.get("DEVICEID"); // NO I18N
            taskId = (Long) deviceScanInfoRow.get("TASKID"); // NO I18N
            Properties deviceProp = PMUtil.getDeviceInfo(deviceId); // NO I18N
            String type = deviceProp.getProperty("TYPE");
            // Windows inventory is saved before the service-pack history. updateSPHistory reads
            // the DeviceToMSSoftware rows that updateWindowsInventory has just replaced.
            if (type.equals("Windows")) {
                updateWindowsInventory(deviceId, dataObject);

                updateSPHistory(deviceId, taskId, pmScanId);
            } else if (type.equals("Linux")) {
            }
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Excpetion while processing Inventory data ", daex);
        }

        // A successful type 9 inventory queues an operation type 2 scan for the device under the
        // same task, with CALL_LISTENER set to OFF. Neither the task nor its jobs are closed.
        if ((!scanStatus.equals("Failed")) && (operationType == 9)) {
            String deviceName = PMUtil.getDeviceInfo(deviceId).getProperty("DEVICENAME");
            PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Inventory scan completed for system " + deviceName + ". Continuing scan...");   // NO I18N
            Properties prop = new Properties();
            prop.put("operationType", String.valueOf(2));
            ArrayList deviceList = new ArrayList();
            deviceList.add(deviceId);
            prop.put("devices", deviceList);
            prop.put("taskId", taskId);
            prop.put("CALL_LISTENER", "OFF");
            PMTaskScheduler scheduler = null;
            try {
                scheduler = new PMTaskScheduler();
                scheduler.executeNow(prop);
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception while executing ScanNow from Inventory Request : ", ex);
            }
        } else {
            // A failed type 9 inventory posts the failure, mirrors it into DeviceAuditInfo for
            // type 13 tasks and fails the device's other running scans before closing the task.
            if ((scanStatus.equals("Failed")) && (operationType == 9)) {
                String deviceName = PMUtil.getDeviceInfo(deviceId).getProperty("DEVICENAME");
                PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Inventory scan failed for system " + deviceName + ". " + scanRemarks);   // NO I18N
                try {
                    DataObject pmTaskDetailsDO = PMUtil.getPMTaskDetailsDO(taskId);
                    Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
                    // The report's operationType and the stored task TYPE are separate values.
                    // Only the stored one decides the audit update.
                    int dbOperationType = ((Integer) pmTaskDetailsRow.get("TYPE")).intValue();
                    if (dbOperationType == 13) {
                        updateDeviceAuditInfo(taskId, deviceId, scanStatus, scanRemarks);
                    }
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Exception while updating DeviceAuditInfo from Inventory Request : ", ex);
                }
                updateRunningScanStatus(deviceId);
            }
            // Every path except the successful type 9 handover clears the device's AssignedToAgent
            // jobs and completes the task.
            deletePMScheduledJobs(taskId, deviceId, "AssignedToAgent");
            updatePMTaskDetailsToCompletion(taskId);
        }
    }

    /**
     * Copies each reported configuration audit status onto its stored DeviceConfigAuditInfo row
     * and posts it. The jobs of the last reported device are then cleared and the task completed.
     */
    private void processDeviceConfigData(DataObject dataObject, int operationType) {
        try {
            Persistence persistenceAPI = PMUtil.getPersistenceAPI();
            Long taskId = null;
            Integer deviceId = null;
            synchronized (lockObj) {
                Iterator itr = dataObject.getRows("DeviceConfigAuditInfo");  // NO I18N
                while (itr.hasNext()) {
                    Row newRow = (Row) itr.next();
                    taskId = (Long) newRow.get("TASKID"); // NO I18N
                    deviceId = (Integer) newRow.get("DEVICEID"); // NO I18n
                    String status = (String) newRow.get("STATUS"); // NO I18N
                    String remarks = (String) newRow.get("REMARKS"); // NO I18N
                    Row auditInfoRow = new Row("DeviceConfigAuditInfo"); // NO I18N
                    auditInfoRow.set("TASKID", taskId); // NO I18N
                    auditInfoRow.set("DEVICEID", newRow.get("DEVICEID")); // NO I18N
                    DataObject auditInfoDO = persistenceAPI.get("DeviceConfigAuditInfo", auditInfoRow); // NO I18N
                    // The stored audit row is looked up by task and device, then overwritten with
                    // the reported status and remarks.
                    auditInfoRow = auditInfoDO.getFirstRow("DeviceConfigAuditInfo"); // NO I18N
                    auditInfoRow.set("STATUS", newRow.get("STATUS")); // NO I18N
                    auditInfoRow.set("REMARKS", newRow.get("REMARKS")); // NO I18N
                    auditInfoDO.updateRow(auditInfoRow);
                    persistenceAPI.update(auditInfoDO);

                    String deviceName = PMUtil.getDeviceName(deviceId);
                    // The status is shown as reported, without lowercasing.
                    String message = "Configuration changes status for agent " + deviceName + " is : " + status + ". Remarks : " + remarks;
                    message = message.replaceAll("\n", " ");
                    PMUtil.sendToMessageBoard(taskId.longValue(), "Message", message); // NO I18N
                }
            }

            deletePMScheduledJobs(taskId, deviceId, "AssignedToAgent");
            updatePMTaskDetailsToCompletion(taskId);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Exception while persisting DeviceConfig response ", daex);
        }
    }

    /**
     * Rebuilds the device's installed Microsoft software list and its office edition rows from the
     * agent's MSSoftwareCheck results, evaluated against the stored check definitions.
     */
    private void updateWindowsInventory(Integer deviceId, DataObject dobj) {
        try {
            Persistence perAPI = PMUtil.getPersistenceAPI();
            DataObject inventoryDO = perAPI.constructDataObject(); // NO I18N
            Criteria deviceOfficeEditionDeleteCrt = new Criteria(new Column("DeviceOfficeEditionType", "DEVICEID"), deviceId, 0); //No I18N
            // All office edition rows of the device are deleted first and re-added below only for
            // editions detected in this report.
            perAPI.delete(deviceOfficeEditionDeleteCrt);
            Iterator itr = dobj.getRows("MSSoftwareCheck"); // NO I18N
            ArrayList updatedList = new ArrayList();
            while (itr.hasNext()) {
                Row checkRowTemp = (Row) itr.next();
                Integer productId = (Integer) checkRowTemp.get("PRODUCTID"); // NO I18N
                Integer spId = (Integer) checkRowTemp.get("SERVICEPACKID"); // NO I18N
                // Each product and service-pack pair is evaluated once, however many agent rows it
                // has. For example, product 12 with service pack 3 gives the key "12#3".
                String updateProduct = productId.toString() + "#" + spId.toString(); // NO I18N
                if (!updatedList.contains(updateProduct)) {
                    updatedList.add(updateProduct);
                    SelectQuery sq = new SelectQueryImpl(new Table("MSSoftwareCheck"));
                    sq.addSelectColumn(new Column("MSSoftwareCheck", "*")); // NO I18N
                    // Sorting by CRTGROUPID keeps the checks of one group adjacent, which the AND
                    // and OR merge below depends on.
                    sq.addSortColumn(new SortColumn("MSSoftwareCheck", "CRTGROUPID", true)); //NO i18N
                    Criteria crt1 = new Criteria(new Column("MSSoftwareCheck", "PRODUCTID"), productId, 0); // NO I18N
                    Criteria crt2 = new Criteria(new Column("MSSoftwareCheck", "SERVICEPACKID"), spId, 0); // NO I18N
                    Criteria crt = crt1.and(crt2);
                    sq.setCriteria(crt);
                    DataObject checkDO_DB = perAPI.get(sq);
                    Iterator checkItr = checkDO_DB.getRows("MSSoftwareCheck"); // NO I18N
                    // The group marker restarts at -1 for each product, so the first check of a
                    // product never counts as part of the same group.
                    int crtGroupIdTemp = -1;
                    while (checkItr.hasNext()) {
                        Row dbCheckRow = (Row) checkItr.next();
                        Long checkId = (Long) dbCheckRow.get("CHECKID");
                        String dbValue = (String) dbCheckRow.get("VALUE");
                        int checkType = Integer.parseInt(dbCheckRow.get("CHECKTYPE").toString());
                        int crtGroupId = ((Integer) dbCheckRow.get("CRTGROUPID")).intValue();
                        crt = new Criteria(new Column("MSSoftwareCheck", "CHECKID"), checkId, 0);
                        // Stored checks with no agent result for their CHECKID are skipped and do
                        // not move the group marker.
                        Iterator itrAgent = dobj.getRows("MSSoftwareCheck", crt);
                        if (itrAgent.hasNext()) {
                            Row checkRow = (Row) itrAgent.next();
                            String value = (String) checkRow.get("VALUE");
                            boolean isSoftwareInstalled = false;
                            // Type 1 expects the value "true", and type 2 expects the stored
                            // VALUE. Types 3 and 4 test a version range, inclusive at both ends
                            // through the PMUtil comparisons.
                            if (checkType == 1) {
                                isSoftwareInstalled = value.equals("true");
                                logger.log(Level.FINE, "Software Check value : " + value + " : DB Value : " + dbValue + " : CheckType : " + checkType);
                            } else if (checkType == 2) {
                                isSoftwareInstalled = value.equals(dbValue);
                                logger.log(Level.FINE, "Software Check value : " + value + " : DB Value : " + dbValue + " : CheckType : " + checkType);
                            } else if ((checkType == 3) || (checkType == 4)) {
                                // Commas become dots, so an agent value such as "11,0,5510" is
                                // compared as "11.0.5510". An exact match with both bounds counts
                                // as installed without calling the comparators.
                                value = value.replaceAll(",", ".");
                                String minVersion = (String) dbCheckRow.get("MINVERSION");
                                String maxVersion = (String) dbCheckRow.get("MAXVERSION");
                                if (minVersion.equals(value) && maxVersion.equals(value)) {
                                    isSoftwareInstalled = true;
                                } else {
                                    boolean minVCheck = PMUtil.checkForVerGreaterAndEquals(value, minVersion);
                                    boolean maxVCheck = PMUtil.checkForVerLesserAndEquals(value, maxVersion);
                                    isSoftwareInstalled = (minVCheck && maxVCheck);
                                }
                                logger.log(Level.FINE, "Software Check value : " + value + " : MinVersion : " + minVersion + " : MaxVersion : "
                                        + maxVersion + " : CheckType : " + checkType);
                            }
                            logger.log(Level.FINE, "Software Check Status : " + isSoftwareInstalled);

                            // A check linked to an office edition only records that edition. It
                            // never contributes to the product's installed status.
                            Long oeditionId = isCheckToFindOfficeEdition(productId, checkId);
                            if (oeditionId == null) {
                                Row softwareRow = new Row("DeviceToMSSoftware"); // NO I18N
                                softwareRow.set("DEVICEID", deviceId); // NO I18N
                                softwareRow.set("PRODUCTID", productId); // NO I18N
                                softwareRow.set("SERVICEPACKID", spId); // NO I18N
                                if (isSoftwareInstalled) {
                                    softwareRow.set("STATUS", "Installed"); // NO I18N
                                } else {
                                    softwareRow.set("STATUS", "Not Installed"); // NO I18N
                                }
                                // Later results for the same product are merged into the row
                                // already held in inventoryDO.
                                Row alreadyPresent = inventoryDO.findRow(softwareRow);
                                if (alreadyPresent == null) {
                                    inventoryDO.addRow(softwareRow);
                                    logger.log(Level.FINE, "Added the row " + softwareRow);
                                } else { //Update the software row
                                    boolean isANDCondition = false;
                                    // A check in the same group as the previous evaluated check is
                                    // ANDed, so a Not Installed result downgrades Installed. A
                                    // check in a new group is ORed, so an Installed result
                                    // upgrades Not Installed.
                                    if (crtGroupIdTemp == crtGroupId) {
                                        isANDCondition = true;
                                    } else {
                                        isANDCondition = false;
                                    }

                                    String alreadyPresentStatus = (String) alreadyPresent.get("STATUS"); // NO I18N
                                    String statusNew = (String) softwareRow.get("STATUS"); // NO I18N
                                    logger.log(Level.FINE, "The alreadyPresentStatus is " + alreadyPresentStatus);
                                    logger.log(Level.FINE, "The statusNew is " + statusNew);
                                    logger.log(Level.FINE, "The GroupId Criteria :  " + crtGroupId);
                                    if (isANDCondition) {
                                        if ((statusNew.equals("Not Installed")) && (alreadyPresentStatus.equals("Installed"))) {
                                            inventoryDO.updateRow(softwareRow);
                                            logger.log(Level.FINE, "Update the row AND condition " + softwareRow);
                                        }
                                    } else {
                                        if (alreadyPresentStatus.equals("Installed")) {
                                            logger.log(Level.FINE, "In the OR condition, the previous criteria had the status Installed. Hence breaking it here.");
                                            // In the OR case an existing Installed result ends the
                                            // checks for this product, and the remaining stored
                                            // checks are not evaluated.
                                            break;
                                        } else if ((statusNew.equals("Installed")) && (alreadyPresentStatus.equals("Not Installed"))) {
                                            inventoryDO.updateRow(softwareRow);
                                            logger.log(Level.FINE, "Update the row OR condition " + softwareRow);
                                        }
                                    }
                                }
                            } else { //OfficeSPLogic
                                // Each detected edition is added at once, in its own DataObject,
                                // rather than with the software rows.
                                if (isSoftwareInstalled) {
                                    Row deviceOfficeEditionRow = new Row("DeviceOfficeEditionType");  // NO I18N
                                    deviceOfficeEditionRow.set("DEVICEID", deviceId); // NO I18N
                                    deviceOfficeEditionRow.set("OEDITIONID", oeditionId); // NO I18N
                                    DataObject deviceOfficeEditionDO = perAPI.constructDataObject();
                                    deviceOfficeEditionDO.addRow(deviceOfficeEditionRow);
                                    logger.log(Level.INFO, "@@@@@@@@@@@@@ The DeviceOfficeEditionType DataObject : " + deviceOfficeEditionDO);
                                    perAPI.add(deviceOfficeEditionDO);
                                }
                                //Office edition checks do not take part in the group comparison
                                continue;
                            }
                            // Only non-office checks advance the group marker. For example, checks
                            // in groups 1, 1, 2 compare the second against the first as AND and
                            // the third as OR.
                            crtGroupIdTemp = crtGroupId;
                        }
                    }
                }
            }
            // Only Installed rows are kept. When at least one remains, the device's
            // DeviceToMSSoftware rows are deleted and replaced by them.
            Criteria crt = new Criteria(new Column("DeviceToMSSoftware", "STATUS"), "Not Installed", 0); // NO I18n
            inventoryDO.deleteRows("DeviceToMSSoftware", crt); // NO I18N
            if (!inventoryDO.isEmpty()) {
                Column critcol = new Column("DeviceToMSSoftware", "DEVICEID"); // NO I18N
                Criteria cri1 = new Criteria(critcol, deviceId, 0);
                perAPI.delete(cri1);
                perAPI.add(inventoryDO); // NO I18N
            }
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Excpetion while persisting Inventory data ", daex);
        }
    }

    /**
     * Adds this scan's service-pack history rows. The OS and its service pack are recorded as
     * Installed, and every current DeviceToMSSoftware row is recorded with its own status. These
     * rows are what setMissingAndInstalledServicePackCount later counts for the same PMSCANID.
     */
    private void updateSPHistory(Integer deviceId, Long taskId, Long pmScanId) {

        try {
            Persistence perAPI = PMUtil.getPersistenceAPI();
            DataObject historyDo = perAPI.constructDataObject();
            Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceId);

            Integer osId = (Integer) deviceInfoProp.get("OSID"); // NO I18N
            // The OS service-pack id is resolved from the service-pack name stored with the
            // device.
            Integer osSpId = PMUtil.getServicePackId((String) deviceInfoProp.get("OSSERVICEPACK")); // NO I18N
            Row row = new Row("PMDeviceToSPInfo");
            row.set("PMSCANID", pmScanId);
            row.set("DEVICEID", deviceId);
            row.set("PRODUCTID", osId);
            row.set("SERVICEPACKID", osSpId);
            row.set("STATUS", "Installed");
            historyDo.addRow(row);
            Criteria crit = new Criteria(new Column("DeviceToMSSoftware", "DEVICEID"), deviceId, 0); //NO I18N
            DataObject deToMSDo = perAPI.get("DeviceToMSSoftware", crit);
            Iterator it = deToMSDo.getRows("DeviceToMSSoftware");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                String status = (String) r.get("STATUS");
                Integer spId = (Integer) r.get("SERVICEPACKID");
                Integer pId = (Integer) r.get("PRODUCTID");
                Row hisRow = new Row("PMDeviceToSPInfo");
                hisRow.set("PMSCANID", pmScanId);
                hisRow.set("DEVICEID", deviceId);
                hisRow.set("PRODUCTID", pId);
                hisRow.set("SERVICEPACKID", spId);
                hisRow.set("STATUS", status);
                historyDo.addRow(hisRow);
            }
            // The rows are added, not merged, so each call appends a new set for the scan id.
            perAPI.add(historyDo);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while updating SPHistory  : ", e);
        }
    }

    /**
     * Returns the OEDITIONID mapped to the product and check in PMOfficeEditionType. It returns
     * null when no mapping exists or the lookup fails, and null means an ordinary software check.
     */
    private Long isCheckToFindOfficeEdition(Integer productId, Long checkId) {
        Criteria crt1 = new Criteria(new Column("PMOfficeEditionType", "PRODUCTID"), productId, 0);  // NO I18N
        Criteria crt2 = new Criteria(new Column("PMOfficeEditionType", "CHECKID"), checkId, 0);  // NO I18N
        Criteria crt = crt1.and(crt2);
        try {
            Persistence perAPI = PMUtil.getPersistenceAPI();
            DataObject dobj = perAPI.get("PMOfficeEditionType", crt); // NO I18N
            if (dobj.isEmpty()) {
                return null;
            }
            Row row = dobj.getFirstRow("PMOfficeEditionType"); // NO I18N
            Long oeditionId = (Long) row.get("OEDITIONID"); // NO I18N
            return oeditionId;
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception : ", ex);
        }
        return null;
    }

    private void tempWrite(String agent, byte[] b, int len) {
        try {  // NO I18N
            Socket soc = new Socket(agent, 6001);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(soc.getOutputStream()));
            out.writeInt(len);
            out.write(b);
            out.flush();
        } catch (IOException ioex) {
            logger.log(Level.INFO, "Problem in sending data to " + agent);
        }
        logger.log(Level.INFO, "Sucessfully sent the data to " + agent);
    }

    /**
     * Parses the bytes into a DOM document without element-content whitespace or comments. Any
     * parse or configuration failure is printed and null is returned.
     */
    private Document getDocument(byte[] dataArg) {
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setIgnoringElementContentWhitespace(true);
            docBuilderFactory.setIgnoringComments(true);
            // Agent-supplied XML must not pull in external entities or DTDs
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(new ByteArrayInputStream(dataArg));
            return doc;
        } catch (FactoryConfigurationError err) {
            err.printStackTrace(); //NO I18N
        } catch (ParserConfigurationException exp) {
            exp.printStackTrace(); //NO I18N
        } catch (SAXException exp) {
            exp.printStackTrace(); //NO I18N
        } catch (Exception exp) {
            exp.printStackTrace(); //NO I18N
        }
        return null;
    }

    /**
     * Turns each FileCheckDetail row into a DeviceToPatch verdict merged into dOToAdd. It also
     * writes a remarks text back onto the check row and saves the check rows.
     */
    private void updatePatchStatusFileChange(DataObject dataObject, DataObject dOToAdd) {
        try {
            Iterator iterFile = dataObject.getRows("FileCheckDetail");  // NO I18N
            Integer agentId = null;
            while (iterFile.hasNext()) {
                Row fileCheckDetailRow = (Row) iterFile.next();

                Integer agentID = (Integer) fileCheckDetailRow.get("DEVICEID");  // NO I18N
                if (agentId == null) {
                    agentId = new Integer(agentID.intValue());
                }

                Integer fileChangeID = (Integer) fileCheckDetailRow.get("FILECHANGEID");  // NO I18N
                String fileVersion = (String) fileCheckDetailRow.get("VERSION"); // NO I18N
                long fileDate = ((Long) fileCheckDetailRow.get("FILEDATE")).longValue(); // NO I18N
                long fileChecksum = ((Long) fileCheckDetailRow.get("CHECKSUM")).longValue(); // NO I18N
                Long patchId = (Long) fileCheckDetailRow.get("PATCHID");  // NO I18N
                String fileName = (String) fileCheckDetailRow.get("NAME");  // NO I18N
                Criteria crt = new Criteria(new Column("MSFileChange", "FILECHANGEID"), fileChangeID, 0);  // NO I18N
                // The MSFileChange definition comes from the same joined DataObject, so a check
                // row is expected to have its definition row alongside it.
                Iterator iterMSFile = dataObject.getRows("MSFileChange", crt); // NO I18N
                Row fileCheckDetailMSRow = (Row) iterMSFile.next();
                String version = (String) fileCheckDetailMSRow.get("VERSION");  // NO I18N
                String strDate = (String) fileCheckDetailMSRow.get("FILEDATE");  // NO I18N
                String commandId = (String) fileCheckDetailMSRow.get("COMMANDID");  // NO I18N
                long date = 0;
                long checksum = new Long(fileCheckDetailMSRow.get("CHECKSUM").toString()).longValue();  // NO I18N
                logger.log(Level.FINE, "File Checking PatchId : " + patchId + " FileName : " + fileName);
                // The agent's version, date and checksum are compared with the definition. The
                // remarks text is derived from the same status code.
                int status = PMPatchIdentificationUtil.isFileUptodate(version, date, checksum, fileVersion, fileDate, fileChecksum, commandId);
                logger.log(Level.FINE, "The ^^^^^^^^^^^^^^^^^^^^^ status value is " + status);
                String fileCheckRemarks = PMPatchIdentificationUtil.getWindowsFileCheckRemarks(status);
                fileCheckDetailRow.set("REMARKS", fileCheckRemarks);
                dataObject.updateRow(fileCheckDetailRow);
                Row newRow = new Row("DeviceToPatch"); // NO I18N
                newRow.set("DEVICEID", agentID); // NO I18N
                newRow.set("PATCHID", patchId); // NO I18N
                newRow.set("TASKID", fileCheckDetailRow.get("TASKID")); // NO I18N
                // Status 11 maps to Ignore, 0 through 5 to Available, and any other code to
                // Missing.
                if (status == 11) {
                    newRow.set("STATUS", "Ignore"); // NO I18N
                } else if (status == 0 || status == 1
                        || status == 2 || status == 3
                        || status == 4 || status == 5) {
                    newRow.set("STATUS", "Available"); // NO I18N
                } else {
                    newRow.set("STATUS", "Missing"); // NO I18N
                }
                newRow.set("REMARKS", "Testing"); // NO I18N
                // Merge precedence runs Missing over Available over Ignore. For example, a patch
                // with file verdicts Ignore, then Available, then Missing ends Missing. Available
                // never replaces an existing Missing row.
                Row alreadyPresent = dOToAdd.findRow(newRow);
                if (alreadyPresent == null) {
                    dOToAdd.addRow(newRow);
                    logger.log(Level.FINE, "Added the row " + newRow);
                } else {
                    String alreadyPresentStatus = (String) alreadyPresent.get("STATUS"); // NO I18N
                    String statusNew = (String) newRow.get("STATUS"); // NO I18N
                    logger.log(Level.FINE, "The alreadyPresentStatus is " + alreadyPresentStatus);
                    logger.log(Level.FINE, "The statusNew is " + statusNew);
                    if ((statusNew.equals("Available")) && (alreadyPresentStatus.equals("Ignore"))) {
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.FINE, "Updated the row " + newRow);
                    } else if ((statusNew.equals("Missing")) && (!alreadyPresentStatus.equals("Missing"))) {
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.FINE, "Updated the row " + newRow);
                    }
                }
            }

            Persistence perAPI = PMUtil.getPersistenceAPI();
            // Saves the check rows with their new REMARKS. The DeviceToPatch rows stay in dOToAdd
            // for the caller.
            perAPI.update(dataObject);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusFileChange ", daex);
        }
    }

    /**
     * Registry counterpart of the file merge. A check counts as present when the agent's DATA
     * value exists, and the stored REGCHANGEVALUE is only logged.
     */
    private void updatePatchStatusRegChange(DataObject dataObject, DataObject dOToAdd) {
        try {
            Iterator iterReg = dataObject.getRows("RegkeyCheckDetail");  // NO I18N
            Integer agentId = null;
            while (iterReg.hasNext()) {
                Row regCheckDetailRow = (Row) iterReg.next();
                Integer agentID = (Integer) regCheckDetailRow.get("DEVICEID");  // NO I18N
                if (agentId == null) {
                    agentId = new Integer(agentID.intValue());
                }
                String regChgValue = (String) regCheckDetailRow.get("DATA");  // NO I18N
                Long patchId = (Long) regCheckDetailRow.get("PATCHID");  // NO I18N
                Integer regChangeID = (Integer) regCheckDetailRow.get("REGCHANGEID"); // NO I18N
                Criteria crt = new Criteria(new Column("MSRegChange", "REGCHANGEID"), regChangeID, 0); // NO I18N
                Iterator iterMSReg = dataObject.getRows("MSRegChange", crt); // NO I18N
                Row regCheckDetailMSRow = (Row) iterMSReg.next();
                String value = (String) regCheckDetailMSRow.get("REGCHANGEVALUE");  // NO I18N
                boolean status = false;
                String regCheckRemarks = "Registry entry not available";
                // The agent value marks the entry as present unless it is empty or "-1". A present
                // entry yields Available and any other value yields Missing.
                if ((!regChgValue.equals("")) && (!regChgValue.equals("-1"))) { // NO I18N
                    status = true;
                    regCheckRemarks = "Registry entry available";
                }
                regCheckDetailRow.set("REMARKS", regCheckRemarks);
                dataObject.updateRow(regCheckDetailRow);
                logger.log(Level.FINE, "^^^^^^^^^^^^^ Checking Registry PatchId : " + patchId + " : RegChangeId : " + regChangeID);
                logger.log(Level.FINE, "The DB-RegValue : " + value + " : Agent-RegValue : " + regChgValue + " : Status : " + status);

                Row newRow = new Row("DeviceToPatch"); // NO I18N
                newRow.set("DEVICEID", agentID); // NO I18N
                newRow.set("PATCHID", patchId); // NO I18N
                newRow.set("TASKID", regCheckDetailRow.get("TASKID")); // NO i18N
                if (status) {
                    newRow.set("STATUS", "Available"); // NO I18N
                } else {
                    newRow.set("STATUS", "Missing"); // NO I18N
                }
                newRow.set("REMARKS", "Testing reg"); // NO I18N
                // The same precedence as the file checks applies, and dOToAdd is shared, so
                // registry verdicts also override file verdicts for the same patch.
                Row alreadyPresent = dOToAdd.findRow(newRow);
                if (alreadyPresent == null) {
                    dOToAdd.addRow(newRow);
                    logger.log(Level.FINE, "Added the row " + newRow);
                } else {
                    String alreadyPresentStatus = (String) alreadyPresent.get("STATUS"); // NO i18N
                    String statusNew = (String) newRow.get("STATUS"); // NO i18N
                    logger.log(Level.FINE, "The alreadyPresentStatus is " + alreadyPresentStatus);
                    logger.log(Level.FINE, "The statusNew is " + statusNew);
                    if ((statusNew.equals("Available")) && (alreadyPresentStatus.equals("Ignore"))) {
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.FINE, "Updated the row " + newRow);
                    } else if ((statusNew.equals("Missing")) && (!alreadyPresentStatus.equals("Missing"))) {
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.FINE, "Updated the row " + newRow);
                    }
                }
            }

            Persistence perAPI = PMUtil.getPersistenceAPI();
            perAPI.update(dataObject);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusRegChange ", daex);
        }
    }

    /**
     * Same flow as updatePatchStatusFileChange, driven by PMFileCheckDetail rows and their
     * MSPMFileChange definitions through PMFILECHANGEID.
     */
    private void updatePatchStatusPMFileChange(DataObject dataObject, DataObject dOToAdd) {
        try {
            Iterator iterFile = dataObject.getRows("PMFileCheckDetail");  // NO I18N
            Integer agentId = null;
            while (iterFile.hasNext()) {
                Row fileCheckDetailRow = (Row) iterFile.next();

                Integer agentID = (Integer) fileCheckDetailRow.get("DEVICEID");  // NO I18N
                if (agentId == null) {
                    agentId = new Integer(agentID.intValue());
                }

                Integer fileChangeID = (Integer) fileCheckDetailRow.get("PMFILECHANGEID");  // NO I18N
                String fileVersion = (String) fileCheckDetailRow.get("VERSION"); // NO I18N
                long fileDate = ((Long) fileCheckDetailRow.get("FILEDATE")).longValue(); // NO I18N
                long fileChecksum = ((Long) fileCheckDetailRow.get("CHECKSUM")).longValue(); // NO I18N
                Long patchId = (Long) fileCheckDetailRow.get("PATCHID");  // NO I18N
                String fileName = (String) fileCheckDetailRow.get("NAME");  // NO I18N
                Criteria crt = new Criteria(new Column("MSPMFileChange", "PMFILECHANGEID"), fileChangeID, 0);  // NO I18N
                Iterator iterPMFile = dataObject.getRows("MSPMFileChange", crt); // NO I18N
                Row msPMFileChangeRow = (Row) iterPMFile.next();
                String version = (String) msPMFileChangeRow.get("VERSION");  // NO I18N
                String strDate = (String) msPMFileChangeRow.get("FILEDATE");  // NO I18N
                String commandId = (String) msPMFileChangeRow.get("COMMANDID");  // NO I18N
                long date = 0;
                long checksum = new Long(msPMFileChangeRow.get("CHECKSUM").toString()).longValue();  // NO I18N
                logger.log(Level.FINE, "PM File Checking PatchId : " + patchId + " FileName : " + fileName);
                int status = PMPatchIdentificationUtil.isFileUptodate(version, date, checksum, fileVersion, fileDate, fileChecksum, commandId);
                logger.log(Level.FINE, "The ^^^^^^^^^^^^^^^^^^^^^ status value is " + status);
                String fileCheckRemarks = PMPatchIdentificationUtil.getWindowsFileCheckRemarks(status);
                fileCheckDetailRow.set("REMARKS", fileCheckRemarks);
                dataObject.updateRow(fileCheckDetailRow);
                Row newRow = new Row("DeviceToPatch"); // NO I18N
                newRow.set("DEVICEID", agentID); // NO I18N
                newRow.set("PATCHID", patchId); // NO I18N
                newRow.set("TASKID", fileCheckDetailRow.get("TASKID")); // NO I18N
                // Uses the same status code mapping as the plain file check: 11 is Ignore, 0
                // through 5 are Available, and anything else is Missing.
                if (status == 11) {
                    newRow.set("STATUS", "Ignore"); // NO I18N
                } else if (status == 0 || status == 1
                        || status == 2 || status == 3
                        || status == 4 || status == 5) {
                    newRow.set("STATUS", "Available"); // NO I18N
                } else {
                    newRow.set("STATUS", "Missing"); // NO I18N
                }
                newRow.set("REMARKS", "Testing"); // NO I18N
                Row alreadyPresent = dOToAdd.findRow(newRow);
                if (alreadyPresent == null) {
                    dOToAdd.addRow(newRow);
                    logger.log(Level.FINE, "Added the row " + newRow);
                } else {
                    String alreadyPresentStatus = (String) alreadyPresent.get("STATUS"); // NO I18N
                    String statusNew = (String) newRow.get("STATUS"); // NO I18N
                    logger.log(Level.FINE, "The alreadyPresentStatus is " + alreadyPresentStatus);
                    logger.log(Level.FINE, "The statusNew is " + statusNew);
                    if ((statusNew.equals("Available")) && (alreadyPresentStatus.equals("Ignore"))) {
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.FINE, "Updated the row " + newRow);
                    } else if ((statusNew.equals("Missing")) && (!alreadyPresentStatus.equals("Missing"))) { // NO I18N
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.FINE, "Updated the row " + newRow);
                    }
                }
            }

            Persistence perAPI = PMUtil.getPersistenceAPI();
            perAPI.update(dataObject);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusPMFileChange ", daex);
        }
    }

    /**
     * Registry check for the PM-specific tables. Unlike the plain registry check, it can demand an
     * exact value match.
     */
    private void updatePatchStatusPMRegChange(DataObject dataObject, DataObject dOToAdd) {
        try {
            Iterator iterPMRegKey = dataObject.getRows("PMRegkeyCheckDetail");  // NO I18N
            Integer agentId = null;
            while (iterPMRegKey.hasNext()) {
                Row pmRegCheckDetailRow = (Row) iterPMRegKey.next();
                Integer agentID = (Integer) pmRegCheckDetailRow.get("DEVICEID");  // NO I18N
                if (agentId == null) {
                    agentId = new Integer(agentID.intValue());
                }
                String regChgValue = (String) pmRegCheckDetailRow.get("DATA");  // NO I18N
                Long patchId = (Long) pmRegCheckDetailRow.get("PATCHID");  // NO I18N
                Integer pmRegChangeID = (Integer) pmRegCheckDetailRow.get("PMREGCHANGEID"); // NO I18N

                Criteria crt = new Criteria(new Column("MSPMRegChange", "PMREGCHANGEID"), pmRegChangeID, 0); // NO I18N
                Iterator iterPMRegChange = dataObject.getRows("MSPMRegChange", crt); // NO I18N
                Row pmRegChangeRow = (Row) iterPMRegChange.next();
                String value = (String) pmRegChangeRow.get("REGCHANGEVALUE");  // NO I18N
                String valueName = (String) pmRegChangeRow.get("VALUENAME");
                logger.log(Level.FINE, "The VALUENAME in MSPMRegChange : " + valueName);
                boolean status = false;
                // With a non-blank VALUENAME, the agent value must equal the stored
                // REGCHANGEVALUE. Without one, any value except "-1" counts as present, including
                // an empty string.
                if ((valueName != null) && (!valueName.trim().equals(""))) {
                    status = value.equals(regChgValue);
                } else if ((!regChgValue.equals("-1"))) { // NO I18N
                    status = true;
                }

                String regCheckRemarks = "Registry entry not available";
                if (status) {
                    regCheckRemarks = "Registry entry available";
                }
                pmRegCheckDetailRow.set("REMARKS", regCheckRemarks);
                dataObject.updateRow(pmRegCheckDetailRow);
                logger.log(Level.FINE, "^^^^^^^^^^^^^ Checking PM Registry PatchId : " + patchId + " : RegChangeId : " + pmRegChangeID);
                logger.log(Level.FINE, "The DB-RegValue : " + value + " : Agent-RegValue : " + regChgValue + " : Status : " + status);

                Row newRow = new Row("DeviceToPatch"); // NO I18N
                newRow.set("DEVICEID", agentID); // NO I18N
                newRow.set("PATCHID", patchId); // NO I18N
                newRow.set("TASKID", pmRegCheckDetailRow.get("TASKID")); // NO I18n
                if (status) {
                    newRow.set("STATUS", "Available"); // NO I18N
                } else {
                    newRow.set("STATUS", "Missing"); // NO i18N
                }
                newRow.set("REMARKS", "Testing pq reg"); // NO I18N
                // The merge follows the same precedence as the other three Windows helpers.
                Row alreadyPresent = dOToAdd.findRow(newRow);
                if (alreadyPresent == null) {
                    dOToAdd.addRow(newRow);
                    logger.log(Level.FINE, "Added the row " + newRow);
                } else {
                    String alreadyPresentStatus = (String) alreadyPresent.get("STATUS"); // NO I18N
                    String statusNew = (String) newRow.get("STATUS"); // NO I18N
                    logger.log(Level.FINE, "The alreadyPresentStatus is " + alreadyPresentStatus);
                    logger.log(Level.FINE, "The statusNew is " + statusNew);
                    if ((statusNew.equals("Available")) && (alreadyPresentStatus.equals("Ignore"))) {
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.FINE, "Updated the row " + newRow);
                    } else if ((statusNew.equals("Missing")) && (!alreadyPresentStatus.equals("Missing"))) {
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.FINE, "Updated the row " + newRow);
                    }
                }
            }

            Persistence perAPI = PMUtil.getPersistenceAPI();
            perAPI.update(dataObject);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusPMRegChange ", daex);
        }
    }

    /**
     * Runs after all four Windows helpers. A patch whose verdicts were all Ignore, with no
     * Available or Missing from another check, ends Missing.
     */
    private void changeStatusIgnoreToMissing(DataObject dOToAdd) {
        try {
            Criteria crt = new Criteria(new Column("DeviceToPatch", "STATUS"), "Ignore", 0); // NO i18N
            Iterator itr = dOToAdd.getRows("DeviceToPatch", crt); // NO I18N
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                logger.log(Level.INFO, "Ignore Status Row changing to Missing : " + row);
                row.set("STATUS", "Missing"); // NO I18N
                dOToAdd.updateRow(row);
            }
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Unable to change Ignore status to Missing ", daex);
        }
    }

    /**
     * Marks configuration patches as Informational for the device's OS and service pack and for
     * every installed Microsoft product and service pack. An existing Missing or Available row is
     * overwritten.
     */
    private void updateWithWindowsConfigurationPatches(Integer agentId, Long taskId, DataObject dOToAdd) {
        try {
            Properties deviceInfoProp = PMUtil.getDeviceInfo(agentId);
            String productName = (String) deviceInfoProp.get("OSNAME"); // NO I18N
            String spName = (String) deviceInfoProp.get("OSSERVICEPACK"); // NO I18N
            // The OS product id is resolved from the stored OS name rather than from OSID.
            Integer osId = PMUtil.getProductId(productName); // NO I18N
            Integer osSpId = PMUtil.getServicePackId(spName); // No I18N
            ArrayList patchIdList = getWindowsConfigurationPatches(osId, osSpId);
            DataObject softwareInstalledDO = ScanUtil.getMSSoftwareInstalled(agentId);
            if (!softwareInstalledDO.isEmpty()) {
                Iterator itr = softwareInstalledDO.getRows("DeviceToMSSoftware"); // NO I18N
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    Integer productId = (Integer) row.get("PRODUCTID"); // NO I18N
                    Integer spId = (Integer) row.get("SERVICEPACKID"); // NO I18N
                    ArrayList list = getWindowsConfigurationPatches(productId, spId);
                    patchIdList.addAll(list);
                }
            }
            int size = patchIdList.size();
            for (int i = 0; i < size; i++) {
                Row newRow = new Row("DeviceToPatch"); // NO I18N
                newRow.set("DEVICEID", agentId); // NO I18N
                newRow.set("PATCHID", patchIdList.get(i)); // NO I18N
                newRow.set("TASKID", taskId); // NO I18N
                newRow.set("STATUS", "Informational"); // NO I18N
                newRow.set("REMARKS", "Informational Patch"); // NO I18N
                Row existingRow = dOToAdd.findRow(newRow);
                // An existing row only changes its status and keeps its remarks. New rows get
                // "Informational Patch" as remarks.
                if (existingRow != null) { //Change Missing/Available to Informational
                    logger.log(Level.INFO, "Changing the Missing/Available Status patch to Informational : " + existingRow);
                    existingRow.set("STATUS", "Informational"); // NO I18N
                    dOToAdd.updateRow(existingRow);
                } else {
                    dOToAdd.addRow(newRow);
                }
            }
        } catch (DataAccessException dae) {
            logger.log(Level.INFO, "Error in getting informational patches", dae);
        }
    }

    /**
     * Returns the ids of configuration patches that MSAffectedServicePack links to the given
     * product and service pack. The list is empty when there are none.
     */
    private ArrayList getWindowsConfigurationPatches(Integer productId, Integer spId) throws DataAccessException {
        ArrayList list = new ArrayList();
        SelectQuery sq = new SelectQueryImpl(new Table("MSAffectedServicePack")); // NO I18N
        Join join1 = new Join("MSAffectedServicePack", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2); // NO I18N
        sq.addJoin(join1);
        sq.addSelectColumn(new Column("Patch", "PATCHID")); // NO I18N
        Criteria crt1 = new Criteria(new Column("Patch", "ISCONFIGURATION"), new Boolean(true), 0); // NO I18N
        Criteria crt2 = new Criteria(new Column("MSAffectedServicePack", "PRODUCTID"), productId, 0); // NO I18N
        Criteria crt3 = new Criteria(new Column("MSAffectedServicePack", "SERVICEPACKID"), spId, 0); // NO I18N
        Criteria crt = crt1.and(crt2).and(crt3);
        sq.setCriteria(crt);
        Persistence perAPI = PMUtil.getPersistenceAPI();
        DataObject dataObject = perAPI.get(sq);
        if (!dataObject.isEmpty()) {
            Iterator itr = dataObject.getRows("Patch"); // NO I18N
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                Long patchId = (Long) row.get("PATCHID"); // NO I18N
                list.add(patchId);
            }
        }
        return list;
    }

    /**
     * Linux counterpart that marks configuration patches for the device's OSID as Informational,
     * with the same override of existing rows.
     */
    private void updateWithLinuxConfigurationPatches(Integer agentId, Long taskId, DataObject dOToAdd) {
        try {
            Properties deviceInfoProp = PMUtil.getDeviceInfo(agentId);
            Integer osId = (Integer) deviceInfoProp.get("OSID"); // NO I18N
            ArrayList patchIdList = getLinuxConfigurationPatches(osId);

            int size = patchIdList.size();
            for (int i = 0; i < size; i++) {
                Row newRow = new Row("DeviceToPatch"); // NO I18N
                newRow.set("DEVICEID", agentId); // NO I18N
                newRow.set("PATCHID", patchIdList.get(i)); // NO I18N
                newRow.set("TASKID", taskId); // NO I18N
                newRow.set("STATUS", "Informational"); // NO I18N
                newRow.set("REMARKS", "Informational Patch"); // NO I18N
                Row existingRow = dOToAdd.findRow(newRow);
                if (existingRow != null) { //Change Missing/Available to Informational
                    logger.log(Level.INFO, "Changing the Missing/Available Status patch to Informational : " + existingRow);
                    existingRow.set("STATUS", "Informational"); // NO I18N
                    dOToAdd.updateRow(existingRow);
                } else {
                    dOToAdd.addRow(newRow);
                }
            }
        } catch (DataAccessException dae) {
            logger.log(Level.INFO, "Error in getting informational patches", dae);
        }
    }

    /**
     * Returns configuration patch ids linked to the product through AffectedProduct. The list is
     * empty when none match.
     */
    private ArrayList getLinuxConfigurationPatches(Integer productId) throws DataAccessException {
        ArrayList list = new ArrayList();
        SelectQuery sq = new SelectQueryImpl(new Table("AffectedProduct")); // NO I18N
        Join join1 = new Join("AffectedProduct", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2); // NO I18N
        sq.addJoin(join1);
        sq.addSelectColumn(new Column("Patch", "PATCHID")); // NO I18N
        Criteria crt1 = new Criteria(new Column("Patch", "ISCONFIGURATION"), new Boolean(true), 0); // NO I18N
        Criteria crt2 = new Criteria(new Column("AffectedProduct", "PRODUCTID"), productId, 0); // NO I18N
        Criteria crt = crt1.and(crt2);
        sq.setCriteria(crt);
        Persistence perAPI = PMUtil.getPersistenceAPI();
        DataObject dataObject = perAPI.get(sq);
        if (!dataObject.isEmpty()) {
            Iterator itr = dataObject.getRows("Patch"); // NO I18N
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                Long patchId = (Long) row.get("PATCHID"); // NO I18N
                list.add(patchId);
            }
        }
        return list;
    }

    /**
     * Fetches MSFileChange definitions joined to this device's FileCheckDetail rows. The second
     * argument is matched against TASKID.
     */
    private DataObject getFileChangeAsDO(Integer agentId, Long scanId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("MSFileChange")); // NO I18N
        Column col1 = new Column("MSFileChange", "*"); // NO I18N
        Column col2 = new Column("FileCheckDetail", "*"); // NO I18N
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);

        Join join1 = new Join("MSFileChange", "FileCheckDetail", new String[]{"FILECHANGEID"}, new String[]{"FILECHANGEID"}, 2); // NO I18N
        selectQuery.addJoin(join1);
        Column critcol1 = new Column("FileCheckDetail", "DEVICEID"); // NO I18N
        Criteria cri1 = new Criteria(critcol1, agentId, 0);
        Column critcol2 = new Column("FileCheckDetail", "TASKID"); // NO I18N
        Criteria cri2 = new Criteria(critcol2, scanId, 0);
        cri1 = cri1.and(cri2);
        selectQuery.setCriteria(cri1);

        DataObject fileChgDO = DataAccess.get(selectQuery);
        return fileChgDO;
    }

    /**
     * Fetches MSRegChange definitions joined to this device's RegkeyCheckDetail rows for the task.
     */
    private DataObject getRegChangeAsDO(Integer agentId, Long scanId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("MSRegChange")); // NO I18N
        Column col1 = new Column("MSRegChange", "*"); // NO I18N
        Column col2 = new Column("RegkeyCheckDetail", "*"); // NO I18N
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);

        Join join1 = new Join("MSRegChange", "RegkeyCheckDetail", new String[]{"REGCHANGEID"}, new String[]{"REGCHANGEID"}, 2); // NO I18N
        selectQuery.addJoin(join1);
        Column critcol1 = new Column("RegkeyCheckDetail", "DEVICEID"); // NO I18N
        Criteria cri1 = new Criteria(critcol1, agentId, 0);
        Column critcol2 = new Column("RegkeyCheckDetail", "TASKID"); // NO I18N
        Criteria cri2 = new Criteria(critcol2, scanId, 0);
        cri1 = cri1.and(cri2);
        selectQuery.setCriteria(cri1);

        DataObject regChgDO = DataAccess.get(selectQuery);
        return regChgDO;
    }

    /**
     * Fetches MSPMFileChange definitions joined to this device's PMFileCheckDetail rows for the
     * task.
     */
    private DataObject getPMFileChangeAsDO(Integer agentId, Long scanId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("MSPMFileChange")); // NO I18N
        Column col1 = new Column("MSPMFileChange", "*"); // NO I18N
        Column col2 = new Column("PMFileCheckDetail", "*"); // NO I18N
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);

        Join join1 = new Join("MSPMFileChange", "PMFileCheckDetail", new String[]{"PMFILECHANGEID"}, new String[]{"PMFILECHANGEID"}, 2); // NO I18N
        selectQuery.addJoin(join1);
        Column critcol1 = new Column("PMFileCheckDetail", "DEVICEID"); // NO I18N
        Criteria cri1 = new Criteria(critcol1, agentId, 0);
        Column critcol2 = new Column("PMFileCheckDetail", "TASKID"); // NO I18N
        Criteria cri2 = new Criteria(critcol2, scanId, 0);
        cri1 = cri1.and(cri2);
        selectQuery.setCriteria(cri1);

        DataObject fileChgDO = DataAccess.get(selectQuery);
        return fileChgDO;
    }

    /**
     * Fetches MSPMRegChange definitions joined to this device's PMRegkeyCheckDetail rows for the
     * task.
     */
    private DataObject getPMRegChangeAsDO(Integer agentId, Long taskId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("MSPMRegChange")); // NO I18N
        Column col1 = new Column("MSPMRegChange", "*"); // NO I18N
        Column col2 = new Column("PMRegkeyCheckDetail", "*"); // NO I18N
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);

        Join join1 = new Join("MSPMRegChange", "PMRegkeyCheckDetail", new String[]{"PMREGCHANGEID"}, new String[]{"PMREGCHANGEID"}, 2); // NO I18N
        selectQuery.addJoin(join1);
        Column critcol1 = new Column("PMRegkeyCheckDetail", "DEVICEID"); // NO I18N
        Criteria cri1 = new Criteria(critcol1, agentId, 0);
        Column critcol2 = new Column("PMRegkeyCheckDetail", "TASKID"); // NO I18N
        Criteria cri2 = new Criteria(critcol2, taskId, 0);
        cri1 = cri1.and(cri2);
        selectQuery.setCriteria(cri1);

        DataObject regChgDO = DataAccess.get(selectQuery);
        return regChgDO;
    }

    /**
     * Fetches the Patch, LinuxPatch and LinuxCheckDetail rows for the device and task, joined on
     * PATCHID. updatePatchStatusLinux pairs them up.
     */
    private DataObject getRPMDetailAsDO(Integer agentId, Long scanId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Patch")); // NO I18N
        Column col1 = new Column("Patch", "PATCHID"); // NO I18N
        Column col2 = new Column("LinuxPatch", "*"); // NO I18N
        Column col3 = new Column("LinuxCheckDetail", "*"); // NO I18N
        List colList = new ArrayList();
        colList.add(col1);
        colList.add(col2);
        colList.add(col3);
        selectQuery.addSelectColumns(colList);

        Join join1 = new Join("Patch", "LinuxPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2); // NO I18N
        Join join2 = new Join("LinuxPatch", "LinuxCheckDetail", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2); // NO I18N
        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);
        Column critcol1 = new Column("LinuxCheckDetail", "DEVICEID"); // NO I18N
        Criteria cri1 = new Criteria(critcol1, agentId, 0);
        Column critcol2 = new Column("LinuxCheckDetail", "TASKID"); // NO I18N
        Criteria cri2 = new Criteria(critcol2, scanId, 0);
        cri1 = cri1.and(cri2);
        selectQuery.setCriteria(cri1);

        DataObject rpmChgDO = DataAccess.get(selectQuery);
        return rpmChgDO;
    }

    /**
     * Returns the Product NAME joined through the device's OSID. It returns null when the device
     * or its product row is absent.
     */
    private String getOSForDevice(Integer agentId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("DeviceInfo")); // NO I18N
        Column col1 = new Column("DeviceInfo", "*"); // NO I18N
        selectQuery.addSelectColumn(col1);
        Column col2 = new Column("Product", "*"); // NO I18N
        selectQuery.addSelectColumn(col2);

        Column critcol1 = new Column("DeviceInfo", "DEVICEID"); // NO I18N
        Criteria cri1 = new Criteria(critcol1, agentId, 0);
        selectQuery.setCriteria(cri1);

        Join join = new Join("DeviceInfo", "Product", new String[]{"OSID"}, new String[]{"PRODUCTID"}, 2); // NO I18N
        selectQuery.addJoin(join);

        DataObject osDO = DataAccess.get(selectQuery);
        Row osRow = osDO.getFirstRow("Product");
        if (osRow == null) {
            return null;
        }
        String osName = (String) osRow.get("NAME");
        return osName;
    }

    /**
     * Returns the device's TYPE, or null when the device has no DeviceInfo row.
     */
    private String getTypeForDevice(Integer agentId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("DeviceInfo")); // NO I18N
        Column col1 = new Column("DeviceInfo", "DEVICEID"); // NO I18N
        selectQuery.addSelectColumn(col1);
        Column col2 = new Column("DeviceInfo", "TYPE"); // NO I18N
        selectQuery.addSelectColumn(col2);

        Column critcol1 = new Column("DeviceInfo", "DEVICEID"); // NO I18N
        Criteria cri1 = new Criteria(critcol1, agentId, 0);
        selectQuery.setCriteria(cri1);

        DataObject osDO = DataAccess.get(selectQuery);
        Row osRow = osDO.getFirstRow("DeviceInfo");
        if (osRow == null) {
            return null;
        }
        String osName = (String) osRow.get("TYPE");
        return osName;
    }

    /**
     * Compares the agent's package name, version and release with the LinuxPatch definition and
     * merges one DeviceToPatch verdict per check row.
     */
    private void updatePatchStatusLinux(DataObject dataObject, DataObject dOToAdd) {
        try {
            Iterator iterLinuxPatch = dataObject.getRows("LinuxPatch");  // NO I18N
            Iterator iterLinuxCheck = dataObject.getRows("LinuxCheckDetail");  // NO I18N
            Integer agentId = null;
            while (iterLinuxCheck.hasNext()) {
                Row linuxCheckDetailRow = (Row) iterLinuxCheck.next();
                Integer agentID = (Integer) linuxCheckDetailRow.get("DEVICEID");  // NO I18N
                if (agentId == null) {
                    agentId = new Integer(agentID.intValue());
                }

                String appNameAgent = (String) linuxCheckDetailRow.get("APPNAME");
                String appVersionAgent = (String) linuxCheckDetailRow.get("APPVERSION");
                String appReleaseAgent = (String) linuxCheckDetailRow.get("APPRELEASE");

                Long patchId = (Long) linuxCheckDetailRow.get("PATCHID");  // NO I18N
                // The nth check row is paired with the nth LinuxPatch row. This depends on both
                // tables holding rows in the same order and in equal numbers.
                Row linuxPatchRow = (Row) iterLinuxPatch.next();
                String appName = (String) linuxPatchRow.get("APPNAME");
                String appVersion = (String) linuxPatchRow.get("APPVERSION");
                String appRelease = (String) linuxPatchRow.get("APPRELEASE");
                int status = PMPatchIdentificationUtil.isRPMUptodate(appName, appVersion, appRelease, appNameAgent, appVersionAgent, appReleaseAgent);
                String linuxCheckRemarks = PMPatchIdentificationUtil.getLinuxAppCheckRemarks(status);
                linuxCheckDetailRow.set("REMARKS", linuxCheckRemarks);
                dataObject.updateRow(linuxCheckDetailRow);
                logger.log(Level.FINE, "The ???????????????????????? status value is " + status);
                Row newRow = new Row("DeviceToPatch"); // NO I18N
                newRow.set("DEVICEID", agentID); // NO I18N
                newRow.set("PATCHID", patchId); // NO I18N
                newRow.set("TASKID", linuxCheckDetailRow.get("TASKID")); // NO i18N
                // Codes 0 and 1 map to Available and anything else to Missing. There is no Ignore
                // state for Linux.
                if (status == 0 ||
                        status == 1) {
                    newRow.set("STATUS", "Available"); // NO I18N
                } else {
                    newRow.set("STATUS", "Missing"); // NO i18N
                }
                newRow.set("REMARKS", "Testing reg"); // NO I18N
                Row alreadyPresent = dOToAdd.findRow(newRow);
                if (alreadyPresent == null) {
                    dOToAdd.addRow(newRow);
                    logger.log(Level.FINE, "Added the row " + newRow);
                } else {
                    String alreadyPresentStatus = (String) alreadyPresent.get("STATUS"); // NO i18N
                    String statusNew = (String) newRow.get("STATUS"); // NO i18N
                    logger.log(Level.FINE, "The alreadyPresentStatus is " + alreadyPresentStatus);
                    logger.log(Level.FINE, "The statusNew is " + statusNew);
                    // Only a new Missing replaces an existing non-Missing row; otherwise the first
                    // verdict for a patch stays.
                    if ((statusNew.equals("Missing")) && (!alreadyPresentStatus.equals("Missing"))) {
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.FINE, "Updated the row " + newRow);
                    }
                }
            }

            Persistence perAPI = PMUtil.getPersistenceAPI();
            perAPI.update(dataObject);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusLinux ", daex);
        }
    }

    /**
     * Registers a listener under a request number in the shared static registry. Reusing a number
     * replaces the listener registered before.
     */
    public static void addDeviceCommunicationListener(int id, AgentCommunicationListener listener) {
        agentCommListeners.put(new Integer(id), listener);
    }

    /**
     * Called with the device id after a scan is stored. Each listener decides from the request
     * number and device id whether it is done. Returning true removes it through the iterator,
     * which is the safe way to remove entries during iteration.
     */
    private void notifyListeners(int agentID) {
        Iterator iterator = agentCommListeners.keySet().iterator();
        while (iterator.hasNext()) {
            Integer uniqueReqNo = (Integer) iterator.next();
            AgentCommunicationListener agentDataListener = (AgentCommunicationListener) agentCommListeners.get(uniqueReqNo);
            if (agentDataListener.receivedData(uniqueReqNo.intValue(), agentID)) {
                iterator.remove();
            }
        }
    }

    /**
     * Rejects null so that the DeviceInfo path can tell "no credentials" apart only through the
     * field's initial state.
     */
    public void setUserCredentials(Properties userProp) {
        if (userProp == null) {
            throw new IllegalArgumentException("The user credential properites cannot be null;");
        }
        this.userCredentials = userProp;
    }

    /**
     * Marks a task COMPLETED with generated remarks. It does nothing when
     * PMUtil.generateTaskRemarks returns null. For task types 9, 2, 6 and 13 it also merges
     * earlier remarks and stamps the completion time on every scan row of the task.
     */
    public static void updatePMTaskDetailsToCompletion(Long taskId) {
        String remarks = PMUtil.generateTaskRemarks(taskId);
        if (remarks == null) {
            return;
        }
        try {

            Long completionTime = new Long(System.currentTimeMillis());
            DataObject pmTaskDetailsDO = PMUtil.getPMTaskDetailsDO(taskId); // NO I18N
            Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails"); // NO I18N
            int operationType = ((Integer) pmTaskDetailsRow.get("TYPE")).intValue(); // NO I18N
            if ((operationType == 9) || (operationType == 2) || (operationType == 6) || (operationType == 13)) {
                String oldRemarks = (String) pmTaskDetailsRow.get("REMARKS"); // NO I18N
                // Earlier remarks without a scan summary phrase are prepended. For example, "Agent
                // added." with new remarks "System(s) scanned : 1" gives "Agent added. System(s)
                // scanned : 1".
                if ((oldRemarks != null) && (!oldRemarks.equals("")) && (oldRemarks.indexOf("System(s) scanned") < 0) && (oldRemarks.indexOf("There are failures in scanning") < 0)) { // NO I18N
                    remarks = oldRemarks + " " + remarks;
                } else if ((oldRemarks != null) && (!oldRemarks.equals("")) && (remarks.indexOf("System(s) scanned") == -1 && remarks.indexOf("There are failures in scanning") == -1)) {
                    remarks = oldRemarks;
                }
                Persistence perAPI = PMUtil.getPersistenceAPI();
                Criteria crt = new Criteria(new Column("DeviceToScanInfo", "TASKID"), taskId, 0); // NO I18N
                DataObject deviceToScanInfoDO = perAPI.get("DeviceToScanInfo", crt); // NO I18N
                Iterator itr = deviceToScanInfoDO.getRows("DeviceToScanInfo"); // NO I18N
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    // Every DeviceToScanInfo and PMScanInfo row of the task gets the same
                    // completionTime that is written to the task itself.
                    row.set("TASKSCANTIME", completionTime); // NO I18N
                    deviceToScanInfoDO.updateRow(row);
                }
                perAPI.update(deviceToScanInfoDO);

                crt = new Criteria(new Column("PMScanInfo", "TASKID"), taskId, 0); // NO I18N
                DataObject pmScanInfoDo = perAPI.get("PMScanInfo", crt); // NO I18N
                itr = pmScanInfoDo.getRows("PMScanInfo"); // NO I18N
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    row.set("TASKSCANTIME", completionTime); // NO I18N
                    pmScanInfoDo.updateRow(row);
                }
                perAPI.update(pmScanInfoDo);
            }
            Properties props = new Properties();
            props.setProperty("STATUS", "COMPLETED");
            props.put("COMPLETIONTIME", completionTime);
            props.put("REMARKS", remarks);
            PMUtil.updatePMTaskDetails(taskId, props);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Inside updatePMTaskDetailsToCompletion : ", ex);
        }
    }

    /**
     * Mirrors a scan result into the DeviceAuditInfo row, which is found by task and device name.
     * Completed becomes Success and Failed becomes Failed with the scan remarks appended. Any
     * other status keeps the stored values.
     */
    private static void updateDeviceAuditInfo(Long taskId, Integer agentId, String scanStatus, String scanRemarks) throws DataAccessException {
        Persistence persistenceAPI = PMUtil.getPersistenceAPI();
        Properties prop = PMUtil.getDeviceInfo(agentId);
        String deviceName = prop.getProperty("DEVICENAME");
        Row deviceAuditInfoRow = new Row("DeviceAuditInfo"); //No I18N
        deviceAuditInfoRow.set("TASKID", taskId); //No I18N
        deviceAuditInfoRow.set("DEVICENAME", deviceName); //No I18N
        DataObject updateDO = persistenceAPI.get("DeviceAuditInfo", deviceAuditInfoRow); //No I18N
        Row updateRow = updateDO.getFirstRow("DeviceAuditInfo"); //No I18N
        String status = (String) updateRow.get("STATUS"); //No i18N
        String remarks = (String) updateRow.get("REMARKS"); //No i18N
        if (scanStatus.equals("Completed")) {
            status = "Success";
            remarks = "System added and scanned successfully.";
        } else if (scanStatus.equals("Failed")) {
            status = "Failed";
            remarks = "System added successfully. Scan Failed : " + scanRemarks; //No I18N
        }
        updateRow.set("STATUS", status); //No I18N
        updateRow.set("REMARKS", remarks); //No I18N
        updateDO.updateRow(updateRow);
        persistenceAPI.update(updateDO);
    }

    /**
     * Marks every still-Running scan of the device as Failed, in both DeviceToScanInfo and the
     * PMScanInfo rows joined on task and device. Each affected task is then completed.
     */
    public static void updateRunningScanStatus(Integer deviceId) {
        try {
            Persistence persistenceAPI = PMUtil.getPersistenceAPI();

            Criteria crt1 = new Criteria(new Column("DeviceToScanInfo", "DEVICEID"), deviceId, 0); // NO I18n
            Criteria crt2 = new Criteria(new Column("DeviceToScanInfo", "SCANSTATUS"), "Running", 0); // NO I18N
            Criteria crt = crt1.and(crt2);
            Table table = new Table("DeviceToScanInfo");
            SelectQuery query = new SelectQueryImpl(table);
            Column col = new Column("DeviceToScanInfo", "*");
            query.addSelectColumn(col);
            col = new Column("PMScanInfo", "*");
            query.addSelectColumn(col);
            String[] joinCols = {"TASKID", "DEVICEID"};
            Join join = new Join("DeviceToScanInfo", "PMScanInfo", joinCols, joinCols, 2);
            query.addJoin(join);
            query.setCriteria(crt);
            DataObject dobj = persistenceAPI.get(query);
            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("DeviceToScanInfo"); // NO I18N
                ArrayList taskIdList = new ArrayList();
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    row.set("SCANSTATUS", "Failed"); // NO I18N
                    row.set("REMARKS", "No response has been received for the scan. Task aborted."); // NO I18N
                    logger.log(Level.FINE, "Changing the Scan Running Status of the Row : " + row);
                    dobj.updateRow(row);
                    // The task ids are gathered first so that completion runs only after the
                    // failed status has been written.
                    taskIdList.add((Long) row.get("TASKID"));
                }
                itr = dobj.getRows("PMScanInfo");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    row.set("SCANSTATUS", "Failed");
                    row.set("REMARKS", "No response has been received for the scan. Task aborted.");
                    logger.log(Level.FINE, "Changing the Scan Running Status of the Row : " + row);
                    dobj.updateRow(row);
                }
                persistenceAPI.update(dobj);
                int size = taskIdList.size();
                for (int i = 0; i < size; i++) {
                    Long taskId = (Long) taskIdList.get(i);
                    updatePMTaskDetailsToCompletion(taskId);
                }
            }
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Exception ", daex);
        }
    }

    private ArrayList getPatchDependencyList(Long patchId) {

        ArrayList depPatchIdList = new ArrayList();
        try {
            Persistence perAPI = PMUtil.getPersistenceAPI();
            Criteria crt = new Criteria(new Column("LinuxPatchDependency", "PATCHID"), patchId, 0);
            DataObject dobj = perAPI.get("LinuxPatchDependency", crt);
            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("LinuxPatchDependency");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    Long dep_PatchId = (Long) row.get("DEP_PATCHID");
                    depPatchIdList.add(dep_PatchId);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Error : ", ex);
        }

        return depPatchIdList;
    }

    /**
     * Offers an agent update to every Agent-mode device in the registration. It skips versions
     * containing '.' or ',' and devices reported offline. A device whose request is accepted is
     * set to Offline in the database.
     */
    public void parseAndSendAgentUpdateRequest(DataObject dobj) {
        try {
            if (dobj == null || (!dobj.containsTable("DeviceInfo"))) { //No I18N
                return;
            }

            // Both version sets are read once, before the loop. Any type other than Windows uses
            // the Linux values.
            Properties propWindows = getLatestAgentVersion("Windows");
            Properties propLinux = getLatestAgentVersion("Linux");

            Persistence perAPI = PMUtil.getPersistenceAPI();
            Iterator itr = dobj.getRows("DeviceInfo"); //No I18N
            while (itr.hasNext()) {
                Row deviceInfoRow = (Row) itr.next();
                String mode = (String) deviceInfoRow.get("MODE");
                if (!mode.equals("Agent")) {
                    continue;
                }

                String name = (String) deviceInfoRow.get("NAME");
                String ipAddress = (String) deviceInfoRow.get("IPADDRESS");
                String type = (String) deviceInfoRow.get("TYPE");
                String version = (String) deviceInfoRow.get("VERSION");
                logger.log(Level.INFO, "$$$$$$$ The system name and version : " + name + " : " + version);
                // Versions containing '.' or ',' belong to agents that cannot take this update.
                if (version.indexOf(".") != -1 || version.indexOf(",") != -1) {
                    logger.log(Level.INFO, "The system name and version : " + name + " : " + version + " belongs to  HTTPS(New 4300) or older Agent, hence update will not work.");
                    continue;
                }

                String status = (String) deviceInfoRow.get("STATUS");
                if (status != null && status.toLowerCase().equals("offline")) {
                    logger.log(Level.INFO, "The system name and staus : " + name + " : " + status + " Offline...hence agent update will not continue");
                    continue;
                }

                // The port reported in the registration row decides where the update request is
                // sent.
                int port = ((Integer) deviceInfoRow.get("PORT")).intValue();
                logger.log(Level.INFO, "$$$$$$$ The values : " + name + " : " + ipAddress);
                Properties prop = null;
                if (type.equals("Windows")) {
                    prop = propWindows;
                } else {
                    prop = propLinux;
                }
                String updateVersion = prop.getProperty("version"); // NO I18N
                String displayVersion = prop.getProperty("displayVersion"); // NO I18N

                logger.log(Level.INFO, "The update version : " + updateVersion);
                boolean isUpdateAgent = sendAgentUpdateRequest(name, ipAddress, type, port, version, updateVersion, displayVersion);
                // Only a request that sendAgentUpdateRequest reports as sent changes the stored
                // status.
                if (isUpdateAgent) {
                    DataObject updateDO = perAPI.get("DeviceInfo", deviceInfoRow); //No I18N
                    if (!updateDO.isEmpty()) {
                        Row updateRow = updateDO.getFirstRow("DeviceInfo"); //No I18N
                        updateRow.set("STATUS", "Offline"); //No I18N
                        updateDO.updateRow(updateRow);
                        perAPI.update(updateDO);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception : ", ex);
        }
    }

    /**
     * Builds an AgentUpdate XML request with operation id 15 and sends it to the device. It
     * returns true only when a real update or revert was sent and the send returned status 0.
     */
    private boolean sendAgentUpdateRequest(String name, String ipAddress, String type, int port, String agentVersion, String updateVersion, String displayVersion) {
        boolean isUpdateRequest = false;
        Document doc = XmlUtil.createNewDocument();
        Element root = doc.createElement("AgentUpdate"); //NO I18N
        doc.appendChild(root);

        Element opTypeEle = doc.createElement("OperationType"); //NO I18N
        opTypeEle.setAttribute("id", String.valueOf(15)); //NO I18N
        root.appendChild(opTypeEle);

        Element updateInfoEle = doc.createElement("UpdateInfo"); //NO I18N
        root.appendChild(updateInfoEle);

        // A missing configured version, or one equal to the agent's, only fills a status 0
        // element. The method then returns false without sending anything.
        if (updateVersion == null || updateVersion.equals(agentVersion)) {
            updateInfoEle.setAttribute("status", "0"); //NO I18N
            updateInfoEle.setAttribute("version", agentVersion); //NO I18N
            updateInfoEle.setAttribute("content", "No update available for the agent."); //NO I18N
        } else {
            isUpdateRequest = true;
            // Versions are compared as integers, so a non-numeric value throws
            // NumberFormatException. The caller catches it and skips the remaining devices.
            int intAgentVersion = Integer.parseInt(agentVersion);
            int intUpdateVersion = Integer.parseInt(updateVersion);
            // A configured version lower than the agent's produces a revert request with status 2
            // and no file list.
            if (intUpdateVersion < intAgentVersion) {
                updateInfoEle.setAttribute("version", updateVersion); // NO I18N
                updateInfoEle.setAttribute("displayversion", displayVersion); // NO I18N
                updateInfoEle.setAttribute("status", "2"); // NO I18N
                updateInfoEle.setAttribute("content", "Revert the Agent to version " + displayVersion); // NO I18N 
            } else {
                String rootPath = PMUtil.getServerRoot();
                // Update files are looked up under server root/agent/update/version/type in
                // lowercase. When that path is missing, only the version change is announced.
                String updatePath = rootPath + File.separator + "agent" + File.separator + "update" + File.separator + updateVersion + File.separator + type.toLowerCase();
                File f = new File(updatePath);
                updateInfoEle.setAttribute("status", "1"); // NO I18N
                updateInfoEle.setAttribute("version", updateVersion); // NO I18N
                updateInfoEle.setAttribute("displayversion", displayVersion); // NO I18N

                if (!f.exists()) {
                    updateInfoEle.setAttribute("content", "Only version update available. No file update available to the version "
                            + displayVersion); // NO I18N
                } else {
                    updateInfoEle.setAttribute("content", "Update available for the Agent to the version " + displayVersion); // NO I18N

                    ArrayList list = listAgentUpdateFiles(updatePath, new ArrayList());
                    logger.log(Level.INFO, "path : " + list);
                    String serverWebURL = PMUtil.getHTTPPQWebURL();
                    for (int i = 0; i < list.size(); i++) {
                        String path = (String) list.get(i);
                        path = path.substring(path.indexOf("agent"));
                        path = path.replaceAll("\\\\", "/");
                        path = serverWebURL + "/" + path;
                        logger.log(Level.INFO, "path : " + path);
                        String filePath = path.substring(path.indexOf(type.toLowerCase()) + type.length() + 1);

                        Element patchFileEle = doc.createElement("PatchFile"); //NO I18N
                        patchFileEle.setAttribute("url", path); //NO i18N
                        patchFileEle.setAttribute("file", filePath); //NO I18N
                        patchFileEle.setAttribute("command", "u"); //NO i18N
                        root.appendChild(patchFileEle);
                    }
                }
            }
        }

        if (!isUpdateRequest) {
            return false;
        }


        Properties deviceCommProp = new Properties();
        deviceCommProp.setProperty("mode", "Agent");
        deviceCommProp.setProperty("host", ipAddress);
        deviceCommProp.setProperty("type", type);
        deviceCommProp.setProperty("port", String.valueOf(port));
        logger.log(Level.INFO, "The Agent Update Request :  " + doc.getDocumentElement());

        byte[] data = PMUtil.getDocumentAsBytes(doc);
        // The target is chosen through DeviceCommunicationFactory from mode, host, type and port.
        // Send failures are printed and logged, and the method returns false.
        DeviceCommunication deviceComm = DeviceCommunicationFactory.getDeviceCommunication(deviceCommProp);
        try {
            int status = deviceComm.sendRequest(15, data, null, PMUtil.generateUniqueNo());
            if (status == 0 && isUpdateRequest) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.INFO, "Problem sending the Agent update request : " + ex);
        }
        return false;
    }

    /**
     * Collects file paths depth-first into the given list, joining names with "/". A path that is
     * not a directory is added as it is.
     */
    private static ArrayList listAgentUpdateFiles(String dir, ArrayList list) {

        File f = new File(dir);
        if (f.isDirectory()) {
            String[] s = f.list();
            for (int i = 0; i < s.length; i++) {
                list = listAgentUpdateFiles(dir + "/" + s[i], list);
            }
        } else {
            list.add(f.getPath());
        }
        return list;
    }

    /**
     * Reads the version and displayVersion for Windows or Linux from agent/update/agent.properties
     * under the server root. A missing file, another type or a missing key leaves that entry out,
     * so callers get null from getProperty.
     */
    public static Properties getLatestAgentVersion(String type) {
        FileInputStream fis = null;
        Properties prop1 = new Properties();
        try {// NO I18N
            String filePath = PMUtil.getServerRoot() + File.separator + "agent" + File.separator + "update" + File.separator + "agent.properties"; // NO I18N
            File f = new File(filePath);
            logger.log(Level.INFO, "Checking file exist agent.properties: " + filePath + " : " + f.exists());
            if (!f.exists()) {
                return prop1;
            }

            Properties prop = new Properties();
            fis = new FileInputStream(f);
            prop.load(fis);
            fis.close();

            String version = null;
            String displayVersion = null;
            if (type.equals("Windows")) { // NO I18N
                version = prop.getProperty("windows.agent.version"); // NO I18N
                displayVersion = prop.getProperty("windows.agent.displayVersion"); // NO I18N
            } else if (type.equals("Linux")) { // NO I18N
                version = prop.getProperty("linux.agent.version"); // NO I18N
                displayVersion = prop.getProperty("linux.agent.displayVersion"); // NO I18N
            }

            if (version != null) {
                prop1.setProperty("version", version); // NO I18N
            }
            if (displayVersion != null) {
                prop1.setProperty("displayVersion", displayVersion); // NO I18N
            }
            logger.log(Level.INFO, "AGENT PROPERTIES >>>>>" + prop1);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Update of proxy configuration failed : " + ex.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ex1) {
                logger.log(Level.INFO, "Failure in closing file stream " + ex1.getMessage());
            }
        }

        return prop1;
    }

    public String getAgentUpdateRequest() {
        return agentUpdateRequest;
    }

    /**
     * Deletes the device's PMScheduledJob rows for the task that carry the given status. It
     * returns at once when the task or device is null.
     */
    public static void deletePMScheduledJobs(Long taskId, Integer deviceId, String status) {
        if (taskId == null || deviceId == null) {
            return;
        }

        try {
            Persistence perAPI = PMUtil.getPersistenceAPI();
            Criteria crt1 = new Criteria(new Column("PMScheduledJob", "TASKID"), taskId, 0);
            Criteria crt2 = new Criteria(new Column("PMScheduledJob", "DEVICEID"), deviceId, 0);
            Criteria crt3 = new Criteria(new Column("PMScheduledJob", "STATUS"), status, 0);
            Criteria crt = crt1.and(crt2).and(crt3);
            perAPI.delete(crt); // NO I18N
        } catch (DataAccessException dae) {
            logger.log(Level.INFO, "Exception : ", dae);
        }
    }

    /**
     * The lock type has no members; only its identity is used.
     */
    private static class LockObject {
    };
    /**
     * Static, so processScanData and the push, service-pack and config handlers serialize across
     * every instance in this class loader, not only within one session.
     */
    private static LockObject lockObj = new LockObject();

}
