// Stand-in for the maker's com.adventnet.ds.query.QueryConstructionException: a query could not be turned into SQL.
package com.adventnet.ds.query;

public class QueryConstructionException extends Exception {
    public QueryConstructionException(String message) {
        super(message);
    }
}
