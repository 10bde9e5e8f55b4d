package com.adventnet.sd.pm.server.message;

import java.io.PrintWriter;

/**
 * This is the message listener interface used for processing the server messages in PM. Any class which is interested
 * in receiving server messages should register an instance of this interface with the message board and implement this.
 */
public interface ServerMessageListener {
    public void receiveMessage(ServerMessage serverMessage);
    /**
     * start writes to out until stop is called. MessageBoard.removeListener calls stop after
     * deregistering the listener.
     */
    public void start(PrintWriter out);
    public void stop();
}
