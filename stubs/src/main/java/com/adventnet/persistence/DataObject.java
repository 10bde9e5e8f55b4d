// Stand-in for the maker's com.adventnet.persistence.DataObject: rows grouped per table, tracking which were added, changed and deleted until Persistence writes them.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataObject {
    Map tables = new LinkedHashMap();
    Set added = new HashSet(), changed = new HashSet();
    List deleted = new ArrayList();
    /** row -> rows read with it in the same result record (for getDataObject). */
    Map links = new HashMap();

    List list(String table) {
        List l = (List) tables.get(table);
        if (l == null) tables.put(table, l = new ArrayList());
        return l;
    }

    List allRows() {
        List all = new ArrayList();
        for (Iterator it = tables.values().iterator(); it.hasNext(); ) all.addAll((List) it.next());
        return all;
    }

    void put(Row row, boolean isNew) {
        list(row.table).add(row);
        if (isNew) added.add(row);
    }

    private Row find(String table, Row probe) {
        List l = (List) tables.get(table);
        for (int i = 0; l != null && i < l.size(); i++) {
            if (l.get(i) == probe) return probe;
        }
        String key = probe.key();
        for (int i = 0; l != null && i < l.size(); i++) {
            if (((Row) l.get(i)).sameRow(probe, key)) return (Row) l.get(i);
        }
        return null;
    }

    private void remove(Row row) {
        List l = (List) tables.get(row.table);
        for (int i = 0; l != null && i < l.size(); i++) {
            if (l.get(i) == row) l.remove(i--);
        }
        if (l != null && l.isEmpty()) tables.remove(row.table);
        changed.remove(row);
        if (!added.remove(row) && row.original != null) deleted.add(row);
    }

    public void addRow(Row row) throws DataAccessException {
        if (row == null) throw new DataAccessException("Null row");
        put(row, true);
    }

    public void updateRow(Row row) throws DataAccessException {
        Row r = find(row.table, row);
        if (r == null) {
            put(row, false);
            changed.add(row);
            return;
        }
        if (r != row) r.values.putAll(row.values);
        if (!added.contains(r)) changed.add(r);
    }

    public void deleteRow(Row row) throws DataAccessException {
        Row r = find(row.table, row);
        if (r != null) {
            remove(r);
        } else if (row.original != null) {
            deleted.add(row);
        }
    }

    public void deleteRows(String table, Criteria criteria) throws DataAccessException {
        for (Iterator it = getRows(table, criteria); it.hasNext(); ) remove((Row) it.next());
    }

    public boolean containsTable(String table) {
        return tables.containsKey(table);
    }

    public boolean isEmpty() {
        return tables.isEmpty() && deleted.isEmpty();
    }

    /** Number of rows of the table, -1 when there are none. */
    public int size(String table) {
        List l = (List) tables.get(table);
        return l == null ? -1 : l.size();
    }

    public Row getFirstRow(String table) throws DataAccessException {
        List l = (List) tables.get(table);
        return l == null ? null : (Row) l.get(0);
    }

    public Row getFirstRow(String table, Row condition) {
        List l = (List) tables.get(table);
        for (int i = 0; l != null && i < l.size(); i++) {
            if (((Row) l.get(i)).matches(condition)) return (Row) l.get(i);
        }
        return null;
    }

    public Object getFirstValue(String table, String column) {
        List l = (List) tables.get(table);
        return l == null ? null : ((Row) l.get(0)).get(column);
    }

    /** The row matching a Criteria, or the row that is the same database row as the given Row. */
    public Row getRow(String table, Object condition) throws DataAccessException {
        if (condition instanceof Criteria) {
            Iterator it = getRows(table, (Criteria) condition);
            return it.hasNext() ? (Row) it.next() : null;
        }
        return find(table, (Row) condition);
    }

    public Iterator getRows(String table) throws DataAccessException {
        return getRows(table, null);
    }

    public Iterator getRows(String table, Criteria criteria) throws DataAccessException {
        List result = new ArrayList();
        List l = (List) tables.get(table);
        for (int i = 0; l != null && i < l.size(); i++) {
            if (criteria == null || criteria.matches((Row) l.get(i))) result.add(l.get(i));
        }
        return result.iterator();
    }

    /** The row with the same primary key (or, without one, the same set columns). */
    public Row findRow(Row row) throws DataAccessException {
        return find(row.table, row);
    }

    /** The given row with the rows of the named tables that were read together with it. */
    public DataObject getDataObject(List tableNames, Row row) {
        DataObject d = new DataObject();
        d.put(row, false);
        Set with = (Set) links.get(row);
        for (Iterator it = with == null ? null : with.iterator(); it != null && it.hasNext(); ) {
            Row r = (Row) it.next();
            if (tableNames.contains(r.table)) d.put(r, false);
        }
        return d;
    }

    /** Takes over the rows of the other DataObject, with their pending changes; rows of the same key are replaced. */
    public void merge(DataObject other) {
        List all = other.allRows();
        for (int i = 0; i < all.size(); i++) {
            Row r = (Row) all.get(i);
            Row old = find(r.table, r);
            boolean wasAdded = false;
            if (old != null && old != r) {
                wasAdded = added.contains(old);
                list(old.table).remove(old);
                changed.remove(old);
                added.remove(old);
            }
            if (old != r) list(r.table).add(r);
            if (other.added.contains(r) || wasAdded) added.add(r);
            else if (other.changed.contains(r)) changed.add(r);
        }
        for (int i = 0; i < other.deleted.size(); i++) {
            Row r = (Row) other.deleted.get(i);
            Row old = find(r.table, r);
            if (old != null) remove(old);
            if (!deleted.contains(r)) deleted.add(r);
        }
        links.putAll(other.links);
    }

    /** What turns this DataObject's rows into the other's: its new rows added, differing rows changed, missing rows deleted. */
    public DataObject diff(DataObject target) {
        DataObject d = new DataObject();
        List mine = allRows(), theirs = target.allRows();
        Set matched = new HashSet();
        for (int i = 0; i < theirs.size(); i++) {
            Row n = (Row) theirs.get(i);
            Row o = find(n.table, n);
            if (o == null) {
                d.put(n, true);
                continue;
            }
            matched.add(o);
            if (!o.matches(n)) {
                Row u = new Row(o.table);
                u.values.putAll(o.values);
                u.values.putAll(n.values);
                u.original = o.original;
                d.put(u, false);
                d.changed.add(u);
            }
        }
        for (int i = 0; i < mine.size(); i++) {
            Row o = (Row) mine.get(i);
            if (!matched.contains(o) && o.original != null) d.deleted.add(o);
        }
        return d;
    }

    void link(List record) {
        for (int i = 0; i < record.size(); i++) {
            Set s = (Set) links.get(record.get(i));
            if (s == null) links.put(record.get(i), s = new LinkedHashSet());
            s.addAll(record);
            s.remove(record.get(i));
        }
    }

    public String toString() {
        return "DataObject" + tables + (deleted.isEmpty() ? "" : " deleted " + deleted);
    }
}
