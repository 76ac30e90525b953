package com.ralrolin.fst;

import matrix.db.Context;
import matrix.db.QueryIterator;

// ############################################################################################
/** Query builder. Allow to inject different algorithms for the query. */
public abstract class QueryBuilder {
	// -----------------------------------------------------------------------------------------
	abstract public QueryIterator BuildQuery(Context ictx) throws Exception;

	// -----------------------------------------------------------------------------------------
}

// ############################################################################################
