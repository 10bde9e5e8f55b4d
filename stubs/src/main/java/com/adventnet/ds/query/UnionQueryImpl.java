// Stand-in for the maker's com.adventnet.ds.query.UnionQueryImpl: UNION (or UNION ALL when duplicates are kept) of two queries.
package com.adventnet.ds.query;

public class UnionQueryImpl implements Query {
    SelectQuery first, second;
    boolean retainDuplicates;

    public UnionQueryImpl(SelectQuery first, SelectQuery second, boolean retainDuplicates) {
        this.first = first;
        this.second = second;
        this.retainDuplicates = retainDuplicates;
    }

    public String toString() {
        return "(" + first + ") UNION " + (retainDuplicates ? "ALL " : "") + "(" + second + ")";
    }
}
