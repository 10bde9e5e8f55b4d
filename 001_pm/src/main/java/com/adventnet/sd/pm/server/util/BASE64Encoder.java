package com.adventnet.sd.pm.server.util;

import java.util.Base64;

/**
 * Base64 for the Basic proxy login (user:password) DownloadHelper sends.
 */
public class BASE64Encoder
{
    public static String encode(String text)
    {
        if (text == null)
        {
            return null;
        }
        return Base64.getEncoder().encodeToString(text.getBytes());
    }
}
