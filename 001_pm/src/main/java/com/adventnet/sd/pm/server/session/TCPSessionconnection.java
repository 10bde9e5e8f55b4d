/*
 * Frames messages over one TCP socket as a four-byte big-endian length followed by that many
 * bytes. The constructor records the peer's address and name and wraps the socket streams in
 * buffered data streams. write and read then use those streams, and close shuts the socket, after
 * which further reads or writes throw an IOException.
 */
package com.adventnet.sd.pm.server.session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/*

Wraps a TCP socket and provides data transport using DataInputStream and 
DataOutputStream objects. 

It provides methods for reading length-prefixed data from the stream, 
writing into the stream and closing down the session.
 
*/

public class TCPSessionconnection {
    private Socket socket = null;
    private DataOutputStream out = null;
    private DataInputStream in = null;
    private String hostName = null;
    private String hostAddress = null;
    private Logger logger = Logger.getLogger(TCPSessionconnection.class.getName());
    
    private TCPSessionconnection() {        
    }
    
    /**
     * If the socket's streams cannot be opened, the failure is logged at fine level and rethrown,
     * so no half-built connection is returned.
     */
    public TCPSessionconnection(java.net.Socket socket) throws IOException {
        this.socket = socket;
        hostAddress = socket.getInetAddress().getHostAddress();
        hostName = socket.getInetAddress().getHostName();
        
        System.out.println("the  host is " + hostName);
        logger.log(Level.INFO, "Starting the TCP session with "+hostName);
        
        try {
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        } catch (IOException ioex) {
            logger.fine("Unable to open stream from the socket: "+hostName+" "+ioex.getMessage());
            throw ioex;
        }
    }
    
    /**
     * Sends len as the prefix, then every byte of b, and flushes so the buffered frame leaves at
     * once. The reader takes the prefix as the exact count that follows, so len has to equal
     * b.length. Returns 1 on success and lets any IOException propagate.
     */
    public int write(byte[] b, int len) throws IOException {
        try{
            out.writeInt(len);
            out.write(b);
            out.flush();
            return 1;
        }catch(IOException ioex) {
            throw ioex;
        }
    }
    
    public byte[] read() throws Exception {
        //Read length and then the data
        int len = 0;
        // readInt blocks until all four prefix bytes arrive and throws EOFException if the peer
        // closes first.
        len = in.readInt();
        logger.log(Level.INFO,"Reading data of length "+len);
       
        try{
            byte b[] = readBytes(len);
            return b;
        }catch(IOException ioex) {
                ioex.printStackTrace();
                logger.log(Level.INFO,"Exception in reading data "+ioex.getMessage());
                throw ioex;
            }
   
        }
    
    /**
     * Reads exactly len bytes in chunks of at most 8192, so a large advertised length does not
     * allocate its full size up front. For len 20000 the loop reads up to 8192, 8192 and then 3616
     * bytes. A negative len is rejected, zero yields an empty array, and a stream that ends early
     * raises EOFException.
     */
    private byte[] readBytes(int len) throws IOException {
        if (len < 0) {
            throw new IOException("Invalid data length " + len);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] chunk = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }
    
    private int convertEndian(int i) {
        return ((i >>> 24) | (i << 24) | ((i<<8) & 0x00ff0000) | ((i >> 8) & 0x0000ff00));  
    }
    
    /**
     * Setting the socket to null makes repeated calls do nothing, and closing the socket also
     * closes its streams.
     */
    public void close() throws IOException {
        if(socket != null) {
            socket.close();
            socket = null;
        }
    }
    
    public String getHostName (){
        return hostName;
    }
    
    public String getHostAddress() {
        return hostAddress;
    }
}
