// Stand-in for the maker's com.adventnet.ds.query.Criteria: column-comparator-value terms joined by AND/OR (a query as value: IN / NOT IN its rows); toString() is the SQL, matches() tests a Row in memory.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.persistence.Row;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Criteria implements QueryConstants {
    Column column;
    Object value;
    int comparator;
    Criteria left, right;
    String op;

    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
    }

    private Criteria(Criteria left, String op, Criteria right) {
        this.left = left;
        this.op = op;
        this.right = right;
    }

    public Criteria and(Criteria other) {
        if (other == null) return this;
        return new Criteria(this, "AND", other);
    }

    public Criteria or(Criteria other) {
        if (other == null) return this;
        return new Criteria(this, "OR", other);
    }

    /** The (first) column this criteria tests. */
    public Column getColumn() {
        return op != null ? left.getColumn() : column;
    }

    /** The value as a list when it is an array or collection (its null elements are no values), else null. */
    private List values() {
        List l = null;
        if (value instanceof Collection) {
            l = new ArrayList((Collection) value);
            l.removeAll(Collections.singleton(null));
        } else if (value != null && value.getClass().isArray()) {
            l = new ArrayList();
            for (int i = 0; i < Array.getLength(value); i++) if (Array.get(value, i) != null) l.add(Array.get(value, i));
        } else if (comparator == IN || comparator == NOT_IN) {
            l = new ArrayList();
            l.add(value);
        }
        return l;
    }

    private int cmp() {
        if (values() == null) return comparator;
        return (comparator == NOT_EQUAL || comparator == NOT_IN) ? NOT_IN : IN;
    }

    public String toString() {
        if (op != null) return "(" + left + " " + op + " " + right + ")";
        String lhs = column.expr();
        int c = cmp();
        if (value instanceof Column) return lhs + " " + sqlOp(c) + " " + ((Column) value).expr();
        if (value instanceof Query) return lhs + (c == NOT_EQUAL || c == NOT_IN ? " NOT IN (" : " IN (") + value + ")";
        if (value == null) return lhs + ((c == EQUAL || c == LIKE) ? " IS NULL" : " IS NOT NULL");
        ColumnDefinition cd = column.definition();
        if (c == IN || c == NOT_IN) {
            List l = values();
            if (l.isEmpty()) return c == IN ? "1=0" : "1=1";
            StringBuffer sb = new StringBuffer(lhs).append(c == IN ? " IN (" : " NOT IN (");
            for (int i = 0; i < l.size(); i++) sb.append(i > 0 ? "," : "").append(literal(cd, l.get(i)));
            return sb.append(')').toString();
        }
        if (c == LIKE || c == NOT_LIKE) return lhs + " " + sqlOp(c) + " " + literal(null, value.toString().replace('*', '%'));
        return lhs + " " + sqlOp(c) + " " + literal(cd, value);
    }

    private static String sqlOp(int c) {
        String[] ops = {"=", "<>", "LIKE", "NOT LIKE", ">=", ">", "<=", "<"};
        return c < ops.length ? ops[c] : "=";
    }

    private static String literal(ColumnDefinition cd, Object v) {
        if (cd != null) v = cd.convert(v);
        if (v == null) return "NULL";
        if (v instanceof Boolean) return ((Boolean) v).booleanValue() ? "1" : "0";
        if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
        if (v instanceof Number) return v.toString();
        return "'" + v.toString().replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /** Evaluates this criteria on a row in memory (column names looked up on the row). */
    public boolean matches(Row row) {
        if (op != null) return "AND".equals(op) ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
        Object a = row.get(column.getColumnName());
        Object b = value instanceof Column ? row.get(((Column) value).getColumnName()) : value;
        int c = cmp();
        if (c == IN || c == NOT_IN) {
            List l = values();
            boolean found = false;
            for (int i = 0; i < l.size() && !found; i++) found = compare(a, l.get(i)) == 0;
            return found == (c == IN);
        }
        if (b == null || a == null) return (c == EQUAL || c == LIKE) ? a == b : (c == NOT_EQUAL || c == NOT_LIKE) && a != b;
        if (c == LIKE || c == NOT_LIKE) {
            String re = "\\Q" + b.toString().replace("*", "\\E.*\\Q").replace("%", "\\E.*\\Q") + "\\E";
            return a.toString().toLowerCase().matches(re.toLowerCase()) == (c == LIKE);
        }
        int r = compare(a, b);
        switch (c) {
            case NOT_EQUAL: return r != 0;
            case GREATER_EQUAL: return r >= 0;
            case GREATER_THAN: return r > 0;
            case LESS_EQUAL: return r <= 0;
            case LESS_THAN: return r < 0;
            default: return r == 0;
        }
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : (a == null ? -1 : 1);
        BigDecimal x = number(a), y = number(b);
        if (x != null && y != null) return x.compareTo(y);
        return a.toString().compareToIgnoreCase(b.toString());
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Boolean) return ((Boolean) o).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        if (!(o instanceof Number) && !(o instanceof String)) return null;
        try {
            return new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
