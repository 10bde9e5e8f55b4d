package com.adventnet.sd.pm.server.device.tcp;

/**
 * Agent mode (Windows agent): the Windows agent takes the same framed requests on its listening
 * port as the Linux agent, and answers on the server's agent port in the #type#output form
 * that TCPSessionHandler converts with WDCUtils.createResponseXML.
 */
public class WindowsAgentCommunicator extends AgentCommunicator {
}
