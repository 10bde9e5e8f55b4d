package com.adventnet.sd.pm.xml;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.WritableDataObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads a Windows patch catalogue file (mssecure.xml, msnonsecure.xml, msproduct.xml)
 * into a DataObject. The catalogue is the DataObject XML the update server sends
 * (one element per row, element name = table, attributes = columns), plain or gzipped;
 * the DataObject holds its rows ready for Persistence.update.
 */
public class XmlParser
{
    private static Logger logger = Logger.getLogger(XmlParser.class.getName());

    public XmlParser()
    {
    }

    /**
     * @param source a file name or URL string, a java.net.URL or an org.xml.sax.InputSource
     */
    public DataObject transform(Object source) throws SAXException, IOException, DataAccessException
    {
        Document doc = null;
        if (source instanceof InputSource)
        {
            doc = XmlUtil.parseAndCreateDocument((InputSource) source);
        }
        else if (source instanceof URL)
        {
            doc = XmlUtil.parseAndCreateDocument(unzip(((URL) source).openStream()));
        }
        else if (source instanceof String)
        {
            String name = (String) source;
            InputStream in = new File(name).exists() ? (InputStream) new FileInputStream(name) : new URL(name).openStream();
            doc = XmlUtil.parseAndCreateDocument(unzip(in));
        }
        else
        {
            throw new IllegalArgumentException("Cannot read a catalogue from " + source);
        }
        logger.log(Level.INFO, "Read catalogue {0} ({1})", new Object[] {source, doc.getDocumentElement().getNodeName()});
        return new WritableDataObject(doc.getDocumentElement());
    }

    /** The stream itself, or its content when it is gzipped. */
    private static InputStream unzip(InputStream in) throws IOException
    {
        BufferedInputStream bin = new BufferedInputStream(in);
        bin.mark(2);
        int b1 = bin.read();
        int b2 = bin.read();
        bin.reset();
        if (b1 == 0x1f && b2 == 0x8b)
        {
            return new GZIPInputStream(bin);
        }
        return bin;
    }
}
