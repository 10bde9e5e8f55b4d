// Stand-in for the maker's com.adventnet.ds.query.Join: an INNER (2) or LEFT (1) join on column pairs or on a Criteria.
package com.adventnet.ds.query;

import java.util.Set;

public class Join {
    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;
    String table1, table2, alias1, alias2;
    String[] cols1, cols2;
    Criteria criteria;
    int type;

    public Join(String table1, String table2, String[] cols1, String[] cols2, int type) {
        this(table1, table2, cols1, cols2, table1, table2, type);
    }

    public Join(String table1, String table2, String[] cols1, String[] cols2, String alias1, String alias2, int type) {
        this.table1 = table1;
        this.table2 = table2;
        this.cols1 = cols1;
        this.cols2 = cols2;
        this.alias1 = alias1;
        this.alias2 = alias2;
        this.type = type;
    }

    public Join(String table1, String table2, Criteria criteria, int type) {
        this(table1, table2, null, null, type);
        this.criteria = criteria;
    }

    /** Whether every table the ON criteria names is already in the query, or is the one this join brings in. */
    boolean ready(Set present) {
        if (criteria == null) return true;
        String a = !present.contains(alias2) || present.contains(alias1) ? alias2 : alias1;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("`([^`]+)`\\.").matcher(criteria.toString());
        while (m.find()) {
            if (!present.contains(m.group(1)) && !m.group(1).equals(a)) return false;
        }
        return true;
    }

    /** SQL of this join; the table not yet in the query (normally the second) is the one joined. */
    String toSQL(Set present) {
        boolean second = !present.contains(alias2) || present.contains(alias1);
        String t = second ? table2 : table1, a = second ? alias2 : alias1;
        present.add(a);
        StringBuffer sb = new StringBuffer(type == LEFT_JOIN ? " LEFT JOIN `" : " INNER JOIN `").append(t).append('`');
        if (!a.equals(t)) sb.append(" `").append(a).append('`');
        sb.append(" ON ");
        if (criteria != null) return sb.append(criteria).toString();
        for (int i = 0; i < cols1.length; i++) {
            if (i > 0) sb.append(" AND ");
            sb.append(new Column(alias1, cols1[i]).expr()).append(" = ").append(new Column(alias2, cols2[i]).expr());
        }
        return sb.toString();
    }
}
