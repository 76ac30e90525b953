package com.ralrolin.fst;

import matrix.db.Context;
import matrix.db.ExpansionIterator;

// ############################################################################################
public class QueryBuilderToExpandandFindBrokenMCXs {
	// -----------------------------------------------------------------------------------------
	public ExpansionIterator BuildQuery(Context ictx, short iRootRecurseToLevel) throws Exception {
		//-----------------------
		// Query that give all SR.
		return QueryMakerServices.buildFsr_ToExpandandMCXsQuery(ictx, iRootRecurseToLevel, Constants._SRTypesManager._SR_TYPES_TO_RECOVER_);
	}

	// -----------------------------------------------------------------------------------------
}

// ############################################################################################
