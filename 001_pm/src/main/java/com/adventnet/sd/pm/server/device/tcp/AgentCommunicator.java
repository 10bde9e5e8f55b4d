package com.adventnet.sd.pm.server.device.tcp;

import com.adventnet.sd.pm.server.DataHandler;
import com.adventnet.sd.pm.server.device.DeviceCommunication;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Agent mode (Linux agent): sends the request to the port the agent listens on. The frame is the
 * one WindowsDeviceCommunicator sends to the device simulator: int length + target host name,
 * int length + request. The agent answers later on the server's agent port (PMServer).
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
        logger.log(Level.INFO, "Sending request " + requestType + " to " + host + ":" + port);
        send(host, port, host, data);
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
}
