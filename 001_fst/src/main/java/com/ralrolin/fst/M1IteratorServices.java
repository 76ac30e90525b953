/*
 * Closes relationship or business-object query iterators from cleanup code; a null iterator is
 * left alone.
 */
package com.ralrolin.fst;

import matrix.db.QueryIterator;
import matrix.db.RelationshipQueryIterator;

/** Utility functions */
public class M1IteratorServices {
	// -----------------------------------------------------------------------------------------
	public static void closeIterator(RelationshipQueryIterator riter) {
		// Any exception thrown by close is swallowed, so cleanup never aborts the caller.
		try {
			if( null != riter)				riter.close();
		} catch (Exception ex) {}
	}

	// -----------------------------------------------------------------------------------------
	public static void closeIterator(QueryIterator iter){
		try {
			if (iter != null	)	iter.close();
		} catch (Exception ex) {}
	}
}
