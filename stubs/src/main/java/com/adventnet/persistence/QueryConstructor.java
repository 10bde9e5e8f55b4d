// Stand-in for the maker's com.adventnet.persistence.QueryConstructor: a query over several tables joined along their foreign keys.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.List;

public class QueryConstructor {
    /** All columns of the tables; each table after the first is inner-joined to an earlier one by a foreign key (either direction). */
    public static SelectQuery get(List tables, Criteria criteria) throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table((String) tables.get(0)));
        sq.addSelectColumn(new Column((String) tables.get(0), "*"));
        for (int i = 1; i < tables.size(); i++) {
            String t = (String) tables.get(i);
            Join join = null;
            for (int j = 0; j < i && join == null; j++) {
                String u = (String) tables.get(j);
                join = fkJoin(u, t, u, t);
                if (join == null) join = fkJoin(t, u, u, t);
            }
            if (join == null) throw new DataAccessException("No foreign key joins " + t + " to " + tables.subList(0, i));
            sq.addJoin(join);
            sq.addSelectColumn(new Column(t, "*"));
        }
        sq.setCriteria(criteria);
        return sq;
    }

    /** Join from 'from' to 'to' when child refers to parent by a foreign key. */
    private static Join fkJoin(String child, String parent, String from, String to) {
        TableDefinition td = MetaDataUtil.getTableDefinitionByName(child);
        List fks = td == null ? null : td.getForeignKeys();
        for (int k = 0; fks != null && k < fks.size(); k++) {
            String[] fk = (String[]) fks.get(k);
            if (fk[1].equalsIgnoreCase(parent)) {
                String[] c = {fk[0]}, p = {fk[2]};
                return child.equals(from) ? new Join(from, to, c, p, Join.INNER_JOIN) : new Join(from, to, p, c, Join.INNER_JOIN);
            }
        }
        return null;
    }
}
