package com.adventnet.sd.pm.server.session;

import com.adventnet.sd.pm.server.device.remote.windows.WDCUtils;
import com.adventnet.sd.pm.server.util.PMDataHandler;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Reads the packets arriving on a TCP session connection and hands them to a
 * PMDataHandler for processing.
 */

public class TCPSessionHandler implements Runnable {
	/**
	 * Set to null only by construction with a null connection, in which case run() returns at
	 * once.
	 */
	private TCPSessionconnection connection = null;

	private boolean connected = false;

	private PMDataHandler dataHandler = null;

	private int sessionId;

	private Logger logger = Logger.getLogger(TCPSessionHandler.class.getName());

	/**
	 * Builds the data handler for this connection and session id and marks the handler ready to
	 * read.
	 */
	public TCPSessionHandler(TCPSessionconnection conn, int sid) {
		connection = conn;
		sessionId = sid;
		dataHandler = new PMDataHandler(connection, sid);
		connected = true;
	}

	/*
	 * Reads transport data and writes presentation data
	 */
	public void run() {
		if (connection != null) {
			// processData() calls cleanup(), which clears this flag, so the loop handles one
			// message per connection unless processing throws first.
			while (connected) {
				try {
					byte[] data = connection.read();
					// Decodes with the platform default charset.
					String d = new String(data);
					// Data of the form #<request id>#<payload> is answered with a response XML
					if (d.charAt(0) == '#') {
						// Characters between the leading '#' and the next '#' form the request id,
						// which must parse as an int.
						String req = "";
						int i = 1;
						while (d.charAt(i) != '#' && i < d.length())
							req = req + d.charAt(i++);
						// Skips the closing '#' so that the payload starts after it; for "#12#abc"
						// the id is 12 and the payload is "abc".
						i = i + 1;
						String newData = d.substring(i);
						WDCUtils wdcu = new WDCUtils(null);
						String res = wdcu.createResponseXML(Integer
								.parseInt(req),
								newData, "Agent");
						data = null;
						data = res.getBytes();
					}
					if (data != null) {
						String hostAddress = connection.getHostAddress();
						processData(data, hostAddress);
					}
					Thread.sleep(200);
				} catch (Exception ex) {
					logger.log(Level.INFO, "Problem in processing data received", ex);
					cleanup();
					return;
				}
			}
		}
	}

	private void processData(byte[] data, String hostAddress) throws IOException {
		dataHandler.processData(data, hostAddress);
		// Closes the connection once the data has been handled.
		cleanup();
	}

	/*
	 * Closes the connection and stops the read loop.
	 */
	public void cleanup() {
		logger.log(Level.INFO, "Cleanup of connection called ");
		// A connection that was never set has nothing to close.
		if (connection == null)
			return;
		try {
			connection.close();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		// Cleared even when close() fails, so the read loop still stops.
		connected = false;
	}

}
