// Stand-in for the maker's com.adventnet.db.persistence.metadata.TableDefinition: columns, primary key and foreign keys of a table, from JDBC metadata.
package com.adventnet.db.persistence.metadata;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TableDefinition {
    String name;
    List columns = new ArrayList(), primaryKeys = new ArrayList(), foreignKeys = new ArrayList();
    Map byName = new TreeMap(String.CASE_INSENSITIVE_ORDER);

    public TableDefinition(DatabaseMetaData md, String catalog, String name) throws SQLException {
        this.name = name;
        ResultSet rs = md.getColumns(catalog, null, name, "%");
        while (rs.next()) {
            ColumnDefinition cd = new ColumnDefinition(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME"),
                    rs.getInt("COLUMN_SIZE"), "YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT")));
            columns.add(cd);
            byName.put(cd.name, cd);
        }
        rs.close();
        rs = md.getPrimaryKeys(catalog, null, name);
        String[] pk = new String[64];
        int n = 0;
        while (rs.next()) {
            pk[rs.getInt("KEY_SEQ") - 1] = rs.getString("COLUMN_NAME");
            n++;
        }
        rs.close();
        for (int i = 0; i < n; i++) primaryKeys.add(pk[i]);
        rs = md.getImportedKeys(catalog, null, name);
        while (rs.next()) {
            foreignKeys.add(new String[] {rs.getString("FKCOLUMN_NAME"), rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME")});
        }
        rs.close();
    }

    public String getTableName() {
        return name;
    }

    public ColumnDefinition getColumnDefinitionByName(Object columnName) {
        return columnName == null ? null : (ColumnDefinition) byName.get(columnName.toString());
    }

    /** ColumnDefinitions in table order. */
    public List getColumnList() {
        return columns;
    }

    public List getPrimaryKeys() {
        return primaryKeys;
    }

    /** String[] {column, referenced table, referenced column} per foreign-key column. */
    public List getForeignKeys() {
        return foreignKeys;
    }
}
