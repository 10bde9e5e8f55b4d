// Stand-in for the maker's com.adventnet.persistence.Row: the column values of one row of a table (values typed from the database's metadata).
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Row {
    private static long lastPlaceholder;
    /** placeholder -> generated value, for placeholders copied into rows of other DataObjects. */
    static final Map RESOLVED = new HashMap();

    /** What the generated key of a new row holds until the row is written: not a number, since callers tell a new row's key by its class. */
    static final class GeneratedKey {
        private final long id;
        GeneratedKey(long id) { this.id = id; }
        public boolean equals(Object o) { return o instanceof GeneratedKey && ((GeneratedKey) o).id == id; }
        public int hashCode() { return (int) id; }
        public String toString() { return String.valueOf(-id); }
    }

    String table;
    Map values = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    /** values as stored in the database; null while the row is new. */
    Map original;
    private TableDefinition def;

    public Row(String table) {
        this.table = table;
    }

    /** The value; for the unset generated key of a new row, a negative placeholder that add() replaces everywhere in its DataObject. */
    public Object get(String column) {
        Object v = values.get(column);
        if (v == null && original == null && !values.containsKey(column)) {
            ColumnDefinition cd = column(column);
            if (cd != null && cd.isAutoIncrement()) {
                synchronized (RESOLVED) {
                    v = new GeneratedKey(++lastPlaceholder);
                }
                values.put(cd.getColumnName(), v);
            }
        }
        return v;
    }

    public void set(String column, Object value) {
        ColumnDefinition cd = column(column);
        values.put(cd != null ? cd.getColumnName() : column, cd != null && !isPlaceholder(value) ? cd.convert(value) : value);
    }

    TableDefinition definition() {
        if (def == null) def = MetaDataUtil.getTableDefinitionByName(table);
        return def;
    }

    private ColumnDefinition column(String column) {
        TableDefinition td = definition();
        return td == null ? null : td.getColumnDefinitionByName(column);
    }

    static boolean isPlaceholder(Object v) {
        return v instanceof GeneratedKey;
    }

    /** Replaces placeholders whose real value is known. */
    void resolve() {
        for (Iterator it = values.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (isPlaceholder(e.getValue())) {
                Object real;
                synchronized (RESOLVED) {
                    real = RESOLVED.get(e.getValue());
                }
                if (real != null) e.setValue(real);
            }
        }
    }

    /** Primary-key values as text, or null when the table has no key or a key column is unset. */
    String key() {
        TableDefinition td = definition();
        if (td == null || td.getPrimaryKeys().isEmpty()) return null;
        StringBuffer sb = new StringBuffer(td.getTableName());
        List pk = td.getPrimaryKeys();
        for (int i = 0; i < pk.size(); i++) {
            Object v = values.get(pk.get(i));
            if (v == null) return null;
            sb.append('\u0001').append(v);
        }
        return sb.toString();
    }

    /** True when every column set on the probe has the same value here. */
    boolean matches(Row probe) {
        if (!table.equalsIgnoreCase(probe.table)) return false;
        for (Iterator it = probe.values.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getValue() != null && !String.valueOf(e.getValue()).equals(String.valueOf(values.get(e.getKey())))) return false;
        }
        return true;
    }

    /** Same database row: same primary key when both have one, else the probe's columns match. */
    boolean sameRow(Row probe, String probeKey) {
        String k = probeKey == null ? null : key();
        return k != null ? k.equals(probeKey) : matches(probe);
    }

    void stored() {
        original = new HashMap(values);
    }

    public String toString() {
        return table + values;
    }
}
