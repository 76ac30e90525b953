/*
 * Builds the MCX query whose where clause matches the semantic relations' V_TargetPIDs attribute
 * against the stored fastener ids. It selects the MCX physical id and, for each incoming semantic
 * relation, its id, target PIDs, role and target types. PageExtractDataForFstInfo reads these
 * select keys from the returned iterator, so a renamed or removed selectable here must also change
 * there.
 */
package com.ralrolin.fst.fstInfo;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.QueryBuilder;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.Util;
import com.ralrolin.fst.query.QueryServices;

import java.util.Set;

import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.util.StringList;

// The purpose of this class is to standardize the query to be used for the MCX links having a TargetPID in the list
public class QueryBuilderForMCXsFromFstIDs extends QueryBuilder{
	/**
	 * The set is stored as passed, so later changes by the caller show up in the next BuildQuery.
	 */
	Set<String> _listFstIDs;
	
	public QueryBuilderForMCXsFromFstIDs(Set<String> iListFstIDs){
		_listFstIDs = iListFstIDs;
	}
	
	@Override
	public QueryIterator BuildQuery(Context iCtx) throws Exception {
		TracesFst.Trace(3,"->QueryBuilderForMCXsFromFstIDs::BuildQuery()");
        
		String iWhereClause = null;

		iWhereClause  = buildFstIDsMatchList_WhereClause(_listFstIDs);
        
		// The extractor also reads at most this same constant per page.
		short lPageSize= Constants._PAGE_SIZE_;
    
    StringList lSelectables = new StringList();
		lSelectables.add("physicalid"); // For the recovered entities (fasteners or sets)
		lSelectables.add("to[VPLMrel/VPMSemanticRelation].physicalid");
		lSelectables.add("to[VPLMrel/VPMSemanticRelation].attribute[VPLMatt/VPMSemanticRelation/V_TargetPIDs]");
    lSelectables.add("to[VPLMrel/VPMSemanticRelation].attribute[VPLMatt/VPMSemanticRelation/V_Role]");
    lSelectables.add("to[VPLMrel/VPMSemanticRelation].attribute[VPLMatt/VPMSemanticRelation/V_TargetTypes]"); //To know the type of the PLMEntity targeted by the SR 
    
		     
    long start_Query_LnkID = 0;
		QueryIterator lQueryIterator;
		start_Query_LnkID = System.currentTimeMillis();
		// Typing, page size and limit all come from Constants rather than from the caller.
		String lTyping = Constants._TYPING_;
		
    //QueryServices allow to query MCX
		lQueryIterator = QueryServices.queryMCX(iCtx, lPageSize, Constants.limit(), iWhereClause, lSelectables, null, lTyping);
		
    long time_Query_LnkID = System.currentTimeMillis();
		TracesFst.Trace(3,"->QueryBuilderForMCXsFromFstIDs::BuildQuery()");
		return lQueryIterator;
	}

	/**
	 * Static so the clause can be built from any id set without an instance.
	 */
	public static String buildFstIDsMatchList_WhereClause(Set<String> iListFstIDs)
    {
		TracesFst.Trace(3,"->QueryBuilderForMCXsFromFstIDs::buildFstIDsMatchList_WhereClause()");
		String oWhereClause = "";
		// The set is turned into an array, and QueryServices forms a match-list clause on the
		// V_TargetPIDs attribute, appended to an initially empty string.
		oWhereClause += QueryServices.BuildMatchListForClause(Util.set2Array(iListFstIDs), "to[VPLMrel/VPMSemanticRelation].attribute[VPLMatt/VPMSemanticRelation/V_TargetPIDs]");
		TracesFst.Trace(2,"WhereClause FstIDs: "+oWhereClause);
		TracesFst.Trace(3,"<-QueryBuilderForMCXsFromFstIDs::buildFstIDsMatchList_WhereClause()");
		return oWhereClause;		
	}
}
