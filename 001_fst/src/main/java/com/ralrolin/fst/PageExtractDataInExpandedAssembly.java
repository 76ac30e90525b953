package com.ralrolin.fst;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.ExpansionIterator;

/** This object is in charge of extracting data in every page of an output. */
public class PageExtractDataInExpandedAssembly {
	// ---------------------------------------------------------------------------------------------------------------------------------
	// ********************************************************************************
	// Data members
	// ********************************************************************************
	/** The built dico mapping pid of SRs to info about SRs. */
	Map<String, SRInfo> _SRPID2SRInfo;
	/** The context. */
	Context _Ctx;

	//-----------------------------------------------------------------------------------------
	/** Get the built dico mapping pid of SRs to info about SRs. */
	public Map<String, SRInfo> get_SRPID2SRInfo() {
		// Returns the live map. It is cleared and refilled on each ExtractData call, so copy it
		// before processing the next page.
		return _SRPID2SRInfo;
	}

	// -----------------------------------------------------------------------------------------
	/** Constructor. */
	public PageExtractDataInExpandedAssembly(Context ictx){
		// The map is created once and reused for every page.
		_SRPID2SRInfo = new HashMap<String, SRInfo>();
		_Ctx = ictx;
	}

	// -----------------------------------------------------------------------------------------
	/** To recover the context. */
	public Context GetContext() {
		return _Ctx;
	}

	// -----------------------------------------------------------------------------------------
	/** Extract and process the data contained in an output page. */
	public void ExtractData(ExpansionIterator ipageOfBOObjects) throws Exception {
		// Each call replaces the previous page's content. Subclasses change how the map is filled
		// by overriding BuildSRsInfoFromAllMCXs.
		BuildSRsInfoFromAllMCXs(ipageOfBOObjects);
	}

	// -----------------------------------------------------------------------------------------
	/** Perform a first processing of the data. */
	protected void BuildSRsInfoFromAllMCXs(ExpansionIterator ipageOfBOObjects) throws Exception {
		// ************************************************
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
		// At level 3 the whole map is printed, which can be large for a full page.
		TracesFst.Trace(3, "_SRPID2SRInfo: " + _SRPID2SRInfo.toString());
	}

	// ---------------------------------------------------------------------------------------------------------------------------------
}
