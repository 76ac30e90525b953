package com.ralrolin.fst;

import matrix.db.BusinessObjectWithSelect;

/** object to process the result of a query on BOs. */
public interface IQueryProcessor {
	/**
	 * Called once per returned object; an exception stops the walk.
	 */
	void process(BusinessObjectWithSelect iBOWSel) throws Exception ;
}

// ############################################################################################
