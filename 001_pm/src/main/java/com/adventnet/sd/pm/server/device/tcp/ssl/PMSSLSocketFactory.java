package com.adventnet.sd.pm.server.device.tcp.ssl;

import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * SSL server sockets for the agent channel (PMServer). The server's key and certificate come from
 * the key store conf/server.keystore (the one the web server's HTTPS connector uses); when there is
 * none yet, a key store with a self-signed certificate is made with the JDK's keytool.
 * Agents do not present certificates.
 */
public class PMSSLSocketFactory {

    /** The key store password: the value HTTPSSupport writes into server.xml (keystorePass). */
    public static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD";

    private static Logger logger = Logger.getLogger(PMSSLSocketFactory.class.getName());
    private static PMSSLSocketFactory instance = null;

    private SSLContext context;

    private PMSSLSocketFactory() throws IOException {
        File keyStore = new File(PMUtil.getServerRoot() + File.separator + "conf" + File.separator + "server.keystore");
        try {
            if (!keyStore.exists()) {
                makeKeyStore(keyStore);
            }
            KeyStore ks = KeyStore.getInstance("JKS");
            FileInputStream in = new FileInputStream(keyStore);
            try {
                ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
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

    /** Makes a key store with a self-signed RSA certificate for this host (keytool of the running JDK). */
    static void makeKeyStore(File keyStore) throws Exception {
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        ProcessBuilder pb = new ProcessBuilder(new String[] {keytool, "-genkeypair", "-alias", "tomcat",
            "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-storetype", "JKS",
            "-dname", "CN=" + InetAddress.getLocalHost().getHostName() + ", O=PatchQuest",
            "-keystore", keyStore.getPath(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD});
        pb.redirectErrorStream(true);
        Process p = pb.start();
        byte[] out = new byte[4096];
        int n = p.getInputStream().read(out);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + (n > 0 ? new String(out, 0, n) : ""));
        }
        logger.info("Made the key store " + keyStore);
    }
}
