/*
 * Sends length-prefixed byte payloads to an agent host over a TCP socket and keeps a static map
 * from request number to listener, so that replies can later be passed out through
 * notifyListeners. A data object is first turned into bytes and then takes the same byte-array
 * path. A listener is registered only after its payload has been written, and it stays in the
 * shared map until its receivedData call returns true.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.session.AgentCommunicationListener;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentCommunicator
{
	/**
	 * Maps request number to listener in insertion order, so notifyListeners asks the oldest
	 * requests first; a repeated request number replaces the earlier listener.
	 */
	private static LinkedHashMap agentCommListeners = new LinkedHashMap(); 
	private static Logger logger = Logger.getLogger(AgentCommunicator.class.getName());
	
	private AgentCommunicator()
	{
		
	}
	
	public static int sendToAgent(String agentName, int port, DataObject dataObject, AgentCommunicationListener agentDataListener, int uniqueReqNo) throws IOException
	{
		// The bytes come from PMUtil.getDOAsBytes with the "Scan" argument, and the byte-array
		// overload then does the sending.
		byte[] data = PMUtil.getDOAsBytes(dataObject, "Scan");
		logger.log(Level.INFO, "The data being sent is "+data);
		int retVal = sendToAgent(agentName, port, data, agentDataListener, uniqueReqNo);
		
		return retVal;
		
	}
	public static int sendToAgent(String agentName, int port, byte[] data, AgentCommunicationListener agentDataListener, int uniqueReqNo) throws IOException
	{
		// The agent always listens on this fixed port
		port = 9001;
		logger.log(Level.INFO, "Sending data to the agent "+agentName);
		Socket soc = new Socket(agentName, port);
		DataOutputStream out = new DataOutputStream( new BufferedOutputStream( soc.getOutputStream()));
		
		try
		{
			int len = data.length;
			logger.log(Level.INFO, "The length is "+len);
			logger.log(Level.INFO, "The data sent is "+(new String(data)));
		
			// Frame format: writeInt puts a 4-byte big-endian length ahead of the payload, so a
			// 300-byte payload goes out as 00 00 01 2C followed by the bytes.
			out.writeInt(len);
			out.write( data);
			out.flush();
			
			try
			{
				// Short pause after the flush before the stream, and with it the socket, is
				// closed; an interrupt is only printed.
				Thread.sleep(100);
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
			
			out.close();
			// This is reached only after a successful write, so a failed send leaves no listener
			// behind; a successful send returns 1.
			agentCommListeners.put(new Integer(uniqueReqNo), agentDataListener);
		}
		catch ( IOException ioex )
		{
			throw ioex;
		}
		return 1;
	}


	public static void notifyListeners(int agentID)
	{
		Iterator iterator = agentCommListeners.keySet().iterator();
		while(iterator.hasNext())
		{
			Integer uniqueReqNo = (Integer)iterator.next();
			AgentCommunicationListener agentDataListener = (AgentCommunicationListener)agentCommListeners.get(uniqueReqNo);
			// Each listener is asked whether this agent's reply completes its request; removing
			// through the iterator lets entries be dropped during the loop.
			if(agentDataListener.receivedData(uniqueReqNo, agentID))
			{
				iterator.remove();
			}
		}
	}

	/**
	 * Looks up DEVICEID in DeviceInfo with a criteria built from NAME and the given name; it
	 * returns 0 when no row matches or any exception is raised, so 0 means not found.
	 */
	private static int getAgentId(String name)
	{
		try
		{
			
			SelectQuery selectQuery = new SelectQueryImpl(new Table("DeviceInfo"));
			Column col = new Column("DeviceInfo","DEVICEID");
			selectQuery.addSelectColumn(col);
			Column critcol = new Column("DeviceInfo", "NAME");
			Criteria cri = new Criteria(critcol, name, 0);
			selectQuery.setCriteria(cri);
			logger.log(Level.INFO, "The agent name is " +name );
			logger.log(Level.INFO, "The select query is "+selectQuery);
			DataObject agentDO = DataAccess.get(selectQuery);
			logger.log(Level.INFO, "The DO is "+agentDO);
			Row agentRow = agentDO.getFirstRow("DeviceInfo");
			if (agentRow == null)
				return 0;
			int agentId = ((Integer)agentRow.get("DEVICEID")).intValue();
			return agentId;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return 0;
	}
}
