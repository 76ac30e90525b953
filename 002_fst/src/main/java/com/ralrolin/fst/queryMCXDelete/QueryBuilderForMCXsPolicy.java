/*
 * Queries MCX objects whose physicalid is in a set fixed at construction. BuildQuery turns the set
 * into a match-list where clause. It passes that clause, the type, the page size and the limit to
 * QueryServices.queryMCX, and returns the resulting iterator. PageExtractDataForMCXsPolicy then
 * reads the physicalid, policy and state selects from that iterator.
 */
package com.ralrolin.fst.queryMCXDelete;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.QueryBuilder;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.Util;
import com.ralrolin.fst.deleteMCX.ConstantsDeleteFstMCXs;
import com.ralrolin.fst.query.QueryServices;

import java.util.Set;

import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.util.StringList;

public class QueryBuilderForMCXsPolicy extends QueryBuilder {

	Set<String>	_listMCXPIDs ;
	
	public QueryBuilderForMCXsPolicy(Set<String> listMCXPIDs) {
		_listMCXPIDs = listMCXPIDs; 

	}

	public QueryIterator BuildQuery(Context ctx) throws Exception {
		QueryIterator qi = null;
		TracesFst.Trace(3, "->QueryBuilderForMCXsPolicy::BuildQuery()");
		
		// Where clause
		String whereClause = buildMCXPIDsMatchList_WhereClause(_listMCXPIDs);
	
		// The same page size caps how many objects buildMCXsPolicyData reads per call.
		short pageSize = Constants._PAGE_SIZE_; 
		String type 	= Constants._TYPING_;	
		StringList listSelectBusStore = new StringList();
		// These selects must use the same keys the extractor passes to getSelectData, or its
		// values come back missing.
		listSelectBusStore.add( "physicalid" );
		listSelectBusStore.add( ConstantsDeleteFstMCXs._POLICY_FOR_QUERY );
		listSelectBusStore.add( ConstantsDeleteFstMCXs._STATE_ );
		
		qi = QueryServices.queryMCX(ctx, pageSize, Constants.limit(), whereClause, listSelectBusStore, null, type);
		
		TracesFst.Trace(3, "->QueryBuilderForMCXsPolicy::BuildQuery()");
		return qi;		
	} //end BuildQuery
	
	
	
	/**
	 * Builds the where clause matching the given MCX physical ids.
	 * @param setofMCXPIDs
	 * @return the where clause
	 */
	public static String buildMCXPIDsMatchList_WhereClause(Set<String> setofMCXPIDs){
		
		String strWhere = "";
		
		TracesFst.Trace(3, "->QueryBuilderForMCXsPolicy::buildMCXPIDsMatchList_WhereClause()");

		// The set is turned into an array, so the id order in the clause follows the set's
		// iteration order.
		strWhere += QueryServices.BuildMatchListForClause(Util.set2Array(setofMCXPIDs), "physicalid");

		TracesFst.Trace(2, "WhereClause MCXPIDs: " + strWhere);
		TracesFst.Trace(3, "<-QueryBuilderForMCXsPolicy::buildMCXPIDsMatchList_WhereClause()");

		return strWhere;
	} //end buildMCXPIDsMatchList_WhereClause
	
} //end class
