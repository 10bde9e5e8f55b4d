package com.adventnet.sd.pm.server.session;

/**
 * An interface which has to be implemented by the classes which wants to be notified
 * when data is received from the agent
 *
 *
 */
public interface AgentCommunicationListener
{
    /** Called to notify if data has been received from agent
     * @param sessionid Session id of the agent
     * @param datalength Size of the data received
     */
    public boolean receivedData(int sessionid, int datalength);
}
