/*
 * Accepts SSL connections on one server socket and hands each one to a TCP session handler running
 * on its own thread. openServerSocket must succeed before startListening, because accept is called
 * on the socket it stores. A second open call while a socket is held returns false and opens
 * nothing. startListening blocks for ever, starting a short-lived thread per connection that
 * builds the session and then starts a further thread for it. stop closes the stored socket, which
 * makes the blocked accept throw and so ends startListening with that exception.
 */
package com.adventnet.sd.pm.server;

import com.adventnet.sd.pm.server.device.tcp.ssl.PMSSLSocketFactory;
import com.adventnet.sd.pm.server.session.TCPSessionHandler;
import com.adventnet.sd.pm.server.session.TCPSessionconnection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMServer {

  private ServerSocket serverSock = null;
  private Logger logger = Logger.getLogger(PMServer.class.getName());

    public boolean openServerSocket(int port) throws IOException {
        if (serverSock == null) {
            try {
                // The socket comes from the shared PMSSLSocketFactory instance, with 300 as its
                // second argument.
                serverSock = PMSSLSocketFactory.getInstance().createSSLServerSocket(port,300 );
                logger.log(Level.INFO,"Opened server socket at port " + port);
                return true;
            }catch (IOException ioex) {
                logger.log(Level.INFO,"Unable to open server socket at port " + port);
                throw ioex;
            }catch (Exception e) {
                logger.log(Level.INFO, "Unable to open server socket at port " + port);
                // Failures other than I/O errors are rethrown as IOException carrying only the
                // message, so callers handle a single exception type.
                throw new IOException(e.getMessage());
            }
        }
        return false;
    }

   public void startListening() throws IOException {
   	// One generator for the whole loop supplies the integer that each TCPSessionHandler is built
   	// with.
   	Random rad =  new Random();
        while (true) {
            final Socket socket = serverSock.accept();
            if (socket != null) {
                new Thread( new Runnable() {
                    public void run() {
                        logger.log(Level.INFO,"Server socket started accept.");
                        try {
                            TCPSessionconnection tcpSessionConn = new TCPSessionconnection(socket);
                            TCPSessionHandler handler = new TCPSessionHandler( tcpSessionConn,rad.nextInt() );
                            // The session thread is named after the peer's host name, which also
                            // appears in the log line below.
                            Thread connThread = new Thread(handler, socket.getInetAddress().getHostName());
                            connThread.start();
                            logger.log(Level.INFO,"Started TCP seesion with " + socket.getInetAddress().getHostName());
                        }catch (Exception ex) {
                            logger.log(Level.INFO,"Unable to execute the task thread ", ex);
                        }
                    }
                }).start();
            }
        }
    }

    public void stop() {
        try {
            serverSock.close();
            logger.log(Level.INFO, "Server socket closed.");
        }catch (IOException ioex) {
            logger.log(Level.INFO,"Unable to close the server socket.");
            ioex.printStackTrace();
        }
    }
}
