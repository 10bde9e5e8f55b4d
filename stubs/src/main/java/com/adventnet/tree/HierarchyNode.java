// Stand-in for the maker's hierarchy tree node: a Swing tree node carrying the DataObject of its rows.
package com.adventnet.tree;

import com.adventnet.persistence.DataObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class HierarchyNode extends DefaultMutableTreeNode
{
	private DataObject dataObject;

	public HierarchyNode(DataObject dataObject)
	{
		this.dataObject = dataObject;
	}

	public DataObject getDataObject()
	{
		return dataObject;
	}
}
