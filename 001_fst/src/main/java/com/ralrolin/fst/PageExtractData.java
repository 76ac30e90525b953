package com.ralrolin.fst;

import matrix.db.Context;
import matrix.db.QueryIterator;

/** This object is in charge of extracting data in every page of an output. */
public abstract class PageExtractData {
	// ---------------------------------------------------------------------------------------------------------------------------------
	// ********************************************************************************
	// Data member.
	// ********************************************************************************
	/** The context. */
	protected Context _Ctx;

	// -----------------------------------------------------------------------------------------
	/** Constructor. */
	public PageExtractData(Context ictx){
		// Subclasses read the context through _Ctx or GetContext(). It is stored without any
		// check.
		_Ctx = ictx;
	}

	// -----------------------------------------------------------------------------------------
	/** Extract and process the data contained in an output page. */
	abstract public void ExtractData(QueryIterator iqi) throws Exception;

	// -----------------------------------------------------------------------------------------
	/** To recover the context. */
	public Context GetContext() {
		// Returns the same context given to the constructor.
		return _Ctx;
	}

// ---------------------------------------------------------------------------------------------------------------------------------
}
