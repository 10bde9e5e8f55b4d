// Stand-in for the maker's framework host (mfw Starter): main() is the program's start. Run from <serverRoot>/bin,
// it opens the database, starts the work engine, creates and starts the services that conf/services.properties
// lists, and serves the web client <serverRoot>/webapps/pqclient at /pqclient in embedded Jetty on the ports of the
// Connector elements of conf/server.xml, with sign-in against conf/realm.properties.
// It also carries the port helpers that the installer's PortConfigUtil calls.
package com.adventnet.mfw;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.authentication.util.RealmLoginService;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataAccess;
import com.adventnet.workengine.WorkEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Starter {

    private static Logger logger = Logger.getLogger(Starter.class.getName());

    /** The password of conf/server.keystore when the start makes it: the keystorePass that HTTPSSupport writes. */
    public static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD";

    public static void main(String[] args) throws Exception {
        final String root = getServerRoot();
        new File(root, "logs").mkdirs();
        new File(root, "temp").mkdirs();
        FileHandler log = new FileHandler(root + "/logs/serverout%g.txt", 5000000, 2, true);
        log.setFormatter(new SimpleFormatter());
        Logger.getLogger("").addHandler(log);

        // the web connectors of conf/server.xml
        int httpPort = -1, redirectPort = -1, sslPort = -1;
        String keystoreFile = null, keystorePass = null;
        NodeList connectors = connectors(root);
        for (int i = 0; i < connectors.getLength(); i++) {
            Element c = (Element) connectors.item(i);
            int port = Integer.parseInt(c.getAttribute("port"));
            if (isSSL(c)) {
                sslPort = port;
                keystoreFile = c.getAttribute("keystoreFile");
                keystorePass = c.getAttribute("keystorePass");
            } else if (httpPort < 0) {
                httpPort = port;
                if (c.getAttribute("redirectPort").length() > 0) {
                    redirectPort = Integer.parseInt(c.getAttribute("redirectPort"));
                }
            }
        }
        System.setProperty("port.check", String.valueOf(httpPort));
        System.setProperty("serverstarttime", String.valueOf(System.currentTimeMillis()));
        File keyStore = new File(root, "conf/server.keystore");
        if (!keyStore.exists()) {
            makeKeyStore(keyStore);
        }

        // database and work engine
        RelationalAPI.getInstance().getConnection().close();
        WorkEngine.getInstance();
        logger.info("Database opened and work engine started");

        // services
        final List services = new ArrayList();
        Properties sp = loadProperties(new File(root, "conf/services.properties"));
        String[] names = sp.getProperty("services", "").split(",");
        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().length() == 0) {
                continue;
            }
            Service s = (Service) Class.forName(names[i].trim()).newInstance();
            s.create(DataAccess.constructDataObject());
            s.start();
            services.add(s);
            logger.info("Started service " + names[i].trim());
        }

        // web client
        final Server server = new Server();
        HttpConfiguration httpConfig = new HttpConfiguration();
        if (redirectPort > 0) {
            httpConfig.setSecurePort(redirectPort);
        }
        ServerConnector http = new ServerConnector(server, new HttpConnectionFactory(httpConfig));
        http.setPort(httpPort);
        server.addConnector(http);
        if (sslPort > 0) {
            SslContextFactory.Server ssl = new SslContextFactory.Server();
            File ks = new File(keystoreFile);
            ssl.setKeyStorePath((ks.isAbsolute() ? ks : new File(root, keystoreFile)).getPath());
            ssl.setKeyStorePassword(keystorePass);
            HttpConfiguration httpsConfig = new HttpConfiguration(httpConfig);
            httpsConfig.setSecurePort(sslPort);
            httpsConfig.addCustomizer(new SecureRequestCustomizer());
            ServerConnector https = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"),
                new HttpConnectionFactory(httpsConfig));
            https.setPort(sslPort);
            server.addConnector(https);
        }

        WebAppContext webapp = new WebAppContext();
        webapp.setContextPath("/pqclient");
        webapp.setResourceBase(new File(root, "webapps/pqclient").getPath());
        webapp.setTempDirectory(new File(root, "temp/jetty"));
        webapp.setParentLoaderPriority(true);  // the web app's classes come from the JVM class path
        webapp.setThrowUnavailableOnStartupException(true);  // a web app that cannot start stops the start
        // tag library descriptors (Struts) from the jars of the JVM class path
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*\\.jar$");
        // JSP support (Apache Jasper)
        List initializers = new ArrayList();
        initializers.add(new ContainerInitializer(new JettyJasperInitializer(), null));
        webapp.setAttribute("org.eclipse.jetty.containerInitializers", initializers);
        webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
        webapp.getSecurityHandler().setLoginService(new RealmLoginService());
        webapp.addFilter(new FilterHolder(new CurrentUserFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(webapp);

        Runtime.getRuntime().addShutdownHook(new Thread("shutdown") {
            public void run() {
                for (int i = services.size() - 1; i >= 0; i--) {
                    try {
                        ((Service) services.get(i)).stop();
                        ((Service) services.get(i)).destroy();
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Stopping service " + services.get(i), e);
                    }
                }
                try {
                    server.stop();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Stopping the web server", e);
                }
            }
        });
        try {
            server.start();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot start the web server on port " + httpPort, e);
            System.exit(1);
        }
        logger.info("PatchQuest started: http://" + InetAddress.getLocalHost().getHostName() + ":" + httpPort
            + "/pqclient/" + (sslPort > 0 ? " and https port " + sslPort : ""));
        server.join();
    }

    /** Keeps the signed-in user of each web request for AuthUtil, and marks a signed-in session with JSESSIONIDSSO. */
    static class CurrentUserFilter implements Filter {
        public void init(FilterConfig config) {
        }

        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
                throws IOException, ServletException {
            String user = ((HttpServletRequest) req).getRemoteUser();
            AuthUtil.setCurrentUser(user);
            try {
                HttpSession session = ((HttpServletRequest) req).getSession(false);
                if (user != null && session != null && session.getAttribute("JSESSIONIDSSO") == null) {
                    session.setAttribute("JSESSIONIDSSO", session.getId());
                }
                chain.doFilter(req, res);
            } finally {
                AuthUtil.setCurrentUser(null);
            }
        }

        public void destroy() {
        }
    }

    /** Prints whether the TCP port can be bound on this machine. */
    public static void isPortFree(int port) {
        System.out.println("Port " + port + (portFree(port) ? " is free" : " is in use"));
    }

    /**
     * Changes the web server port from oldPort (-1: the HTTP Connector port of conf/server.xml) to newPort in the
     * files that fileListPath names, one path per line (or in fileListPath itself when it is an .xml file).
     * With system property useAvailableTomcatPort=true a busy newPort is replaced by the next free one.
     */
    public static void checkAndChangeTomcatPort(String fileListPath, int oldPort, int newPort) throws Exception {
        if (oldPort < 0) {
            NodeList connectors = connectors(getServerRoot());
            for (int i = 0; i < connectors.getLength() && oldPort < 0; i++) {
                Element c = (Element) connectors.item(i);
                if (!isSSL(c)) {
                    oldPort = Integer.parseInt(c.getAttribute("port"));
                }
            }
        }
        if ("true".equals(System.getProperty("useAvailableTomcatPort"))) {
            while (newPort != oldPort && !portFree(newPort)) {
                newPort++;
            }
        }
        List files = new ArrayList();
        if (fileListPath.endsWith(".xml")) {
            files.add(fileListPath);
        } else {
            files = readLines(new File(fileListPath));
        }
        for (int i = 0; i < files.size(); i++) {
            String name = ((String) files.get(i)).trim();
            if (name.length() == 0 || name.startsWith("#")) {
                continue;
            }
            File f = new File(name);
            List lines = readLines(f);
            FileWriter out = new FileWriter(f);
            for (int j = 0; j < lines.size(); j++) {
                out.write(((String) lines.get(j)).replaceAll("\\b" + oldPort + "\\b", String.valueOf(newPort)) + "\n");
            }
            out.close();
            System.out.println("Web port " + oldPort + " changed to " + newPort + " in " + f);
        }
    }

    /** Sets propName=port in the properties file fileUrl (a path or a file: URL), keeping its other lines. */
    public static void changePort(String fileUrl, String propName, int port) throws Exception {
        File f = fileUrl.startsWith("file:") ? new File(new URI(fileUrl)) : new File(fileUrl);
        List lines = f.exists() ? readLines(f) : new ArrayList();
        boolean found = false;
        for (int j = 0; j < lines.size(); j++) {
            String l = ((String) lines.get(j)).trim();
            if (l.startsWith(propName + "=") || l.startsWith(propName + " ") || l.startsWith(propName + ":")) {
                lines.set(j, propName + "=" + port);
                found = true;
            }
        }
        if (!found) {
            lines.add(propName + "=" + port);
        }
        FileWriter out = new FileWriter(f);
        for (int j = 0; j < lines.size(); j++) {
            out.write(lines.get(j) + "\n");
        }
        out.close();
        System.out.println(propName + "=" + port + " written to " + f);
    }

    /** The Connector elements of conf/server.xml that are not commented out. */
    private static NodeList connectors(String root) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File(root, "conf/server.xml")).getElementsByTagName("Connector");
    }

    private static boolean isSSL(Element connector) {
        return "true".equals(connector.getAttribute("secure")) || "https".equals(connector.getAttribute("scheme"));
    }

    private static boolean portFree(int port) {
        try {
            new ServerSocket(port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static List readLines(File f) throws IOException {
        List lines = new ArrayList();
        BufferedReader in = new BufferedReader(new FileReader(f));
        for (String l = in.readLine(); l != null; l = in.readLine()) {
            lines.add(l);
        }
        in.close();
        return lines;
    }

    private static Properties loadProperties(File f) throws IOException {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(f);
        p.load(in);
        in.close();
        return p;
    }

    /** The server root the stand-ins read conf/ from: system property server.home, else the parent of the working directory (bin/). */
    public static String getServerRoot() {
        String root = System.getProperty("server.home");
        return root != null ? root : new File(System.getProperty("user.dir")).getAbsoluteFile().getParent();
    }

    /** Makes conf/server.keystore with a self-signed RSA certificate for this host (keytool of the running JDK). */
    public static void makeKeyStore(File keyStore) throws Exception {
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(new String[] {keytool, "-genkeypair", "-alias", "tomcat", "-keyalg", "RSA",
            "-keysize", "2048", "-validity", "3650", "-storetype", "JKS",
            "-dname", "CN=" + InetAddress.getLocalHost().getHostName() + ", O=PatchQuest",
            "-keystore", keyStore.getPath(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD})
            .redirectErrorStream(true).start();
        while (p.getInputStream().read() >= 0) {
        }
        if (p.waitFor() != 0) {
            throw new IOException("keytool could not make " + keyStore);
        }
        logger.info("Made the key store " + keyStore);
    }
}
