// Stand-in for the maker's custom view data: the table model a custom view answers.
package com.adventnet.customview;

public class ViewData
{
	private final Object model;

	ViewData(Object model)
	{
		this.model = model;
	}

	/** A com.adventnet.idioms.tablenavigator.TableNavigatorModel (also a javax.swing.table.TableModel). */
	public Object getModel()
	{
		return model;
	}
}
