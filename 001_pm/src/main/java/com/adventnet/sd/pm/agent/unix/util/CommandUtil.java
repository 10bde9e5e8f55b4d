package com.adventnet.sd.pm.agent.unix.util;

import com.adventnet.sd.pm.agent.unix.RemoteCommandProcessor;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The commands for each supported Unix family (rpm based: Red Hat, CentOS, Fedora, SuSE; dpkg
 * based: Debian, Ubuntu) and the detection of the operating system of a session.
 */
public class CommandUtil {
    private static Logger logger = Logger.getLogger(CommandUtil.class.getName());
    public static final int HOSTNAME = 1;
    public static final int ARCHITECTURE = 2;
    public static final int LANGUAGE = 3;
    public static final int PACKAGE_VERSION = 4;
    public static final int DOWNLOAD = 5;
    public static final int INSTALL_PACKAGE = 6;
    public static final int EXIT_STATUS = 20;
    private boolean debug;
    private String osVersion = "";

    /** @param debug "true" logs every command formed */
    public CommandUtil(String debug) {
        this.debug = "true".equalsIgnoreCase(debug);
    }

    /** The command lines for the command id on the OS, or null when the OS has no mapping. */
    public String[] formCommand(String os, int id) {
        return formCommand(os, id, null);
    }

    /** As formCommand(os, id), with the argument (package name, URL or file) of the command. */
    public String[] formCommand(String os, int id, String arg) {
        boolean rpm = isRpmBased(os);
        if (!rpm && !isDpkgBased(os)) {
            return null;
        }
        String a = (arg == null) ? "" : quote(arg);
        String cmd = null;
        switch (id) {
        case HOSTNAME: cmd = "hostname"; break;
        case ARCHITECTURE: cmd = "uname -m"; break;
        case LANGUAGE: cmd = "echo $LANG"; break;
        case PACKAGE_VERSION:
            cmd = rpm ? "rpm -q --qf '%{VERSION} %{RELEASE}\\n' " + a : "dpkg-query -W -f='${Version}\\n' " + a + " 2>/dev/null";
            break;
        case DOWNLOAD:
            String file = quote("/tmp/" + arg.substring(arg.lastIndexOf('/') + 1));
            cmd = "wget -q -O " + file + " " + a + " || curl -fsS -o " + file + " " + a;
            break;
        case INSTALL_PACKAGE: cmd = rpm ? "rpm -Uvh " + a : "dpkg -i " + a; break;
        case EXIT_STATUS: cmd = "echo $?"; break;
        default: return null;
        }
        if (debug) {
            logger.log(Level.INFO, "Command for " + os + " (" + id + "): " + cmd);
        }
        return new String[] {cmd};
    }

    private static String quote(String s) {
        return "'" + s.replaceAll("'", "'\\\\''") + "'";
    }

    public static boolean isRpmBased(String os) {
        String o = (os == null) ? "" : os.toLowerCase();
        return o.indexOf("red hat") >= 0 || o.indexOf("centos") >= 0 || o.indexOf("fedora") >= 0 || o.indexOf("suse") >= 0
                || o.indexOf("sles") >= 0;
    }

    public static boolean isDpkgBased(String os) {
        String o = (os == null) ? "" : os.toLowerCase();
        return o.indexOf("debian") >= 0 || o.indexOf("ubuntu") >= 0;
    }

    /**
     * The name of the operating system of the session (NAME of /etc/os-release or the first line of
     * the distribution's release file); "incorrectLogin" when the session is not logged in,
     * "UnknownOS:<name>" when the system is not supported.
     */
    public String getOS(RemoteCommandProcessor rcp) throws Exception {
        if (!rcp.isLoggedIn()) {
            return "incorrectLogin";
        }
        String text = rcp.execute(new String[] {"cat /etc/os-release 2>/dev/null || cat /etc/redhat-release /etc/SuSE-release /etc/debian_version 2>/dev/null || uname -s"});
        String name = null;
        String first = null;
        StringTokenizer lines = new StringTokenizer(text, "\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken().trim();
            if (first == null && line.length() > 0) {
                first = line;
            }
            if (line.startsWith("NAME=")) {
                name = unquote(line.substring(5));
            } else if (line.startsWith("VERSION_ID=")) {
                osVersion = unquote(line.substring(11));
            }
        }
        if (name == null && first != null) {
            name = first.indexOf(" release ") > 0 ? first.substring(0, first.indexOf(" release ")) : first;
            osVersion = first.replaceAll("^[^0-9]*([0-9][0-9.]*).*$", "$1");
        }
        if (name == null) {
            return null;
        }
        return (isRpmBased(name) || isDpkgBased(name)) ? name : "UnknownOS:" + name;
    }

    /** The version of the operating system found by the last getOS call. */
    public String getOSVersion() {
        return osVersion;
    }

    private static String unquote(String s) {
        return s.replaceAll("^[\"']|[\"']$", "");
    }
}
