package com.adventnet.sd.pm.webclient.common.ext;

import com.adventnet.idioms.tablenavigator.DefaultTableNavigatorModel;

import java.util.Vector;

/**
 * Table navigator model for rows built by the web client from one page of a larger view
 * (for example, a page of a custom view with extra columns added). It reports the total record
 * count of the whole view; when it holds fewer rows than that, its rows are the page shown.
 */
public class PMDefaultTableNavigatorModel extends DefaultTableNavigatorModel
{
	private long totalRecordsCount = -1;

	public PMDefaultTableNavigatorModel(Vector rows, Vector columns)
	{
		super(rows, columns);
	}

	public void setTotalRecordsCount(long totalRecordsCount)
	{
		this.totalRecordsCount = totalRecordsCount;
	}

	public long getTotalRecordsCount()
	{
		return totalRecordsCount < 0 ? super.getTotalRecordsCount() : totalRecordsCount;
	}

	protected int getFirstRow()
	{
		return rows.size() < getTotalRecordsCount() ? 0 : super.getFirstRow();
	}
}
