package com.adventnet.sd.pm.webclient.settings.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.task.AddDeviceTask;
import com.adventnet.sd.pm.server.util.DownloadHelper;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

import org.apache.commons.digester.Digester;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.config.ConfigRuleSet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.apache.struts.util.RequestUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings jobs as the web client runs them: the mappings of webapps/pqclient/WEB-INF/struts-config-settings.xml,
 * the request parameters their pages send, and the code that reads what they store.
 */
public class SettingsActionsTest
{
    private static ModuleConfig config;
    private Map attrs;

    @BeforeClass
    public static void readMappings() throws Exception
    {
        config = new ModuleConfigImpl("/settings");
        Digester digester = new Digester();
        digester.push(config);
        digester.addRuleSet(new ConfigRuleSet());
        digester.register("-//Apache Software Foundation//DTD Struts Configuration 1.1//EN",
                Action.class.getResource("/org/apache/struts/resources/struts-config_1_1.dtd").toString());
        digester.parse(new File(PMUtil.getServerRoot(), "webapps/pqclient/WEB-INF/struts-config-settings.xml"));
    }

    /** Runs the mapped action as the user with the parameters (name, value, ...); answers the forward's name. */
    private String run(String path, final String user, String[] params) throws Exception
    {
        final Map values = new HashMap();
        for (int i = 0; i < params.length; i += 2) {
            values.put(params[i], params[i + 1]);
        }
        attrs = new HashMap();
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletRequest.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] a) {
                String n = m.getName();
                if (n.equals("getParameter")) return values.get(a[0]);
                if (n.equals("getParameterValues")) return values.containsKey(a[0]) ? new String[] {(String) values.get(a[0])} : null;
                if (n.equals("getParameterNames")) return Collections.enumeration(values.keySet());
                if (n.equals("getRemoteUser")) return user;
                if (n.equals("getUserPrincipal")) return new Principal() { public String getName() { return user; } };
                if (n.equals("isUserInRole")) return Boolean.valueOf(!"guest".equals(user) && "SDPMAdmin".equals(a[0]));
                if (n.equals("setAttribute")) attrs.put(a[0], a[1]);
                if (n.equals("getAttribute")) return attrs.get(a[0]);
                if (n.equals("getMethod")) return "POST";
                return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
        ActionMapping mapping = (ActionMapping) config.findActionConfig(path);
        DynaActionForm form = null;
        if (mapping.getName() != null) {
            form = (DynaActionForm) DynaActionFormClass.createDynaActionFormClass(config.findFormBeanConfig(mapping.getName())).newInstance();
            form.initialize(mapping);
            RequestUtils.populate(form, request);
        }
        Action action = (Action) Class.forName(mapping.getType()).newInstance();
        return action.execute(mapping, form, request, null).getName();
    }

    private static Row row(String table, String column, Object value) throws Exception
    {
        Criteria c = new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
        return PMUtil.getPersistenceAPI().get(table, c).getFirstRow(table);
    }

    @Test
    public void savedProxyIsStoredEncodedShownMaskedAndUsedByDownloads() throws Exception
    {
        final ServerSocket proxy = new ServerSocket(0);
        final String[] seen = new String[1];
        Thread t = new Thread() {
            public void run() {
                try {
                    Socket s = proxy.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    seen[0] = in.readLine();
                    while (in.readLine().length() > 0) { }
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\npatch".getBytes());
                    out.flush();
                    s.close();
                } catch (Exception e) { }
            }
        };
        t.start();
        String port = String.valueOf(proxy.getLocalPort());
        File store = new File(System.getProperty("java.io.tmpdir"), "pqproxytest");
        store.mkdirs();
        try {
            assertEquals("success", run("/proxyconfiguration", "admin", new String[] {"httpProxyHost", "127.0.0.1", "httpProxyPort", port,
                    "httpProxyUserName", "pu", "httpProxyPassword", "pp", "ftp_same_as_http", "true"}));
            assertEquals("success", run("/proxyconfiguration", "admin", new String[] {"httpProxyHost", "127.0.0.1", "httpProxyPort", port,
                    "httpProxyUserName", "pu", "httpProxyPassword", "dummypassword", "ftp_same_as_http", "true"}));
            Row saved = row("ProxyConfiguration", "PCID", new Integer(1));
            assertFalse("pp".equals(saved.get("HTTPPROXYPASSWORD")));
            assertEquals("pp", PMUtil.getDecodedString((String) saved.get("FTPPROXYPASSWORD")));

            assertEquals("success", run("/getproxyconfiguration", "guest", new String[0]));
            assertEquals(new Integer(port), attrs.get("httpPort"));
            assertEquals("dummypassword", attrs.get("httpPass"));
            assertEquals("true", attrs.get("ftp_same_as_http"));

            DownloadHelper.downloadFile("42", "1", store.getPath(), "/store", "http://patches.example/fix/KB42.exe");
            assertEquals("GET http://patches.example:80/fix/KB42.exe HTTP/1.1", seen[0]);
            assertEquals(5, new File(store, "42-KB42.exe").length());
        } finally {
            proxy.close();
            new File(store, "42-KB42.exe").delete();
            PMUtil.getPersistenceAPI().delete(new Criteria(new Column("ProxyConfiguration", "PCID"), new Integer(1), QueryConstants.EQUAL));
            System.getProperties().remove("proxyHost");
            System.getProperties().remove("ftp.proxyHost");
        }
    }

    @Test
    public void sharedCredentialIsStoredEncodedAndReachesTheAddDeviceTask() throws Exception
    {
        assertEquals("winform", run("/globalcredential", "admin", new String[] {"action", "Add", "type", "win",
                "credname", "t-dom", "username", "CORP\\adm", "password", "s3cret"}));
        assertEquals("alreadyexists", run("/globalcredential", "admin", new String[] {"action", "Add", "type", "win",
                "credname", "t-dom", "username", "x", "password", "y"}));
        assertEquals("winform", run("/globalcredential", "admin", new String[] {"action", "EditSubmit", "type", "win",
                "credname", "t-dom", "username", "CORP\\adm2", "password", "dummypassword"}));
        assertFalse("s3cret".equals(row("GlobalCredential", "GCNAME", "t-dom").get("PASSWORD")));

        Properties agentProps = new Properties();
        agentProps.setProperty("win_globalcredname", "t-dom");
        AddDeviceTask.checkAndUpdateGlobalCredName(agentProps, "Windows");
        assertEquals("CORP\\adm2", agentProps.getProperty("admin_loginname"));
        assertEquals("s3cret", agentProps.getProperty("admin_password"));

        assertEquals("winform", run("/globalcredential", "admin", new String[] {"action", "Delete", "type", "win", "rowSelection", "t-dom"}));
        assertNull(row("GlobalCredential", "GCNAME", "t-dom"));
    }

    @Test
    public void officeMediaPathIsSavedEncodedAndRemoved() throws Exception
    {
        String[] params = {"type", "Media", "oEditionId", "9901", "productName", "Office XP", "editionType", "Standard",
                "path", "\\\\127.0.0.1\\media", "userName", "CORP\\inst", "password", "pw"};
        assertEquals("officeeditionpath", run("/saveofficeeditionpath", "admin", params));
        Properties shown = (Properties) attrs.get("officeEditionProp");
        assertEquals("\\\\127.0.0.1\\media\\", shown.getProperty("path"));
        assertEquals("Office XP Standard", shown.getProperty("name"));
        assertFalse("pw".equals(row("OfficeMediaLocation", "OEDITIONID", new Long(9901)).get("PASSWORD")));
        assertEquals("officeeditionpath", run("/removeofficeeditionpath", "admin", params));
        assertNull(row("OfficeMediaLocation", "OEDITIONID", new Long(9901)));
    }

    @Test
    public void userListShowsTheUsersAndTheirRoles() throws Exception
    {
        assertEquals("user", run("/listuser", "guest", new String[0]));
        TableModel users = (TableModel) attrs.get("userdata");
        assertEquals(2, users.getRowCount());
        assertEquals("admin", users.getValueAt(0, 2));
        assertEquals("SDPMAppAdmin", users.getValueAt(0, 3));
    }

    @Test
    public void guestAndDemoUserAreRefusedTheChanges() throws Exception
    {
        assertEquals("authorizationerror", run("/globalcredential", "guest", new String[] {"action", "Add", "type", "win", "credname", "g"}));
        assertNull(row("GlobalCredential", "GCNAME", "g"));
        assertEquals("authorizationerror", run("/proxyconfiguration", "guest", new String[] {"httpProxyHost", "h", "httpProxyPort", "1"}));
        assertEquals("authorizationerror", run("/saveofficeeditionpath", "guest", new String[] {"type", "AIP", "oEditionId", "1", "path", "p"}));
        assertEquals("authorizationerror", run("/removeofficeeditionpath", "guest", new String[] {"type", "AIP", "oEditionId", "1"}));
        assertEquals("authorizationerror", run("/changepassword", "demouser", new String[] {"actiontype", "submit"}));
    }

    @Test
    public void emptyNameHostOrPortAndWrongPasswordGetTheErrorForwards() throws Exception
    {
        assertEquals("alreadyexists", run("/globalcredential", "admin", new String[] {"action", "Add", "type", "win", "credname", " ", "username", "u"}));
        assertNull(row("GlobalCredential", "GCNAME", " "));
        String[] proxy = {"httpProxyHost", "proxy.example", "httpProxyPort", "", "httpProxyUserName", "", "httpProxyPassword", "",
                "ftpProxyHost", "", "ftpProxyPort", "", "ftpProxyUserName", "", "ftpProxyPassword", ""};
        assertEquals("failure", run("/proxyconfiguration", "admin", proxy));
        assertNull(row("ProxyConfiguration", "PCID", new Integer(1)));
        String[] office = {"type", "AIP", "oEditionId", "9902", "productName", "Office", "editionType", "Std", "path", "", "userName", "", "password", ""};
        assertEquals("officeeditionpath", run("/saveofficeeditionpath", "admin", office));
        assertEquals("Failure in setting configuration.", attrs.get("message"));
        assertEquals("failure", run("/changepassword", "guest", new String[] {"actiontype", "submit", "old_passwd", "wrong", "new_passwd", "x"}));
    }
}
