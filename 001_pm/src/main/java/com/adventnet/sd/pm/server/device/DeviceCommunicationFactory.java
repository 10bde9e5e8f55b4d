/*
 * Builds and initialises a DeviceCommunication from connection properties. "mode" picks agent or
 * agentless, "type" picks the Linux or Windows implementation, and init receives the same
 * Properties object. A missing or unmatched mode or type yields null rather than an exception.
 */
package com.adventnet.sd.pm.server.device;

import com.adventnet.sd.pm.server.device.remote.RemoteCommunicator;
import com.adventnet.sd.pm.server.device.remote.windows.WindowsDeviceCommunicator;
import com.adventnet.sd.pm.server.device.tcp.AgentCommunicator;
import com.adventnet.sd.pm.server.device.tcp.WindowsAgentCommunicator;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.util.Properties;

public class DeviceCommunicationFactory {
    
    private DeviceCommunicationFactory() {
        
    }
    
    public static DeviceCommunication getDeviceCommunication(Properties prop) {
        String mode = prop.getProperty("mode");
        String type = prop.getProperty("type");
        DeviceCommunication dc = null;
        if (mode != null && type != null) {
            if (DeviceCommunicationConstant.AGENT_MODE.equals(mode)) {
                if (type.equals(DeviceCommunicationConstant.LINUX_PLATFORM)) {
                        dc = new AgentCommunicator();
                }else if (type.equals(DeviceCommunicationConstant.WINDOWS_PLATFORM)) {
                        dc = new WindowsAgentCommunicator();
                }else {
                    return null;
                }
                // Agent modes need a port. When none is given, it is looked up for the host and
                // written back into the caller's Properties, so later users of that object see it.
                // Example: mode Agent, type Windows, no port, lookup returns 8000, so port "8000"
                // is set before init.
                if (prop.getProperty("port") == null) {
                    Integer port = PMUtil.getDeviceListeningPort(prop.getProperty("host"));
                    if (port == null) {
                        return null;
                    }
                    prop.setProperty("port",port.toString());
                }
            }else if (DeviceCommunicationConstant.AGENTLESS_MODE.equals(mode)) {
                if (type.equals(DeviceCommunicationConstant.LINUX_PLATFORM)) {
                    dc = new RemoteCommunicator();
                }else if (type.equals(DeviceCommunicationConstant.WINDOWS_PLATFORM)) {
                    dc = new WindowsDeviceCommunicator();
                }else {
                    return null;
                }
            }else {
                return null;
            }
            dc.init(prop);
            return dc;
        }
        return null;
    }
    
}
