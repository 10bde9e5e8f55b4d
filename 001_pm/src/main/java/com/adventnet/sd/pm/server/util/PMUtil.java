package com.adventnet.sd.pm.server.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceImpl;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.jreport.TaskReportUtil;
import com.adventnet.sd.pm.server.message.MessageBoard;
import com.adventnet.sd.pm.server.message.ServerMessage;
import com.adventnet.sd.pm.server.task.TaskUtil;
import com.adventnet.sd.pm.xml.XmlUtil;
import com.adventnet.tools.prevalent.Wield;
import com.adventnet.workengine.WorkEngine;

/**
 * Common server helpers: database and custom-view access, device / credential / task details,
 * password encoding, message board feed, settings (conf/pq.properties) and web URLs.
 */
public class PMUtil {

    private static Logger logger = Logger.getLogger(PMUtil.class.getName());

    /** PC1 key of the stored passwords (CryptUtil decrypts with it). */
    private static final String CRYPT_KEY = "PatchQuest-PC1";
    /** The patch that installs the PatchQuest agent itself. */
    private static final Long PQ_AGENT_PATCHID = new Long(99000L);

    private static Persistence persistence;
    private static int uniqueNo = new Random().nextInt(1 << 20);
    /** table name -> its column names, from the database's metadata. */
    private static HashMap tableColumns;

    // ---------------------------------------------------------------- framework access

    public static synchronized Persistence getPersistenceAPI() {
        if (persistence == null) {
            persistence = new PersistenceImpl();
        }
        return persistence;
    }

    public static CustomViewManager getCVManagerForTable() {
        return new CustomViewManager();
    }

    public static WorkEngine getWorkEngine(String module) {
        return WorkEngine.getInstance();
    }

    /** Work-engine template (conf/workflows.xml) that runs one item of the given operation type (scheduled tasks run EPMWorkFlow). */
    public static String getWETemplateName(int operationType) {
        switch (operationType) {
            case 1: case 13: return "AddDevice";
            case 2: return "ScanDevice";
            case 5: return "DownloadInstall";
            case 6: case 9: return "Inventory";
            case 7: return "ExternalPatchDownload";
            case 8: return "UnInstall";
            case 10: return "UpdateDB";
            case 11: return "ExternalSPDownload";
            case 12: return "SPDownloadInstall";
            case 16: return "DeviceConfig";
            default: return null;
        }
    }

    // ---------------------------------------------------------------- small query helpers

    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
    }

    private static Criteria in(String table, String column, List values) {
        return new Criteria(new Column(table, column), values.toArray(), QueryConstants.IN);
    }

    private static Row firstRow(String table, Criteria crt) {
        try {
            DataObject dobj = getPersistenceAPI().get(table, crt);
            return dobj.isEmpty() ? null : dobj.getFirstRow(table);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Cannot read " + table + " where " + crt, ex);
            return null;
        }
    }

    private static Object value(String table, String column, String keyColumn, Object key) {
        Row row = key == null ? null : firstRow(table, eq(table, keyColumn, key));
        return row == null ? null : row.get(column);
    }

    /** Distinct values of one column of the rows matching the criteria. */
    private static ArrayList values(String table, String column, Criteria crt) {
        ArrayList list = new ArrayList();
        try {
            Iterator itr = getPersistenceAPI().get(table, crt).getRows(table);
            while (itr.hasNext()) {
                Object v = ((Row) itr.next()).get(column);
                if (v != null && !list.contains(v)) {
                    list.add(v);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Cannot read " + table + "." + column, ex);
        }
        return list;
    }

    private static TableModel view(SelectQuery sq) throws Exception {
        return (TableModel) getCVManagerForTable().getData(new CustomViewRequest(sq)).getModel();
    }

    /** First-column values of a query, as Long or Integer. */
    private static ArrayList viewValues(SelectQuery sq, boolean asLong) {
        ArrayList list = new ArrayList();
        try {
            TableModel tm = view(sq);
            for (int i = 0; i < tm.getRowCount(); i++) {
                Object v = tm.getValueAt(i, 0);
                if (v != null) {
                    Object id = asLong ? (Object) new Long(v.toString()) : (Object) new Integer(v.toString());
                    if (!list.contains(id)) {
                        list.add(id);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Query failed : " + sq, ex);
        }
        return list;
    }

    private static void put(Properties prop, String key, Object value) {
        if (value != null) {
            prop.put(key, value);
        }
    }

    // ---------------------------------------------------------------- list pages: search and sort

    /** The select column a list page names by its alias or its column name. */
    private static Column findColumn(SelectQuery sq, String name) {
        List cols = sq.getSelectColumns();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < cols.size(); i++) {
                Column col = (Column) cols.get(i);
                String n = pass == 0 ? col.getColumnAlias() : (String) col.getColumnName();
                if (name.equalsIgnoreCase(n)) {
                    return col;
                }
            }
        }
        return null;
    }

    /** Criteria for a list page search: a LIKE match ('*' is the wildcard) on the named column; a null value finds empty cells. */
    public static Criteria getSearchCriteria(SelectQuery sq, String columnName, String searchValue) {
        if (columnName == null) {
            return null; // no search: callers and() it onto their criteria
        }
        Column col = findColumn(sq, columnName);
        Column crtCol = col == null ? new Column(null, columnName) : new Column(col.getTableAlias(), (String) col.getColumnName());
        if (searchValue == null) {
            return new Criteria(crtCol, null, QueryConstants.EQUAL);
        }
        return new Criteria(crtCol, searchValue, QueryConstants.LIKE);
    }

    /** Sort column for a list page: sortType "descending" sorts down, anything else up. */
    public static SortColumn getSortColumn(SelectQuery sq, String columnName, String sortType) {
        Column col = findColumn(sq, columnName);
        if (col == null) {
            col = new Column(null, columnName);
        }
        return new SortColumn(col, !"descending".equalsIgnoreCase(sortType));
    }

    // ---------------------------------------------------------------- devices

    /**
     * The system's details: DEVICEID, DEVICENAME, DISPLAYNAME, TYPE, MODE, STATUS, IPADDRESS, ARCHITECTURE, PORT,
     * AGENTVERSION, LANGUAGEID, OSID, OSNAME, VERSION (of the OS) and OSSERVICEPACK.
     */
    public static Properties getDeviceInfo(Integer deviceId) {
        Properties prop = new Properties();
        Row row = deviceId == null ? null : firstRow("DeviceInfo", eq("DeviceInfo", "DEVICEID", deviceId));
        if (row == null) {
            logger.log(Level.INFO, "No system with id " + deviceId);
            return null;
        }
        put(prop, "DEVICEID", row.get("DEVICEID"));
        put(prop, "DEVICENAME", row.get("NAME"));
        String[] cols = {"DISPLAYNAME", "TYPE", "MODE", "STATUS", "IPADDRESS", "ARCHITECTURE", "PORT", "LANGUAGEID", "OSID", "OSSERVICEPACK"};
        for (int i = 0; i < cols.length; i++) {
            put(prop, cols[i], row.get(cols[i]));
        }
        put(prop, "AGENTVERSION", row.get("VERSION"));
        Row product = row.get("OSID") == null ? null : firstRow("Product", eq("Product", "PRODUCTID", row.get("OSID")));
        if (product != null) {
            put(prop, "OSNAME", product.get("NAME"));
            put(prop, "VERSION", product.get("VERSION"));
        }
        return prop;
    }

    public static String getDeviceName(Integer deviceId) {
        return (String) value("DeviceInfo", "NAME", "DEVICEID", deviceId);
    }

    /** Port the agent of the named system listens on. */
    public static Integer getDeviceListeningPort(String host) {
        Row row = firstRow("DeviceInfo", eq("DeviceInfo", "NAME", host).or(eq("DeviceInfo", "IPADDRESS", host)));
        return row == null ? null : (Integer) row.get("PORT");
    }

    public static Integer getDeviceIDForScanID(Long scanId) {
        return (Integer) value("PMScanInfo", "DEVICEID", "PMSCANID", scanId);
    }

    /** Systems in the given system groups. */
    public static ArrayList getDeviceListFromGroups(ArrayList groupIds) {
        if (groupIds == null || groupIds.isEmpty()) {
            return new ArrayList();
        }
        return values("DeviceToGroup", "DEVICEID", in("DeviceToGroup", "GROUPID", groupIds));
    }

    /** Ids of the system groups with the given names (an array, or one comma separated string). */
    public static String[] getGroupIDs(Object groupNames) {
        String[] names = groupNames instanceof String[] ? (String[]) groupNames : ((String) groupNames).split(",");
        ArrayList list = new ArrayList();
        for (int i = 0; i < names.length; i++) {
            list.add(names[i].trim());
        }
        ArrayList ids = values("DeviceGroup", "GROUPID", in("DeviceGroup", "GROUPNAME", list));
        String[] result = new String[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i).toString();
        }
        return result;
    }

    public static String[] getGroupNames(String[] groupIds) {
        String[] names = new String[groupIds.length];
        for (int i = 0; i < groupIds.length; i++) {
            names[i] = (String) value("DeviceGroup", "GROUPNAME", "GROUPID", new Integer(groupIds[i].trim()));
        }
        return names;
    }

    /** Keeps a per-system setting (DeviceConfig) such as the agent's display name. */
    public static void updateDeviceConfigData(Integer deviceId, String propName, String propValue) {
        if (propValue == null) {
            return;
        }
        try {
            Persistence per = getPersistenceAPI();
            DataObject dobj = per.get("DeviceConfig", eq("DeviceConfig", "DEVICEID", deviceId).and(eq("DeviceConfig", "PROPNAME", propName)));
            if (dobj.isEmpty()) {
                Row row = new Row("DeviceConfig");
                row.set("DEVICEID", deviceId);
                row.set("PROPNAME", propName);
                row.set("PROPVALUE", propValue);
                dobj.addRow(row);
                per.add(dobj);
            } else {
                Row row = dobj.getFirstRow("DeviceConfig");
                row.set("PROPVALUE", propValue);
                dobj.updateRow(row);
                per.update(dobj);
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Cannot store " + propName + " of system " + deviceId, ex);
        }
    }

    /** Product ids below 10000 are Windows, 10000.. Red Hat, 20000.. Debian, 30000.. SuSE; patch ids the same times ten. */
    private static String linuxName(long family) {
        return family == 1 ? "RedHat" : family == 2 ? "Debian" : family >= 3 ? "SuSE" : null;
    }

    /** Linux distribution (LinuxAppGroup.OSNAME) of a product id (Integer), a patch id (Long) or a scan id (String). */
    public static String getLinuxOSName(Object id) {
        if (id instanceof Long) {
            return linuxName(((Long) id).longValue() / 100000);
        }
        Integer productId = null;
        if (id instanceof String) {
            Integer deviceId = getDeviceIDForScanID(new Long((String) id));
            productId = (Integer) value("DeviceInfo", "OSID", "DEVICEID", deviceId);
        } else if (id != null) {
            productId = new Integer(id.toString());
        }
        return productId == null ? null : linuxName(productId.intValue() / 10000);
    }

    /** Whether the vulnerability data holds products of the family starting at this product id (e.g. 30000 SuSE). */
    public static boolean isProductSupported(Integer productId) {
        Criteria crt = new Criteria(new Column("Product", "PRODUCTID"), productId, QueryConstants.GREATER_EQUAL)
                .and(new Criteria(new Column("Product", "PRODUCTID"), new Integer(productId.intValue() + 10000), QueryConstants.LESS_THAN));
        return firstRow("Product", crt) != null;
    }

    // ---------------------------------------------------------------- credentials and protocol

    /** Fills the communicator's login keys (admin_loginname, admin_password, guest_loginname, guest_password) for the system. */
    public static void getCredentialProp(Properties prop, Integer deviceId) {
        String gcName = getGlobalCredentialName(deviceId);
        Properties cred = gcName != null ? getGlobalCredentialsByGroupName(gcName) : getDeviceCredentialByDeviceId(deviceId);
        if (cred == null) {
            logger.log(Level.INFO, "No credential stored for system " + deviceId);
            return;
        }
        String[][] keys = {{"USERNAME", "admin_loginname"}, {"PASSWORD", "admin_password"},
                           {"LOGIN_USERNAME", "guest_loginname"}, {"LOGIN_PASSWORD", "guest_password"}};
        for (int i = 0; i < keys.length; i++) {
            put(prop, keys[i][1], cred.getProperty(keys[i][0]));
        }
    }

    private static Properties credential(Row row) {
        if (row == null) {
            return null;
        }
        Properties prop = new Properties();
        put(prop, "USERNAME", row.get("USERNAME"));
        put(prop, "PASSWORD", getDecodedString((String) row.get("PASSWORD")));
        put(prop, "LOGIN_USERNAME", row.get("LOGIN_USERNAME"));
        put(prop, "LOGIN_PASSWORD", getDecodedString((String) row.get("LOGIN_PASSWORD")));
        put(prop, "OSTYPE", row.get("OSTYPE"));
        return prop;
    }

    /** The system's own credential (passwords decoded), or null. */
    public static Properties getDeviceCredentialByDeviceId(Integer deviceId) {
        return credential(firstRow("DeviceCredential", eq("DeviceCredential", "DEVICEID", deviceId)));
    }

    /** The named global credential (passwords decoded), or null. */
    public static Properties getGlobalCredentialsByGroupName(String gcName) {
        return credential(firstRow("GlobalCredential", eq("GlobalCredential", "GCNAME", gcName)));
    }

    /** Name of the global credential the system uses, or null. */
    public static String getGlobalCredentialName(Integer deviceId) {
        return (String) value("DeviceGlobalCredential", "GCNAME", "DEVICEID", deviceId);
    }

    public static ArrayList getGlobalCredentialNameList(String osType) {
        return values("GlobalCredential", "GCNAME", osType == null ? null : eq("GlobalCredential", "OSTYPE", osType));
    }

    /** Deletes (through the DataObject being stored) the system's row of a per-system table. */
    private static void dropRow(Persistence per, DataObject dobj, String table, Object deviceId) throws DataAccessException {
        if (deviceId instanceof Integer) {
            DataObject old = per.get(table, eq(table, "DEVICEID", deviceId));
            if (!old.isEmpty()) {
                old.deleteRow(old.getFirstRow(table));
                dobj.merge(old);
            }
        }
    }

    /** Sets the system's row of a per-system table: one already in the DataObject (e.g. sent by the agent), the stored one, or a new one. */
    private static void putRow(Persistence per, DataObject dobj, String table, Object deviceId, String[] cols, String[] vals) throws DataAccessException {
        Row row = dobj.containsTable(table) ? dobj.getFirstRow(table) : null;
        boolean isNew = row == null;
        DataObject old = null;
        if (isNew && deviceId instanceof Integer) {
            old = per.get(table, eq(table, "DEVICEID", deviceId));
            if (!old.isEmpty()) {
                row = old.getFirstRow(table);
                isNew = false;
            }
        }
        if (row == null) {
            row = new Row(table);
            row.set("DEVICEID", deviceId);
        }
        for (int i = 0; i < cols.length; i++) {
            row.set(cols[i], vals[i]);
        }
        if (isNew) {
            dobj.addRow(row);
        } else if (old != null) {
            old.updateRow(row);
            dobj.merge(old);
        }
    }

    /** Adds or updates the system's own credential in the DataObject being stored (passwords encoded), dropping a global one. */
    public static void updateDeviceCredentialDO(Persistence per, DataObject dobj, Object deviceId, String userName, String password,
            String loginUserName, String loginPassword) {
        try {
            dropRow(per, dobj, "DeviceGlobalCredential", deviceId);
            putRow(per, dobj, "DeviceCredential", deviceId, new String[] {"USERNAME", "PASSWORD", "LOGIN_USERNAME", "LOGIN_PASSWORD"},
                    new String[] {userName, getEncodedString(password == null ? "" : password), loginUserName == null ? "" : loginUserName,
                            getEncodedString(loginPassword == null ? "" : loginPassword)});
        } catch (DataAccessException ex) {
            logger.log(Level.INFO, "Cannot set the credential of system " + deviceId, ex);
        }
    }

    /** Makes the system use the named global credential, dropping its own one. */
    public static void updateDeviceGlobalCredentialDO(Persistence per, DataObject dobj, Object deviceId, String gcName) {
        try {
            dropRow(per, dobj, "DeviceCredential", deviceId);
            putRow(per, dobj, "DeviceGlobalCredential", deviceId, new String[] {"GCNAME"}, new String[] {gcName});
        } catch (DataAccessException ex) {
            logger.log(Level.INFO, "Cannot set the global credential of system " + deviceId, ex);
        }
    }

    /** Protocol the system is reached by (telnet, ssh, http.. for agents over HTTP), or null. */
    public static String getProtocol(Integer deviceId) {
        return (String) value("DeviceProtocol", "PROTOCOL", "DEVICEID", deviceId);
    }

    public static String getPrompts(Integer deviceId) throws DataAccessException {
        DataObject dobj = getDeviceProtocolDO(deviceId);
        return dobj == null || dobj.isEmpty() ? null : (String) dobj.getFirstRow("DeviceProtocol").get("PROMPTS");
    }

    public static DataObject getDeviceProtocolDO(Integer deviceId) {
        try {
            return getPersistenceAPI().get("DeviceProtocol", eq("DeviceProtocol", "DEVICEID", deviceId));
        } catch (DataAccessException ex) {
            logger.log(Level.INFO, "Cannot read the protocol of system " + deviceId, ex);
            return null;
        }
    }

    /** Port of the protocol: the system's own PORT if set, else the protocol's well-known port. */
    public static Integer getProtocolPort(String protocol, Properties deviceInfo) throws DataAccessException {
        Object port = deviceInfo == null ? null : deviceInfo.get("PORT");
        if (port != null) {
            return new Integer(port.toString());
        }
        String p = protocol == null ? "" : protocol.toLowerCase();
        return p.startsWith("ssh") ? new Integer(22) : p.startsWith("telnet") ? new Integer(23) : null;
    }

    // ---------------------------------------------------------------- password encoding

    /** Encodes a password for storing: PC1 encryption (the cipher CryptUtil reverses), Base64 text. */
    public static String getEncodedString(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] in = plain.getBytes();
            byte[] out = new byte[in.length];
            PC1_InputStream pc1 = new PC1_InputStream(new ByteArrayInputStream(new byte[in.length]), CRYPT_KEY.getBytes());
            for (int i = 0; i < in.length; i++) {
                int keyByte = pc1.read(); // deciphering 0 yields the key stream byte
                out[i] = (byte) (in[i] ^ keyByte);
                for (int k = 0; k < 16; k++) {
                    pc1.key[k] ^= (byte) (keyByte ^ (in[i] & 0xff)); // the cipher feeds back the plain byte
                }
            }
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot encode", ex);
            return null;
        }
    }

    /** Reverses getEncodedString; text that is no such encoding is answered as it is. */
    public static String getDecodedString(String encoded) {
        if (encoded == null || encoded.length() == 0) {
            return encoded;
        }
        try {
            return CryptUtil.decryptString(encoded, CRYPT_KEY);
        } catch (Exception ex) {
            logger.log(Level.FINE, "Not an encoded string", ex);
            return encoded;
        }
    }

    // ---------------------------------------------------------------- message board

    public static void sendToMessageBoard(long taskId, String key, String value) {
        Properties prop = new Properties();
        prop.setProperty(key, value == null ? "" : value);
        sendToMessageBoard(taskId, prop);
    }

    public static void sendToMessageBoard(long taskId, Properties prop) {
        MessageBoard.getInstance().processMessage(new ServerMessage(taskId, prop));
    }

    // ---------------------------------------------------------------- tasks

    public static DataObject getPMTaskDetailsDO(Long taskId) {
        try {
            return getPersistenceAPI().get("PMTaskDetails", eq("PMTaskDetails", "TASKID", taskId));
        } catch (DataAccessException ex) {
            logger.log(Level.INFO, "Cannot read task " + taskId, ex);
            return null;
        }
    }

    /** The PMTaskDetails of the task a schedule runs. */
    public static DataObject getSchPMTaskDetailsDO(Long scheduleId) {
        Object taskId = value("PMScheduledTaskDetails", "TASKID", "SCHEDULE_ID", scheduleId);
        return getPMTaskDetailsDO(taskId == null ? new Long(-1) : (Long) taskId);
    }

    private static void updateTask(DataObject dobj, Properties prop) {
        try {
            if (dobj == null || dobj.isEmpty()) {
                return;
            }
            Row row = dobj.getFirstRow("PMTaskDetails");
            boolean completes = "COMPLETED".equals(prop.get("STATUS")) && !"COMPLETED".equals(row.get("STATUS"));
            Iterator itr = prop.keySet().iterator();
            while (itr.hasNext()) {
                String col = (String) itr.next();
                row.set(col, prop.get(col));
            }
            dobj.updateRow(row);
            getPersistenceAPI().update(dobj);
            if (completes) {
                mailTask(row);
            }
        } catch (DataAccessException ex) {
            logger.log(Level.INFO, "Cannot update task details " + prop, ex);
        }
    }

    /** Mails a task that has just completed, with its audit report, to the task's EMAIL address if it has one. */
    private static void mailTask(Row task) {
        final String to = (String) task.get("EMAIL");
        final Long taskId = (Long) task.get("TASKID");
        final String remarks = (String) task.get("REMARKS");
        if (to == null || to.trim().length() == 0) {
            return;
        }
        new Thread("TaskMail-" + taskId) {
            public void run() {
                try {
                    Properties details = TaskReportUtil.getTaskDetails(taskId);
                    Properties mail = new Properties();
                    mail.setProperty("subject", "Details for Task Id " + taskId);
                    mail.setProperty("taskId", taskId.toString());
                    mail.setProperty("taskType", details.getProperty("TYPE"));
                    mail.setProperty("status", String.valueOf(details.get("STATUS")));
                    mail.setProperty("systems", taskItems(taskId));
                    mail.setProperty("remarks", remarks == null ? "" : remarks);
                    mail.setProperty("userName", String.valueOf(details.get("OWNER")));
                    mail.setProperty("creationTime", TaskReportUtil.sdf.format(details.get("CREATIONTIME")));
                    mail.setProperty("completionTime", details.getProperty("COMPLETIONTIME"));
                    mail.setProperty("serverName", java.net.InetAddress.getLocalHost().getHostName());
                    MailManager.getInstance().sendMail(1, to, null, mail, getSmtpConfigProp());
                    logger.info("Task " + taskId + " mailed to " + to);
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Cannot mail task " + taskId + " to " + to, ex);
                }
            }
        }.start();
    }

    /** The items of a task's audit (the systems of a scan), each "DISPLAYNAME (STATUS)", one per line. */
    private static String taskItems(Long taskId) throws Exception {
        int type = getTaskType(taskId);
        if (type == 0 || type == 10) {
            return "";
        }
        TableModel tm = view(TaskReportUtil.getAuditInfoSelectQuery(taskId, new Integer(type == 6 ? 9 : type), null, null, null, null, null));
        int name = -1, status = -1;
        for (int c = 0; c < tm.getColumnCount(); c++) {
            if ("DISPLAYNAME".equalsIgnoreCase(tm.getColumnName(c))) {
                name = c;
            } else if ("STATUS".equalsIgnoreCase(tm.getColumnName(c))) {
                status = c;
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tm.getRowCount() && name >= 0; i++) {
            sb.append(tm.getValueAt(i, name)).append(status < 0 ? "" : " (" + tm.getValueAt(i, status) + ")").append("<br>\n");
        }
        return sb.toString();
    }

    /** Sets the given PMTaskDetails columns (STATUS, REMARKS, COMPLETIONTIME, COUNTER ...) of the task; once it is
     *  COMPLETED, also ends its live status (its message listener). */
    public static void updatePMTaskDetails(Long taskId, Properties prop) {
        updateTask(getPMTaskDetailsDO(taskId), prop);
        if ("COMPLETED".equals(prop.get("STATUS"))) {
            MessageBoard.getInstance().removeListener(taskId.longValue());
        }
    }

    /** A scheduled run's task; its callers report the remarks once every item of the run has ended, which completes it. */
    public static void updateSchPMTaskDetails(Long scheduleId, Properties prop) {
        if (prop.get("REMARKS") != null && prop.get("STATUS") == null) {
            prop.setProperty("STATUS", "COMPLETED");
            prop.put("COMPLETIONTIME", new Long(System.currentTimeMillis()));
        }
        updateTask(getSchPMTaskDetailsDO(scheduleId), prop);
    }

    public static int getTaskType(Long taskId) {
        Object type = value("PMTaskDetails", "TYPE", "TASKID", taskId);
        return type == null ? 0 : ((Integer) type).intValue();
    }

    public static String getTaskDescription(Long taskId) {
        return (String) value("PMTaskDetails", "DESCRIPTION", "TASKID", taskId);
    }

    /** Value of a key in a "key=value" list (separated by '&', ';' or new lines), e.g. scantype in a task description. */
    public static String getParameterValue(String params, String key) {
        String[] pairs = params.split("[&;\n]");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0 && pairs[i].substring(0, eq).trim().equalsIgnoreCase(key)) {
                return pairs[i].substring(eq + 1).trim();
            }
        }
        return null;
    }

    /** Summary of an audit STATUS: Success, Failed, Running, AwaitingCheckIn, or null (yet to start). */
    private static String statusGroup(Object status) {
        String s = status == null ? "" : status.toString().trim();
        if (s.length() == 0 || s.equalsIgnoreCase("Yet to start")) {
            return null;
        }
        if (s.toLowerCase().startsWith("fail")) {
            return "Failed";
        }
        if (s.equalsIgnoreCase("Running") || s.equalsIgnoreCase("Scanning") || s.startsWith("DLOAD_")) {
            return "Running";
        }
        if (s.equalsIgnoreCase("AwaitingCheckIn") || s.equalsIgnoreCase("AssignedToAgent")) {
            return "AwaitingCheckIn";
        }
        return "Success";
    }

    /** Counts of the task's audit rows per status summary, plus "Total"; null when the task keeps no audit rows. */
    private static Properties statusCounts(Long taskId, String groupName) throws Exception {
        int type = getTaskType(taskId);
        if (type == 6) {
            type = 9;
        }
        if (type == 0 || type == 10) {
            return null;
        }
        TableModel tm = view(TaskReportUtil.getAuditInfoSelectQuery(taskId, new Integer(type), null, null, null, null, groupName));
        int statusCol = 0;
        while (statusCol < tm.getColumnCount() && !"STATUS".equalsIgnoreCase(tm.getColumnName(statusCol))) {
            statusCol++;
        }
        HashMap counts = new HashMap();
        for (int i = 0; i < tm.getRowCount(); i++) {
            String group = statusGroup(tm.getValueAt(i, statusCol));
            if (group != null) {
                Integer n = (Integer) counts.get(group);
                counts.put(group, new Integer(n == null ? 1 : n.intValue() + 1));
            }
        }
        Properties prop = new Properties();
        Iterator itr = counts.keySet().iterator();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            prop.setProperty(key, counts.get(key).toString());
        }
        prop.setProperty("Total", String.valueOf(tm.getRowCount()));
        return prop;
    }

    private static int count(Properties prop, String key) {
        return Integer.parseInt(prop.getProperty(key, "0"));
    }

    /** How many of the task's items (optionally of one group) are Success, Failed, Running, AwaitingCheckIn. */
    public static Properties getTaskStatusProp(Long taskId, String groupName) {
        Properties prop = new Properties();
        try {
            Properties counts = statusCounts(taskId, "".equals(groupName) ? null : groupName);
            if (counts != null) {
                counts.remove("Total");
                prop.putAll(counts);
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Cannot count the status of task " + taskId, ex);
        }
        return prop;
    }

    /**
     * Remarks of a finished task from its audit rows (e.g. "3 System(s) scanned successfully."), or null while
     * some item is still to start, running or awaiting the agent's check-in.
     */
    public static String generateTaskRemarks(Long taskId) {
        Properties counts;
        try {
            counts = statusCounts(taskId, null);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Cannot read the audit of task " + taskId, ex);
            return "";
        }
        if (counts == null || count(counts, "Total") == 0) {
            return "";
        }
        int total = count(counts, "Total"), success = count(counts, "Success"), failed = count(counts, "Failed");
        if (success + failed < total) {
            return null;
        }
        int type = getTaskType(taskId);
        String what = "item(s) processed", doing = "processing";
        switch (type) {
            case 1: what = "System(s) added"; doing = "adding systems"; break;
            case 2: case 6: case 9: case 13: what = "System(s) scanned"; doing = "scanning"; break;
            case 5: what = "Patch(es) deployed"; doing = "deploying patches"; break;
            case 7: what = "Patch(es) downloaded"; doing = "downloading patches"; break;
            case 8: what = "Patch(es) undeployed"; doing = "undeploying patches"; break;
            case 11: what = "Service Pack(s) downloaded"; doing = "downloading service packs"; break;
            case 12: what = "Service Pack(s) installed"; doing = "installing service packs"; break;
            case 16: what = "System(s) configured"; doing = "configuring systems"; break;
        }
        if (failed == 0) {
            return success + " " + what + " successfully.";
        }
        return "There are failures in " + doing + ". " + success + " of " + total + " " + what + " successfully, " + failed + " failed.";
    }

    /**
     * Queues a request for a system whose agent talks over HTTP: it is handed over when the agent checks in
     * (PMScheduledJob), and the system's audit shows AwaitingCheckIn.
     */
    public static void scheduleJob(Long taskId, Integer deviceId, int operationType, byte[] data) {
        try {
            Persistence per = getPersistenceAPI();
            per.delete(eq("PMScheduledJob", "TASKID", taskId).and(eq("PMScheduledJob", "DEVICEID", deviceId)));
            DataObject dobj = per.constructDataObject();
            Row row = new Row("PMScheduledJob");
            row.set("TASKID", taskId);
            row.set("DEVICEID", deviceId);
            row.set("STATUS", "AwaitingCheckIn");
            row.set("OPERATIONTYPE", new Integer(operationType));
            row.set("DATA", data == null ? null : new String(data, "UTF-8"));
            dobj.addRow(row);
            per.add(dobj);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Cannot queue request " + operationType + " of task " + taskId + " for system " + deviceId, ex);
            return;
        }
        String remarks = "The request will be sent when the agent checks in.";
        if (operationType == 2 || operationType == 6 || operationType == 9) {
            TaskUtil.processScanAuditInfo(taskId, deviceId, "AwaitingCheckIn", remarks);
        } else if (operationType == 16) {
            TaskUtil.processDeviceConfigAuditInfo(taskId, deviceId, "AwaitingCheckIn", remarks);
        }
        sendToMessageBoard(taskId.longValue(), "Message", "System " + getDeviceName(deviceId) + " : " + remarks);
    }

    /** A new request number (the key agent responses are matched by). */
    public static synchronized int generateUniqueNo() {
        uniqueNo = (uniqueNo + 1) & Integer.MAX_VALUE;
        return uniqueNo;
    }

    // ---------------------------------------------------------------- XML documents for the agents

    /** Column names of every table, from the database's metadata. */
    private static synchronized HashMap getTableColumns() throws Exception {
        if (tableColumns == null) {
            HashMap map = new HashMap();
            Connection con = RelationalAPI.getInstance().getConnection();
            try {
                DatabaseMetaData md = con.getMetaData();
                ResultSet rs = md.getColumns(con.getCatalog(), null, "%", "%");
                while (rs.next()) {
                    String table = rs.getString("TABLE_NAME");
                    ArrayList cols = (ArrayList) map.get(table);
                    if (cols == null) {
                        map.put(table, cols = new ArrayList());
                    }
                    cols.add(rs.getString("COLUMN_NAME"));
                }
                rs.close();
            } finally {
                con.close();
            }
            tableColumns = map;
        }
        return tableColumns;
    }

    private static void appendRows(Element parent, DataObject dobj, String table, List cols) throws DataAccessException {
        Iterator itr = dobj.getRows(table);
        while (itr.hasNext()) {
            Row row = (Row) itr.next();
            Element ele = parent.getOwnerDocument().createElement(table);
            for (int i = 0; i < cols.size(); i++) {
                Object v = row.get((String) cols.get(i));
                if (v != null) {
                    ele.setAttribute(((String) cols.get(i)).toLowerCase(), v.toString());
                }
            }
            parent.appendChild(ele);
        }
    }

    /** Writes the DataObject's rows under the root: one element per row named after its table, the columns as attributes. */
    private static void appendDataObject(Element root, DataObject dobj) throws Exception {
        HashMap columns = getTableColumns();
        if (dobj.containsTable("OperationType")) {
            appendRows(root, dobj, "OperationType", (List) columns.get("OperationType"));
        }
        Iterator itr = columns.keySet().iterator();
        while (itr.hasNext()) {
            String table = (String) itr.next();
            if (!table.equals("OperationType") && dobj.containsTable(table)) {
                appendRows(root, dobj, table, (List) columns.get(table));
            }
        }
    }

    private static Document newDocument(String rootName, int operationType) {
        Document doc = XmlUtil.createNewDocument();
        Element root = doc.createElement(rootName);
        doc.appendChild(root);
        if (operationType > 0) {
            Element op = doc.createElement("OperationType");
            op.setAttribute("id", String.valueOf(operationType));
            root.appendChild(op);
        }
        return doc;
    }

    /** The DataObject as XML (root element rootName), the format the agents answer in and PMDataHandler reads back. */
    public static byte[] getDOAsBytes(DataObject dobj, String rootName) {
        Document doc = newDocument(rootName, 0);
        try {
            if (dobj != null) {
                appendDataObject(doc.getDocumentElement(), dobj);
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Cannot write the DataObject as XML", ex);
        }
        return getDocumentAsBytes(doc);
    }

    public static byte[] getDocumentAsBytes(Document doc) {
        try {
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            tf.transform(new DOMSource(doc), new StreamResult(out));
            return out.toByteArray();
        } catch (Exception ex) {
            logger.log(Level.INFO, "Cannot write the XML document", ex);
            return new byte[0];
        }
    }

    /** Windows inventory request: every software check (MSSoftwareCheck row) for the agent to evaluate and return with its VALUE. */
    public static Document createMSSoftwareCheckDoc(Integer operationType) throws Exception {
        Document doc = newDocument("Inventory", operationType.intValue());
        SelectQuery sq = new SelectQueryImpl(new Table("MSSoftwareCheck"));
        sq.addSelectColumn(new Column("MSSoftwareCheck", "*"));
        sq.addSortColumn(new SortColumn("MSSoftwareCheck", "CHECKID", true));
        DataObject dobj = getPersistenceAPI().get(sq);
        appendRows(doc.getDocumentElement(), dobj, "MSSoftwareCheck", (List) getTableColumns().get("MSSoftwareCheck"));
        return doc;
    }

    /** Linux inventory request: the operation and the task / system it is for. */
    public static Document createLinuxSoftwareCheckDoc(Long taskId, Integer deviceId, Integer operationType) {
        Document doc = newDocument("Inventory", operationType.intValue());
        Element info = doc.createElement("TaskInfo");
        info.setAttribute("taskid", String.valueOf(taskId));
        info.setAttribute("deviceid", String.valueOf(deviceId));
        doc.getDocumentElement().appendChild(info);
        return doc;
    }

    /** The four numbers of a dotted IPv4 address. */
    public static int[] getAddressAsInt(String address) {
        int[] result = new int[4];
        String[] parts = address.trim().split("\\.");
        for (int i = 0; i < 4 && i < parts.length; i++) {
            try {
                result[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException ex) {
                result[i] = 0;
            }
        }
        return result;
    }

    /** Compares dotted (or comma separated) versions number by number. */
    private static int compareVersions(String v1, String v2) {
        String[] a = v1.trim().split("[.,]"), b = v2.trim().split("[.,]");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String s) {
        String digits = s.replaceAll("[^0-9]", "");
        return digits.length() == 0 ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }

    public static boolean checkForVerGreaterAndEquals(String version, String minVersion) {
        return compareVersions(version, minVersion) >= 0;
    }

    public static boolean checkForVerLesserAndEquals(String version, String maxVersion) {
        return compareVersions(version, maxVersion) <= 0;
    }

    // ---------------------------------------------------------------- patches, service packs, products, languages

    public static Long getPQAgentPatchID() {
        return PQ_AGENT_PATCHID;
    }

    /** The pre-agent that goes with the agent patch: preagentpatchid, preagentpatchname, preagenturl, agentversion (conf/pq.properties). */
    public static Properties getPreAgentDetails() {
        Properties prop = new Properties();
        prop.setProperty("preagentpatchid", getSetting("preagent.patchid", "99001"));
        prop.setProperty("preagentpatchname", getSetting("preagent.patchname", "pqpreagent.exe"));
        prop.setProperty("preagenturl", getSetting("preagent.url", (getCRSServerName().indexOf("http") != -1 ? "" : "http://") + getCRSServerName() + "/store/pqpreagent.exe"));
        prop.setProperty("agentversion", getSetting("preagent.agentversion", ""));
        return prop;
    }

    /** Whether the system's agent is older than the version from which the pre-agent is not needed. */
    public static boolean checkForPreAgentInstall(Integer deviceId) {
        String needed = getPreAgentDetails().getProperty("agentversion");
        String version = (String) value("DeviceInfo", "VERSION", "DEVICEID", deviceId);
        return needed.length() > 0 && version != null && compareVersions(version, needed) < 0;
    }

    /** File name of the patch for the language, else the patch's name. */
    public static String getPatchName(Long patchId, Integer languageId) {
        Row row = firstRow("PMPatchLocation", eq("PMPatchLocation", "PATCHID", patchId).and(eq("PMPatchLocation", "LANGUAGEID", languageId)));
        Object name = row == null ? null : row.get("PATCHNAME");
        if (name == null) {
            name = value("Patch", "PATCHNAME", "PATCHID", patchId);
        }
        return name == null ? String.valueOf(patchId) : name.toString();
    }

    /** Patches (patchList) and their languages (languageList) of the given patch groups. */
    public static Properties getPatchListFromGroups(ArrayList patchGroupIds) {
        ArrayList patches = new ArrayList(), languages = new ArrayList(), pairs = new ArrayList();
        try {
            if (patchGroupIds != null && !patchGroupIds.isEmpty()) {
                Iterator itr = getPersistenceAPI().get("PatchToGroup", in("PatchToGroup", "PATCHGROUPID", patchGroupIds)).getRows("PatchToGroup");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    String pair = row.get("PATCHID") + "-" + row.get("LANGUAGEID");
                    if (!pairs.contains(pair)) {
                        pairs.add(pair);
                        patches.add(row.get("PATCHID"));
                        languages.add(row.get("LANGUAGEID"));
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Cannot read the patch groups " + patchGroupIds, ex);
        }
        Properties prop = new Properties();
        prop.put("patchList", patches);
        prop.put("languageList", languages);
        return prop;
    }

    /** Removes a downloaded patch from the store: its file and its PatchStoreLocation row. */
    public static void deletePatchFromStore(Long patchId, Integer languageId) {
        Criteria crt = eq("PatchStoreLocation", "PATCHID", patchId).and(eq("PatchStoreLocation", "LANGUAGEID", languageId));
        Row row = firstRow("PatchStoreLocation", crt);
        if (row == null) {
            return;
        }
        String path = (String) row.get("STOREPATH");
        if (path != null && new File(path).isFile() && !new File(path).delete()) {
            logger.log(Level.INFO, "Cannot delete " + path);
        }
        try {
            getPersistenceAPI().delete(crt);
        } catch (DataAccessException ex) {
            logger.log(Level.INFO, "Cannot remove patch " + patchId + " from the store", ex);
        }
    }

    public static String getSPDownloadURL(Integer spId, Integer languageId) {
        Row row = firstRow("PMSPLocation", eq("PMSPLocation", "SERVICEPACKID", spId).and(eq("PMSPLocation", "LANGUAGEID", languageId))
                .and(eq("PMSPLocation", "TYPE", new Integer(0))));
        return row == null ? null : (String) row.get("PATH");
    }

    public static String getSPShortName(Integer spId) {
        return (String) value("MSServicePack", "SHORTNAME", "SERVICEPACKID", spId);
    }

    public static String getServicePackName(Integer spId) {
        return (String) value("MSServicePack", "NAME", "SERVICEPACKID", spId);
    }

    public static Integer getServicePackId(String spName) {
        return (Integer) value("MSServicePack", "SERVICEPACKID", "NAME", spName);
    }

    public static Integer getProductId(String productName) {
        return (Integer) value("Product", "PRODUCTID", "NAME", productName);
    }

    public static String getProductName(Integer productId) {
        return (String) value("Product", "NAME", "PRODUCTID", productId);
    }

    /** Language id -> language name (OSLanguage). */
    public static HashMap getLanguages() {
        HashMap map = new HashMap();
        try {
            Iterator itr = getPersistenceAPI().get("OSLanguage", (Criteria) null).getRows("OSLanguage");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                map.put(row.get("LANGUAGEID"), row.get("DESCRIPTION"));
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Cannot read the languages", ex);
        }
        return map;
    }

    public static String getLanguageAbbreviation(Integer languageId) {
        return (String) value("OSLanguage", "ABBREVIATION", "LANGUAGEID", languageId);
    }

    /** Language the Windows patch pages show first: that of the managed Windows systems, else English (1033). */
    public static Integer getMSSelectedLanguageId() {
        Object lang = value("DeviceInfo", "LANGUAGEID", "TYPE", "Windows");
        return lang == null ? new Integer(1033) : (Integer) lang;
    }

    // ---------------------------------------------------------------- Office editions

    private static SelectQuery officeQuery(String table, String column) {
        SelectQuery sq = new SelectQueryImpl(new Table(table));
        sq.addJoin(new Join(table, "PMOfficeEditionType", new String[] {"PRODUCTID"}, new String[] {"PRODUCTID"}, Join.INNER_JOIN));
        sq.addSelectColumn(new Column(table, column).distinct());
        return sq;
    }

    /** Patches of Office products (those with Office editions), optionally only those applicable to a system. */
    public static TableNavigatorModel getOfficePatchIds(Integer deviceId) {
        SelectQuery sq = officeQuery("AffectedProduct", "PATCHID");
        if (deviceId != null) {
            sq.addJoin(new Join("AffectedProduct", "DeviceToPatch", new String[] {"PATCHID"}, new String[] {"PATCHID"}, Join.INNER_JOIN));
            sq.setCriteria(eq("DeviceToPatch", "DEVICEID", deviceId));
        }
        try {
            return (TableNavigatorModel) view(sq);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Cannot read the Office patches", ex);
            return null;
        }
    }

    public static ArrayList getOfficePatchIdsList() {
        return viewValues(officeQuery("AffectedProduct", "PATCHID"), true);
    }

    public static ArrayList getOfficeServicePackIdsList() {
        return viewValues(officeQuery("MSAvailableSP", "SERVICEPACKID"), false);
    }

    public static boolean isOfficeServicePackSelected(ArrayList spIds) {
        ArrayList office = getOfficeServicePackIdsList();
        for (int i = 0; i < spIds.size(); i++) {
            if (office.contains(new Integer(spIds.get(i).toString()))) {
                return true;
            }
        }
        return false;
    }

    /** Office editions found on the given systems. */
    public static ArrayList getOfficeEidtionIds(ArrayList deviceIds) {
        if (deviceIds == null || deviceIds.isEmpty()) {
            return new ArrayList();
        }
        return values("DeviceOfficeEditionType", "OEDITIONID", in("DeviceOfficeEditionType", "DEVICEID", deviceIds));
    }

    /**
     * Where an Office edition's AIP (type "AIP") or installation media (type "Media") is: name, path, userName,
     * password (decoded), and the edition's editionType and guid (the key of its software check).
     */
    public static Properties getOfficeEditionProp(Long oeditionId, String type) {
        Properties prop = new Properties();
        String table = "AIP".equals(type) ? "AIPLocation" : "OfficeMediaLocation";
        Row row = firstRow(table, eq(table, "OEDITIONID", oeditionId));
        if (row != null) {
            put(prop, "name", row.get("NAME"));
            put(prop, "path", row.get("PATH"));
            put(prop, "userName", row.get("USERNAME"));
            put(prop, "password", getDecodedString((String) row.get("PASSWORD")));
        }
        Row edition = firstRow("PMOfficeEditionType", eq("PMOfficeEditionType", "OEDITIONID", oeditionId));
        Object guid = null;
        if (edition != null) {
            put(prop, "editionType", edition.get("EDITIONTYPE"));
            guid = value("MSSoftwareCheck", "VALUE", "CHECKID", edition.get("CHECKID"));
        }
        prop.put("guid", guid == null ? "" : guid);
        return prop;
    }

    /** The task's Office deployment policy (INSTALLATIONTYPE, USEALTERNATEURL as Boolean), or null. */
    public static Properties getOfficeDeploymentPolicyProp(Long taskId) {
        Row row = firstRow("OfficeDeploymentPolicy", eq("OfficeDeploymentPolicy", "TASKID", taskId));
        if (row == null || row.get("INSTALLATIONTYPE") == null) {
            return null;
        }
        Properties prop = new Properties();
        prop.put("INSTALLATIONTYPE", row.get("INSTALLATIONTYPE"));
        Object alt = row.get("USEALTERNATEURL");
        prop.put("USEALTERNATEURL", Boolean.valueOf("true".equals(String.valueOf(alt)) || "1".equals(String.valueOf(alt))));
        return prop;
    }

    // ---------------------------------------------------------------- settings

    /** The server root: system property server.home, else the parent of the working directory. */
    public static String getServerRoot() {
        String home = System.getProperty("server.home");
        File root = home != null ? new File(home) : new File(System.getProperty("user.dir")).getAbsoluteFile().getParentFile();
        try {
            return root.getCanonicalPath();
        } catch (Exception ex) {
            return root.getAbsolutePath();
        }
    }

    private static Properties loadConf(String name) {
        Properties prop = new Properties();
        File file = new File(getServerRoot(), "conf" + File.separator + name);
        if (file.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                prop.load(in);
            } catch (Exception ex) {
                logger.log(Level.INFO, "Cannot read " + file, ex);
            } finally {
                try { if (in != null) in.close(); } catch (Exception ex) { }
            }
        }
        return prop;
    }

    public static String getSetting(String key, String defaultValue) {
        return loadConf("pq.properties").getProperty(key, defaultValue).trim();
    }

    /** Product build details (conf/build.properties): product.name, build.version, build.number. */
    public static Properties getBuildProperties() {
        Properties prop = loadConf("build.properties");
        if (prop.getProperty("product.name") == null) {
            prop.setProperty("product.name", "PatchQuest");
        }
        return prop;
    }

    /** host:port of the update server (Central Repository Server). */
    public static String getCRSServerName() {
        return getSetting("crs.server", "http://localhost:8099");
    }

    public static String getTemplatePath() {
        return getServerRoot() + File.separator + "conf" + File.separator + "templates";
    }

    public static String getDefaultPatchStoreDirectory() {
        return getServerRoot() + File.separator + "store";
    }

    /** The patch store: STOREDIR and the web PORT it is served on. */
    public static Properties getPatchStoreConfiguration() {
        Properties prop = new Properties();
        Row row = firstRow("PatchStoreConfiguration", null);
        if (row != null) {
            put(prop, "STOREDIR", row.get("STOREDIR"));
            put(prop, "PORT", row.get("PORT"));
        } else {
            prop.put("STOREDIR", getDefaultPatchStoreDirectory());
            prop.put("PORT", new Integer(System.getProperty("port.check", "8080")));
        }
        return prop;
    }

    /** Mail server settings: smtpServer, port, userName, password (decoded). */
    public static Properties getSmtpConfigProp() {
        Properties prop = new Properties();
        Row row = firstRow("SmtpConfiguration", null);
        if (row != null) {
            put(prop, "smtpServer", row.get("SERVERNAME"));
            put(prop, "port", row.get("PORT") == null ? null : row.get("PORT").toString());
            String user = (String) row.get("USERNAME");
            if (user != null && user.length() > 0) {
                prop.setProperty("userName", user);
                put(prop, "password", getDecodedString((String) row.get("PASSWORD")));
            }
        }
        return prop;
    }

    /** E-mail address of the login (AaaLogin -> AaaUserContactInfo -> AaaContactInfo), or null. */
    public static String loginUserEmailId(String loginName) {
        Object userId = value("AaaLogin", "USER_ID", "NAME", loginName);
        Object contactId = value("AaaUserContactInfo", "CONTACTINFO_ID", "USER_ID", userId);
        return (String) value("AaaContactInfo", "EMAILID", "CONTACTINFO_ID", contactId);
    }

    private static String webURL(String scheme, String host) {
        return scheme + "://" + host + ":" + System.getProperty("port.check", "8080") + "/pqclient";
    }

    /** URL of the web client as the managed systems reach it (host: conf/pq.properties web.host). */
    public static String getPQWebURL(boolean isSecured) {
        return webURL(isSecured ? "https" : "http", getSetting("web.host", "localhost"));
    }

    public static String getHTTPPQWebURL() {
        return webURL("http", getSetting("web.host", "localhost"));
    }

    /** URL of the web client from this machine. */
    public static String getLocalPQWebURL() {
        return webURL("http", "localhost");
    }

    // ---------------------------------------------------------------- licence and updates

    /**
     * Systems the licence allows to manage. The licence reader (Wield) finds no licence here: it names no licensee
     * and carries no system count, so no systems are granted.
     */
    public static int getLicensedDeviceCount() {
        String licensee = Wield.getInstance().getCompanyName();
        logger.log(Level.FINE, "Licensee : " + licensee + ", systems granted : 0");
        return 0;
    }

    /** Whether one more system may be managed: the managed systems are fewer than the licence allows. */
    public static boolean isDeviceCountBoundToLicense() {
        int managed = 0;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("DeviceInfo"));
            sq.addSelectColumn(new Column("DeviceInfo", "DEVICEID"));
            managed = Math.max(0, getPersistenceAPI().get(sq).size("DeviceInfo"));
        } catch (Exception ex) {
            logger.log(Level.INFO, "Cannot count the systems", ex);
        }
        return managed < getLicensedDeviceCount();
    }

    /** Asks the update server whether newer patch information exists: isUpdateDBAvailable, message, isException. */
    public static Properties isUpdateDBAvailable() {
        Properties prop = new Properties();
        prop.setProperty("isUpdateDBAvailable", "false");
        StringBuffer messages = new StringBuffer();
        try {
            String crs = getCRSServerName();
            String base = (crs.indexOf("http") != -1 ? crs : "http://" + crs) + "/crs/updates.do";
            String company = Wield.getInstance().getCompanyName();
            Iterator itr = getPersistenceAPI().get("BulletinDatastore", (Criteria) null).getRows("BulletinDatastore");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                String url = base + "?version=" + URLEncoder.encode(String.valueOf(row.get("DATAVERSION")), "UTF-8")
                        + "&ostype=" + URLEncoder.encode(String.valueOf(row.get("TYPE")), "UTF-8")
                        + "&cname=" + URLEncoder.encode(company == null ? "" : company, "UTF-8") + "&pname=pq&build="
                        + URLEncoder.encode(getBuildProperties().getProperty("build.number", ""), "UTF-8");
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(30000);
                InputStream in = con.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n = in.read(buf); n != -1; n = in.read(buf)) {
                    out.write(buf, 0, n);
                }
                in.close();
                String answer = new String(out.toByteArray(), "UTF-8").trim();
                if (answer.startsWith("http")) {
                    prop.setProperty("isUpdateDBAvailable", "true");
                    messages.append("Latest patch information is available for ").append(row.get("TYPE")).append(". ");
                } else {
                    messages.append(row.get("TYPE")).append(" : ").append(answer).append(" ");
                }
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Cannot reach the update server", ex);
            prop.setProperty("isException", "true");
            messages.append("Unable to connect to the Central Repository Server : ").append(ex.getMessage());
        }
        prop.setProperty("message", messages.toString().trim());
        return prop;
    }
}
