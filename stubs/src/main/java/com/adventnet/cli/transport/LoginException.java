// Stand-in for the maker's CLI library (com.adventnet.cli.transport): logging in to the device
// failed (wrong user name / password, or "Read timed out" waiting for a prompt).
package com.adventnet.cli.transport;

public class LoginException extends Exception {
    public LoginException(String message) {
        super(message);
    }
}
