// Stand-in for the maker's web table data model: a table navigator model from rows (lists of values) and column
// names (ScanReportDataProvider casts it to TableNavigatorModel).
package com.adventnet.webclient.components.table.di;

import com.adventnet.idioms.tablenavigator.DefaultTableNavigatorModel;

import java.util.List;
import java.util.Vector;

public class DefaultTableModel extends DefaultTableNavigatorModel
{
	public DefaultTableModel(List rows, List columnNames)
	{
		super(new Vector(rows), new Vector(columnNames));
	}
}
