// Stand-in for the maker's com.adventnet.ds.query.Range: rows start..start+count-1 of a result (start counts from 1).
package com.adventnet.ds.query;

public class Range {
    int start, count;

    public Range(int start, int count) {
        this.start = start;
        this.count = count;
    }

    public String toString() {
        return " LIMIT " + count + " OFFSET " + Math.max(start - 1, 0);
    }
}
