// Stand-in for the maker's default table navigator model: rows held in memory (a Vector of Vectors),
// paged by showRange / setPageLength (all rows shown until then) and sorted by sortView.
package com.adventnet.idioms.tablenavigator;

import com.adventnet.beans.xtable.SortColumn;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DefaultTableNavigatorModel extends AbstractTableModel implements TableNavigatorModel
{
	protected Vector rows;
	protected Vector columns;
	private long start = 1;
	private long end = Long.MAX_VALUE;

	public DefaultTableNavigatorModel(Vector rows, Vector columns)
	{
		this.rows = rows == null ? new Vector() : rows;
		this.columns = columns == null ? new Vector() : columns;
	}

	/** Index in rows of the first row shown. */
	protected int getFirstRow()
	{
		return (int) (start - 1);
	}

	public int getRowCount()
	{
		long n = getEndIndex() - start + 1;
		return (int) Math.max(0, Math.min(n, rows.size() - getFirstRow()));
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	public String getColumnName(int column)
	{
		Object name = columns.get(column);
		return name == null ? null : name.toString();
	}

	/** null past the last row (ListHostsAction asks for row 0 of a list that may be empty). */
	public Object getValueAt(int row, int column)
	{
		if (getFirstRow() + row >= rows.size()) return null;
		List r = (List) rows.get(getFirstRow() + row);
		return column < r.size() ? r.get(column) : null;
	}

	public long getTotalRecordsCount()
	{
		return rows.size();
	}

	public void setPageLength(long length)
	{
		showRange(1, length);
	}

	public void showRange(long from, long to)
	{
		start = Math.max(1, from);
		end = to;
		fireTableDataChanged();
	}

	public long getStartIndex()
	{
		return start;
	}

	public long getEndIndex()
	{
		return Math.min(end, getTotalRecordsCount());
	}

	/** Sorts the rows by the given columns (first column first). */
	public void sortView(final SortColumn[] sortColumns)
	{
		Collections.sort(rows, new Comparator() {
			public int compare(Object a, Object b)
			{
				for (int i = 0; i < sortColumns.length; i++) {
					int c = sortColumns[i].getColumnIndex();
					int res = compareValues(((List) a).get(c), ((List) b).get(c));
					if (res != 0) {
						return sortColumns[i].isAscending() ? res : -res;
					}
				}
				return 0;
			}
		});
		fireTableDataChanged();
	}

	private static int compareValues(Object a, Object b)
	{
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Comparable && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}
}
