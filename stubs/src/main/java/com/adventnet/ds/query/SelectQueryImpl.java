// Stand-in for the maker's com.adventnet.ds.query.SelectQueryImpl: holds the parts of a SELECT; toString() is its MySQL text.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectQueryImpl implements SelectQuery {
    Table table;
    List columns = new ArrayList(), joins = new ArrayList(), sorts = new ArrayList(), groupBy = new ArrayList();
    Criteria criteria;
    Range range;

    public SelectQueryImpl(Table table) {
        this.table = table;
    }

    public void addSelectColumn(Column column) {
        columns.add(column);
    }

    public void addSelectColumns(List list) {
        columns.addAll(list);
    }

    public List getSelectColumns() {
        return columns;
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public void addSortColumn(SortColumn sortColumn) {
        sorts.add(sortColumn);
    }

    public void addGroupByColumn(Column column) {
        groupBy.add(column);
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("SELECT ");
        for (int i = 0; i < columns.size(); i++) {
            if (((Column) columns.get(i)).distinct) {
                sb.append("DISTINCT ");
                break;
            }
        }
        for (int i = 0; i < columns.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(((Column) columns.get(i)).select());
        }
        if (columns.isEmpty()) sb.append('*');
        sb.append(" FROM ").append(table);
        Set present = new HashSet();
        present.add(table.name);
        // A join whose ON names a table joined later waits until that table is in (MySQL needs it in scope).
        List pending = new ArrayList(joins);
        while (!pending.isEmpty()) {
            int k = 0;
            while (k < pending.size() && !((Join) pending.get(k)).ready(present)) k++;
            sb.append(((Join) pending.remove(k < pending.size() ? k : 0)).toSQL(present));
        }
        if (criteria != null) sb.append(" WHERE ").append(criteria);
        list(sb, " GROUP BY ", groupBy);
        for (int i = 0; i < sorts.size(); i++) sb.append(i == 0 ? " ORDER BY " : ", ").append(sort((SortColumn) sorts.get(i)));
        if (range != null) sb.append(range);
        return sb.toString();
    }

    /** A sort on a select column's alias (e.g. of MAX(..) or a renamed column) orders by that alias. */
    private String sort(SortColumn s) {
        for (int i = 0; i < columns.size(); i++) {
            Column c = (Column) columns.get(i);
            if (c.columnAlias != null && c.columnAlias.equalsIgnoreCase(s.column.columnName) && (c.function != null || !c.columnAlias.equalsIgnoreCase(c.columnName))
                    && (s.column.tableAlias == null || s.column.tableAlias.equals(c.tableAlias))) {
                return "`" + c.columnAlias + "`" + (s.ascending ? " ASC" : " DESC");
            }
        }
        return s.toString();
    }

    private static void list(StringBuffer sb, String keyword, List items) {
        for (int i = 0; i < items.size(); i++) sb.append(i == 0 ? keyword : ", ").append(items.get(i));
    }
}
