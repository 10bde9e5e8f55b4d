// Stand-in for the maker's com.adventnet.persistence.PersistenceException: the persistence service (e.g. its transaction manager) is unavailable.
package com.adventnet.persistence;

public class PersistenceException extends Exception {
    public PersistenceException(String message, Exception cause) {
        super(message, cause);
    }
}
