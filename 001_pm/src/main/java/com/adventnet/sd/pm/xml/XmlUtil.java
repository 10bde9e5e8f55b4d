package com.adventnet.sd.pm.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM documents for the XML the server exchanges with agents and reads from the
 * update server. Parsing reads no external DTD or entity.
 */
public class XmlUtil
{
    private static Logger logger = Logger.getLogger(XmlUtil.class.getName());

    private static DocumentBuilder newBuilder() throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }

    /** An empty document to build a request or message in. */
    public static Document createNewDocument()
    {
        try
        {
            return newBuilder().newDocument();
        }
        catch (ParserConfigurationException e)
        {
            logger.log(Level.SEVERE, "No XML parser available", e);
            throw new IllegalStateException("No XML parser available: " + e.getMessage());
        }
    }

    /** Parses the XML read from the stream (which it closes) into a document. */
    public static Document parseAndCreateDocument(InputStream in) throws SAXException, IOException
    {
        try
        {
            return parseAndCreateDocument(new InputSource(in));
        }
        finally
        {
            in.close();
        }
    }

    static Document parseAndCreateDocument(InputSource source) throws SAXException, IOException
    {
        try
        {
            return newBuilder().parse(source);
        }
        catch (ParserConfigurationException e)
        {
            throw new SAXException("No XML parser available", e);
        }
    }
}
