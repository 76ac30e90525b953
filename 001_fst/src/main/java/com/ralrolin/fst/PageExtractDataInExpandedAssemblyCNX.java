/*
 * Turns each expanded page into SR information through the connection-based builder instead of the
 * MCX-based one. Callers still call the inherited ExtractData, which dispatches to this override.
 */
package com.ralrolin.fst;

import matrix.db.Context;
import matrix.db.ExpansionIterator;

/////////////////////////////////////////////////////////////////////////////////////////
public class PageExtractDataInExpandedAssemblyCNX extends PageExtractDataInExpandedAssembly {
	//-----------------------------------------------------------------------------------------
	public PageExtractDataInExpandedAssemblyCNX(Context ictx){
		// The base constructor creates the SR map that each page refills and stores the context
		// that the builder uses.
		super(ictx);
	}

	// -----------------------------------------------------------------------------------------
	@Override protected void BuildSRsInfoFromAllMCXs(ExpansionIterator ipageOfBOObjects) throws Exception {
		// ************************************************
		// *******************************************
		// Initialization
		// *******************************************
		_SRPID2SRInfo.clear();
		// *******************************************
		// Build data to process.
		// *******************************************
		QueryMakerServices.buildSRsInfoFromAllCNXs(_Ctx, ipageOfBOObjects, Constants._PAGE_SIZE_, _SRPID2SRInfo);
		// ************************************************
		TracesFst.Trace(1, _SRPID2SRInfo.size() + " SRs " + Constants._SRTypesManager.getForPrint_SR_TYPES_TO_RECOVER_INFO_() + " found.");
		// The whole map is dumped only at trace level 3; level 1 above gives just the count.
		TracesFst.Trace(3, "_SRPID2SRInfo: " + _SRPID2SRInfo.toString());
	}

	//---------------------------------------------------------------------------------------------------------------------------------
}
