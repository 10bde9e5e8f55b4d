package com.adventnet.sd.pm.server;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sd.pm.server.util.MySQLDSParser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Drops the test database (pq.db.name) once per JVM, before the first test that uses it, so the
 * persistence stand-in loads schema and seed afresh and each run starts clean; runs the tests' own SQL.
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

    /** Runs the statements on the program's database. */
    public static void sql(String... statements) throws Exception
    {
        Connection c = RelationalAPI.getInstance().getConnection();
        try {
            Statement s = c.createStatement();
            for (int i = 0; i < statements.length; i++) {
                s.executeUpdate(statements[i]);
            }
        } finally {
            c.close();
        }
    }

    /** The first column of the query's first row, or null. */
    public static String query(String sql) throws Exception
    {
        Connection c = RelationalAPI.getInstance().getConnection();
        try {
            ResultSet rs = c.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            c.close();
        }
    }
}
