package com.adventnet.sd.pm.server;

import com.adventnet.sd.pm.server.util.MySQLDSParser;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Drops the test database (pq.db.name) once per JVM, before the first test that uses it, so the
 * persistence stand-in loads schema and seed afresh and each run starts clean.
 */
public class TestDatabase
{
    private static boolean dropped = false;

    public static synchronized void fresh() throws Exception
    {
        if (dropped) {
            return;
        }
        MySQLDSParser.parseFile();
        Class.forName("com.mysql.jdbc.Driver");
        Connection con = DriverManager.getConnection("jdbc:mysql://" + MySQLDSParser.getMySQLHost() + ":"
                + MySQLDSParser.getMySQLPort() + "/?useSSL=false", MySQLDSParser.getMySQLUser(), MySQLDSParser.getMySQLPassword());
        try {
            con.createStatement().execute("DROP DATABASE IF EXISTS `" + MySQLDSParser.getMySQLDBName() + "`");
        } finally {
            con.close();
        }
        dropped = true;
    }
}
