package com.adventnet.sd.pm.agent.unix;

import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.sd.pm.server.util.PMUtil;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.JSchUnknownHostKeyException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * A shell session on a Unix system over telnet (commons-net) or ssh (jsch), logged in as the
 * normal (guest) user, optionally switched to the super user with su. Commands run between
 * two markers the shell prints, so their output is read without relying on the prompt.
 */
public class RemoteCommandProcessor {
    private static Logger logger = Logger.getLogger(RemoteCommandProcessor.class.getName());
    private static final String BEGIN = "__PQBEGIN__";
    private static final String END = "__PQEND__";
    private static final int LOGIN_TIMEOUT = 30000;
    private static final int COMMAND_TIMEOUT = 600000;
    private TelnetClient telnet;
    private Session ssh;
    private InputStream in;
    private OutputStream out;
    private boolean loggedIn;
    private boolean admin;
    private String suPrompt;

    /** Connects and logs in with guest_loginname / guest_password (admin_* when no guest user is given). */
    public void init(Properties prop) throws Exception {
        String host = prop.getProperty("host");
        suPrompt = prop.getProperty("suPrompt", "#");
        String protocol = prop.getProperty("protocol", "telnet").toLowerCase();
        boolean useSsh = protocol.startsWith("ssh");
        String port = prop.getProperty("protocolPort");
        int p = (port == null || port.trim().length() == 0) ? (useSsh ? 22 : 23) : Integer.parseInt(port.trim());
        String user = prop.getProperty("guest_loginname");
        String pwd = prop.getProperty("guest_password");
        if (user == null || user.length() == 0) {
            user = prop.getProperty("admin_loginname");
            pwd = prop.getProperty("admin_password");
        }
        try {
            if (useSsh) {
                // the system's host key is learnt at the first login (conf/known_hosts) and must match at every later one
                File knownHosts = new File(PMUtil.getServerRoot(), "conf" + File.separator + "known_hosts");
                knownHosts.createNewFile();
                JSch jsch = new JSch();
                jsch.setKnownHosts(knownHosts.getPath());
                ssh = jsch.getSession(user, host, p);
                ssh.setPassword(pwd == null ? "" : pwd);
                ssh.setConfig("StrictHostKeyChecking", "ask");
                try {
                    ssh.connect(LOGIN_TIMEOUT);
                } catch (JSchUnknownHostKeyException e) {
                    jsch.getHostKeyRepository().add(ssh.getHostKey(), null);
                    ssh = jsch.getSession(user, host, p);
                    ssh.setPassword(pwd == null ? "" : pwd);
                    ssh.connect(LOGIN_TIMEOUT);
                }
                ChannelShell shell = (ChannelShell) ssh.openChannel("shell");
                shell.setPty(true);
                in = shell.getInputStream();
                out = shell.getOutputStream();
                shell.connect(LOGIN_TIMEOUT);
            } else {
                telnet = new TelnetClient();
                telnet.setConnectTimeout(LOGIN_TIMEOUT);
                telnet.connect(host, p);
                in = telnet.getInputStream();
                out = telnet.getOutputStream();
                readUntil(new String[] {prop.getProperty("loginPrompt", "login:")}, LOGIN_TIMEOUT);
                send(user);
                readUntil(new String[] {"assword"}, LOGIN_TIMEOUT);
                send(pwd == null ? "" : pwd);
            }
        } catch (UnknownHostException e) {
            throw new ConnectException("UnknownHost: " + host);
        } catch (JSchException e) {
            String msg = String.valueOf(e.getMessage());
            if (msg.indexOf("Auth") >= 0) {
                throw new LoginException("Login incorrect (" + msg + ")");
            }
            throw new ConnectException(e.getCause() != null ? String.valueOf(e.getCause().getMessage()) : msg);
        } catch (SocketTimeoutException e) {
            throw new LoginException("Read timed out waiting for the login prompt of " + host);
        } catch (IOException e) {
            throw new ConnectException(String.valueOf(e.getMessage()));
        }
        try {
            send("echo " + quoteMarker(END));
            String text = readUntil(new String[] {END, "incorrect", "failure", "denied"}, LOGIN_TIMEOUT);
            if (text.indexOf(END) < 0) {
                throw new LoginException("Login incorrect");
            }
        } catch (SocketTimeoutException e) {
            throw new LoginException("Read timed out");
        }
        loggedIn = true;
        admin = "0".equals(execute(new String[] {"id -u"}).trim());
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isLoggedInAsAdmin() {
        return admin;
    }

    /** Runs su with the super user's password; answers what the system printed. */
    public String loginWithAdminCredential(String suPassword) throws Exception {
        if (admin) {
            return "";
        }
        send("su -");
        String text = readUntil(new String[] {"assword"}, LOGIN_TIMEOUT);
        send(suPassword == null ? "" : suPassword);
        // su discards typed-ahead input when it fails: wait for its verdict before the marker
        text += readUntil(new String[] {suPrompt, "failure", "incorrect", "Sorry", "denied"}, LOGIN_TIMEOUT);
        send("echo " + quoteMarker(END));
        text += readUntil(new String[] {END}, LOGIN_TIMEOUT);
        admin = "0".equals(execute(new String[] {"id -u"}).trim());
        return text;
    }

    /** Runs the commands one after the other; answers their output. $? survives between calls. */
    public String execute(Object commands) throws Exception {
        String[] cmds = (commands instanceof String[]) ? (String[]) commands : new String[] {String.valueOf(commands)};
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < cmds.length; i++) {
            send("__pqs=$?; echo " + quoteMarker(BEGIN) + "; (exit $__pqs); " + cmds[i] + " ; __pqs=$?; echo "
                    + quoteMarker(END) + "; (exit $__pqs)");
            // without carriage returns and terminal control sequences (e.g. bracketed paste mode)
            String text = readUntil(new String[] {END}, COMMAND_TIMEOUT).replaceAll("\r|\u001B\\[[0-9;?]*[A-Za-z]", "");
            int b = text.lastIndexOf(BEGIN + "\n");
            result.append(text.substring(b < 0 ? 0 : b + BEGIN.length() + 1, text.lastIndexOf(END)));
        }
        return result.toString();
    }

    public void close() {
        try {
            if (ssh != null) {
                ssh.disconnect();
            }
            if (telnet != null && telnet.isConnected()) {
                telnet.disconnect();
            }
        } catch (IOException e) {
            logger.log(Level.FINE, "Closing the session", e);
        }
        loggedIn = false;
    }

    /** The marker split by '' so that the echoed command line never contains it. */
    private static String quoteMarker(String marker) {
        return marker.substring(0, 4) + "''" + marker.substring(4);
    }

    private void send(String line) throws IOException {
        out.write((line + "\n").getBytes());
        out.flush();
    }

    private String readUntil(String[] patterns, long timeout) throws IOException {
        StringBuffer buf = new StringBuffer();
        long deadline = System.currentTimeMillis() + timeout;
        byte[] b = new byte[4096];
        while (true) {
            while (in.available() > 0) {
                int n = in.read(b);
                if (n < 0) {
                    throw new IOException("Connection closed by the remote system");
                }
                buf.append(new String(b, 0, n));
            }
            for (int i = 0; i < patterns.length; i++) {
                if (buf.indexOf(patterns[i]) >= 0) {
                    return buf.toString();
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new SocketTimeoutException("Read timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IOException("Interrupted");
            }
        }
    }
}
