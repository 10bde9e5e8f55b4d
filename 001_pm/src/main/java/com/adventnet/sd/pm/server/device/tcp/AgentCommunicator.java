package com.adventnet.sd.pm.server.device.tcp;

import com.adventnet.sd.pm.server.DataHandler;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Agent mode (Linux agent): sends the request to the port the agent listens on. The frame is the
 * one WindowsDeviceCommunicator sends to the device simulator: int length + target host name,
 * int length + request. The agent answers later on the server's agent port (PMServer).
 * Setting agent.request.host in conf/pq.properties sends every agent request to that host
 * instead of the device (e.g. localhost, the device simulator); the frame still names the device.
 */
public class AgentCommunicator implements DeviceCommunication {
    private static final int CONNECT_TIMEOUT = 15000;
    protected Logger logger = Logger.getLogger(getClass().getName());
    protected String host;
    protected int port;
    private DataHandler handler;

    public void init(Properties prop) {
        host = prop.getProperty("host");
        port = Integer.parseInt(prop.getProperty("port"));
    }

    public int sendRequest(int requestType, byte[] data, DataHandler cb, int timeout) throws Exception {
        handler = cb;
        String target = getSetting("agent.request.host");
        if (target == null || target.length() == 0) {
            target = host;
        }
        logger.log(Level.INFO, "Sending request " + requestType + " for " + host + " to " + target + ":" + port);
        send(target, port, host, data);
        return 0;
    }

    public void processData(byte[] data) {
        if (handler != null) {
            handler.processData(data);
        }
    }

    /** Writes one framed request (target host name, request bytes) to connectHost:port. */
    public static void send(String connectHost, int port, String device, byte[] data) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(connectHost, port), CONNECT_TIMEOUT);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            byte[] name = device.getBytes("UTF-8");
            out.writeInt(name.length);
            out.write(name);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        } finally {
            socket.close();
        }
    }

    /** A value from conf/pq.properties, or null. */
    public static String getSetting(String key) {
        Properties p = new Properties();
        try {
            InputStream in = new FileInputStream(PMUtil.getServerRoot() + "/conf/pq.properties");
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        String v = p.getProperty(key);
        return (v == null) ? null : v.trim();
    }
}
