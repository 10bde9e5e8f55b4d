// Stand-in for the maker's persistence service implementation: reads DataObjects with SQL over JDBC and writes back exactly the rows added, changed and deleted.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PersistenceImpl implements Persistence {
    private static final Logger LOG = Logger.getLogger(PersistenceImpl.class.getName());

    public PersistenceImpl() {
    }

    public DataObject constructDataObject() throws DataAccessException {
        return new DataObject();
    }

    public DataObject get(SelectQuery query) throws DataAccessException {
        List cols = query.getSelectColumns();
        int selected = cols.size();
        boolean plain = true;
        for (int i = 0; i < selected; i++) plain &= ((Column) cols.get(i)).toString().indexOf('(') < 0;
        for (int i = 0; plain && i < selected; i++) {   // every table read needs its primary key to be written back
            Column c = (Column) cols.get(i);
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(c.getTableAlias());
            for (int k = 0; td != null && !"*".equals(c.getColumnName()) && k < td.getPrimaryKeys().size(); k++) {
                if (!selects(cols, c.getTableAlias(), (String) td.getPrimaryKeys().get(k))) {
                    cols.add(new Column(c.getTableAlias(), (String) td.getPrimaryKeys().get(k)));
                }
            }
        }
        String sql = query.toString();
        while (cols.size() > selected) cols.remove(cols.size() - 1);
        Connection c = null;
        try {
            c = DataAccess.borrow();
            Statement st = c.createStatement();
            DataObject d = read(st.executeQuery(sql));
            st.close();
            return d;
        } catch (SQLException e) {
            throw failure("Query failed: " + sql, e);
        } finally {
            DataAccess.release(c);
        }
    }

    private static boolean selects(List cols, String table, String column) {
        for (int i = 0; i < cols.size(); i++) {
            Column c = (Column) cols.get(i);
            if (table.equals(c.getTableAlias()) && (column.equalsIgnoreCase(c.getColumnName()) || "*".equals(c.getColumnName()))) return true;
        }
        return false;
    }

    /** Splits each result record into rows per table (a repeated column starts another row of that table), skipping all-null rows and rows already read. */
    private static DataObject read(ResultSet rs) throws SQLException {
        DataObject d = new DataObject();
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        String[] tables = new String[n + 1];
        ColumnDefinition[] defs = new ColumnDefinition[n + 1];
        for (int i = 1; i <= n; i++) {
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(md.getTableName(i));
            defs[i] = td == null ? null : td.getColumnDefinitionByName(md.getColumnName(i));
            if (defs[i] != null) tables[i] = td.getTableName();
        }
        Map seen = new HashMap();
        while (rs.next()) {
            Map current = new LinkedHashMap();
            List record = new ArrayList();
            for (int i = 1; i <= n; i++) {
                if (defs[i] == null) continue;
                Object v = defs[i].convert(rs.getObject(i));
                Row r = (Row) current.get(tables[i]);
                String name = defs[i].getColumnName();
                if (r != null && r.values.containsKey(name) && !String.valueOf(v).equals(String.valueOf(r.values.get(name)))) {
                    record.add(r);
                    r = null;
                }
                if (r == null) current.put(tables[i], r = new Row(tables[i]));
                r.values.put(name, v);
            }
            record.addAll(current.values());
            List kept = new ArrayList();
            for (int i = 0; i < record.size(); i++) {
                Row r = (Row) record.get(i);
                boolean allNull = true;
                for (Iterator it = r.values.values().iterator(); it.hasNext() && allNull; ) allNull = it.next() == null;
                if (allNull) continue;
                String key = r.key() != null ? r.key() : r.toString();
                Row old = (Row) seen.get(key);
                if (old == null) {
                    seen.put(key, old = r);
                    r.stored();
                    d.put(r, false);
                }
                kept.add(old);
            }
            d.link(kept);
        }
        rs.close();
        return d;
    }

    public DataObject get(String table, Object condition) throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table(table));
        sq.addSelectColumn(new Column(table, "*"));
        sq.setCriteria(condition instanceof Row ? criteria((Row) condition) : (Criteria) condition);
        return get(sq);
    }

    /** Criteria on the row's primary key when it is set, else on every column set. */
    static Criteria criteria(Row row) {
        TableDefinition td = row.definition();
        List cols = new ArrayList();
        if (td != null && row.key() != null && !Row.isPlaceholder(row.values.get(td.getPrimaryKeys().get(0)))) cols.addAll(td.getPrimaryKeys());
        else cols.addAll(row.values.keySet());
        Criteria c = null;
        for (int i = 0; i < cols.size(); i++) {
            Object v = row.values.get(cols.get(i));
            if (v == null) continue;
            Criteria t = new Criteria(new Column(row.table, (String) cols.get(i)), v, Criteria.EQUAL);
            c = c == null ? t : c.and(t);
        }
        return c;
    }

    public void delete(Object condition) throws DataAccessException {
        Criteria c = condition instanceof Row ? criteria((Row) condition) : (Criteria) condition;
        if (c == null) throw new DataAccessException("Refusing to delete without a condition: " + condition);
        String table = condition instanceof Row ? ((Row) condition).table : c.getColumn().getTableAlias();
        Connection con = null;
        try {
            con = DataAccess.borrow();
            Statement st = con.createStatement();
            st.executeUpdate("DELETE FROM `" + table + "` WHERE " + c);
            st.close();
        } catch (SQLException e) {
            throw failure("Delete from " + table + " failed", e);
        } finally {
            DataAccess.release(con);
        }
    }

    public DataObject add(DataObject d) throws DataAccessException {
        return write(d, false);
    }

    public DataObject update(DataObject d) throws DataAccessException {
        return write(d, true);
    }

    /** Deletes (children first), inserts (parents first, generated keys copied into the rows that hold the placeholder), updates; in one transaction. */
    private DataObject write(DataObject d, boolean upsert) throws DataAccessException {
        boolean own = !DataAccess.inTransaction(), done = false;
        Connection c = null;
        try {
            c = DataAccess.borrow();
            if (own) c.setAutoCommit(false);
            List rows = d.allRows();
            sort(d.deleted, true);
            for (int i = 0; i < d.deleted.size(); i++) {
                Row r = (Row) d.deleted.get(i);
                Row probe = new Row(r.table);
                probe.values.putAll(r.original != null ? r.original : r.values);
                execute(c, "DELETE FROM `" + r.table + "` WHERE " + criteria(probe), null);
            }
            sort(rows, false);
            for (int i = 0; i < rows.size(); i++) {
                Row r = (Row) rows.get(i);
                r.resolve();
                if (d.added.contains(r)) insert(c, r, upsert, rows);
                else if (d.changed.contains(r) || (r.original != null && !r.original.equals(r.values))) updateRow(c, r);
            }
            if (own) c.commit();
            done = true;
            for (int i = 0; i < rows.size(); i++) ((Row) rows.get(i)).stored();
            d.added.clear();
            d.changed.clear();
            d.deleted.clear();
            return d;
        } catch (SQLException e) {
            throw failure("Writing " + d + " failed", e);
        } finally {
            try {
                if (own && !done && c != null) c.rollback();
            } catch (SQLException e2) {
                // connection lost
            }
            DataAccess.release(c);
        }
    }

    private static void insert(Connection c, Row r, boolean upsert, List rows) throws SQLException {
        TableDefinition td = r.definition();
        if (td == null) throw new SQLException("No table " + r.table);
        ColumnDefinition generated = null;
        List cols = new ArrayList(), vals = new ArrayList();
        for (Iterator it = td.getColumnList().iterator(); it.hasNext(); ) {
            ColumnDefinition cd = (ColumnDefinition) it.next();
            Object v = r.values.get(cd.getColumnName());
            if (cd.isAutoIncrement() && (v == null || Row.isPlaceholder(v))) {
                generated = cd;
            } else if (r.values.containsKey(cd.getColumnName())) {
                cols.add(cd.getColumnName());
                vals.add(v);
            }
        }
        StringBuffer sql = new StringBuffer("INSERT INTO `").append(td.getTableName()).append("` (");
        StringBuffer marks = new StringBuffer(), upd = new StringBuffer();
        for (int i = 0; i < cols.size(); i++) {
            sql.append(i > 0 ? ", `" : "`").append(cols.get(i)).append('`');
            marks.append(i > 0 ? ", ?" : "?");
            if (!td.getPrimaryKeys().contains(cols.get(i))) upd.append(upd.length() > 0 ? ", `" : "`").append(cols.get(i)).append("` = VALUES(`").append(cols.get(i)).append("`)");
        }
        sql.append(") VALUES (").append(marks).append(')');
        if (upsert && generated == null) {
            if (upd.length() == 0) sql.insert(6, " IGNORE");
            else sql.append(" ON DUPLICATE KEY UPDATE ").append(upd);
        }
        if (generated == null) execute(c, sql.toString(), vals);
        else generated(c, sql.toString(), vals, r, generated, rows);
    }

    private static void generated(Connection c, String sql, List vals, Row r, ColumnDefinition cd, List rows) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        bind(ps, vals);
        ps.executeUpdate();
        ResultSet keys = ps.getGeneratedKeys();
        if (keys.next()) {
            Object placeholder = r.values.get(cd.getColumnName());
            Object real = cd.convert(keys.getObject(1));
            r.values.put(cd.getColumnName(), real);
            if (placeholder != null) {
                synchronized (Row.RESOLVED) {
                    if (Row.RESOLVED.size() > 100000) Row.RESOLVED.clear();
                    Row.RESOLVED.put(placeholder, real);
                }
                for (int i = 0; i < rows.size(); i++) ((Row) rows.get(i)).resolve();
            }
        }
        ps.close();
    }

    private static void updateRow(Connection c, Row r) throws SQLException {
        TableDefinition td = r.definition();
        if (td == null) throw new SQLException("No table " + r.table);
        StringBuffer sql = new StringBuffer("UPDATE `").append(td.getTableName()).append("` SET ");
        List vals = new ArrayList();
        for (Iterator it = r.values.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (td.getColumnDefinitionByName(e.getKey()) == null) continue;
            if (r.original != null && r.original.containsKey(e.getKey()) && String.valueOf(e.getValue()).equals(String.valueOf(r.original.get(e.getKey())))) continue;
            sql.append(vals.isEmpty() ? "`" : ", `").append(e.getKey()).append("` = ?");
            vals.add(e.getValue());
        }
        if (vals.isEmpty()) return;
        Row probe = new Row(r.table);
        probe.values.putAll(r.original != null ? r.original : r.values);
        Criteria where = criteria(probe);
        if (where == null) throw new SQLException("No key to update " + r);
        execute(c, sql.append(" WHERE ").append(where).toString(), vals);
    }

    private static void execute(Connection c, String sql, List vals) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        bind(ps, vals);
        ps.executeUpdate();
        ps.close();
    }

    private static void bind(PreparedStatement ps, List vals) throws SQLException {
        for (int i = 0; vals != null && i < vals.size(); i++) ps.setObject(i + 1, vals.get(i));
    }

    /** Orders rows so that referenced (parent) tables come first, or last when reverse. */
    private static void sort(List rows, final boolean reverse) {
        final Map depth = new HashMap();
        Collections.sort(rows, new Comparator() {
            public int compare(Object a, Object b) {
                int d = depth(((Row) a).table, depth, 0) - depth(((Row) b).table, depth, 0);
                return reverse ? -d : d;
            }
        });
    }

    private static int depth(String table, Map memo, int guard) {
        Integer m = (Integer) memo.get(table);
        if (m != null) return m.intValue();
        int d = 0;
        TableDefinition td = MetaDataUtil.getTableDefinitionByName(table);
        for (int i = 0; td != null && guard < 20 && i < td.getForeignKeys().size(); i++) {
            String parent = ((String[]) td.getForeignKeys().get(i))[1];
            if (!parent.equalsIgnoreCase(table)) d = Math.max(d, 1 + depth(parent, memo, guard + 1));
        }
        memo.put(table, new Integer(d));
        return d;
    }

    static DataAccessException failure(String message, Exception e) {
        LOG.log(Level.FINE, message, e);
        DataAccessException x = new DataAccessException(message + ": " + e.getMessage());
        x.initCause(e);
        return x;
    }
}
