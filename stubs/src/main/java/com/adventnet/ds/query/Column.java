// Stand-in for the maker's com.adventnet.ds.query.Column: a (table alias, column) term of a query, optionally COUNT/MAX/DISTINCT.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

public class Column {
    String tableAlias, columnName, columnAlias, function;
    Column inner;
    boolean distinct;

    public Column(String tableAlias, String columnName) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this(tableAlias, columnName);
        this.columnAlias = columnAlias;
    }

    private Column function(String f) {
        Column c = new Column(tableAlias, columnName);
        c.function = f;
        c.inner = this;
        return c;
    }

    public Column count() {
        return function("COUNT");
    }

    public Column maximum() {
        return function("MAX");
    }

    public Column distinct() {
        distinct = true;
        return this;
    }

    public String getColumnAlias() {
        return columnAlias != null ? columnAlias : columnName;
    }

    public void setColumnAlias(String alias) {
        columnAlias = alias;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String name) {
        columnName = name;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    /** java.sql.Types code of the column (from the database's metadata). */
    public int getType() {
        if ("COUNT".equals(function)) return java.sql.Types.INTEGER;
        if (inner != null) return inner.getType();
        ColumnDefinition cd = definition();
        return cd == null ? java.sql.Types.OTHER : cd.getSqlType();
    }

    ColumnDefinition definition() {
        TableDefinition td = tableAlias == null ? null : MetaDataUtil.getTableDefinitionByName(tableAlias);
        return td == null ? null : td.getColumnDefinitionByName(columnName);
    }

    String expr() {
        if (function != null) {
            return function + "(" + (inner.distinct ? "DISTINCT " : "") + inner.expr() + ")";
        }
        return (tableAlias != null ? "`" + tableAlias + "`." : "") + ("*".equals(columnName) ? "*" : "`" + columnName + "`");
    }

    String select() {
        String alias = columnAlias != null ? columnAlias : (function != null && !columnName.equals(inner.columnName) ? columnName : null);
        return expr() + (alias != null ? " AS `" + alias + "`" : "");
    }

    public String toString() {
        return expr();
    }
}
