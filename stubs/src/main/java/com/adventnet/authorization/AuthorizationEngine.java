// Stand-in for the maker's authorization framework: scopes queries to what the signed-in user may see.
package com.adventnet.authorization;

import com.adventnet.ds.query.SelectQuery;

public class AuthorizationEngine {

    /** Every signed-in user of this product sees all rows, so no scoping criteria are added: the query is left as is. */
    public static void scopeSelectQuery(SelectQuery query) {
    }
}
