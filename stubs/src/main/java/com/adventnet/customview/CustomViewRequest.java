// Stand-in for the maker's custom view request: the SelectQuery a custom view is built from.
package com.adventnet.customview;

import com.adventnet.ds.query.SelectQuery;

public class CustomViewRequest
{
	final SelectQuery query;

	public CustomViewRequest(SelectQuery query)
	{
		this.query = query;
	}
}
