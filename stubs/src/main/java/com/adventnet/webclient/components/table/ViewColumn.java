// Stand-in for the maker's web table view column: a column of a table view, named as in the table model.
package com.adventnet.webclient.components.table;

public class ViewColumn
{
	private String columnName;

	public ViewColumn(String columnName)
	{
		this.columnName = columnName;
	}

	public String getColumnName()
	{
		return columnName;
	}
}
