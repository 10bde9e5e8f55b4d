// Stand-in for the maker's com.adventnet.persistence.WritableDataObject: a DataObject of new rows read from DataObject XML (an element per row named after its table, attributes = columns).
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class WritableDataObject extends DataObject {
    public WritableDataObject(Element root) {
        read(root);
    }

    private void read(Element e) {
        if (MetaDataUtil.getTableDefinitionByName(e.getTagName()) != null) {
            Row row = new Row(MetaDataUtil.getTableDefinitionByName(e.getTagName()).getTableName());
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                row.set(a.getName(), a.getValue());
            }
            put(row, true);
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) read((Element) n);
        }
    }
}
