// Stand-in for the maker's com.adventnet.persistence.Persistence: the persistence service the code gets from PMUtil.getPersistenceAPI().
package com.adventnet.persistence;

import com.adventnet.ds.query.SelectQuery;

public interface Persistence {
    DataObject constructDataObject() throws DataAccessException;

    /** Rows of the query's tables (each table's columns as selected), grouped per table. */
    DataObject get(SelectQuery query) throws DataAccessException;

    /** Rows of the table matching a Criteria, or the row(s) matching a Row (on its primary key, else on the columns it has set). */
    DataObject get(String table, Object condition) throws DataAccessException;

    /** Writes the pending changes; new rows are inserted (generated keys filled in). */
    DataObject add(DataObject dataObject) throws DataAccessException;

    /** Writes the pending changes; new rows replace stored rows of the same key. */
    DataObject update(DataObject dataObject) throws DataAccessException;

    /** Deletes the rows matching a Criteria or a Row. */
    void delete(Object condition) throws DataAccessException;
}
