// Stand-in for the maker's com.adventnet.ds.query.SelectQuery: a SELECT built from columns, joins, criteria, sort, group by and range.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery extends Query {
    void addSelectColumn(Column column);

    void addSelectColumns(List columns);

    List getSelectColumns();

    void addJoin(Join join);

    void addSortColumn(SortColumn sortColumn);

    void addGroupByColumn(Column column);

    Criteria getCriteria();

    void setCriteria(Criteria criteria);

    void setRange(Range range);
}
