// Stand-in for the maker's CLI library (com.adventnet.cli.transport): the telnet/ssh transport
// could not reach the device; the message carries the network cause ("Connection refused", ...).
package com.adventnet.cli.transport;

public class ConnectException extends Exception {
    public ConnectException(String message) {
        super(message);
    }
}
