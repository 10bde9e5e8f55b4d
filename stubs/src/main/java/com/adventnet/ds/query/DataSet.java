// Stand-in for the maker's com.adventnet.ds.query.DataSet: the open result of RelationalAPI.executeQuery, read by 1-based index.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DataSet {
    private ResultSet rs;
    private Statement st;

    public DataSet(ResultSet rs, Statement st) {
        this.rs = rs;
        this.st = st;
    }

    public boolean next() throws SQLException {
        return rs.next();
    }

    /** Column value; COUNT(..) columns come back as Integer as the callers expect. */
    public Object getValue(int index) throws SQLException {
        Object v = rs.getObject(index);
        if (v instanceof Long && rs.getMetaData().getColumnLabel(index).toUpperCase().startsWith("COUNT(")) {
            v = new Integer(((Long) v).intValue());
        }
        return v;
    }

    public int getInt(int index) {
        try {
            return rs.getInt(index);
        } catch (SQLException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public long getLong(int index) {
        try {
            return rs.getLong(index);
        } catch (SQLException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public int getColumnCount() throws SQLException {
        return rs.getMetaData().getColumnCount();
    }

    public String getColumnName(int index) throws SQLException {
        return rs.getMetaData().getColumnLabel(index);
    }

    public void close() {
        try {
            rs.close();
            st.close();
        } catch (SQLException e) {
            // already closed
        }
    }
}
