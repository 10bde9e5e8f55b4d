// Stand-in for the maker's com.adventnet.ds.query.SortColumn: one ORDER BY term.
package com.adventnet.ds.query;

public class SortColumn {
    Column column;
    boolean ascending;

    public SortColumn(Column column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public SortColumn(String tableAlias, String columnName, boolean ascending) {
        this(new Column(tableAlias, columnName), ascending);
    }

    public String getColumnName() {
        return column.getColumnName();
    }

    public String getTableAlias() {
        return column.getTableAlias();
    }

    public String toString() {
        return column.expr() + (ascending ? " ASC" : " DESC");
    }
}
