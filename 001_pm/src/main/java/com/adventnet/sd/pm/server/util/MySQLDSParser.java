package com.adventnet.sd.pm.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads where the PatchQuest database is from conf/database.properties under the server root
 * (system property server.home, else the parent of the working directory): keys db.host, db.port,
 * db.name, db.user, db.password. The system property pq.db.name overrides the database name.
 */
public class MySQLDSParser {

    private static String host = "127.0.0.1";
    private static int port = 3306;
    private static String dbName = "patchquest";
    private static String user = "root";
    private static String password = "";

    public static synchronized void parseFile() throws IOException {
        Properties props = new Properties();
        InputStream in = new FileInputStream(new File(PMUtil.getServerRoot(), "conf" + File.separator + "database.properties"));
        try {
            props.load(in);
        } finally {
            in.close();
        }
        host = props.getProperty("db.host", host).trim();
        port = Integer.parseInt(props.getProperty("db.port", String.valueOf(port)).trim());
        dbName = props.getProperty("db.name", dbName).trim();
        user = props.getProperty("db.user", user).trim();
        password = props.getProperty("db.password", password).trim();
    }

    public static String getMySQLDBName() {
        String name = System.getProperty("pq.db.name");
        return (name != null && name.length() > 0) ? name : dbName;
    }

    public static int getMySQLPort() {
        return port;
    }

    public static String getMySQLUser() {
        return user;
    }

    public static String getMySQLPassword() {
        return password;
    }

    public static String getMySQLHost() {
        return host;
    }
}
