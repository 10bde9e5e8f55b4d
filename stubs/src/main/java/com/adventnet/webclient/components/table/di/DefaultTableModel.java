// Stand-in for the maker's web table data model: a Swing table model from rows (lists of values) and column names.
package com.adventnet.webclient.components.table.di;

import java.util.List;
import java.util.Vector;

public class DefaultTableModel extends javax.swing.table.DefaultTableModel
{
	public DefaultTableModel(List rows, List columnNames)
	{
		super(new Vector(columnNames), 0);
		for (int i = 0; i < rows.size(); i++) {
			addRow(new Vector((List) rows.get(i)));
		}
	}
}
