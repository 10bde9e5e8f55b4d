// Stand-in for the maker's CLI library (com.adventnet.cli): thrown when a device refuses
// another CLI session because its connection limit is reached.
package com.adventnet.cli;

public class MaxConnectionException extends Exception {
    public MaxConnectionException(String message) {
        super(message);
    }
}
