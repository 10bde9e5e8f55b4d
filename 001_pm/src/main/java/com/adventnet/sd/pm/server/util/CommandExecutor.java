package com.adventnet.sd.pm.server.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads an SQL dump (for example a vulnerability-database update from the Central Repository Server)
 * into the PatchQuest database named in conf/database.properties, one statement at a time.
 */
public class CommandExecutor {

    private static Logger logger = Logger.getLogger(CommandExecutor.class.getName());

    public static void dumpData(String fileName) throws IOException, SQLException, ClassNotFoundException {
        MySQLDSParser.parseFile();
        Class.forName("org.gjt.mm.mysql.Driver");
        String url = "jdbc:mysql://" + MySQLDSParser.getMySQLHost() + ":" + MySQLDSParser.getMySQLPort() + "/"
                + MySQLDSParser.getMySQLDBName() + "?useUnicode=true&characterEncoding=UTF-8&useSSL=false";
        PushbackReader in = new PushbackReader(new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8")), 2);
        int count = 0;
        try {
            Connection con = DriverManager.getConnection(url, MySQLDSParser.getMySQLUser(), MySQLDSParser.getMySQLPassword());
            try {
                Statement st = con.createStatement();
                StringBuffer sql = new StringBuffer();
                String stmt;
                while ((stmt = nextStatement(in, sql)) != null) {
                    if (stmt.length() > 0) {
                        st.execute(stmt);
                        count++;
                    }
                }
                st.close();
            } finally {
                con.close();
            }
        } finally {
            in.close();
        }
        logger.log(Level.INFO, "Executed " + count + " SQL statements from " + fileName);
    }

    /**
     * Reads the next statement: text up to a ';' outside quotes and comments. Comments are dropped,
     * except MySQL's executable comments. Answers null at the end of the input.
     */
    private static String nextStatement(PushbackReader in, StringBuffer sql) throws IOException {
        sql.setLength(0);
        int quote = 0;
        int c;
        while ((c = in.read()) != -1) {
            if (quote != 0) {
                sql.append((char) c);
                if (c == '\\') {
                    int n = in.read();
                    if (n != -1) {
                        sql.append((char) n);
                    }
                } else if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"' || c == '`') {
                quote = c;
                sql.append((char) c);
            } else if (c == ';') {
                return sql.toString().trim();
            } else if (c == '#') {
                skipLine(in);
            } else if (c == '-' && peek(in) == '-') {
                in.read();
                int n = in.read();
                if (n == -1 || Character.isWhitespace((char) n)) {
                    if (n != '\n') {
                        skipLine(in);
                    }
                } else {
                    sql.append("--");
                    in.unread(n);
                }
            } else if (c == '/' && peek(in) == '*') {
                in.read();
                boolean keep = peek(in) == '!';
                if (keep) {
                    sql.append("/*");
                }
                int prev = 0;
                while ((c = in.read()) != -1 && !(prev == '*' && c == '/')) {
                    if (keep) {
                        sql.append((char) c);
                    }
                    prev = c;
                }
                if (keep) {
                    sql.append('/');
                }
                sql.append(' ');
            } else {
                sql.append((char) c);
            }
        }
        String rest = sql.toString().trim();
        return (rest.length() > 0) ? rest : null;
    }

    private static int peek(PushbackReader in) throws IOException {
        int c = in.read();
        if (c != -1) {
            in.unread(c);
        }
        return c;
    }

    private static void skipLine(PushbackReader in) throws IOException {
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
        }
    }
}
