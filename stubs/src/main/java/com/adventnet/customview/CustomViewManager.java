// Stand-in for the maker's custom view manager: runs the request's SelectQuery (joins, criteria, sort columns
// as the query says) through the persistence stand-in and answers its rows as a pageable table navigator model.
package com.adventnet.customview;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.idioms.tablenavigator.DefaultTableNavigatorModel;

import java.sql.Connection;
import java.util.Vector;

public class CustomViewManager
{
	public CustomViewManager()
	{
	}

	/** Column names are the query's column labels (alias, else column name); all rows are shown until paged. */
	public ViewData getData(CustomViewRequest request) throws Exception
	{
		RelationalAPI api = RelationalAPI.getInstance();
		Connection con = api.getConnection();
		DataSet ds = null;
		try {
			ds = api.executeQuery(request.query, con);
			int n = ds.getColumnCount();
			Vector columns = new Vector();
			for (int i = 1; i <= n; i++) {
				columns.add(ds.getColumnName(i));
			}
			Vector rows = new Vector();
			while (ds.next()) {
				Vector row = new Vector(n);
				for (int i = 1; i <= n; i++) {
					row.add(ds.getValue(i));
				}
				rows.add(row);
			}
			return new ViewData(new DefaultTableNavigatorModel(rows, columns));
		} finally {
			if (ds != null) {
				ds.close();
			}
			con.close();
		}
	}
}
