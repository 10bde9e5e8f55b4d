// Stand-in for the maker's com.adventnet.persistence.DataAccessException: a persistence operation failed.
package com.adventnet.persistence;

public class DataAccessException extends Exception {
    public DataAccessException(String message) {
        super(message);
    }
}
