// Stand-in for the maker's table navigator model: a Swing table model showing one range (page)
// of its records; row indexes of TableModel calls are relative to the range shown.
package com.adventnet.idioms.tablenavigator;

import com.adventnet.beans.rangenavigator.NavigationModel;

import javax.swing.table.TableModel;

public interface TableNavigatorModel extends TableModel, NavigationModel
{
	/** Shows the records from..to (1-based, inclusive). */
	void showRange(long from, long to);

	long getStartIndex();

	long getEndIndex();
}
