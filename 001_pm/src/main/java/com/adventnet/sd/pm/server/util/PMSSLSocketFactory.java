package com.adventnet.sd.pm.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL sockets for the HTTPS connections of SSLUtil. Server certificates are checked
 * against the platform's default trust store. Given an HTTP proxy, it opens each connection
 * as a tunnel through the proxy (CONNECT host:port, Basic login when a user is given).
 */
public class PMSSLSocketFactory extends SSLSocketFactory
{
    private static Logger logger = Logger.getLogger(PMSSLSocketFactory.class.getName());

    private SSLSocketFactory factory;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;

    public PMSSLSocketFactory()
    {
        this(null, null, null, null);
    }

    public PMSSLSocketFactory(String proxyHost, String proxyPort)
    {
        this(proxyHost, proxyPort, null, null);
    }

    public PMSSLSocketFactory(String proxyHost, String proxyPort, String proxyUser, String proxyPassword)
    {
        if (proxyHost != null && proxyHost.trim().length() > 0)
        {
            this.proxyHost = proxyHost.trim();
            this.proxyPort = (proxyPort == null || proxyPort.trim().length() == 0) ? 80 : Integer.parseInt(proxyPort.trim());
            if (proxyUser != null && proxyUser.length() > 0)
            {
                this.proxyUser = proxyUser;
                this.proxyPassword = (proxyPassword == null) ? "" : proxyPassword;
            }
        }
        try
        {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            this.factory = sc.getSocketFactory();
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Cannot set up the SSL context, using the default one", e);
            this.factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }

    public String[] getDefaultCipherSuites()
    {
        return this.factory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites()
    {
        return this.factory.getSupportedCipherSuites();
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        if (this.proxyHost == null)
        {
            return this.factory.createSocket(host, port);
        }
        return this.factory.createSocket(openTunnel(host, port), host, port, true);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException
    {
        if (this.proxyHost == null)
        {
            return this.factory.createSocket(host, port, localAddress, localPort);
        }
        return createSocket(host, port);
    }

    public Socket createSocket(InetAddress address, int port) throws IOException
    {
        return createSocket(address.getHostAddress(), port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return createSocket(address.getHostAddress(), port, localAddress, localPort);
    }

    /**
     * Layers SSL over a connected socket. With a proxy, a socket that is not already
     * connected to the proxy (the caller's own tunnel) is replaced by a tunnel.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        if (this.proxyHost != null && !isToProxy(socket))
        {
            if (socket != null)
            {
                socket.close();
            }
            socket = openTunnel(host, port);
            autoClose = true;
        }
        return this.factory.createSocket(socket, host, port, autoClose);
    }

    private boolean isToProxy(Socket socket)
    {
        if (socket == null || !socket.isConnected() || socket.getPort() != this.proxyPort)
        {
            return false;
        }
        try
        {
            InetAddress[] addresses = InetAddress.getAllByName(this.proxyHost);
            for (int i = 0; i < addresses.length; i++)
            {
                if (addresses[i].equals(socket.getInetAddress()))
                {
                    return true;
                }
            }
        }
        catch (UnknownHostException e)
        {
            logger.log(Level.FINE, "Unknown proxy host " + this.proxyHost, e);
        }
        return false;
    }

    /** Opens a plain connection to the proxy and asks it to connect through to host:port. */
    private Socket openTunnel(String host, int port) throws IOException
    {
        Socket tunnel = new Socket(this.proxyHost, this.proxyPort);
        try
        {
            StringBuffer request = new StringBuffer();
            request.append("CONNECT ").append(host).append(":").append(port).append(" HTTP/1.0\r\n");
            request.append("Host: ").append(host).append(":").append(port).append("\r\n");
            request.append("User-Agent: PatchQuest\r\n");
            if (this.proxyUser != null)
            {
                String login = this.proxyUser + ":" + this.proxyPassword;
                request.append("Proxy-Authorization: Basic ").append(Base64.getEncoder().encodeToString(login.getBytes("ISO-8859-1"))).append("\r\n");
            }
            request.append("\r\n");
            OutputStream out = tunnel.getOutputStream();
            out.write(request.toString().getBytes("ISO-8859-1"));
            out.flush();

            // read the proxy's answer up to the empty line; it must be "HTTP/1.x 200 ..."
            InputStream in = tunnel.getInputStream();
            StringBuffer reply = new StringBuffer();
            int newLines = 0;
            while (newLines < 2)
            {
                int c = in.read();
                if (c < 0)
                {
                    throw new IOException("Unexpected end of the proxy's answer from " + this.proxyHost + ":" + this.proxyPort);
                }
                if (c == '\n')
                {
                    newLines++;
                }
                else if (c != '\r')
                {
                    newLines = 0;
                }
                if (reply.length() < 4096)
                {
                    reply.append((char) c);
                }
            }
            String statusLine = reply.toString();
            int end = statusLine.indexOf('\n');
            statusLine = (end < 0 ? statusLine : statusLine.substring(0, end)).trim();
            String[] parts = statusLine.split(" ");
            if (parts.length < 2 || !parts[0].startsWith("HTTP/") || !parts[1].equals("200"))
            {
                throw new IOException("Unable to tunnel through " + this.proxyHost + ":" + this.proxyPort
                        + ". Proxy returns \"" + statusLine + "\"");
            }
            return tunnel;
        }
        catch (IOException e)
        {
            tunnel.close();
            throw e;
        }
    }
}
