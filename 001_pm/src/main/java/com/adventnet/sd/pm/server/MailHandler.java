/*
 * Contract for sending mail, with the message settings given as Properties.
 */
package com.adventnet.sd.pm.server;

import java.util.Properties;

public interface MailHandler {
    public void sendMail(Properties props);
}
