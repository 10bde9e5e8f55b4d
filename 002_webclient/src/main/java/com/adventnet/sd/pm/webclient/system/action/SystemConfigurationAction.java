/*
 * Handles an administrator's form submission that reconfigures one device identified by the "did"
 * request parameter. The form's credentials, global credential choice, mode, port, display name
 * and protocol are read from the request. Four helpers each query one table by device ID and merge
 * the changed rows into one shared DataObject. A single persistence update then writes all four
 * changes together. The outcome is reported through a request "message" attribute and the
 * "success" or "failure" forward, or "authorizationerror" for non-admin users.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.webclient.common.util.WebUtil;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Responsible for configuring a System. Called when the User configures a
 * System in the web application. The credentials, global credential, mode,
 * port, display name and protocol of the System are updated and persisted
 * through the Persistence API.
 */

public class SystemConfigurationAction extends Action {
    private Logger logger = Logger.getLogger(SystemConfigurationAction.class
            .getName());

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        // Non-admin requests return here, before any parameter is read or any table is queried.
        if (!WebUtil.isAdminUser(request)) {
            request.setAttribute("errormessage",
                    "You are not authorized to configure the device");
            return (mapping.findForward("authorizationerror"));
        }
        String mode = null;
        String rootUserName = null;
        String rootPassWord = null;
        String loginUserName = null;// Credential for login user.
        String loginPassWord = null;
        String global_rootUserName = null;
        String global_rootPassWord = null;
        String global_loginUserName = null; // Credential for global login
                                            // user.
        String global_loginPassWord = null;
        DataObject dataObject = null;
        String did = request.getParameter("did");
        // A missing or non-numeric did throws here, outside the try block, so it does not become
        // the "failure" forward.
        Integer deviceId = Integer.valueOf(did);

        String port = request.getParameter("port");
        String credmode = null;
        String global_cred_selected = null;
        String deviceProtocol = null;
        String displayName = null;
        mode = request.getParameter("mode");
        rootUserName = request.getParameter("userName");
        rootPassWord = request.getParameter("passWord");
        loginUserName = request.getParameter("login_userName"); // Credential
                                                               // for login
                                                               // user.
        loginPassWord = request.getParameter("login_passWord");
        deviceProtocol = request.getParameter("protocol");
        credmode = request.getParameter("credmode");
        global_cred_selected = request.getParameter("global_cred_selected");
        displayName = request.getParameter("displayName");

        // "dummypassword" is a sentinel for a password the user left unchanged. It is kept
        // unencoded so that updateDeviceCredential can recognise it and leave the stored PASSWORD
        // column as it is.
        if (!rootPassWord.equals("dummypassword")) {
            rootPassWord = PMUtil.getEncodedString(rootPassWord);
        }
        // The login password is optional, so null is passed through unencoded, as is the sentinel.
        if (loginPassWord != null && !"dummypassword".equals(loginPassWord)) {
            loginPassWord = PMUtil.getEncodedString(loginPassWord);
        }
        try {
            // Retrieve the Persistence API
            Persistence persistenceAPI = PMUtil.getPersistenceAPI();

            // Construct a Data Object
            DataObject persistenceDO = DataAccess.constructDataObject();

            // Update User Credentials based on the Device ID
            updateDeviceCredential(persistenceAPI, persistenceDO, deviceId,
                    credmode, rootUserName, rootPassWord, loginUserName,
                    loginPassWord);

            // This runs after updateDeviceCredential and uses the same credmode with the opposite
            // meaning. After both merges, "syscred" leaves a DeviceCredential row and removes any
            // DeviceGlobalCredential row. Any other mode does the reverse.
            updateDeviceGlobalCredential(persistenceAPI, persistenceDO,
                    deviceId, credmode, global_cred_selected);

            updateDeviceInfo(persistenceAPI, persistenceDO, deviceId, mode,
                    port, displayName);

            updateDeviceProtocol(persistenceAPI, persistenceDO, deviceId,
                    deviceProtocol);
            // The helpers only read and merge, so this call is the single write. An exception from
            // any helper or from this call leaves the tables unchanged and leads to the "failure"
            // forward.
            persistenceAPI.update(persistenceDO);

        } catch (Exception ex) {
            ex.printStackTrace();
            request.setAttribute("message", "Problem in Updating  the data.");
            return (mapping.findForward("failure"));
        }
        request.setAttribute("message", "Configuration applied successfully.");
        return (mapping.findForward("success"));

    }

    /**
     * Adds, updates or deletes the device's DeviceCredential row according to credMode, recording
     * the change in persistenceDO rather than writing it.
     */
    private void updateDeviceCredential(Persistence persistenceAPI,
            DataObject persistenceDO, Integer deviceId, String credMode,
            String rootUserName, String rootPassWord, String loginUserName,
            String loginPassWord) throws Exception {
        DataObject dataObject = null;
        SelectQuery sq = new SelectQueryImpl(new Table("DeviceCredential"));
        Column col1 = new Column("DeviceCredential", "DEVICEID");
        Column col2 = new Column("DeviceCredential", "USERNAME");
        Column col3 = new Column("DeviceCredential", "PASSWORD");
        // Two fields for the login user.
        Column col4 = new Column("DeviceCredential", "LOGIN_USERNAME");
        Column col5 = new Column("DeviceCredential", "LOGIN_PASSWORD");
        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2);
        sq.addSelectColumn(col3);
        // Two fields for the login user
        sq.addSelectColumn(col4);
        sq.addSelectColumn(col5);

        Criteria crt = new Criteria(new Column("DeviceCredential", "DEVICEID"),
                deviceId, 0);
        sq.setCriteria(crt);
        // The query selects only the five credential columns of rows whose DEVICEID matches
        // deviceId, and only the first matching row is used.
        dataObject = persistenceAPI.get(sq);

        Row row = null;
        // optype records the action: 'u' update, 'd' delete, 'a' add, 'n' none. A device with no
        // row and a mode other than "syscred" stays 'n', and nothing is merged.
        char optype = 'n';
        if (!dataObject.isEmpty()) {
            row = dataObject.getFirstRow("DeviceCredential");
            if (credMode.equals("syscred")) {
                optype = 'u';
            } else {
                optype = 'd';
            }
        } else if (credMode.equals("syscred")) {
            optype = 'a';
            row = new Row("DeviceCredential");
        }
        if (optype == 'u' || optype == 'a') {
            if (optype == 'a') {
                // Only a new row needs its key set. An existing row already carries DEVICEID from
                // the query.
                row.set("DEVICEID", deviceId);
            }
            row.set("USERNAME", rootUserName);

            // On an update, the sentinel keeps the stored encoded password. On an add, it leaves
            // PASSWORD unset in the new row.
            if (!rootPassWord.equals("dummypassword")) {
                row.set("PASSWORD", rootPassWord);
            }
            // Login user credential.
            if (loginUserName != null) {
                row.set("LOGIN_USERNAME", loginUserName);
                if (!"dummypassword".equals(loginPassWord)) {
                    row.set("LOGIN_PASSWORD", loginPassWord);
                }
            }

        }
        if (optype == 'u') {
            dataObject.updateRow(row);
            persistenceDO.merge(dataObject);
        } else if (optype == 'd') {
            dataObject.deleteRow(row);
            persistenceDO.merge(dataObject);
        } else if (optype == 'a') {
            dataObject.addRow(row);
            persistenceDO.merge(dataObject);
        }
    }

    /**
     * Keeps the device's DeviceGlobalCredential link, which holds the chosen global credential
     * name in GCNAME, in step with credMode. It is the mirror image of updateDeviceCredential.
     */
    private void updateDeviceGlobalCredential(Persistence persistenceAPI,
            DataObject persistenceDO, Integer deviceId, String credMode,
            String credName) throws Exception {
        DataObject dataObject = null;

        SelectQuery sq = new SelectQueryImpl(new Table("DeviceGlobalCredential"));
        Column col1 = new Column("DeviceGlobalCredential", "DEVICEID");
        Column col2 = new Column("DeviceGlobalCredential", "GCNAME");
        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2);

        Criteria crt = new Criteria(new Column("DeviceGlobalCredential",
                "DEVICEID"), deviceId, 0);
        sq.setCriteria(crt);
        dataObject = persistenceAPI.get(sq);

        Row row = null;
        char optype = 'n';
        // Example: credmode "global" with an existing DeviceCredential row and no global row. The
        // earlier helper chose 'd', and this one takes the else-if branch below and chooses 'a',
        // adding DEVICEID plus GCNAME set from global_cred_selected.
        if (!dataObject.isEmpty()) {
            row = dataObject.getFirstRow("DeviceGlobalCredential");
            if (credMode.equals("syscred")) {
                // In "syscred" mode the device uses its own credentials, so an existing global
                // link is deleted.
                optype = 'd';
            } else {
                optype = 'u';
                row.set("GCNAME", credName);
            }
        } else if (!credMode.equals("syscred")) {
            optype = 'a';
            row = new Row("DeviceGlobalCredential");

            row.set("DEVICEID", deviceId);
            row.set("GCNAME", credName);
        }
        if (optype == 'u') {
            dataObject.updateRow(row);
            persistenceDO.merge(dataObject);
        } else if (optype == 'd') {
            dataObject.deleteRow(row);
            persistenceDO.merge(dataObject);
        } else if (optype == 'a') {
            dataObject.addRow(row);
            persistenceDO.merge(dataObject);
        }
    }

    /**
     * Updates mode, display name and optionally port on an existing DeviceInfo row. A device with
     * no DeviceInfo row is skipped without an error.
     */
    private void updateDeviceInfo(Persistence persistenceAPI,
            DataObject persistenceDO, Integer deviceId, String mode,
            String port, String displayName) throws Exception {
        DataObject dataObject = null;
        SelectQuery sq = new SelectQueryImpl(new Table("DeviceInfo"));
        Column col = new Column("DeviceInfo", "*");
        sq.addSelectColumn(col);

        Criteria crt = new Criteria(new Column("DeviceInfo", "DEVICEID"),
                deviceId, 0);
        sq.setCriteria(crt);
        dataObject = persistenceAPI.get(sq);

        if (dataObject != null && !dataObject.isEmpty()) {
            Row row = dataObject.getFirstRow("DeviceInfo");
            // MODE and DISPLAYNAME are set even when the request omitted them, so absent
            // parameters store null.
            row.set("MODE", mode);
            row.set("DISPLAYNAME", displayName);
            if (port != null) {
                // A non-numeric port throws NumberFormatException, which execute catches and
                // reports through the "failure" forward. A null port keeps the stored value.
                row.set("PORT", new Integer(port));
            }
            dataObject.updateRow(row);
            persistenceDO.merge(dataObject);
        }
    }

    /**
     * Changes the PROTOCOL column of an existing DeviceProtocol row. A null or empty protocol
     * skips the query entirely, and no row is ever created here.
     */
    private void updateDeviceProtocol(Persistence persistenceAPI,
            DataObject persistenceDO, Integer deviceId, String protocol)
            throws Exception {
        if (protocol != null && !protocol.equals("")) {
            DataObject dataObject = null;
            SelectQuery sq = new SelectQueryImpl(new Table("DeviceProtocol"));
            Column col = new Column("DeviceProtocol", "*");
            sq.addSelectColumn(col);

            Criteria crt = new Criteria(new Column("DeviceProtocol", "DEVICEID"), deviceId, 0);
            sq.setCriteria(crt);
            dataObject = persistenceAPI.get(sq);

            if (dataObject != null && !dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("DeviceProtocol");
                row.set("PROTOCOL", protocol);
                dataObject.updateRow(row);
                persistenceDO.merge(dataObject);
            }
        }
    }
}
