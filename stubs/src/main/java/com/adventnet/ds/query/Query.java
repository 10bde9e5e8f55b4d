// Stand-in for the maker's com.adventnet.ds.query.Query: a query that RelationalAPI can run (toString() gives its SQL).
package com.adventnet.ds.query;

public interface Query {
}
