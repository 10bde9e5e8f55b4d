package com.adventnet.sd.pm.server.device.tcp.ssl;

import com.adventnet.mfw.Starter;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * SSL server sockets for the agent channel (PMServer). The server's key and certificate come from
 * the key store conf/server.keystore (the one the web server's HTTPS connector uses); when there is
 * none yet, the Starter makes it (a self-signed certificate, made with the JDK's keytool).
 * Agents do not present certificates.
 */
public class PMSSLSocketFactory {

    private static Logger logger = Logger.getLogger(PMSSLSocketFactory.class.getName());
    private static PMSSLSocketFactory instance = null;

    private SSLContext context;

    private PMSSLSocketFactory() throws IOException {
        File keyStore = new File(PMUtil.getServerRoot() + File.separator + "conf" + File.separator + "server.keystore");
        try {
            if (!keyStore.exists()) {
                Starter.makeKeyStore(keyStore);
            }
            KeyStore ks = KeyStore.getInstance("JKS");
            FileInputStream in = new FileInputStream(keyStore);
            try {
                ks.load(in, Starter.KEYSTORE_PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, Starter.KEYSTORE_PASSWORD.toCharArray());
            context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot set up SSL with " + keyStore, e);
            throw new IOException("Cannot set up SSL with " + keyStore + ": " + e);
        }
    }

    public static synchronized PMSSLSocketFactory getInstance() throws IOException {
        if (instance == null) {
            instance = new PMSSLSocketFactory();
        }
        return instance;
    }

    public ServerSocket createSSLServerSocket(int port, int backlog) throws IOException {
        return context.getServerSocketFactory().createServerSocket(port, backlog);
    }
}
