/*
 * Runs the PM server as a framework service: create seeds configuration, start launches the socket
 * server and stop shuts it down. create reads the listening port from conf/ports.properties,
 * records the start time, and then seeds SMTP, patch store and proxy rows through DataAccess.
 * Defaults are inserted only into empty tables, except that a changed port.check value replaces
 * the patch store row. start should follow create so that the configured port in sport is used,
 * and stop must follow start because it calls the PMServer that startServer creates.
 */
package com.adventnet.sd.pm.server.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sa.server.DomainDiscovery;
import com.adventnet.sd.pm.server.PMServer;
import com.adventnet.sd.pm.server.util.PMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchManagementService implements Service {
    private Logger logger = Logger.getLogger(PatchManagementService.class.getName());
    private PMServer pmServer = null;
    /**
     * Port the PM server socket binds to. It stays 9000 when ports.properties is absent or its
     * pmservice.bindingPort is missing or not a number.
     */
    private int sport = 9000;

    public PatchManagementService() {
        logger.info("PM Server service called.");
        System.out.println("PM Server service called.");
    }

    /**
     * This method will get invoked up on creating the newly added service
     * implementing this interface
     */
    public void create(DataObject dataObject) throws Exception {
        logger.info("Creating service for PM Server "+ dataObject);
        System.out.println("Creating service for PM Server");
        try {
          String filePath = PMUtil.getServerRoot()+File.separator+"conf"+File.separator+"ports.properties";
          Properties portsProp = getPropsFromFile(filePath, false);
          logger.log(Level.INFO, ">>>>>>>>>>>> The Ports Properties : " + portsProp);
          if( portsProp != null) {
              // A missing key makes parseInt(null) throw NumberFormatException, which the catch
              // below logs while sport keeps its previous value.
              sport = Integer.parseInt(portsProp.getProperty("pmservice.bindingPort"));
          }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Error while fetching PatchManagement Service binding port ", ex);
        }
        // This lookup sits outside the try, so an UnknownHostException ends create before any
        // configuration below is written.
        String hostname = InetAddress.getLocalHost().getHostName();
        // Stored as a string of epoch milliseconds.
        System.setProperty("serverstarttime",System.currentTimeMillis()+"");
		setSmtpConfiguration(hostname);
        updatePatchStoreConfiguration();
        updateProxyConfiguration();
    }

    /**
     * This method will get invoked up on starting the service implementing
     * this interface
     */
    public void start() throws Exception {
        logger.info("Starting service for PM Server");
        System.out.println("Starting service for PM Server");
        startServer();
        // Start Domain Discovery on windows platform
        String osName = System.getProperty("os.name").toLowerCase();
        // os.name is lower-cased first, so any name containing "windows", such as "Windows
        // Server", matches.
        if (osName.indexOf("windows") != -1) {
            startDomainDiscovery();
        }
    }

    /**
     * This method will get invoked up on stopping the service implementing
     * this interface
     */
    public void stop() throws Exception {
        logger.info("Stopping service - PM Server");
        System.out.println("Stopping service - PM Server");
        stopServer();
    }

    /**
     * This method will get invoked up on removing the service implementing
     * this interface
     */
    public void destroy() throws Exception {
        logger.info("Destroyed service - PM Server");
        System.out.println("Destroyed service - PM Server");
    }
    
    public void startServer() {
        logger.info("Starting PM Server");
        System.out.println("Starting PM Server");
        pmServer = new PMServer();
        // The socket is opened and served on a separate thread so that start returns while the
        // server listens. An IOException from opening or listening is only printed, and the thread
        // ends.
        Thread serverSocketTread = new Thread(new Runnable() {
                public void run() {
                    try {
                        pmServer.openServerSocket(sport);
                        pmServer.startListening();
                    } catch (IOException io) {
                        io.printStackTrace();
                    }
                }
            }, "ServerSocketThread");
        serverSocketTread.start();
    }

    public void stopServer() {
        logger.info("Stopping PM Server");
        System.out.println("Stopping PM Server");
        // Requires startServer to have run first, because before that pmServer is null.
        pmServer.stop();
        logger.info("Stopped PM Server");
    }
    
    private void updatePatchStoreConfiguration() {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("PatchStoreConfiguration"));
            Column col1 = new Column("PatchStoreConfiguration", "*");
            selectQuery.addSelectColumn(col1);
            DataObject dobj = DataAccess.get(selectQuery);
            // For an empty table, one row is inserted with the default store directory and the
            // port.check system property. That property must hold an integer string, because a
            // NumberFormatException from new Integer is not caught here.
            if (dobj.isEmpty()) { 
                Row row = new Row("PatchStoreConfiguration");
                String storedir = PMUtil.getDefaultPatchStoreDirectory();
                row.set("STOREDIR", storedir);
                row.set("PORT", new Integer(System.getProperty("port.check")) );
                dobj.addRow(row);
                DataAccess.add(dobj);
            } else {
                Row row = dobj.getFirstRow("PatchStoreConfiguration");
                Integer storedPort = (Integer)row.get("PORT"); 
                // The values are compared as text. A stored 8080 with port.check "8080" leaves the
                // row alone, while "8443" replaces it with a new row that keeps the old STOREDIR.
                if(!storedPort.toString().equals(System.getProperty("port.check"))) {
                    String storedir = (String) row.get("STOREDIR");
                    DataAccess.delete(row);

                    Row newRow = new Row("PatchStoreConfiguration");
                    newRow.set("STOREDIR", storedir);
                    newRow.set("PORT", new Integer(System.getProperty("port.check")) );
                    // A fresh DataObject carries only the new row to DataAccess.add.
                    dobj = DataAccess.constructDataObject();
                    dobj.addRow(newRow);
                    DataAccess.add(dobj);
                }
            }
        } catch (DataAccessException dae) {
            dae.printStackTrace();
        }
    }
    
    /**
     * Initializes the SMTP configuration
     * @param hostName The host name of local machine
     */
    public void setSmtpConfiguration(String hostName) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SmtpConfiguration"));
            Column col1 = new Column("SmtpConfiguration", "SERVERNAME");
            selectQuery.addSelectColumn(col1);
            DataObject serverDo = DataAccess.get(selectQuery);
            // Only seeds a default of the given host on port 25, so an existing configuration is
            // never overwritten.
            if (serverDo.isEmpty()) {
                Row serverRow = new Row("SmtpConfiguration");
                serverRow.set("SERVERNAME", hostName);
				serverRow.set("PORT", new Integer(25));
                serverDo.addRow(serverRow);
                DataAccess.add(serverDo);
            }
        } catch (DataAccessException dae) {
            dae.printStackTrace();
        }
    }

    private void updateProxyConfiguration() {
        try {
            String filePath = PMUtil.getServerRoot() + File.separator + "bin" + File.separator + "proxy.conf";
            // The true flag deletes proxy.conf after it is read, even when the table below already
            // has a row and nothing is inserted.
            Properties proxyProp = getPropsFromFile(filePath, true);
            if (proxyProp != null) {
                SelectQuery sq = new SelectQueryImpl(new Table("ProxyConfiguration"));
                Column col = new Column("ProxyConfiguration", "*");
                sq.addSelectColumn(col);
                DataObject dObj = DataAccess.get(sq);
                // The same host, port, user and encoded password are written for both HTTP and FTP
                // under the fixed id 1.
                if (dObj.isEmpty()) {
                    String proxyHost = proxyProp.getProperty("PROXYHOST");
                    String proxyPort = proxyProp.getProperty("PROXYPORT");
                    String userName = proxyProp.getProperty("USERNAME");
                    String password = proxyProp.getProperty("PASSWORD");
                    String encodedPassword = PMUtil.getEncodedString(password);

                    Row row = new Row("ProxyConfiguration");
                    row.set("PCID", new Integer(1));
                    row.set("HTTPPROXYHOST", proxyHost);
                    row.set("HTTPPROXYPORT", new Integer(proxyPort));
                    row.set("HTTPPROXYUSER", userName);
                    row.set("HTTPPROXYPASSWORD", encodedPassword);
                    row.set("FTPPROXYHOST", proxyHost);
                    row.set("FTPPROXYPORT", new Integer(proxyPort));
                    row.set("FTPPROXYUSER", userName);
                    row.set("FTPPROXYPASSWORD", encodedPassword);

                    dObj.addRow(row);
                    DataAccess.add(dObj);
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a missing PROXYPORT making new Integer(null) throw, is logged
            // with only its message, and no row is added.
            logger.log(Level.INFO, "Update of proxy configuration failed : " +ex.getMessage());
        }
    }

    /**
     * Loads the properties from the given file; returns null if the file does not exist.
     * A load failure still returns the (possibly partial) properties.
     */
    private Properties getPropsFromFile(String filePath, boolean deleteFile) {
        File f = new File(filePath);
        Properties prop = new Properties();
        System.out.println("Checking file exist proxy.conf: "+filePath+" : "+f.exists());
        // Only a missing file yields null, which callers treat as nothing to apply.
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                prop.load(fis);
            } catch (Exception e) {}
            finally {
                // Deletion follows close in the same try, so the file is kept if closing throws.
                try {
                    fis.close();
                    if (deleteFile) {
                        f.delete();
                    }
                } catch (Exception ex) {}
            }
            return prop;
        }
        return null;
    }

    private void startDomainDiscovery() {
        new DomainDiscovery().start();
    }
}
