// Stand-in for the maker's com.adventnet.db.api.RelationalAPI: opens the MariaDB/MySQL database (creating it and loading conf/schema.sql and conf/seed.sql when empty), gives connections and runs queries.
package com.adventnet.db.api;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RelationalAPI {
    private static final Logger LOG = Logger.getLogger(RelationalAPI.class.getName());
    private static RelationalAPI instance;
    private String url, user, password;

    public static synchronized RelationalAPI getInstance() {
        if (instance == null) instance = new RelationalAPI();
        return instance;
    }

    /** A new connection to the product database (the caller closes it). */
    public Connection getConnection() throws SQLException {
        if (url == null) open();
        return DriverManager.getConnection(url, user, password);
    }

    private synchronized void open() throws SQLException {
        if (url != null) return;
        String home = com.adventnet.mfw.Starter.getServerRoot();
        Properties p = new Properties();
        try {
            FileInputStream in = new FileInputStream(new File(home, "conf/database.properties"));
            p.load(in);
            in.close();
        } catch (IOException e) {
            LOG.log(Level.WARNING, "No conf/database.properties under " + home + ", using defaults");
        }
        String db = System.getProperty("pq.db.name", p.getProperty("db.name", "patchquest"));
        String base = "jdbc:mysql://" + p.getProperty("db.host", "127.0.0.1") + ":" + p.getProperty("db.port", "3306") + "/";
        String opts = "?useUnicode=true&characterEncoding=UTF-8&useSSL=false&zeroDateTimeBehavior=convertToNull";
        user = p.getProperty("db.user", "root");
        password = p.getProperty("db.password", "");
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException("MySQL JDBC driver missing: " + e);
        }
        Connection c = DriverManager.getConnection(base + opts, user, password);
        try {
            c.createStatement().execute("CREATE DATABASE IF NOT EXISTS `" + db + "`");
            c.setCatalog(db);
            ResultSet rs = c.getMetaData().getTables(db, null, "%", new String[] {"TABLE"});
            boolean empty = !rs.next();
            rs.close();
            if (empty) {
                load(c, new File(home, "conf/schema.sql"));
                load(c, new File(home, "conf/seed.sql"));
            }
        } finally {
            c.close();
        }
        url = base + db + opts;
        LOG.log(Level.INFO, "Database " + db + " opened at " + base);
    }

    /** Runs a SQL file whose statements end with ';' at the end of a line. */
    private static void load(Connection c, File f) throws SQLException {
        if (!f.exists()) {
            LOG.log(Level.WARNING, "Missing " + f);
            return;
        }
        String text;
        try {
            byte[] b = new byte[(int) f.length()];
            FileInputStream in = new FileInputStream(f);
            for (int n = 0; n < b.length; ) n += in.read(b, n, b.length - n);
            in.close();
            text = new String(b, "UTF-8");
        } catch (IOException e) {
            throw new SQLException("Cannot read " + f + ": " + e);
        }
        String[] stmts = text.split(";[ \\t]*\\r?(\\n|$)");
        Statement st = c.createStatement();
        for (int i = 0; i < stmts.length; i++) {
            if (stmts[i].replaceAll("(?m)^\\s*--.*$", "").trim().length() > 0) st.execute(stmts[i]);
        }
        st.close();
        LOG.log(Level.INFO, "Loaded " + f + " (" + stmts.length + " statements)");
    }

    /**
     * The SQL of a query for JasperReports, which finds its fields by ResultSetMetaData.getColumnName: the query is
     * wrapped as a derived table so that the column aliases are the column names (the LIMIT keeps its ORDER BY).
     */
    public String getSelectSQL(SelectQuery query) {
        String sql = query.toString();
        return "SELECT * FROM (" + sql + (sql.toUpperCase().indexOf(" LIMIT ") < 0 ? " LIMIT 18446744073709551615" : "")
            + ") pq_report";
    }

    public DataSet executeQuery(Query query, Connection connection) throws QueryConstructionException, SQLException {
        if (query == null) throw new QueryConstructionException("No query");
        Statement st = connection.createStatement();
        return new DataSet(st.executeQuery(query.toString()), st);
    }
}
