/*
 * Extracts SR information from one page of an MCX query. Each ExtractData call empties the SR map
 * and refills it through QueryMakerServices.buildSRsInfoFromAllMCXs with the context and the page
 * iterator. The same map serves every page, so a caller must read it through get_SRPID2SRInfo
 * before extracting the next page.
 */
package com.ralrolin.fst;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.QueryIterator;

/////////////////////////////////////////////////////////////////////////////////////////
public class PageExtractDataMCXs extends PageExtractData {
	// ---------------------------------------------------------------------------------------------------------------------------------
	// ********************************************************************************
	// Data member
	// ********************************************************************************
	/** The built dico mapping pid of SRs to info about SRs. */
	Map<String, SRInfo> _SRPID2SRInfo;
	
	//-----------------------------------------------------------------------------------------
	/** Get the built dico mapping pid of SRs to info about SRs. */
	public Map<String, SRInfo> get_SRPID2SRInfo() {
		// Returns the map itself, not a copy, so its contents change on the next ExtractData call.
		return _SRPID2SRInfo;
	}

// ---------------------------------------------------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------
	/** Constructor. */
	public PageExtractDataMCXs(Context iCtx){
		// The base class keeps the context that the builder is given.
		super(iCtx);
		// Created once here and reused for every page; the builder clears it before each page.
		_SRPID2SRInfo = new HashMap<String, SRInfo>();
	}

	// -----------------------------------------------------------------------------------------
	/** Extract data in the page. */
	@Override public void ExtractData(QueryIterator ipageOfBOObjects) throws Exception {
		// Any exception from the query or the builder propagates to the caller.
		BuildSRsInfoFromAllMCXs(ipageOfBOObjects);
	}

	// -----------------------------------------------------------------------------------------
	/** Private method to analyze the data. */
	private void BuildSRsInfoFromAllMCXs(QueryIterator ipageOfBOObjects) throws Exception {
		// *******************************************
		// Initialization
		// *******************************************
		_SRPID2SRInfo.clear();
		// *******************************************
		// Build data to process.
		// *******************************************
		QueryMakerServices.buildSRsInfoFromAllMCXs(_Ctx, ipageOfBOObjects, Constants._PAGE_SIZE_, _SRPID2SRInfo);
		// ************************************************
		TracesFst.Trace(1, _SRPID2SRInfo.size() + " SRs " + Constants._SRTypesManager.getForPrint_SR_TYPES_TO_RECOVER_INFO_() + " found.");
		// The whole map is dumped only at trace level 3; level 1 above gives just the count.
		TracesFst.Trace(3, "_SRPID2SRInfo: " + _SRPID2SRInfo.toString());
	}


// ---------------------------------------------------------------------------------------------------------------------------------
}
