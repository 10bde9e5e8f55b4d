// Stand-in for the managed systems (Windows and Linux machines, with or without the PatchQuest agent):
// a device simulator. It listens where WindowsDeviceCommunicator sends the requests of the demo credential
// pqdemouser and where the agent-mode communicators send theirs (frame: int length + system name, int length
// + request XML), works out each answer from the request and the profile of the named system
// (devicesim/systems.properties), and reports it to the server's agent SSL socket as an agent does
// (int length + answer). Deployments change the profile in memory and in a runtime copy (never the
// committed file). It sends nothing on its own: it answers the server's requests for the systems it is asked about.
package devicesim;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeviceSimulator implements Runnable {
    private static final Logger logger = Logger.getLogger(DeviceSimulator.class.getName());
    private final Properties profile = new Properties();
    private final File state;
    private final String serverHost;
    private final int serverPort;
    private final ServerSocket listener;

    /** port 0 takes a free port; state is the runtime copy of the profile (read first when it exists). */
    public DeviceSimulator(int port, String serverHost, int serverPort, File state) throws Exception {
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.state = state;
        InputStream in = state.exists() ? new FileInputStream(state)
                : DeviceSimulator.class.getResourceAsStream("/devicesim/systems.properties");
        try {
            profile.load(in);
        } finally {
            in.close();
        }
        listener = new ServerSocket(port);
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        String env = System.getenv("SIMULATOR_PORT");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : (env != null ? Integer.parseInt(env) : 9001);
        Properties ports = new Properties();
        File pf = new File(System.getProperty("server.home", "."), "conf/ports.properties");
        if (pf.exists()) {
            InputStream in = new FileInputStream(pf);
            ports.load(in);
            in.close();
        }
        int serverPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.parseInt(ports.getProperty("pmservice.bindingPort", "9000").trim());
        File state = new File(System.getProperty("devicesim.state", "temp/devicesim-systems.properties"));
        DeviceSimulator sim = new DeviceSimulator(port, "localhost", serverPort, state);
        logger.info("Device simulator on port " + sim.getPort() + ", reporting to localhost:" + serverPort + ", systems " + sim.profile.getProperty("systems"));
        sim.run();
    }

    /** Accepts requests until the listener is closed; each request is answered on its own thread. */
    public void run() {
        while (!listener.isClosed()) {
            try {
                final Socket s = listener.accept();
                new Thread(new Runnable() {
                    public void run() {
                        handle(s);
                    }
                }).start();
            } catch (Exception e) {
                if (!listener.isClosed()) {
                    logger.log(Level.INFO, "Accept failed", e);
                }
            }
        }
    }

    public void close() throws Exception {
        listener.close();
    }

    private void handle(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] name = new byte[in.readInt()];
            in.readFully(name);
            byte[] req = new byte[in.readInt()];
            in.readFully(req);
            s.close();
            String host = new String(name, "UTF-8");
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.ByteArrayInputStream(req));
            String sys = findSystem(host);
            if (sys == null) {
                logger.info("No simulated system " + host + ": request not answered");
                return;
            }
            Element root = doc.getDocumentElement();
            Element op = first(root, "OperationType");
            int type = op == null ? 0 : Integer.parseInt(op.getAttribute("id").trim());
            logger.info("Request " + type + " (" + root.getTagName() + ") for " + sys);
            Thread.sleep(Integer.parseInt(profile.getProperty(sys + ".delay", "500")));
            Document answer = answer(sys, type, doc);
            if (answer != null) {
                report(sys, type, answer);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Request failed", e);
        }
    }

    /** The profile name of the system the request names (by name or address). */
    private String findSystem(String host) {
        String[] names = profile.getProperty("systems", "").split(",");
        for (int i = 0; i < names.length; i++) {
            String n = names[i].trim();
            if (n.equalsIgnoreCase(host) || host.equals(profile.getProperty(n + ".address"))) {
                return n;
            }
        }
        try {
            return findSystemByAddress(InetAddress.getByName(host).getHostAddress(), names);
        } catch (Exception e) {
            return null;
        }
    }

    private String findSystemByAddress(String ip, String[] names) {
        for (int i = 0; i < names.length; i++) {
            if (ip.equals(profile.getProperty(names[i].trim() + ".address"))) {
                return names[i].trim();
            }
        }
        return null;
    }

    private Document answer(String sys, int type, Document req) throws Exception {
        Element root = req.getDocumentElement();
        String taskid = attr(root, "TaskInfo", "taskid");
        String deviceid = attr(root, "TaskInfo", "deviceid");
        switch (type) {
        case 1: { // device info (add system)
            Document doc = newDoc(null);
            Element di = deviceInfo(doc, sys);
            doc.appendChild(di);
            Element audit = doc.createElement("DeviceAuditInfo");
            audit.setAttribute("TASKID", taskid);
            audit.setAttribute("DEVICENAME", sys);
            audit.setAttribute("STATUS", "Success");
            audit.setAttribute("REMARKS", "System details collected");
            di.appendChild(audit);
            return doc;
        }
        case 2: // scan: the checks come back with what the system has
            scan(sys, root);
            return req;
        case 6:
        case 9: { // inventory: the software checks with their values, and the system's details
            NodeList checks = root.getElementsByTagName("MSSoftwareCheck");
            String software = "," + profile.getProperty(sys + ".software", "") + ",";
            for (int i = 0; i < checks.getLength(); i++) {
                Element c = (Element) checks.item(i);
                boolean has = software.indexOf("," + c.getAttribute("productid") + ":" + c.getAttribute("servicepackid") + ",") >= 0;
                String ct = c.getAttribute("checktype");
                String v = "1".equals(ct) ? String.valueOf(has) : "2".equals(ct) ? (has ? c.getAttribute("value") : "")
                        : (has ? c.getAttribute("minversion") : "0");
                c.setAttribute("value", v);
            }
            Element info = first(root, "TaskInfo");
            if (info != null) {
                root.removeChild(info);
            }
            completed(first(root, "DeviceToScanInfo"), "Inventory scan completed");
            root.appendChild(deviceInfo(req, sys));
            return req;
        }
        case 5:
        case 8:
            return deploy(sys, type, root, taskid, deviceid);
        case 12: {
            Document doc = newDoc("SPInstallation");
            NodeList sps = root.getElementsByTagName("SPInstall");
            for (int i = 0; i < sps.getLength(); i++) {
                Element sp = (Element) sps.item(i);
                String id = sp.getAttribute("servicepackid");
                String remarks = fetch(sp.getAttribute("webpath"));
                String name = profile.getProperty("servicepack." + id);
                boolean ok = remarks == null && name != null;
                if (ok) {
                    profile.setProperty(sys + ".servicepack", name);
                    save();
                }
                Element e = row(doc, "DeviceToServicePack", taskid, deviceid);
                e.setAttribute("servicepackid", id);
                e.setAttribute("status", ok ? "Installed" : "Failed");
                e.setAttribute("remarks", ok ? "Service pack installed" : remarks != null ? remarks : "Service pack does not apply to this system");
            }
            return doc;
        }
        case 16: { // configuration change
            Element cfg = first(root, "DeviceConfig");
            Document doc = newDoc("DCAuditInfo");
            for (int i = 0; i < cfg.getAttributes().getLength(); i++) {
                Node a = cfg.getAttributes().item(i);
                if (!a.getNodeName().equals("taskid") && !a.getNodeName().equals("deviceid")) {
                    profile.setProperty(sys + ".config." + a.getNodeName(), a.getNodeValue());
                }
            }
            save();
            Element e = row(doc, "DeviceConfigAuditInfo", cfg.getAttribute("taskid"), cfg.getAttribute("deviceid"));
            e.setAttribute("status", "Success");
            e.setAttribute("remarks", "Configuration changed");
            return doc;
        }
        case 15: { // agent update offer: the agent fetches the files, takes the version and announces itself again
            Element update = first(root, "UpdateInfo");
            if (update != null && !"0".equals(update.getAttribute("status"))) {
                NodeList files = root.getElementsByTagName("PatchFile");
                for (int i = 0; i < files.getLength(); i++) {
                    String failed = fetch(((Element) files.item(i)).getAttribute("url"));
                    if (failed != null) {
                        logger.info("Agent update of " + sys + " stopped: " + failed);
                        return null;
                    }
                }
                profile.setProperty(sys + ".agentversion", update.getAttribute("version"));
                save();
                Document doc = newDoc("Inventory");
                doc.getDocumentElement().appendChild(deviceInfo(doc, sys));
                report(sys, 0, doc);
            }
            return null;
        }
        default:
            logger.info("Request type " + type + " not handled");
            return null;
        }
    }

    private void scan(String sys, Element root) {
        String[] fileTables = {"FileCheckDetail", "PMFileCheckDetail"};
        for (int t = 0; t < fileTables.length; t++) {
            NodeList l = root.getElementsByTagName(fileTables[t]);
            for (int i = 0; i < l.getLength(); i++) {
                Element e = (Element) l.item(i);
                String path = e.getAttribute("path");
                String f = profile.getProperty(sys + ".file." + (path.length() > 0 ? path + "\\" : "") + e.getAttribute("name"));
                String[] v = f == null ? new String[] {"", "-1", "-1"} : (f + ",0,0").split(",");
                e.setAttribute("version", v[0].replace('.', ',')); // as Windows gives a file version: 5,1,2600,2180
                e.setAttribute("checksum", v[1]);
                e.setAttribute("filedate", v[2]);
                e.setAttribute("date", v[2]);
            }
        }
        String[] regTables = {"RegkeyCheckDetail", "PMRegkeyCheckDetail"};
        for (int t = 0; t < regTables.length; t++) {
            NodeList l = root.getElementsByTagName(regTables[t]);
            for (int i = 0; i < l.getLength(); i++) {
                Element e = (Element) l.item(i);
                e.setAttribute("data", profile.getProperty(sys + ".reg." + e.getAttribute("path") + "\\" + e.getAttribute("valuename"), "-1"));
            }
        }
        NodeList l = root.getElementsByTagName("LinuxCheckDetail");
        for (int i = 0; i < l.getLength(); i++) {
            Element e = (Element) l.item(i);
            String p = profile.getProperty(sys + ".package." + e.getAttribute("appname"));
            String[] v = p == null ? new String[] {"", ""} : (p + ",").split(",");
            e.setAttribute("appversion", v[0]);
            e.setAttribute("apprelease", v[1]);
        }
        completed(first(root, "DeviceToScanInfo"), "Scan completed");
    }

    /** Installs (5) or removes (8) the patches of the request: the profile changes as the patch says. */
    private Document deploy(String sys, int type, Element root, String taskid, String deviceid) {
        Document doc = newDoc("PatchPush");
        NodeList l = root.getElementsByTagName(type == 5 ? "PatchWebUrl" : "PatchUnInstallInfo");
        for (int i = 0; i < l.getLength(); i++) {
            Element p = (Element) l.item(i);
            String id = any(p, "patchid");
            String remarks = type == 5 ? fetch(p.getAttribute("webpath")) : null;
            boolean ok = remarks == null;
            String app = any(p, "appname");
            if (ok) { // a Linux package takes the version the request names, a Windows patch makes the changes the profile lists
                ok = app.length() > 0 ? set(sys, id, "package." + app, any(p, "appversion") + "," + any(p, "apprelease"), type == 5)
                        : change(sys, id, type == 5);
                remarks = ok ? null : (type == 5 ? "Patch does not apply to this system" : "Patch is not installed");
            }
            if (ok) {
                save();
            }
            Element e = row(doc, "DeviceToPatchStatus", taskid, deviceid);
            e.setAttribute("patchid", id);
            e.setAttribute("status", ok ? (type == 5 ? "Installed" : "Uninstalled") : "Failed");
            e.setAttribute("remarks", ok ? (type == 5 ? "Patch installed" : "Patch uninstalled") : remarks);
        }
        return doc;
    }

    /** Applies (or takes back) the file and registry changes the profile lists for the patch (key patch.ID.file.PATH / patch.ID.reg.PATH\NAME). */
    private boolean change(String sys, String id, boolean install) {
        String prefix = "patch." + id + ".";
        boolean any = false;
        List keys = new ArrayList(profile.keySet());
        for (Iterator it = keys.iterator(); it.hasNext();) {
            String k = (String) it.next();
            if (!k.startsWith(prefix)) {
                continue;
            }
            any |= set(sys, id, k.substring(prefix.length()), profile.getProperty(k), install);
        }
        return any;
    }

    /** Sets the system's value (file.., reg.., package..) keeping the one before under before.ID.., or puts that back. */
    private boolean set(String sys, String id, String what, String value, boolean install) {
        String target = sys + "." + what;
        String backup = sys + ".before." + id + "." + what;
        if (install) {
            profile.setProperty(backup, profile.getProperty(target, ""));
            profile.setProperty(target, value);
            return true;
        }
        String old = profile.getProperty(backup);
        if (old == null) {
            return false;
        }
        if (old.length() == 0) {
            profile.remove(target);
        } else {
            profile.setProperty(target, old);
        }
        profile.remove(backup);
        return true;
    }

    private static String any(Element e, String name) {
        return e.getAttribute(name).length() > 0 ? e.getAttribute(name) : e.getAttribute(name.toUpperCase());
    }

    /** Fetches the patch file from the web path the server gives; null when it came, else the reason. */
    private String fetch(String webpath) {
        if (webpath == null || webpath.length() == 0 || !webpath.startsWith("http")) {
            return webpath == null || webpath.length() == 0 ? "No web path for the file" : null;
        }
        try {
            InputStream in = new URL(webpath).openStream();
            long n = 0;
            byte[] b = new byte[8192];
            for (int r; (r = in.read(b)) > 0;) {
                n += r;
            }
            in.close();
            logger.info("Fetched " + webpath + " (" + n + " bytes)");
            return null;
        } catch (Exception e) {
            return "Failed to download the patch from " + webpath + ": " + e;
        }
    }

    private Element deviceInfo(Document doc, String sys) {
        Element di = doc.createElement("DeviceInfo");
        String mode = profile.getProperty(sys + ".mode", "Remote");
        di.setAttribute("NAME", sys);
        di.setAttribute("TYPE", profile.getProperty(sys + ".type"));
        di.setAttribute("IPADDRESS", profile.getProperty(sys + ".address", "127.0.0.1"));
        di.setAttribute("SUBNETMASK", "255.0.0.0");
        di.setAttribute("OSSERVICEPACK", profile.getProperty(sys + ".servicepack", ""));
        di.setAttribute("STATUS", "Running");
        di.setAttribute("ARCHITECTURE", profile.getProperty(sys + ".architecture", "i686"));
        di.setAttribute("MODE", mode);
        di.setAttribute("PORT", "Agent".equals(mode) ? String.valueOf(getPort()) : "");
        di.setAttribute("VERSION", profile.getProperty(sys + ".agentversion", "4202"));
        di.setAttribute("DEVICEKEY", "");
        di.setAttribute("STATUSUPDATETIME", String.valueOf(System.currentTimeMillis()));
        di.setAttribute("INSTALLATIONTIME", String.valueOf(System.currentTimeMillis()));
        Element os = doc.createElement("DeviceToOS");
        os.setAttribute("OPERATINGSYSTEM", profile.getProperty(sys + ".os"));
        os.setAttribute("VERSION", profile.getProperty(sys + ".osversion"));
        os.setAttribute("LANGUAGE", profile.getProperty(sys + ".language", "English"));
        di.appendChild(os);
        if ("Remote".equals(mode)) { // the credential the server uses for the system: the demo one sends its requests here
            Element cred = doc.createElement("DeviceCredential");
            cred.setAttribute("USERNAME", profile.getProperty(sys + ".user", "pqdemouser"));
            cred.setAttribute("PASSWORD", "");
            cred.setAttribute("LOGIN_USERNAME", "");
            cred.setAttribute("LOGIN_PASSWORD", "");
            di.appendChild(cred);
        }
        return di;
    }

    /** Opens an SSL connection to the server's agent port (trusting its certificate) from the system's address and sends the answer. */
    private void report(String sys, int type, Document answer) throws Exception {
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) {
            }

            public void checkServerTrusted(X509Certificate[] c, String a) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        Socket s = ctx.getSocketFactory().createSocket();
        try {
            boolean agent = "Agent".equals(profile.getProperty(sys + ".mode"));
            if (agent && profile.getProperty(sys + ".address") != null) {
                s.bind(new InetSocketAddress(profile.getProperty(sys + ".address"), 0));
            }
            s.connect(new InetSocketAddress(serverHost, serverPort), 10000);
            // an agent sends its raw answer as #type#output; the demo path sends the finished XML
            String text = (agent && type > 0 ? "#" + type + "#" : "") + toXML(answer);
            byte[] data = text.getBytes("UTF-8");
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            logger.info("Answered " + type + " for " + sys);
            Thread.sleep(300);
        } finally {
            s.close();
        }
    }

    private synchronized void save() {
        try {
            if (state.getParentFile() != null) {
                state.getParentFile().mkdirs();
            }
            OutputStream out = new FileOutputStream(state);
            profile.store(out, "Device simulator: runtime copy of the system profiles");
            out.close();
        } catch (Exception e) {
            logger.log(Level.INFO, "Cannot write " + state, e);
        }
    }

    private static void completed(Element scanInfo, String remarks) {
        if (scanInfo != null) {
            scanInfo.setAttribute("scanstatus", "Completed");
            scanInfo.setAttribute("remarks", remarks);
        }
    }

    private static Element row(Document doc, String table, String taskid, String deviceid) {
        Element e = doc.createElement(table);
        e.setAttribute("taskid", taskid);
        e.setAttribute("deviceid", deviceid);
        doc.getDocumentElement().appendChild(e);
        return e;
    }

    private static Element first(Element root, String tag) {
        NodeList l = root.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : (Element) l.item(0);
    }

    private static String attr(Element root, String tag, String name) {
        Element e = first(root, tag);
        return e == null ? "" : e.getAttribute(name);
    }

    private static Document newDoc(String rootName) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            if (rootName != null) {
                doc.appendChild(doc.createElement(rootName));
            }
            return doc;
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    private static String toXML(Document doc) throws Exception {
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString("UTF-8");
    }
}
