package com.adventnet.sd.pm.server.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;

/**
 * A mail part held in memory: the body text of a mail or a report attachment.
 * Text is kept as UTF-8, and a text type without a charset is marked so.
 */
public class ByteArrayDataSource implements DataSource
{
    private String name;
    private byte[] data;
    private String type;

    public ByteArrayDataSource(String name, byte[] data, String type)
    {
        this.name = name;
        this.data = (data == null) ? new byte[0] : data;
        this.type = type;
    }

    public ByteArrayDataSource(String name, String data, String type)
    {
        this.name = name;
        try
        {
            this.data = (data == null) ? new byte[0] : data.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            this.data = data.getBytes();
        }
        this.type = type;
        if (type != null && type.startsWith("text/") && type.toLowerCase().indexOf("charset") == -1)
        {
            this.type = type + "; charset=UTF-8";
        }
    }

    public InputStream getInputStream() throws IOException
    {
        return new ByteArrayInputStream(this.data);
    }

    public OutputStream getOutputStream() throws IOException
    {
        throw new IOException("ByteArrayDataSource " + this.name + " is read only");
    }

    public String getContentType()
    {
        return this.type;
    }

    public String getName()
    {
        return this.name;
    }
}
