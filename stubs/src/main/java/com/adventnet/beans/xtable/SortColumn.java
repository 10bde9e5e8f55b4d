// Stand-in for the maker's table bean sort column: a column index of a table model and its direction.
package com.adventnet.beans.xtable;

public class SortColumn
{
	private int columnIndex;
	private boolean ascending;

	public SortColumn(int columnIndex, boolean ascending)
	{
		this.columnIndex = columnIndex;
		this.ascending = ascending;
	}

	public int getColumnIndex()
	{
		return columnIndex;
	}

	public boolean isAscending()
	{
		return ascending;
	}
}
