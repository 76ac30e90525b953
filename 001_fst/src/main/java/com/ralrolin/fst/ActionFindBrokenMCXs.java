/*
 * Finds MCXs whose pointed targets are broken, page by page, and writes them with their fastener
 * attributes and extra broken-link columns to the dump file. The constructor sets the MCX type and
 * output path, and Init splits and maps the requested attributes. For each page, RecoverData loads
 * that page's SR info, and TreateMCXs then computes and dumps the broken MCXs. Finally prints the
 * totals gathered across pages and closes the dump service. The header row is written only with
 * the first page, and later pages are appended without it.
 */
package com.ralrolin.fst;

import com.ralrolin.fst.MCX.MCXExtraAttributesService;
import com.ralrolin.fst.SRManager.SRTypesManager;
import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.StringList;

public class ActionFindBrokenMCXs extends ActionOnMCXs
{	
	String _MCXType = null;
	Parameters _SpecDumpParams = new Parameters() ;
	String _StrOutPath = null ;
	DumpMCXServices _dumpMCXService = null ;	
	StringList _FstM1Attrs = new StringList() ;
	StringList _MCXM1Attrs = new StringList() ;
	/**
	 * Both spec lists start with the physical id spec before Init passes them to the split of the
	 * requested attributes.
	 */
	StringList _MCXDumpSpecs = new StringList("physicalid");
	StringList _FstDumpSpecs = new StringList("Fastener.physicalid") ;
	/**
	 * Filled in the constructor with the broken-link type and count labels; their order is the
	 * order of the extra columns.
	 */
	StringList _ExtraDumpSpecs = new StringList() ;
	
	/**
	 * Turned off after the first dump so only the first page carries a header.
	 */
	Boolean _bBuildHeader = true ;
	int _nbPage = 1 ;

	/**
	 * Replaced by each RecoverData call, so it must be set before TreateMCXs runs; it is null
	 * until then.
	 */
	Map<String, SRInfo> _SRPID2SRsInfo = null ;
	/**
	 * Running totals across all pages, printed by Finally.
	 */
	int _nbTotal_SRs = 0 ;
	int _nbTotal_CNXs = 0 ;
	
	public ActionFindBrokenMCXs (Context Ctx, String MCXType, Parameters SpecDumpParams, String StrOutPath) throws Exception
	{
		super(Ctx) ;
		TracesFst.Trace(2, ">ActionFindBrokenMCXs::ActionFindBrokenMCXs");
		_ExtraDumpSpecs.add(Constants._Type_Broken_Links_Label_);
		_ExtraDumpSpecs.add(Constants._Nb_Broken_Links_Label_);

		_MCXType = MCXType ;
		_SpecDumpParams = SpecDumpParams ;
		_StrOutPath = StrOutPath ;
		_dumpMCXService = new DumpMCXServices (_StrOutPath) ;
		
		TracesFst.Trace(2, "<ActionFindBrokenMCXs::ActionFindBrokenMCXs");
	}

	@Override
	public void Init()
	{
		TracesFst.Trace(2, ">ActionFindBrokenMCXs::Init");
		
		// Init must run before the first page, because the mapped M1 attribute lists are read when
		// the MCX info is recovered.
		TreatInputServices.SplitMCX_FastenerInputAttrs(_SpecDumpParams._Attributes, _MCXDumpSpecs, _FstDumpSpecs);
		MappingServices.mapMCXInputSpecsToM1Type(_Ctx, _MCXType, _MCXDumpSpecs, _MCXM1Attrs);
		MappingServices.mapFstInputSpecsToM1Type(_Ctx, _FstDumpSpecs, _FstM1Attrs);		
		
		TracesFst.Trace(2, "<ActionFindBrokenMCXs::Init");
	}
	
	@Override
	public void TreateMCXs() throws Exception
	{	
		ComputeBrokenDataForDump() ;
	}

	
	private void ComputeBrokenDataForDump() throws Exception 
	{		
		
		Set PIDPointedByMCX = new HashSet() ;
		HashMap PointedPID2Type = new HashMap() ;		
		Set FstPointedByMCX = new HashSet() ;
		Set PartsPointedByMCX = new HashSet() ;
		HashMap PointedPIDs2SRPID = new HashMap() ;
		Map MCXPID2PointedPID = new HashMap() ;		
		HashMap SRId2MCXId = new HashMap();
		Set BrokenTargetPIDs = new HashSet();		

		// Fills every empty collection above from the current page's SR info, including the
		// target-to-SR and SR-to-MCX links used below.
		QueryMakerServices.buildDataForCheckBrokenStepFromSRInfo(_SRPID2SRsInfo, PIDPointedByMCX, FstPointedByMCX, PartsPointedByMCX, PointedPID2Type, PointedPIDs2SRPID, SRId2MCXId, MCXPID2PointedPID);
						
		TracesFst.TraceQuery(3, "PIDPointedByMCX: " + PIDPointedByMCX.toString()) ;
		TracesFst.TraceQuery(3, "PointedPIDs2SRPID: " + PointedPIDs2SRPID) ;

		long StartTime = System.currentTimeMillis();
			
		// Queries the database for which pointed PIDs are broken and collects them into
		// BrokenTargetPIDs.
		QueryMakerServices.FindBrokenTargetPIDs(_Ctx, PIDPointedByMCX, PointedPIDs2SRPID, PointedPID2Type, FstPointedByMCX, BrokenTargetPIDs) ;			
		
		Set BrokenMCXPIDs = new HashSet() ;
		HashMap oMCXPID2BrokenSRPIDs = new HashMap() ;
		// Maps each broken target back through its SR to the owning MCX, giving the broken MCXs
		// and each one's broken SRs.
		QueryMakerServices.computeBrokenMCXFromBrokenTargetPID(BrokenTargetPIDs, PointedPIDs2SRPID, SRId2MCXId, BrokenMCXPIDs, oMCXPID2BrokenSRPIDs, _SRPID2SRsInfo);
		
		// Fasteners that are not broken are kept so their attributes can still be read for the
		// broken MCXs that point to them.
		Set NonBrokenFstPIDs = QueryMakerServices.computeNonBrokenFstPID(BrokenTargetPIDs, FstPointedByMCX);
		long EndTime = System.currentTimeMillis();
		TracesFst.outputTime(StartTime, EndTime, "Checking broken links"); 
		
		/////////////////////////////// DUMP BROKEN MCX///////////////////////////////////////////////
		Records recordsMCXInfo = QueryMakerServices.RecoverMCXsInfoFromBrokenMCXsPIDs(_Ctx, _MCXM1Attrs, _FstM1Attrs, BrokenMCXPIDs, NonBrokenFstPIDs, MCXPID2PointedPID);
		
		Map oMCXPID_2_ExtraData = new HashMap(); // will contain all the extra information per MCX Physical ID
		MCXExtraAttributesService.ComputeExtraMCXInfo(oMCXPID2BrokenSRPIDs, _SRPID2SRsInfo, oMCXPID_2_ExtraData);
		
		// add the header
		Record headerExtraData = new Record(_ExtraDumpSpecs);
		TracesFst.Trace(3, "headerExtraData: " + headerExtraData);
		// The label record is stored under the key "0", next to the entries keyed by MCX physical
		// id.
		oMCXPID_2_ExtraData.put(Integer.toString(0), headerExtraData);
		
		TracesFst.Trace(3, "oMCXPID_2_ExtraData:" + oMCXPID_2_ExtraData.toString());
		
		// The width is the MCX info columns plus one per extra label; for example, 5 info columns
		// and 2 labels give 7.
		Records recordsMCXInfoWithExtraData = new Records(recordsMCXInfo.getNbColumn()+ headerExtraData.getSize());
		DumpMCXServices.MergeMCXRecordsWithExtraAttributes(recordsMCXInfo, oMCXPID_2_ExtraData, recordsMCXInfoWithExtraData);

		TracesFst.Trace(3, "recordsMCXInfoWithExtraData: " + recordsMCXInfoWithExtraData.toString());


		// The full header is the MCX specs, then the fastener specs, then the extra labels, which
		// matches the merged column order.
		if (true == _bBuildHeader)
		{
			// add header
			StringList MCXCompleteDumpSpecs = new StringList(_MCXDumpSpecs);
			MCXCompleteDumpSpecs.addAll(_FstDumpSpecs);
			MCXCompleteDumpSpecs.addAll(_ExtraDumpSpecs);
	
	   	 	Record header = new Record(MCXCompleteDumpSpecs);
	   	 	recordsMCXInfoWithExtraData.setHeader(header);
	  	 	

   	 		_dumpMCXService.DumpAllMCXsInfo(recordsMCXInfoWithExtraData, true) ;
		}
   	 	else
   	 	{
   	 		_dumpMCXService.DumpAllMCXsInfo(recordsMCXInfoWithExtraData, false) ;
   	 	}
		
		TracesFst.Trace(1, " " + recordsMCXInfoWithExtraData.getNbRecords() + " MCXs records in csv ") ;
		
		// The connection count adds one per MCX entry in this page's MCX-to-target map.
		_nbTotal_SRs = _nbTotal_SRs + _SRPID2SRsInfo.size() ;
		_nbTotal_CNXs = _nbTotal_CNXs + MCXPID2PointedPID.size() ;		
		_bBuildHeader = false ;
				
		// These statistics cover this page only, unlike the totals above.
		int nbTarg = PIDPointedByMCX.size() ;
		int nbFst = FstPointedByMCX.size() ;
		int nbParts = PartsPointedByMCX.size() ;	
		int nbBrkMCX = BrokenMCXPIDs.size() ;
			
		TracesFst.Trace(1, "Page statistics:") ;	
		TracesFst.output(" " + nbTarg + " targets pointed by the MCXs = " + nbFst + " fasteners + " + nbParts + " parts") ;		
		TracesFst.output(" " + MCXPID2PointedPID.size() + " total MCXs ") ;			
		TracesFst.output(" " + nbBrkMCX + " broken MCXs") ;			
		TracesFst.output(" " + _SRPID2SRsInfo.size() + " total SRs") ;	
		TracesFst.output(" " + BrokenTargetPIDs.size() + " broken targets") ;
	}	

	@Override
	public void RecoverData(PageExtractData dataPage)
	{
		// Assumes the launcher passes the MCX page type; any other subtype throws
		// ClassCastException.
		PageExtractDataMCXs dataPageMCX = (PageExtractDataMCXs) dataPage ;
		
		_SRPID2SRsInfo = new HashMap() ;
		_SRPID2SRsInfo = dataPageMCX.get_SRPID2SRInfo() ;
	}

	@Override
	public void RecoverData(PageExtractDataInExpandedAssembly dataPage)
	{
		_SRPID2SRsInfo = dataPage.get_SRPID2SRInfo() ;
	}
			
	@Override
	public void Finally()
	{
		// When no SR types manager is available, the SR type list in the total line stays empty.
		SRTypesManager srManager = Constants.Get_SRTypesManager() ;
		String SRs_list_separated_by_comas = "" ; 
		if (srManager != null) SRs_list_separated_by_comas = srManager.getForPrint_SR_TYPES_TO_RECOVER_INFO_() ;
		TracesFst.output("Total number of scanned connections = " + _nbTotal_CNXs) ;
		TracesFst.output("Total number of scanned " + SRs_list_separated_by_comas + " SRs=" + _nbTotal_SRs) ;
			
		try
		{
			// A close failure is printed and not rethrown, so Finally itself does not throw.
			_dumpMCXService.close() ;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
