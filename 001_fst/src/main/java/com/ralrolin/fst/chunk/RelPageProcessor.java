/*
 * Abstract base for walking a relationship query iterator one page at a time. It keeps the
 * iterator and the selectable list given at construction. Subclasses supply processPage to handle
 * one page of records.
 */
package com.ralrolin.fst.chunk;

import com.ralrolin.fst.query.Records;

import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

// The purpose of this class is to treat one page of the query relationship iterator result
public abstract class RelPageProcessor{
	  
	protected RelationshipQueryIterator _QueryIterator    = null;
	protected StringList                _Selectables      = null;
	
    RelPageProcessor(RelationshipQueryIterator aQueryIterator, StringList aSelectables){
		_QueryIterator = aQueryIterator;
		_Selectables   = aSelectables;
	}
	
	
	public abstract void processPage(Records iData);	
	
	public void processDataByPage(int aPageSize) throws MatrixException{
		int     oIdx=0;
		// Stops after aPageSize items or when the iterator is exhausted, so a later call continues
		// from the shared iterator's position.
		for(; (oIdx < aPageSize) && _QueryIterator.hasNext(); ++oIdx){
			RelationshipWithSelect rel = (RelationshipWithSelect)_QueryIterator.next();
			int oSz = _Selectables.size();
			for(int i = 0; i < oSz; i++){
			}
		}		
	}
	
}
