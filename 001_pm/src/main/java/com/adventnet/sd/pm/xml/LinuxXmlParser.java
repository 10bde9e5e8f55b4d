package com.adventnet.sd.pm.xml;

/**
 * Reads a Linux patch catalogue file (any catalogue that is not one of the Windows
 * files) into a DataObject. Linux catalogues come in the same DataObject XML as the
 * Windows ones, so the reading is XmlParser's.
 */
public class LinuxXmlParser extends XmlParser
{
    public LinuxXmlParser()
    {
    }
}
