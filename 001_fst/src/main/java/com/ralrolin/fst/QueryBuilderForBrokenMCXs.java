package com.ralrolin.fst;

import matrix.db.Context;
import matrix.db.QueryIterator;

// ############################################################################################
/** Query builder. */
public class QueryBuilderForBrokenMCXs extends QueryBuilder {
	// -----------------------------------------------------------------------------------------
	@Override
	public QueryIterator BuildQuery(Context ictx) throws Exception {
		//-----------------------
		// Query that give all SR.
		return QueryMakerServices.buildFsr_MCXsQuery(ictx, Constants._SRTypesManager._SR_TYPES_TO_RECOVER_);
	}

	// -----------------------------------------------------------------------------------------
}

// ############################################################################################
