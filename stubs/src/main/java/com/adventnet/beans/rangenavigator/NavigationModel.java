// Stand-in for the maker's range navigator bean: the paging side of a table model
// (how many records in all, how many shown per page).
package com.adventnet.beans.rangenavigator;

public interface NavigationModel
{
	/** Number of records the model holds in all pages. */
	long getTotalRecordsCount();

	/** Shows the first page of the given length. */
	void setPageLength(long length);
}
