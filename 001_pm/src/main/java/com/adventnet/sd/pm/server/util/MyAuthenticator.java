package com.adventnet.sd.pm.server.util;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the proxy's request for a login with the user and password of the
 * proxy configuration (DownloadHelper sets it as the default Authenticator).
 */
public class MyAuthenticator extends Authenticator
{
    private String user;
    private String password;

    public MyAuthenticator(String user, String password)
    {
        this.user = user;
        this.password = password;
    }

    protected PasswordAuthentication getPasswordAuthentication()
    {
        // the login is the proxy's: never hand it to the server at the far end
        if (this.user == null || getRequestorType() != RequestorType.PROXY)
        {
            return null;
        }
        char[] pass = (this.password == null) ? new char[0] : this.password.toCharArray();
        return new PasswordAuthentication(this.user, pass);
    }
}
