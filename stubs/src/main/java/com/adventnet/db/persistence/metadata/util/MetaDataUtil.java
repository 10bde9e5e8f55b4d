// Stand-in for the maker's com.adventnet.db.persistence.metadata.util.MetaDataUtil: table definitions read from the database's JDBC metadata, cached per table.
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MetaDataUtil {
    private static final Logger LOG = Logger.getLogger(MetaDataUtil.class.getName());
    private static Map names, defs = new HashMap();

    /** The definition of the table (name matched ignoring case), or null when the database has no such table. */
    public static synchronized TableDefinition getTableDefinitionByName(String table) {
        if (table == null) return null;
        if (defs.containsKey(table)) return (TableDefinition) defs.get(table);
        TableDefinition td = null;
        Connection c = null;
        try {
            c = RelationalAPI.getInstance().getConnection();
            DatabaseMetaData md = c.getMetaData();
            if (names == null) {
                names = new TreeMap(String.CASE_INSENSITIVE_ORDER);
                ResultSet rs = md.getTables(c.getCatalog(), null, "%", new String[] {"TABLE"});
                while (rs.next()) names.put(rs.getString("TABLE_NAME"), rs.getString("TABLE_NAME"));
                rs.close();
            }
            String real = (String) names.get(table);
            if (real != null) td = new TableDefinition(md, c.getCatalog(), real);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Cannot read the metadata of " + table, e);
            return null;
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception e) {
                // ignore
            }
        }
        defs.put(table, td);
        return td;
    }
}
