// Stand-in for the maker's com.adventnet.db.persistence.metadata.ColumnDefinition: one column as the database's JDBC metadata describes it.
package com.adventnet.db.persistence.metadata;

import java.math.BigDecimal;
import java.sql.Types;

public class ColumnDefinition {
    String name, dataType;
    int sqlType;
    boolean autoIncrement;

    ColumnDefinition(String name, int sqlType, String typeName, int size, boolean autoIncrement) {
        this.name = name;
        this.autoIncrement = autoIncrement;
        if (sqlType == Types.BIT || sqlType == Types.BOOLEAN || (sqlType == Types.TINYINT && size == 1)) {
            sqlType = Types.BOOLEAN;
            dataType = "BOOLEAN";
        } else if (sqlType == Types.TINYINT || sqlType == Types.SMALLINT || sqlType == Types.INTEGER) {
            sqlType = Types.INTEGER;
            dataType = "INTEGER";
        } else if (sqlType == Types.REAL) {
            dataType = "FLOAT";
        } else if (sqlType == Types.TIMESTAMP) {
            dataType = "DATETIME";
        } else {
            dataType = typeName.toUpperCase();
        }
        this.sqlType = sqlType;
    }

    public String getColumnName() {
        return name;
    }

    /** Type name as the reports expect: BIGINT, INTEGER, BOOLEAN, FLOAT, DOUBLE, DATE, DATETIME, VARCHAR ... */
    public String getDataType() {
        return dataType;
    }

    public int getSqlType() {
        return sqlType;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    /** The value as this column's Java type (Integer, Long, Boolean, String, ...); unconvertible values are returned unchanged. */
    public Object convert(Object v) {
        if (v == null) return null;
        boolean text = sqlType == Types.CHAR || sqlType == Types.VARCHAR || sqlType == Types.LONGVARCHAR || sqlType == Types.CLOB;
        if (!text && v instanceof String && ((String) v).trim().length() == 0) return null;
        try {
            switch (sqlType) {
                case Types.INTEGER:
                    return v instanceof Integer ? v : new Integer(number(v).intValue());
                case Types.BIGINT:
                    return v instanceof Long ? v : new Long(number(v).longValue());
                case Types.BOOLEAN:
                    if (v instanceof Boolean) return v;
                    String s = v.toString().trim();
                    if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes")) return Boolean.TRUE;
                    if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no")) return Boolean.FALSE;
                    return Boolean.valueOf(number(v).intValue() != 0);
                case Types.DOUBLE:
                case Types.FLOAT:
                    return v instanceof Double ? v : new Double(number(v).doubleValue());
                case Types.REAL:
                    return v instanceof Float ? v : new Float(number(v).floatValue());
                case Types.DECIMAL:
                case Types.NUMERIC:
                    return number(v);
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                case Types.CLOB:
                    return v instanceof byte[] ? new String((byte[]) v, "UTF-8") : v.toString();
                default:
                    return v;
            }
        } catch (Exception e) {
            return v;
        }
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Boolean) return ((Boolean) v).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        return new BigDecimal(v.toString().trim());
    }
}
