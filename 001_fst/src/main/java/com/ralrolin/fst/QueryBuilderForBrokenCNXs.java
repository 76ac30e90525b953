package com.ralrolin.fst;

import matrix.db.Context;
import matrix.db.QueryIterator;

// ############################################################################################
/** Query builder. */
public class QueryBuilderForBrokenCNXs extends QueryBuilder {
	// -----------------------------------------------------------------------------------------
	@Override
	public QueryIterator BuildQuery(Context ictx) throws Exception {
		//-----------------------
		// Query that give all SR.
		return QueryMakerServices.buildFsr_CNXsQuery(ictx, Constants._SRTypesManager._SR_TYPES_TO_RECOVER_);
	}
	// -----------------------------------------------------------------------------------------
}
// ############################################################################################
