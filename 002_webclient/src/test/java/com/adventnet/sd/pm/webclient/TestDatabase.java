package com.adventnet.sd.pm.webclient;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.Statement;

/** The web client tests' rows: statements run on the test database the program's own connection opens. */
public class TestDatabase
{
    /** Runs the statements in order on one connection. */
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
}
