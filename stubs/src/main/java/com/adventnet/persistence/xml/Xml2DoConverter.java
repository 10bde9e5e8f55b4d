// Stand-in for the maker's com.adventnet.persistence.xml.Xml2DoConverter: parses DataObject XML (as agents send it) into a DataObject of new rows.
package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.WritableDataObject;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class Xml2DoConverter {
    public static DataObject transform(InputSource source) throws DataAccessException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            f.setExpandEntityReferences(false);
            return new WritableDataObject(f.newDocumentBuilder().parse(source).getDocumentElement());
        } catch (Exception e) {
            DataAccessException x = new DataAccessException("Cannot read DataObject XML: " + e);
            x.initCause(e);
            throw x;
        }
    }
}
