// Stand-in for the maker's web table renderer: answers the properties (VALUE, HEADER, ...) a table view
// shows for each cell and header of a table navigator model.
package com.adventnet.webclient.components.table;

import com.adventnet.idioms.tablenavigator.TableNavigatorModel;

import java.util.Properties;

public abstract class TableRenderer
{
	public abstract Properties renderCell(TableNavigatorModel tableModel, int rowIndex, int columnIndex, ViewColumn viewColumn);

	public abstract Properties renderHeader(ViewColumn viewColumn);
}
