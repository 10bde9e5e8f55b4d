package com.adventnet.sd.pm.xml;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This will converts the patch XML information (secure patch
 * nonsecure patch, etc., to the DataObject program.
 *
 */

public class Xml2DoConverter
{
    private static Logger logger = Logger.getLogger( Xml2DoConverter.class.getName() );

    /**
     * XML to DataObject convertion method.
     * @param xmlfile XML file name 
     * @return DataObject - XML equivelant DataObject
     * @exception SAXException when while XML parsing any error occurs
     * @exception IOException when while I/O operation any error occurs
     * @exception DataAccessException when any DB operation operation any error occurs
     */
    public static DataObject transform ( String xmlfile ) throws SAXException,  IOException, DataAccessException
    {
        // The parser is chosen by file-name suffix alone, and the match is case-sensitive. Only
        // names ending in one of these three go to XmlParser; every other name, even one that
        // isn't a patch file, goes to LinuxXmlParser. A null name throws NullPointerException.
        if ((xmlfile.toString().endsWith("mssecure.xml")) || (xmlfile.toString().endsWith("msproduct.xml")) || (xmlfile.toString().endsWith("msnonsecure.xml")))
        {
            logger.log(Level.INFO, "Calling ms parser");
            return new XmlParser().transform ( xmlfile );
        }
        else
        {
            logger.log(Level.INFO, "Calling linux parser");
            return new LinuxXmlParser().transform ( xmlfile );
        }
    }

    /**
     * XML to DataObject convertion method.
     * @param inputSource inputsource  
     * @return DataObject - XML equivelant DataObject
     * @exception SAXException when while XML parsing any error occurs
     * @exception IOException when while I/O operation any error occurs
     * @exception DataAccessException when any DB operation operation any error occurs
     */
    public static DataObject transform ( InputSource inputSource, String patchtype) throws SAXException,  IOException, DataAccessException
    {
	// An InputSource carries no file name to test, so the caller names the type instead. The match
	// is exact and case-sensitive. A null or unknown type falls through to LinuxXmlParser.
	if ("Windows".equals(patchtype) || "MSNS".equals(patchtype))
        {
            logger.log(Level.INFO, "Calling ms parser");
            return new XmlParser().transform ( inputSource );
        }
        else
        {
            logger.log(Level.INFO, "Calling linux parser");
            return new LinuxXmlParser().transform ( inputSource );
        }
    }


    /**
     * XML to DataObject convertion method.
     * @param xmlurl XML file url 
     * @return DataObject - XML equivelant DataObject
     * @exception SAXException when while XML parsing any error occurs
     * @exception IOException when while I/O operation any error occurs
     * @exception DataAccessException when any DB operation operation any error occurs
     */
    public static DataObject transform(URL xmlurl) throws SAXException,IOException,DataAccessException {
        // The suffix is tested against the whole URL string. A query or fragment after the file
        // name therefore sends even an ms file to LinuxXmlParser.
        if((xmlurl.toString().endsWith("mssecure.xml")) || (xmlurl.toString().endsWith("msproduct.xml")) || (xmlurl.toString().endsWith("msnonsecure.xml"))) {
            logger.log(Level.INFO, "Calling ms parser");
            return new XmlParser().transform(xmlurl);
        }else {
            logger.log(Level.INFO, "Calling linux parser");
            return new LinuxXmlParser().transform(xmlurl);
        }

     }

}
