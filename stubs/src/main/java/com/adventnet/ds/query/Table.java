// Stand-in for the maker's com.adventnet.ds.query.Table: the base table of a SelectQuery.
package com.adventnet.ds.query;

public class Table {
    String name;

    public Table(String name) {
        this.name = name;
    }

    public String toString() {
        return "`" + name + "`";
    }
}
