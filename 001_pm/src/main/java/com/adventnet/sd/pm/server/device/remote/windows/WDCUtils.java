package com.adventnet.sd.pm.server.device.remote.windows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for agentless Windows management: SMB file work on \\host\ADMIN$ (jcifs), the
 * connection / registry / service calls, the request files the mini agent reads and the
 * response XML that PMDataHandler reads.
 * Registry and service calls go over DCE/RPC on SMB named pipes (WindowsRPC); on failure they
 * answer the values their callers handle ("-1", an error text for runscan, -1/-2 for shares).
 */
public class WDCUtils {
    private static Logger logger = Logger.getLogger(WDCUtils.class.getName());

    /** Each call names its host itself, so the host given here (may be null) is not kept. */
    public WDCUtils(Object host) {
    }

    // ---------------- SMB (jcifs) ----------------

    public static String createSMBURL(String domain, String host, String user, String pwd, String path) {
        StringBuffer url = new StringBuffer("smb://");
        if (user != null && user.length() > 0) {
            if (domain != null && domain.length() > 0) {
                url.append(escape(domain)).append(';');
            }
            url.append(escape(user)).append(':').append(escape(pwd == null ? "" : pwd)).append('@');
        }
        url.append(host).append('/');
        if (path != null) {
            String p = path.replace('\\', '/');
            while (p.startsWith("/")) {
                p = p.substring(1);
            }
            url.append(p);
        }
        return url.toString();
    }

    private static String escape(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replaceAll("\\+", "%20");
        } catch (IOException e) {
            return s;
        }
    }

    /** Collapses doubled slashes in the path part of an smb:// URL. */
    private static String norm(String url) {
        int start = url.indexOf('/', url.indexOf('@') > 0 ? url.indexOf('@') : 6);
        if (start < 0) {
            return url;
        }
        String path = url.substring(start);
        while (path.indexOf("//") >= 0) {
            path = path.replaceAll("//", "/");
        }
        return url.substring(0, start) + path;
    }

    public static boolean isExist(String url) throws SmbException {
        try {
            return new SmbFile(norm(url)).exists();
        } catch (MalformedURLException e) {
            logger.log(Level.INFO, "Malformed SMB URL", e);
            return false;
        }
    }

    public void mkdir(String url) throws IOException {
        SmbFile dir = new SmbFile(norm(url.endsWith("/") ? url : url + "/"));
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Copies the local file (relative to the working directory, bin/) to the SMB URL. */
    public void put(String localFile, String url) throws IOException {
        InputStream in = new FileInputStream(localFile);
        try {
            copy(in, new SmbFileOutputStream(new SmbFile(norm(url))));
        } finally {
            in.close();
        }
    }

    public void delete(String url) throws IOException {
        SmbFile f = new SmbFile(norm(url));
        if (f.exists()) {
            f.delete();
        }
    }

    public void smbwrite(String url, String content) throws IOException {
        copy(new ByteArrayInputStream(content.getBytes("UTF-8")), new SmbFileOutputStream(new SmbFile(norm(url))));
    }

    public String smbread(String url) throws IOException {
        InputStream in = new SmbFileInputStream(new SmbFile(norm(url)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
        }
    }

    private static String hostOf(String unc) {
        String h = (unc == null) ? "" : unc.trim();
        while (h.startsWith("\\") || h.startsWith("/")) {
            h = h.substring(1);
        }
        return h;
    }

    private static NtlmPasswordAuthentication auth(String user, String pwd) {
        String domain = null;
        if (user != null && user.indexOf('\\') > 0) {
            domain = user.substring(0, user.indexOf('\\'));
            user = user.substring(user.indexOf('\\') + 1);
        }
        return new NtlmPasswordAuthentication(domain, user, pwd);
    }

    /**
     * Opens an authenticated session to \\host\IPC$ ("net use"). Answers 1 on success, else a
     * Windows error code: 1326 logon failure, 1232 host unreachable, -2 SMB connection failure.
     */
    public int createConnection(String unc, String user, String pwd) {
        String h = hostOf(unc);
        NtlmPasswordAuthentication a = auth(user, pwd);
        try {
            new SmbFile("smb://" + h + "/IPC$/", a).connect();
            return 1;
        } catch (SmbAuthException e) {
            logger.log(Level.INFO, "Logon to " + h + " failed: " + e.getMessage());
            return 1326;
        } catch (SmbException e) {
            logger.log(Level.INFO, "SMB connection to " + h + " failed: " + e.getMessage());
            return (e.getRootCause() instanceof UnknownHostException || e.getRootCause() instanceof java.net.ConnectException
                    || e.getRootCause() instanceof java.net.NoRouteToHostException) ? 1232 : -2;
        } catch (IOException e) {
            logger.log(Level.INFO, "SMB connection to " + h + " failed: " + e.getMessage());
            return (e instanceof UnknownHostException) ? 1232 : -2;
        }
    }

    /** jcifs keeps no "net use" connection to cancel: it closes idle SMB sessions itself. */
    public void cancelConnection(String unc) {
        logger.log(Level.FINE, "Done with " + hostOf(unc));
    }

    // ---------------- registry and services (DCE/RPC over SMB, WindowsRPC) ----------------

    /** Splits HKEY_LOCAL_MACHINE\\sub\\key (the only hive the callers use) into the subkey. */
    private static String subkey(String key) throws IOException {
        int i = key.indexOf('\\');
        String hive = (i < 0) ? key : key.substring(0, i);
        if (!hive.equalsIgnoreCase("HKEY_LOCAL_MACHINE") && !hive.equalsIgnoreCase("HKLM")) {
            throw new IOException("Unsupported registry hive " + hive);
        }
        return (i < 0) ? "" : key.substring(i + 1);
    }

    /** Answers the value's data, or "-1" when it cannot be read. */
    public String readRegistry(String host, String user, String pwd, String key, String valueName) {
        WindowsRPC rpc = null;
        try {
            rpc = new WindowsRPC(hostOf(host), "winreg", auth(user, pwd));
            byte[] k = rpc.openKey(subkey(key), false);
            try {
                return rpc.queryValue(k, valueName);
            } finally {
                rpc.closeKey(k);
            }
        } catch (IOException e) {
            logger.log(Level.INFO, "Cannot read " + key + "\\" + valueName + " on " + host + ": " + e.getMessage());
            return "-1";
        } finally {
            if (rpc != null) {
                rpc.close();
            }
        }
    }

    /** Writes the value (REG_SZ, or REG_DWORD when type says so), creating the key; answers the data or "-1". */
    public String writeRegistry(String host, String user, String pwd, String key, String valueName, String type, String data) {
        WindowsRPC rpc = null;
        try {
            rpc = new WindowsRPC(hostOf(host), "winreg", auth(user, pwd));
            byte[] k = rpc.openKey(subkey(key), true);
            try {
                rpc.setValue(k, valueName, "REG_DWORD".equalsIgnoreCase(type) ? WindowsRPC.REG_DWORD : WindowsRPC.REG_SZ, data);
                return data;
            } finally {
                rpc.closeKey(k);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Cannot write " + key + "\\" + valueName + " on " + host + ": " + e.getMessage());
            return "-1";
        } finally {
            if (rpc != null) {
                rpc.close();
            }
        }
    }

    public void deleteRegistry(String host, String user, String pwd, String key, String valueName) {
        WindowsRPC rpc = null;
        try {
            rpc = new WindowsRPC(hostOf(host), "winreg", auth(user, pwd));
            byte[] k = rpc.openKey(subkey(key), false);
            try {
                rpc.deleteValue(k, valueName);
            } finally {
                rpc.closeKey(k);
            }
        } catch (IOException e) {
            logger.log(Level.INFO, "Cannot delete " + key + "\\" + valueName + " on " + host + ": " + e.getMessage());
        } finally {
            if (rpc != null) {
                rpc.close();
            }
        }
    }

    /** The service name for an agent directory: one service per task and request. */
    private static String serviceName(String remoteDir) {
        String dir = remoteDir.replace('/', '\\');
        return "pqagent_" + dir.substring(dir.lastIndexOf('\\') + 1);
    }

    /** Installs the agent in remoteDir as a service and starts it; answers "SUCCESS" or the reason of the failure. */
    public String runscan(String host, String user, String pwd, String remoteDir, String exe, String request) {
        WindowsRPC rpc = null;
        try {
            rpc = new WindowsRPC(hostOf(host), "svcctl", auth(user, pwd));
            byte[] scm = rpc.openSCManager(hostOf(host));
            try {
                rpc.closeService(rpc.createAndStartService(scm, serviceName(remoteDir), remoteDir + "\\" + exe + " " + request));
            } finally {
                rpc.closeService(scm);
            }
            return "SUCCESS";
        } catch (IOException e) {
            logger.log(Level.INFO, "Cannot run " + exe + " as a service on " + host + ": " + e.getMessage());
            return "Unable to start the agent as a service on " + host + ": " + e.getMessage();
        } finally {
            if (rpc != null) {
                rpc.close();
            }
        }
    }

    public void removeService(String host, String user, String pwd, String remoteDir) {
        WindowsRPC rpc = null;
        try {
            rpc = new WindowsRPC(hostOf(host), "svcctl", auth(user, pwd));
            byte[] scm = rpc.openSCManager(hostOf(host));
            try {
                byte[] svc = rpc.openService(scm, serviceName(remoteDir));
                rpc.stopAndDeleteService(svc);
                rpc.closeService(svc);
            } finally {
                rpc.closeService(scm);
            }
        } catch (IOException e) {
            logger.log(Level.INFO, "Cannot remove the agent service of " + remoteDir + " on " + host + ": " + e.getMessage());
        } finally {
            if (rpc != null) {
                rpc.close();
            }
        }
    }

    /** 1 when an anonymous (null) session may list the shares of the host, 0 when refused, -1 when unreachable. */
    public static int isNullSessionSharesEnabled(String host, String user, String pwd) {
        try {
            new SmbFile("smb://" + hostOf(host) + "/", NtlmPasswordAuthentication.ANONYMOUS).list();
            return 1;
        } catch (SmbAuthException e) {
            return 0;
        } catch (IOException e) {
            logger.log(Level.INFO, "Null session check on " + host + " failed: " + e.getMessage());
            return -1;
        }
    }

    public static int enableNullSessionShares(String host, String user, String pwd) {
        return setNullSessionAccess(host, user, pwd, "0");
    }

    public static int disableNullSessionShares(String host, String user, String pwd) {
        return setNullSessionAccess(host, user, pwd, "1");
    }

    /**
     * Sets RestrictNullSessAccess of the Server service (takes effect when it restarts): 1 when
     * written, -1 when the host cannot be connected with the credentials, -2 when the registry
     * cannot be written.
     */
    private static int setNullSessionAccess(String host, String user, String pwd, String restrict) {
        WDCUtils u = new WDCUtils(host);
        if (u.createConnection(host, user, pwd) != 1) {
            return -1;
        }
        String res = u.writeRegistry(host, user, pwd, "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\LanmanServer\\Parameters",
                "RestrictNullSessAccess", "REG_DWORD", restrict);
        u.cancelConnection(host);
        return "-1".equals(res) ? -2 : 1;
    }

    // ---------------- request files and response XML ----------------

    public Element parseMessage(byte[] data) throws Exception {
        return parse(new ByteArrayInputStream(data)).getDocumentElement();
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setExpandEntityReferences(false);
        return f.newDocumentBuilder().parse(in);
    }

    public static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public static String toXML(Node node) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(node), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** The attribute's value (name matched without regard to case), or null when absent. */
    public String getAttributeFromElement(Node node, String name) {
        if (node == null) {
            return null;
        }
        NamedNodeMap attrs = node.getAttributes();
        for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
            if (attrs.item(i).getNodeName().equalsIgnoreCase(name)) {
                return attrs.item(i).getNodeValue();
            }
        }
        return null;
    }

    /** The osinfo request file holds the task id only (the caller also uses it as the task id). */
    public String createAgentInfoRequestFileString(Element req) {
        String id = getAttributeFromElement(req.getElementsByTagName("TaskInfo").item(0), "taskid");
        return id == null ? "" : id;
    }

    // the other request files are the request XML itself, which the mini agent reads
    public String createScanRequestFileString(Element req) {
        return toXML(req);
    }

    public String createInventoryRequest(Element req) {
        return toXML(req);
    }

    public String createInstallRequestFileString(Element req) {
        return toXML(req);
    }

    public String createUninstallRequestFileString(Element req) {
        return toXML(req);
    }

    public String createSPInstallRequest(Element req) {
        return toXML(req);
    }

    /** The root tag PMDataHandler expects for the answer to a request type. */
    public static String getResponseRoot(int reqType) {
        switch (reqType) {
        case 1: case 13: return "DeviceInfo";
        case 2: return "Scan";
        case 5: case 8: return "PatchPush";
        case 6: case 9: return "Inventory";
        case 12: return "SPInstallation";
        case 16: return "DCAuditInfo";
        default: return null;
        }
    }

    /**
     * Builds the failed (or still running) answer to a request: the rows PMDataHandler updates
     * for that request type, with the given status and remarks.
     */
    public String createErrorResponse(int reqType, Element req, String taskid, String deviceid, String host, String msg,
            String status) {
        Document doc = newDocument();
        String rootName = getResponseRoot(reqType);
        Element root = doc.createElement(rootName == null ? "Response" : rootName);
        doc.appendChild(root);
        Element op = doc.createElement("OperationType");
        op.setAttribute("id", String.valueOf(reqType));
        root.appendChild(op);
        String remarks = (msg == null) ? "" : msg;
        if (reqType == 1 || reqType == 13) {
            Element e = doc.createElement("DeviceAuditInfo");
            e.setAttribute("TASKID", taskid);
            e.setAttribute("DEVICENAME", host);
            e.setAttribute("STATUS", status);
            e.setAttribute("REMARKS", remarks);
            root.appendChild(e);
        } else if (reqType == 2 || reqType == 6 || reqType == 9) {
            Element e = row(doc, "DeviceToScanInfo", taskid, deviceid);
            e.setAttribute("scanstatus", status);
            e.setAttribute("remarks", remarks);
            root.appendChild(e);
        } else if (reqType == 5 || reqType == 8 || reqType == 12) {
            String[] tags = (reqType == 5) ? new String[] {"PatchWebUrl", "AdvisoryPatchWebUrl"}
                    : new String[] {(reqType == 8) ? "PatchUnInstallInfo" : "SPInstall"};
            String idName = (reqType == 12) ? "servicepackid" : "patchid";
            for (int t = 0; req != null && t < tags.length; t++) {
                NodeList list = req.getElementsByTagName(tags[t]);
                for (int i = 0; i < list.getLength(); i++) {
                    Element e = row(doc, (reqType == 12) ? "DeviceToServicePack" : "DeviceToPatchStatus", taskid, deviceid);
                    e.setAttribute(idName, getAttributeFromElement(list.item(i), idName));
                    e.setAttribute("status", status);
                    e.setAttribute("remarks", remarks);
                    root.appendChild(e);
                }
            }
        } else if (reqType == 16) {
            Element e = row(doc, "DeviceConfigAuditInfo", taskid, deviceid);
            e.setAttribute("status", status);
            e.setAttribute("remarks", remarks);
            root.appendChild(e);
        }
        return toXML(doc);
    }

    private static Element row(Document doc, String table, String taskid, String deviceid) {
        Element e = doc.createElement(table);
        e.setAttribute("taskid", taskid);
        e.setAttribute("deviceid", deviceid);
        return e;
    }

    /**
     * Turns the raw output of an agent (its answer XML, either a whole document or just the
     * rows) into the document PMDataHandler reads: the root for the request type with an
     * OperationType row, and the MODE of a DeviceInfo filled in when the agent left it out.
     */
    public String createResponseXML(int reqType, String raw, String mode) {
        String text = (raw == null) ? "" : raw.trim();
        if (text.startsWith("<?xml")) {
            text = text.substring(text.indexOf("?>") + 2);
        }
        Document in;
        try {
            in = parse(new ByteArrayInputStream(("<Response>" + text + "</Response>").getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable answer from the agent for request type " + reqType + ": " + e.getMessage());
        }
        String rootName = getResponseRoot(reqType);
        Element wrapper = in.getDocumentElement();
        Element first = null;
        int elements = 0;
        for (Node n = wrapper.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                elements++;
                if (first == null) {
                    first = (Element) n;
                }
            }
        }
        if (elements == 0) {
            throw new IllegalArgumentException("No XML in the answer from the agent for request type " + reqType + ": " + text);
        }
        Document doc = newDocument();
        Element root;
        if (elements == 1 && (rootName == null || rootName.equals(first.getTagName()))) {
            root = (Element) doc.importNode(first, true);
        } else {
            root = doc.createElement(rootName == null ? "Response" : rootName);
            for (Node n = wrapper.getFirstChild(); n != null; n = n.getNextSibling()) {
                root.appendChild(doc.importNode(n, true));
            }
        }
        doc.appendChild(root);
        boolean hasOpType = false;
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            hasOpType |= "OperationType".equals(n.getNodeName());
        }
        if (!hasOpType) {
            Element op = doc.createElement("OperationType");
            op.setAttribute("id", String.valueOf(reqType));
            root.insertBefore(op, root.getFirstChild());
        }
        NodeList infos = doc.getElementsByTagName("DeviceInfo");
        for (int i = 0; mode != null && i < infos.getLength(); i++) {
            Element di = (Element) infos.item(i);
            if (di.hasAttributes() && di.getAttribute("MODE").length() == 0) {
                di.setAttribute("MODE", mode);
            }
        }
        return toXML(doc);
    }
}
