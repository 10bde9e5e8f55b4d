package com.adventnet.sd.pm.server.device.remote;

import com.adventnet.sd.pm.agent.unix.RemoteCommandProcessor;
import com.adventnet.sd.pm.agent.unix.util.CommandUtil;
import com.adventnet.sd.pm.server.DataHandler;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.remote.windows.WDCUtils;

import java.net.InetAddress;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Agentless Linux: logs in over telnet or ssh, runs the commands a request needs and hands the
 * answer, as the XML PMDataHandler reads, to the data handler.
 */
public class RemoteCommunicator implements DeviceCommunication {
    private static Logger logger = Logger.getLogger(RemoteCommunicator.class.getName());
    private Properties prop;
    private DataHandler handler;
    private WDCUtils xml = new WDCUtils(null);

    public void init(Properties initProp) {
        prop = initProp;
    }

    public int sendRequest(int reqType, byte[] data, DataHandler cb, int timeout) throws Exception {
        handler = cb;
        String host = prop.getProperty("host");
        Element req = xml.parseMessage(data);
        String taskid = attr(req, "TaskInfo", "taskid");
        String deviceid = attr(req, "TaskInfo", "deviceid");
        if (taskid == null) {
            taskid = attr(req, "DeviceToScanInfo", "taskid");
            deviceid = attr(req, "DeviceToScanInfo", "deviceid");
        }
        RemoteCommandProcessor rcp = new RemoteCommandProcessor();
        try {
            rcp.init(prop);
            CommandUtil cu = new CommandUtil("false");
            String os = cu.getOS(rcp);
            if (os == null || os.startsWith("UnknownOS:")) {
                throw new Exception("The operating system " + (os == null ? "" : os.substring(10)) + " is not supported.");
            }
            Document doc = WDCUtils.newDocument();
            Element root = doc.createElement(WDCUtils.getResponseRoot(reqType) == null ? "Response" : WDCUtils.getResponseRoot(reqType));
            doc.appendChild(root);
            Element op = doc.createElement("OperationType");
            op.setAttribute("id", String.valueOf(reqType));
            root.appendChild(op);
            switch (reqType) {
            case 1:
                doc.removeChild(root);
                doc.appendChild(deviceInfo(doc, rcp, cu, os, taskid));
                break;
            case 2:
                root.appendChild(scanInfo(doc, taskid, deviceid, "Scanned successfully."));
                scan(req, root, rcp, cu, os);
                break;
            case 6:
            case 9:
                root.appendChild(deviceInfo(doc, rcp, cu, os, null));
                root.appendChild(scanInfo(doc, taskid, deviceid, "Inventory completed."));
                break;
            case 5:
                install(req, root, rcp, cu, os, taskid, deviceid);
                break;
            default:
                throw new Exception("Request type " + reqType + " is not supported for agentless Linux systems.");
            }
            processData(WDCUtils.toXML(doc).getBytes("UTF-8"));
            return 0;
        } catch (Exception e) {
            logger.log(Level.INFO, "Request " + reqType + " to " + host + " failed", e);
            if (reqType == 1 && "true".equals(prop.getProperty("bothos"))) {
                return -1; // the caller tries the system as a Windows system next
            }
            processData(xml.createErrorResponse(reqType, req, taskid, deviceid, host, e.getMessage(), "Failed").getBytes("UTF-8"));
            return -1;
        } finally {
            rcp.close();
        }
    }

    public void processData(byte[] data) {
        if (handler != null) {
            handler.processData(data);
        }
    }

    private String attr(Element req, String tag, String name) {
        return xml.getAttributeFromElement(req.getElementsByTagName(tag).item(0), name);
    }

    private static String run(RemoteCommandProcessor rcp, CommandUtil cu, String os, int id, String arg) throws Exception {
        return rcp.execute(cu.formCommand(os, id, arg)).trim();
    }

    /** The DeviceInfo element AgentDetailParser reads (with the DeviceAuditInfo row when a task id is given). */
    private Element deviceInfo(Document doc, RemoteCommandProcessor rcp, CommandUtil cu, String os, String taskid) throws Exception {
        String host = prop.getProperty("host");
        String now = String.valueOf(System.currentTimeMillis());
        Element di = doc.createElement("DeviceInfo");
        di.setAttribute("NAME", host);
        di.setAttribute("TYPE", "Linux");
        di.setAttribute("IPADDRESS", InetAddress.getByName(host).getHostAddress());
        di.setAttribute("SUBNETMASK", "");
        di.setAttribute("OSSERVICEPACK", "");
        di.setAttribute("STATUS", "Running");
        di.setAttribute("ARCHITECTURE", run(rcp, cu, os, CommandUtil.ARCHITECTURE, null));
        di.setAttribute("MODE", "Remote");
        di.setAttribute("PORT", prop.getProperty("protocolPort", ""));
        di.setAttribute("VERSION", "");
        di.setAttribute("DEVICEKEY", "");
        di.setAttribute("DEVICEPROTOCOL", prop.getProperty("protocol", ""));
        di.setAttribute("STATUSUPDATETIME", now);
        di.setAttribute("INSTALLATIONTIME", now);
        Element dos = doc.createElement("DeviceToOS");
        dos.setAttribute("OPERATINGSYSTEM", os);
        dos.setAttribute("VERSION", cu.getOSVersion());
        String lang = run(rcp, cu, os, CommandUtil.LANGUAGE, null);
        String code = (lang.length() < 2 || lang.startsWith("C") || lang.startsWith("POSIX")) ? "en" : lang.substring(0, 2);
        dos.setAttribute("LANGUAGE", new Locale(code).getDisplayLanguage(Locale.ENGLISH) + "$" + code);
        di.appendChild(dos);
        if (taskid != null) {
            Element audit = doc.createElement("DeviceAuditInfo");
            audit.setAttribute("TASKID", taskid);
            audit.setAttribute("DEVICENAME", host);
            audit.setAttribute("STATUS", "Success");
            audit.setAttribute("REMARKS", "The system " + run(rcp, cu, os, CommandUtil.HOSTNAME, null) + " (" + os + " "
                    + cu.getOSVersion() + ") is discovered");
            di.appendChild(audit);
        }
        return di;
    }

    private static Element scanInfo(Document doc, String taskid, String deviceid, String remarks) {
        Element e = doc.createElement("DeviceToScanInfo");
        e.setAttribute("taskid", taskid);
        e.setAttribute("deviceid", deviceid);
        e.setAttribute("scanstatus", "Completed");
        e.setAttribute("remarks", remarks);
        return e;
    }

    /** One LinuxCheckDetail row per requested application that is installed, with its installed version. */
    private void scan(Element req, Element root, RemoteCommandProcessor rcp, CommandUtil cu, String os) throws Exception {
        NodeList checks = req.getElementsByTagName("LinuxCheckDetail");
        for (int i = 0; i < checks.getLength(); i++) {
            Element check = (Element) checks.item(i);
            String app = xml.getAttributeFromElement(check, "appname");
            String out = run(rcp, cu, os, CommandUtil.PACKAGE_VERSION, app);
            String last = out.indexOf('\n') >= 0 ? out.substring(out.lastIndexOf('\n') + 1).trim() : out;
            if (last.length() == 0 || out.indexOf("not installed") >= 0) {
                continue;
            }
            String version;
            String release;
            if (CommandUtil.isRpmBased(os)) {
                StringTokenizer st = new StringTokenizer(last);
                version = st.nextToken();
                release = st.hasMoreTokens() ? st.nextToken() : "";
            } else {
                int dash = last.lastIndexOf('-');
                version = dash > 0 ? last.substring(0, dash) : last;
                release = dash > 0 ? last.substring(dash + 1) : "";
            }
            Element row = root.getOwnerDocument().createElement("LinuxCheckDetail");
            row.setAttribute("taskid", xml.getAttributeFromElement(check, "taskid"));
            row.setAttribute("deviceid", xml.getAttributeFromElement(check, "deviceid"));
            row.setAttribute("patchid", xml.getAttributeFromElement(check, "patchid"));
            row.setAttribute("appname", app);
            row.setAttribute("appversion", version);
            row.setAttribute("apprelease", release);
            root.appendChild(row);
        }
    }

    /** Downloads (on the system, from the server's web URL) and installs the packages as the super user. */
    private void install(Element req, Element root, RemoteCommandProcessor rcp, CommandUtil cu, String os, String taskid,
            String deviceid) throws Exception {
        String suOut = rcp.loginWithAdminCredential(prop.getProperty("admin_password"));
        if (!rcp.isLoggedInAsAdmin()) {
            throw new Exception("Login as super user failed. " + suOut.trim());
        }
        String[] tags = {"DepPackageWebUrl", "DepPatchWebUrl", "AdvisoryPatchWebUrl", "PatchWebUrl"};
        for (int t = 0; t < tags.length; t++) {
            NodeList list = req.getElementsByTagName(tags[t]);
            for (int i = 0; i < list.getLength(); i++) {
                String url = xml.getAttributeFromElement(list.item(i), "webpath");
                String status = "Failed";
                String remarks;
                if (url == null || url.indexOf("://") < 0) {
                    remarks = "The package location " + url + " is not a URL the system can download from.";
                } else {
                    String out = run(rcp, cu, os, CommandUtil.DOWNLOAD, url);
                    if (!"0".equals(run(rcp, cu, os, CommandUtil.EXIT_STATUS, null))) {
                        remarks = "Download of " + url + " to the system failed. " + out;
                    } else {
                        out = run(rcp, cu, os, CommandUtil.INSTALL_PACKAGE, "/tmp/" + url.substring(url.lastIndexOf('/') + 1));
                        boolean ok = "0".equals(run(rcp, cu, os, CommandUtil.EXIT_STATUS, null)) || out.indexOf("already installed") >= 0;
                        status = ok ? "Installed" : "Failed";
                        remarks = ok ? "Installed successfully." : "Installation failed: " + out.substring(Math.max(0, out.length() - 200));
                    }
                }
                if (t >= 2) { // status rows for the requested patches; dependencies only install
                    Element row = root.getOwnerDocument().createElement("DeviceToPatchStatus");
                    row.setAttribute("taskid", taskid);
                    row.setAttribute("deviceid", deviceid);
                    row.setAttribute("patchid", xml.getAttributeFromElement(list.item(i), "patchid"));
                    row.setAttribute("status", status);
                    row.setAttribute("remarks", remarks);
                    root.appendChild(row);
                }
            }
        }
    }
}
