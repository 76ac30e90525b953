/*
 * Detects MCX or CNX connection objects whose semantic relations (SRs) point at targets that no
 * longer resolve, and writes each broken one, joined with attributes of the live fasteners it
 * points at, through DumpMCXServices. Two drivers stream connection objects or SR relationships
 * page by page; each page builds SRInfo entries, holds back the last connection's SRs, checks
 * pointed PIDs in chunks, maps broken SRs to their connection, and dumps attribute records.
 * Between pages only the held-back SR map, a first-page flag and running totals persist. Remaining
 * members are helpers for effectivity lookup, per-connection grouping and action launching.
 */
package com.ralrolin.fst;

import com.ralrolin.fst.MCX.MCXExtraAttributesService;
import com.ralrolin.fst.SRManager.FstSRTypesManager;
import com.ralrolin.fst.chunk.ChunkProcessor;
import com.ralrolin.fst.query.FstQueryServices;
import com.ralrolin.fst.query.QueryServices;
import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.ExpansionIterator;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Holds only static methods; its one field is the select list that RecoverBrokenTargetPIDsFromRels
 * uses on every call.
 */
public class QueryMakerServices
{	
    /**
     * Opens a paged query over SR relationships whose role matches one of aRoles. Each returned
     * relationship carries its own physicalid, target PIDs, role and target types, plus the
     * physicalid and type of the object on its from side; slTo, passed as querySR's last argument,
     * holds only from.physicalid.
     */
    private static RelationshipQueryIterator
    buildFsr_SRsQuery(final Context ctx,
                      final ArrayList<String> aRoles) throws MatrixException
    {
    	StringList lSlSR = new StringList();
    	StringList slTo = new StringList();
    	
    	lSlSR.add("physicalid");
    	lSlSR.add(Constants._TARGET_PIDS_);
    	lSlSR.add(Constants._ROLE_);
    	lSlSR.add(Constants._TARGET_TYPES_);
    	
    	lSlSR.add("from.physicalid");
    	lSlSR.add("from.type");
    	
    	slTo.add("from.physicalid");
    	
    	// An empty prefix is passed because the queried items here are the SR relationships
    	// themselves; the MCX and CNX queries pass paths[SemanticRelation] instead.
    	String where = QueryServices.buildRoleMatchListWhereClause(aRoles, "");

    	 final short pageSize = Constants._PAGE_SIZE_;
         final long startTime = System.currentTimeMillis();
    	
        // Page size and overall limit both come from Constants; the iterator is returned unread,
        // so the caller's paging loop decides how many items each page consumes.
        RelationshipQueryIterator iter = QueryServices.querySR(ctx, pageSize,
                                                               Constants.limit(),
                                                               where,
                                                               lSlSR, slTo);
        // The logged time covers only opening the query, not the reading of pages that happens
        // later in the caller.
        TracesFst.outputTime(startTime, System.currentTimeMillis(),
        		"QUERY 1: Scanning " + Constants._SRTypesManager.getForPrint_SR_TYPES_TO_RECOVER_() +  " SRs");
    	return iter;
    }
    
    /**
     * Opens a paged query over connection objects whose semantic-relation paths carry one of
     * aRoles, narrowed by the configured filter clause and typed with Constants._TYPING_. The
     * select list is the paths-based one, which FillSRInfoFromBO later unpacks into SRInfo
     * entries.
     */
    public static QueryIterator
    buildFsr_MCXsQuery(final Context            ictx,
                       final ArrayList<String>  aRoles) throws MatrixException
    {
    	// Role clause first, then Constants._QUERY_FILTER_ is merged in by addFilterWhereClause;
    	// the role list is prefixed with paths[SemanticRelation] so it is tested on the paths
    	// attached to each object.
    	String where = QueryServices.buildRoleMatchListWhereClause(aRoles, "paths[SemanticRelation]");
    	where = QueryServices.addFilterWhereClause(where, Constants._QUERY_FILTER_);
    	TracesFst.Trace(4, "-------whereClause = " + where.toString());
        final short pageSize = Constants._PAGE_SIZE_;
        final String typing = Constants._TYPING_;

        StringList lSlMcx = new StringList();
        // CreateSelectClauseForMCXQueryByPaths only appends, so starting from an empty list keeps
        // the selects free of duplicates.
        CreateSelectClauseForMCXQueryByPaths(lSlMcx);

        final long startTime = System.currentTimeMillis();
        final QueryIterator qi = QueryServices.queryMCX(ictx, pageSize, Constants.limit(),
                                                        where, lSlMcx, null, typing);
        TracesFst.outputTime(startTime, System.currentTimeMillis(), "QUERY 1: Scanning MCXs with " + Constants._SRTypesManager.getForPrint_SR_TYPES_TO_RECOVER_() + " SRs");
    	
        return qi;
    }
    
    /**
     * Same where clause, filter and select list as buildFsr_MCXsQuery; only the backing call
     * differs (queryFsxCNX), so findAndDumpBrokenMCXsQueryByMCX can switch between the two without
     * changing anything else.
     */
    public static QueryIterator
    buildFsr_CNXsQuery(final Context            ictx,
                       final ArrayList<String>  aRoles) throws MatrixException
    {
    	String where = QueryServices.buildRoleMatchListWhereClause(aRoles, "paths[SemanticRelation]");
    	where = QueryServices.addFilterWhereClause(where, Constants._QUERY_FILTER_);
    	TracesFst.Trace(4, "-------whereClause = " + where.toString());
        final short pageSize = Constants._PAGE_SIZE_;
        final String typing = Constants._TYPING_;

        StringList lSlMcx = new StringList();
        CreateSelectClauseForMCXQueryByPaths(lSlMcx);

        final long startTime = System.currentTimeMillis();
        final QueryIterator qi = QueryServices.queryFsxCNX(ictx, pageSize, Constants.limit(),
                                                        where, lSlMcx, null, typing);
        TracesFst.outputTime(startTime, System.currentTimeMillis(), "QUERY 1: Scanning CNXs with " + Constants._SRTypesManager.getForPrint_SR_TYPES_TO_RECOVER_() + " SRs");
    	
        return qi;
    }
    
    /**
     * Opens an expansion to depth aLevel that returns connection objects with the paths-based
     * selects. The where clause is fixed text on two relationship types and is not built from
     * aRoles; the expansion overloads of buildSRsInfoFromAllMCXs and buildSRsInfoFromAllCNXs apply
     * their own role test to each row.
     */
    public static ExpansionIterator buildFsr_ToExpandandMCXsQuery(final Context       iCtx,
    		short aLevel,ArrayList<String> aRoles)throws MatrixException
   {
    	ExpansionIterator theQueryExpandedIt = null;
    	
         StringList  slMcx = new StringList();
         CreateSelectClauseForMCXQueryByPaths(slMcx);

         StringBuilder lStBWhere = new StringBuilder();
         lStBWhere.append("to[VPLMrel/PLMConnection/V_Owner] || to[VPLMrel/PLMProductInstanceDS]");
          final short pageSize = Constants._PAGE_SIZE_;
          
         final long startTime = System.currentTimeMillis();
        // aLevel is handed straight to the queryMCX overload that returns an ExpansionIterator;
        // page size and limit again come from Constants.
        theQueryExpandedIt =
      QueryServices.queryMCX(iCtx, aLevel, pageSize, Constants.limit(),
                             lStBWhere.toString(), slMcx, null);
        TracesFst.outputTime(startTime, System.currentTimeMillis(), "QUERY 1: Scanning MCXs using buildFsr_ToExpandandMCXsQuery with " + Constants._SRTypesManager.getForPrint_SR_TYPES_TO_RECOVER_() + " SRs");
        
        return theQueryExpandedIt;
   }

    /**
     * Appends selects that reach the SR through the to[VPLMrel/VPMSemanticRelation] relationship
     * rather than through paths; the list is not cleared first, so callers pass an empty one.
     */
    public static void
    CreateSelectClauseForMCXQuery(StringList ioSlMcx)
    {
        ioSlMcx.add("physicalid");
        ioSlMcx.add("to[VPLMrel/VPMSemanticRelation].physicalid");
        ioSlMcx.add("to[VPLMrel/VPMSemanticRelation].attribute[VPLMatt/VPMSemanticRelation/V_TargetPIDs]");
        ioSlMcx.add("to[VPLMrel/VPMSemanticRelation].attribute[VPLMatt/VPMSemanticRelation/V_Role]");
        ioSlMcx.add("to[VPLMrel/VPMSemanticRelation].attribute[VPLMatt/VPMSemanticRelation/V_TargetTypes]");
    }
    
    /**
     * Appends the path-based selects: the object's physicalid, each semantic-relation path's id
     * and Role attribute, and each path element's path id, physicalid and type. FillSRInfoFromBO
     * reads path.id and path.attribute[Role] as parallel lists and fetches the element values per
     * element index.
     */
    public static void
    CreateSelectClauseForMCXQueryByPaths(StringList ioSlMcx)
    {
        ioSlMcx.add("physicalid");
        ioSlMcx.add("paths[SemanticRelation].path.id");
        ioSlMcx.add("paths[SemanticRelation].path.element.pathid");
        ioSlMcx.add("paths[SemanticRelation].path.element.physicalid");
        ioSlMcx.add("paths[SemanticRelation].path.attribute[Role]");
        ioSlMcx.add("paths[SemanticRelation].path.element.type");
    }
    
    
    /**
     * This function streams the MCX by querying them through paths of SR connecting to MCX.
     * It uses fastener roles filter for doing so 
     * 
     * @param ctx
     * @param outputBrokenMCXListPath
     * @throws Exception 
     */
    public static void
    findAndDumpBrokenMCXsQueryByMCX(Context ctx, String iTypeMCX,
                                    Parameters parameters, String outputBrokenMCXListPath)
                                               throws Exception
    {
    	// Drives the connection-first scan: a page reads up to Constants._PAGE_SIZE_ connection
    	// objects, and each page is checked and dumped before the next is read. Per-page maps are
    	// created inside the loop, so nothing but the held-back SRs, the first-page flag and these
    	// two counters outlives a page.
    	int nTotalSRs = 0;
    	int nTotalRelInstances = 0;
    	
    		// MCX iterator
            QueryIterator theBOIt = null;
            // Created before the try so the finally block can close it on every path; a failure in
            // the constructor itself escapes before the transaction is started.
            DumpMCXServices outputService = new DumpMCXServices( outputBrokenMCXListPath );
            
            try{
         	
                
            	//get input attrs
            	StringList lMCXAttrsName = new StringList();
            	StringList lFstAttrs = new StringList();
            	// Splits the requested attribute names into connection attributes and fastener
            	// attributes; the original names are kept for the output header, while the mapped
            	// names below are what is actually queried.
            	TreatInputServices.SplitMCX_FastenerInputAttrs(parameters._Attributes, lMCXAttrsName, lFstAttrs);
                
            	StringList lFstAttrsInM1 = new StringList();
            	StringList lMCXAttrsInM1 = new StringList();
            	// Translates both lists into the database's attribute names; the connection
            	// mapping depends on iTypeMCX, the fastener mapping does not.
            	MappingServices.mapMCXInputSpecsToM1Type(ctx, iTypeMCX, lMCXAttrsName, lMCXAttrsInM1);
            	MappingServices.mapFstInputSpecsToM1Type(ctx, lFstAttrs, lFstAttrsInM1);
            	
            	// Starts a transaction on ctx with the flag false; the finally block commits it
            	// whether the page loop completes or throws.
            	ctx.start(false);
            	
         		// Holds the SRs of the last connection read on the previous page; it is the only
         		// per-page data that survives into the next iteration.
         		Map<String, SRInfo> lLastSRPID2SRInfo = new HashMap<>();
         		Boolean isFirstPage = true;
         		
         		// An exact, case-sensitive match on PLMFsx_CNX selects the CNX query; any other
         		// type, including a differently cased one, uses the MCX query.
         		if (iTypeMCX.equals("PLMFsx_CNX")) {
         			theBOIt = QueryMakerServices.buildFsr_CNXsQuery(ctx,
                            Constants._SRTypesManager._SR_TYPES_TO_RECOVER_);
         		} else {
         			theBOIt = QueryMakerServices.buildFsr_MCXsQuery(ctx,
         					Constants._SRTypesManager._SR_TYPES_TO_RECOVER_);
         		}
         		Map<String, SRInfo> lSRPID2SRsInfo;
         		int nextPage = 1;
         		// then iterate on query found MCX
         		while (theBOIt.hasNext()){
         			 TracesFst.output("PAGE " + String.valueOf(nextPage));
         			final long ts = System.currentTimeMillis();
         			
         			// Recreated for each page, as are the buffers below, so data reaches a later
         			// page only through lLastSRPID2SRInfo.
         			lSRPID2SRsInfo    = new HashMap<>();
         			//all buffers will be auto filled, no need to clear them
         			Set<String>     lAllPointedPIDs          = new HashSet<>();
         			HashMap<String, String> lPointedPID2Type  = new HashMap<>();
         			Set<String>     lAllPointedFasteners     = new HashSet<>();
         			Set<String>     lAllPointedParts         = new HashSet<>();
         			HashMap<String, Set<String>> lPointedPIDs2SRPIDs  = new HashMap<>();
         			Map<String, String> lSRPIDs2MCXIDs       = new HashMap<>();
         			HashMap<String, String> lMCXIDs2PointedPID  = new HashMap<>();
         			Set<String>     lBrokenPointedPIDs        = new HashSet<>();
         			
         			
         			// Build SR Info
         			InitSRPID2SRsInfo(lSRPID2SRsInfo, lLastSRPID2SRInfo);
         			// Cleared right after its entries are copied into this page's map and before
         			// RemoveLastMCX refills it; without the clear, SRs held back on an earlier
         			// page would be re-added on every later page.
         			lLastSRPID2SRInfo.clear();
         			String rId;// id of the last MCX read on this page
         		
         			// Reads up to PAGE_SIZE connection objects, counting each object once whatever
         			// number of SRs it carries, and returns the physicalid of the last one; the
         			// iterator stays positioned for the next page.
         			rId = buildSRsInfoFromAllMCXs(ctx, theBOIt, Constants._PAGE_SIZE_, lSRPID2SRsInfo);
     				// SRs of the MCX read last on this page are moved out and kept for the next
     				// page, so each page checks only MCXs it has read in full. On the last page
     				// (iterator exhausted), or if the page read nothing, no id is passed and
     				// nothing is held back.
     				RemoveLastMCX(lSRPID2SRsInfo,  lLastSRPID2SRInfo,  theBOIt.hasNext() ? rId : null);

         			//build parameters for calls to MCX broken service.
         			buildDataForCheckBrokenStepFromSRInfo(lSRPID2SRsInfo, lAllPointedPIDs, lAllPointedFasteners, lAllPointedParts, lPointedPID2Type, lPointedPIDs2SRPIDs, lSRPIDs2MCXIDs, lMCXIDs2PointedPID);
                                     
         			// By here buildDataForCheckBrokenStepFromSRInfo has split this page's SRs into
         			// PIDs to check, fasteners, parts, PID types and the pointed-PID-to-SR,
         			// SR-to-connection and connection-to-first-target maps that every later step
         			// reads.
         			TracesFst.Trace(3, "PIDPointedByMCX: " + lAllPointedPIDs.toString());// for debug
         			TracesFst.Trace(3, "PointedPIDs2SRPID: " + lPointedPIDs2SRPIDs);// for debug
         			
         			//find broken pids
         			long startFindBrokenTimeStamp = System.currentTimeMillis();
     				// Only PIDs pointed by SR roles marked for checking are tested;
     				// lBrokenPointedPIDs is filled in place.
     				FindBrokenTargetPIDs(ctx, lAllPointedPIDs, lPointedPIDs2SRPIDs, lPointedPID2Type, lAllPointedFasteners, lBrokenPointedPIDs);
                           
                    TracesFst.Trace(1, "brokenSRs:\n" + lBrokenPointedPIDs);// for logs                        
                    //identify broken mcx and recover associated info
                    Set<String> lBrokenMCX = new HashSet<>();
         			// Filled by computeBrokenMCXFromBrokenTargetPID with, for each broken
         			// connection, the SR PIDs that point at a broken target.
         			HashMap<String, Set<String>> lMCXPID2SRsPID = new HashMap<>();

                    // Also sets the broken flag on the matching SRInfo objects in lSRPID2SRsInfo,
                    // which ComputeExtraMCXInfo receives later.
                    computeBrokenMCXFromBrokenTargetPID(lBrokenPointedPIDs, lPointedPIDs2SRPIDs, lSRPIDs2MCXIDs, lBrokenMCX, lMCXPID2SRsPID, lSRPID2SRsInfo);
         			
                    // Fasteners pointed on this page minus the broken PIDs; only these are queried
                    // for the joined fastener columns.
                    Set<String>     lAllNonBrokenFasteners   = computeNonBrokenFstPID(lBrokenPointedPIDs, lAllPointedFasteners);
     				
                    TracesFst.outputTime(startFindBrokenTimeStamp, System.currentTimeMillis(), "Checking broken links");
                     
     				// extract MCX and Fasteners info
                     Records         lAllMCXInfo                                                                                                      = RecoverMCXsInfoFromBrokenMCXsPIDs(ctx, lMCXAttrsInM1, lFstAttrsInM1, lBrokenMCX, lAllNonBrokenFasteners, lMCXIDs2PointedPID);
                     // Called after the records are built, with the broken-SR groups, this page's
                     // SRInfo map whose broken flags are now set, and an empty map in the
                     // effectivity slot.
                     MCXExtraAttributesService.ComputeExtraMCXInfo(lMCXPID2SRsPID, lSRPID2SRsInfo, new HashMap<>()/*noeffectivity*/);
                   
                     // Only the first page gets the header made of the original, unmapped input
                     // names (connection attributes then fastener attributes) and passes true to
                     // DumpAllMCXsInfo; later pages pass false.
                     if (true == isFirstPage) {
                    	 StringList headers = new StringList(lMCXAttrsName);
                    	 headers.addAll(lFstAttrs);
                         lAllMCXInfo.setHeader(new Record( headers ) );
                         outputService.DumpAllMCXsInfo(lAllMCXInfo, true);
                     }
                     else
                    	 outputService.DumpAllMCXsInfo(lAllMCXInfo, false);

                     isFirstPage = false;
                     
                     // Per-page statistics for the log; the connection count is the number of
                     // connections with a recorded first target, not the number of objects read.
                     int allPointedPIDsCount = lAllPointedPIDs.size();
                     int allPointedFastenersCount = lAllPointedFasteners.size();
                     int allPointedPartsCount = lAllPointedParts.size();
                     int brokenMCXCount = lBrokenMCX.size();
                     TracesFst.output(allPointedPIDsCount + " elements pointed by the MCXs = "+  allPointedFastenersCount + " fasteners + " + allPointedPartsCount + " parts");
                     TracesFst.output(lMCXIDs2PointedPID.size() + " MCXs ");
                     TracesFst.output(brokenMCXCount + " broken MCXs");
                     TracesFst.output(lSRPID2SRsInfo.size() + " SRs");
                     TracesFst.output(lBrokenPointedPIDs.size() + " broken SRs");
                  
                     // Counts SRs processed on this page after the last connection was held back,
                     // so held-back SRs are counted once, on the page that processes them.
                     nTotalSRs            += lSRPID2SRsInfo.size();
                     nTotalRelInstances  += lMCXIDs2PointedPID.size();
                     
                     TracesFst.outputTime(ts, System.currentTimeMillis(), "to execute PAGE " + String.valueOf(nextPage));
                     TracesFst.output("\n");
                     nextPage++;
             	} 
            } catch (MatrixException e) {
            	// Only MatrixException is printed before being rethrown; other exceptions
            	// propagate unprinted, and in both cases the finally block still runs.
            	e.printStackTrace();
            	throw e;
            } finally {
     			// Cleanup order: close the iterator, commit the transaction, then close the
     			// output. Failures of the commit or the close are printed and swallowed, so they
     			// never replace an exception already propagating from the loop.
     			M1IteratorServices.closeIterator(theBOIt);
     			try {
    				ctx.commit();
    			} catch (MatrixException e) {
    				e.printStackTrace();
    			}
     			
                try {
    				outputService.close();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
     		}
     		// Reached only when no exception escaped the try block.
     		String sMCX_SRTYPES = Constants._SRTypesManager.getForPrint_SR_TYPES_TO_RECOVER_();
     		
    		TracesFst.output("Total number of scanned connections = " + String.valueOf(nTotalRelInstances));
    		TracesFst.output("Total number of scanned " + sMCX_SRTYPES + " SRs=" + String.valueOf(nTotalSRs));
    }
    
    /**
     * This function streams the SRs and retrieves the MCXs they link to.
     * 
     * @param lCtx
     * @param aRoles
     * @param outputBrokenMCXListPath
     * @throws Exception 
     */
    
    public static void
    findAndDumpBrokenMCXsQueryBySR(
    		final Context        lCtx,
            final String         iTypeMCX,
            final ArrayList<String> aRoles,
            Parameters parameters,
            final String         outputBrokenMCXListPath)
                             throws Exception
    {


    	//SR iterator
        RelationshipQueryIterator theSRIt = null;
        // Same per-page pipeline as the connection-first scan, but the stream is SR relationships,
        // so a page's size is measured in kept SRs and one connection's SRs can straddle pages.
        // The output service is created before the try so the finally block can close it.
        DumpMCXServices outputService = new DumpMCXServices( outputBrokenMCXListPath );

        // Running totals over all pages, printed after the finally block.
        int nTotalSRs = 0;
        int nTotalRelInstances = 0;
        
        // Carries the held-back SRs between pages; initialised inside the try.
        Map<String, SRInfo> lLastSRPID2SRInfo;
        String lastMCXId;// id of the MCX of the last SR read on this page
        
        try{
     

        	// The transaction is started before the SR query opens; the finally block commits it.
        	lCtx.start(false);
        	Map<String, SRInfo> lNewSRPID2SRsInfo ;
        	
        	lLastSRPID2SRInfo = new HashMap<>();
        	
    		// SR iterator
    		theSRIt = buildFsr_SRsQuery(lCtx, aRoles);
    		
            //get input attrs
        	StringList lMCXAttrsName = new StringList();
        	StringList lFstAttrs = new StringList();
        	// Attribute splitting and mapping happen after the SR query is opened but before the
        	// first page, with the same rules as the connection-first scan.
        	TreatInputServices.SplitMCX_FastenerInputAttrs(parameters._Attributes, lMCXAttrsName, lFstAttrs);
        	
        	StringList lFstAttrsInM1 = new StringList();
        	StringList lMCXAttrsInM1 = new StringList();
        	MappingServices.mapMCXInputSpecsToM1Type(lCtx, iTypeMCX, lMCXAttrsName, lMCXAttrsInM1);
        	MappingServices.mapFstInputSpecsToM1Type(lCtx, lFstAttrs, lFstAttrsInM1);
        		
        	// Controls whether the header of input names is set and requested; cleared after the
        	// first page is dumped.
        	Boolean isFirstPage = true;
    		int nextPage = 1;
    		// then iterate on query found SRs
    		while (theSRIt.hasNext()){
    			 TracesFst.output("PAGE " + String.valueOf(nextPage));    			 
    			final long ts = System.currentTimeMillis();
    			
    			// Fresh per-page map; held-back SRs from the previous page are copied into it
    			// first.
    			lNewSRPID2SRsInfo    = new HashMap<>();
    			//all buffers will be auto filled, no need to clear them
    			Set<String>     lAllPointedPIDs          = new HashSet<>();
    			HashMap<String, String> lPointedPID2Type  = new HashMap<>();
    			Set<String>     lAllPointedFasteners     = new HashSet<>();
    			Set<String>     lAllPointedParts         = new HashSet<>();
    			HashMap<String, Set<String>> lPointedPIDs2SRPIDs  = new HashMap<>();
    			Map<String, String> lSRPIDs2MCXIDs       = new HashMap<>();
    			HashMap<String, String> lMCXIDs2PointedPID  = new HashMap<>();
    			Set<String>     lBrokenPointedPIDs        = new HashSet<>();
    			
    			 
    			// Build SR Info
    			InitSRPID2SRsInfo(lNewSRPID2SRsInfo, lLastSRPID2SRInfo);
    			// Must run after the copy and before RemoveLastMCX refills the map, otherwise SRs
    			// held on earlier pages would come back on each later page.
    			lLastSRPID2SRInfo.clear();
    			
    			// The count covers only SRs kept after the role filter, so skipped SRs do not use
    			// up the page. lastMCXId is the MCX of the last SR read, whether that SR was kept or
    			// skipped.
    			lastMCXId = buildSRsInfoFromSRs(lCtx, theSRIt, Constants._PAGE_SIZE_, iTypeMCX, lNewSRPID2SRsInfo);
    			
    			// SRs of one MCX can be split across pages in this query, so the last MCX's SRs
    			// wait for the next page. If every SR on the page belongs to that MCX, all of them
    			// are held back again. On the last page (iterator exhausted) nothing is held back.
    			RemoveLastMCX(lNewSRPID2SRsInfo,  lLastSRPID2SRInfo, theSRIt.hasNext() ? lastMCXId : null);

    			//build parameters for calls to MCX broken service.
    			buildDataForCheckBrokenStepFromSRInfo(lNewSRPID2SRsInfo, lAllPointedPIDs, lAllPointedFasteners, lAllPointedParts, lPointedPID2Type, lPointedPIDs2SRPIDs, lSRPIDs2MCXIDs, lMCXIDs2PointedPID);
                                    
    			// buildDataForCheckBrokenStepFromSRInfo above has filled every per-page buffer
    			// from the SRs kept on this page; these traces log two of them.
    			TracesFst.Trace(2, "PIDPointedByMCX: " + lAllPointedPIDs.toString());// for debug
    			TracesFst.Trace(2, "PointedPIDs2SRPID: " + lPointedPIDs2SRPIDs);// for debug
    			
    			//find broken pids
    			FindBrokenTargetPIDs(lCtx, lAllPointedPIDs, lPointedPIDs2SRPIDs, lPointedPID2Type, lAllPointedFasteners, lBrokenPointedPIDs);
    			  
                  
                // lBrokenPointedPIDs now holds the PIDs reported broken by FindBrokenTargetPIDs.
                TracesFst.Trace(1, "brokenSRs:\n" + lBrokenPointedPIDs);// for logs                        
                //identify broken mcx and recover associated info
                Set<String> lBrokenMCX = new HashSet<>();
    			// Groups broken SR PIDs by connection.
    			HashMap<String, Set<String>> lMCXPID2SRsPID = new HashMap<>();

                // Marks the broken SRInfo entries and lists each connection that has at least one
                // broken SR.
                computeBrokenMCXFromBrokenTargetPID(lBrokenPointedPIDs, lPointedPIDs2SRPIDs, lSRPIDs2MCXIDs, lBrokenMCX, lMCXPID2SRsPID,  lNewSRPID2SRsInfo);
                // Only fasteners not found broken are queried for the joined fastener columns.
                Set<String>     lAllNonBrokenFasteners   = computeNonBrokenFstPID(lBrokenPointedPIDs, lAllPointedFasteners);

                // extract MCX and Fasteners info
                Records         lAllMCXInfo    = RecoverMCXsInfoFromBrokenMCXsPIDs(lCtx, lMCXAttrsInM1, lFstAttrsInM1, lBrokenMCX, lAllNonBrokenFasteners, lMCXIDs2PointedPID);

                // Receives the broken-SR groups and the SRInfo map after the records are built,
                // with an empty effectivity map.
                MCXExtraAttributesService.ComputeExtraMCXInfo(lMCXPID2SRsPID, lNewSRPID2SRsInfo, new HashMap<>()/*noeffectivity*/);

                // The header of original input names is set and requested only on the first page.
                if (true == isFirstPage) {
               	 StringList headers = new StringList(lMCXAttrsName);
               	 headers.addAll(lFstAttrs);
                    lAllMCXInfo.setHeader(new Record( headers ) );
                    outputService.DumpAllMCXsInfo(lAllMCXInfo, true);
                }
                else
               	 outputService.DumpAllMCXsInfo(lAllMCXInfo, false);

                // Held-back SRs are excluded from this page's count and counted on the page that
                // finally processes them.
                nTotalSRs            += lNewSRPID2SRsInfo.size();
                nTotalRelInstances  += lMCXIDs2PointedPID.size();
                isFirstPage = false;
                
            	int allPointedPIDsCount = lAllPointedPIDs.size();
                int allPointedFastenersCount = lAllPointedFasteners.size();
                int allPointedPartsCount = lAllPointedParts.size();
                int brokenMCXCount = lBrokenMCX.size();
                TracesFst.output(allPointedPIDsCount + " elements pointed by the MCXs = "+  allPointedFastenersCount + " fasteners + " + allPointedPartsCount + " parts");
                TracesFst.output(lMCXIDs2PointedPID.size() + " MCXs ");
                TracesFst.output(brokenMCXCount + " broken MCXs");
                TracesFst.output(lNewSRPID2SRsInfo.size() + " SRs");
                TracesFst.output(lBrokenPointedPIDs.size() + " broken SRs");
                
            	TracesFst.outputTime(ts, System.currentTimeMillis(), "PAGE " + String.valueOf(nextPage));
                TracesFst.output("\n");
                
            	// Page number used only in log lines.
            	nextPage++;
    		} 
        } catch (MatrixException e) {
        	// Printed and rethrown; the finally block still closes and commits.
        	e.printStackTrace();
        	throw e;
        } finally {
 			// Same cleanup order as the connection-first scan; commit and close errors are only
 			// printed.
 			M1IteratorServices.closeIterator(theSRIt);
 			try {
				lCtx.commit();
			} catch (MatrixException e) {
				e.printStackTrace();
			}
            try {
				outputService.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

 		}

 		// Summary lines, printed only if no exception escaped.
 		String sMCX_SRTYPES = Constants._SRTypesManager.getForPrint_SR_TYPES_TO_RECOVER_();
 		TracesFst.output("Total number of scanned " + sMCX_SRTYPES + " connections = " + nTotalRelInstances);
 		TracesFst.output("Total number of scanned " + sMCX_SRTYPES + " SRs=" + nTotalSRs);
 	
    }
    
    /**
	 * Carries over the SR information kept from the previous page
	 * (the SRs of the last MCX, which may continue on the next page).
	 */
    
    private static void
    InitSRPID2SRsInfo(Map<String, SRInfo>  iONewSRPID2SRsInfo,
    						   Map<String, SRInfo>  iOLastSRPID2SRInfo)
    {
    	TracesFst.Trace(3, ">InitSRPID2SRsInfo");
    	TracesFst.Trace(3, "ioLastSRPID2SRInfo: " + iOLastSRPID2SRInfo.toString());
    	// The same SRInfo objects are placed in the new map, not copies, so the caller can clear
    	// the old map right after this without losing them; null values are skipped.
    	for (String srpid: iOLastSRPID2SRInfo.keySet()) {
    		SRInfo srInfo  = iOLastSRPID2SRInfo.get(srpid);
    		if (srInfo != null)
    			iONewSRPID2SRsInfo.put(srpid, srInfo);
    	}
    	TracesFst.Trace(3, "ioSRPID2SRsInfo: " + iONewSRPID2SRsInfo.toString());
    	TracesFst.Trace(3, "<InitSRPID2SRsInfo");
    }
    
    /**
     * Moves every SR whose connection id equals mcxId from ioNewSRPID2SRsInfo into
     * ioLastSRPID2SRInfo. With mcxId null nothing moves, because String.equals(null) is false;
     * this is how the last page keeps all its SRs. Example: page SRs S1 and S2 of M1 and S3 of M2,
     * with mcxId M2, leave S1 and S2 and hold S3.
     */
    private static void
    RemoveLastMCX(Map<String, SRInfo>  ioNewSRPID2SRsInfo,
    							Map<String, SRInfo>  ioLastSRPID2SRInfo,
    							String  mcxId)
    {
    	TracesFst.Trace(3, ">RemoveLastMCX");
    	Iterator<String> iterator = ioNewSRPID2SRsInfo.keySet().iterator();
    	// Removal is deferred to the loop below; removing from the map while walking its key set
    	// with this iterator would throw ConcurrentModificationException.
    	Set<String> lSRToRemove = new HashSet<>();
        while (iterator.hasNext()) {
        	String sr = iterator.next();
        	SRInfo srInfo = ioNewSRPID2SRsInfo.get(sr);
        	if ((srInfo != null) && (srInfo._MCX_ID.equals(mcxId))) {//remove from place and save last pid to srInfo
        		ioLastSRPID2SRInfo.put(sr, srInfo);
        		lSRToRemove .add(sr);
        	}
        }
        for (String sr : lSRToRemove) {
        	ioNewSRPID2SRsInfo.remove(sr);
        }
        TracesFst.Trace(3, "oLastSRPID2SRInfo: " + ioLastSRPID2SRInfo.toString());
        TracesFst.Trace(3, "<RemoveLastMCX");
    }
    
    
    /**
     * Returns a new set of the fastener PIDs not in the broken set; neither input is changed.
     * Example: fasteners {F1,F2,F3} and broken {F2,P9} give {F1,F3}; P9 has no effect because it
     * is not a fastener.
     */
    public static Set<String>
    computeNonBrokenFstPID(Set<String> i_setOfBrokenFsr,
                           Set<String> i_allFastenerPIDs)
    {
        TracesFst.Trace(1, "Compute non broken fasteners:");
        TracesFst.Trace(1, " " + i_allFastenerPIDs.size() + " total fasteners");
        Set<String> lSetOfAlivePIDs = new HashSet<>();
        lSetOfAlivePIDs.addAll(i_allFastenerPIDs);
        lSetOfAlivePIDs.removeAll(i_setOfBrokenFsr);
        TracesFst.Trace(1, " " + lSetOfAlivePIDs.size() + " non broken fasteners");
        return lSetOfAlivePIDs;
    }
    
    /**
     * Walks each broken target to the SRs that point at it, flags those SRs broken in
     * iSRPID2SRsInfo, adds their connection to oBrokenMCX and groups the SR under that connection
     * in oMCXPID2SRsPID. Every SR pointing at a broken target is included, whatever its role,
     * because iPointedPID2SRPID is built for all roles. Example: target T1 pointed by S1 and S2 of
     * M1 gives oBrokenMCX {M1} and oMCXPID2SRsPID {M1:{S1,S2}}.
     */
    public static void
    computeBrokenMCXFromBrokenTargetPID(Set<String> iBrokenTargetPIDs,
                                    Map<String, Set<String>>   iPointedPID2SRPID,
                                    Map<String, String>        iSRPIDs2MCXIDs,
                                    Set<String>                oBrokenMCX,
                                        Map<String, Set<String>>   oMCXPID2SRsPID,
                                        Map<String, SRInfo>     iSRPID2SRsInfo)
    {
    	TracesFst.Trace(2, ">computeBrokenMCXFromBrokenTargetPID");
    	// With no broken targets both outputs are left untouched.
    	if(iBrokenTargetPIDs == null || iBrokenTargetPIDs.isEmpty() || iBrokenTargetPIDs.size()<1 )
    		return;

    	TracesFst.Trace(3, "iBrokenTargetPIDs:" + iBrokenTargetPIDs.toString());

    	Set<String> listOfSRPIDs;
    	for(String brokenTargetPID :  iBrokenTargetPIDs)
    	{
    		TracesFst.Trace(3, "currBrokenTargetPID:"+ brokenTargetPID);// for debug

    		// The asserts here and below run only when assertions are enabled; otherwise empty ids
    		// pass through.
    		assert !Util.isEmpty(brokenTargetPID);
    		
    		
    		// A broken target with no SR entry is skipped.
    		listOfSRPIDs = iPointedPID2SRPID.get(brokenTargetPID);
    		
    		//next targetPID if broken and has no linked SR
    		if( listOfSRPIDs == null || listOfSRPIDs.isEmpty() || listOfSRPIDs.size() <= 0 )
    			continue;
    		
    		TracesFst.Trace(3, "currBrokenListOfSRPIDs: " + listOfSRPIDs.toString());//for debug

    		for( String srPID : listOfSRPIDs )
    		{
    			assert !Util.isEmpty(srPID);
    			
    			// On identifie le SR en erreur
            	if(iSRPID2SRsInfo.containsKey(srPID)) {
                	// Only SRs present in iSRPID2SRsInfo are flagged; the flag is set on the
                	// shared SRInfo object, so the caller's map sees it.
                	SRInfo srInfo = iSRPID2SRsInfo.get(srPID);	
                	srInfo.SetBrokenSR(true); //On set broken = true;
    			}
            	
            	// On recupere alors le MCX en erreur !
            	String mcxId =   iSRPIDs2MCXIDs.get(srPID);
            	assert !Util.isEmpty(mcxId);
            	oBrokenMCX.add(mcxId);
            	
            	//recup SR en erreur pour le MCX cible !
            	Set<String> lBrokenSR4MCX = null;
            	// Reuses the SR set already recorded for this connection, so several broken SRs of
            	// one connection accumulate in one set.
            	if ((null != oMCXPID2SRsPID)&& oMCXPID2SRsPID.containsKey(mcxId)) {
            		lBrokenSR4MCX = oMCXPID2SRsPID.get(mcxId);
            	} else {
            		lBrokenSR4MCX = new HashSet<String>();
            	}
            	assert null != lBrokenSR4MCX;
            	
            	//update SR en erreur pour le MCX cible !
            	lBrokenSR4MCX.add(srPID);
            	// Putting back the same set is harmless when it already existed and is needed the
            	// first time a connection is seen.
            	oMCXPID2SRsPID.put(mcxId,  lBrokenSR4MCX);
    		}
    	}

    	TracesFst.Trace(2, "brokenTargetPIDs=" + iBrokenTargetPIDs);
    	TracesFst.Trace(2, "oBrokenMCX=" + oBrokenMCX);
    	TracesFst.Trace(1, "Compute broken MCXs:");
    	TracesFst.Trace(1, " " + iBrokenTargetPIDs.size() + " broken target PIDs");
    	TracesFst.Trace(1, " " + oBrokenMCX.size() + " broken MCXs");
    	TracesFst.Trace(2, "<computeBrokenMCXFromBrokenTargetPID");
    }
    
    /**
     * Builds one record per broken connection with its mapped attributes, then appends columns
     * from the live-fastener query. The header record is always appended, even when no connection
     * is broken, so an empty result still has a header.
     */
    public static Records
    RecoverMCXsInfoFromBrokenMCXsPIDs(Context i_context,
                                      StringList i_MCXAttrs,
                                      StringList i_fstAttrs,
                                      Set<String> i_setOfBrokenMCX,
                                      Set<String> i_setOfNonBrokenFsr,
                                      Map<String, String> i_mappingBetweenRelInstancePIDAndTargetPID) throws Exception
    {
    	TracesFst.Trace(2, ">RecoverMCXsInfoFromBrokenMCXsPIDs()");
    	assert i_setOfBrokenMCX !=null;
    	TracesFst.Trace(2, "BrokenMCX=" + i_setOfBrokenMCX);// for debug
        TracesFst.Trace(1, "Recover MCXs infos from broken MCXs PIDs:");
        
        StringList M1MCXAttrsToQuery = new StringList();
        // A separate copy of the mapped names is handed to the attribute query and the processor.
        M1MCXAttrsToQuery.addAll(i_MCXAttrs);

        int nbOfBrokenMCXPIDs = i_setOfBrokenMCX.size();
        // The first record appended becomes the header of the mapped MCX attribute names; it is
        // not counted by getNbRecords.
        Records aMCXData = new Records(nbOfBrokenMCXPIDs);         
        {
            // Copies the mapped names into an ArrayList for the header Record.
            int size = i_MCXAttrs.size();
            TracesFst.Trace(3, "nMCXAttrs: " + size);//for debug
            ArrayList<String> attr = new ArrayList<String>();
            for (int i = 0; i < size; i++) {
                attr.add(i_MCXAttrs.get(i));
            }
            TracesFst.Trace(3, attr.toString());
            aMCXData.appendRecord(new Record(attr));
        }

        // No attribute query is made when no connection is broken; the records then hold only the
        // header.
        if (nbOfBrokenMCXPIDs > 0) {
            ExtractMCXInfoProcessor aMCXDataInfoProc = new ExtractMCXInfoProcessor(aMCXData, M1MCXAttrsToQuery);
            
            String[] aBrokenMCXId = new String[i_setOfBrokenMCX.size()];
            i_setOfBrokenMCX.toArray(aBrokenMCXId);            
            TracesFst.Trace(1, "Querying broken MCX with following ids:\n" + i_setOfBrokenMCX);// for debug
            // The processor writes each returned connection's attributes into aMCXData.
            QueryIteratorWalker.queryBOAttributes(i_context, aBrokenMCXId, M1MCXAttrsToQuery, aMCXDataInfoProc,new HashSet<String>());         
        }

        TracesFst.Trace(3, "FstM1Attrs=" + i_fstAttrs);//for debug

        TracesFst.Trace(3, "iNonBrokenFst=" +i_setOfNonBrokenFsr.toString());
        // The fastener query runs even when no connection is broken.
        Records aFastenerData = FstQueryServices.queryFstFromId(i_context, Util.set2Array(i_setOfNonBrokenFsr), i_fstAttrs);
        
        TracesFst.Trace(3, "FOR DEBUG:\n");// for debug
        TracesFst.Trace(3, "FST alive FstData:\n" + aFastenerData);// for debug
        TracesFst.Trace(3, "MCXData:\n" + aMCXData);// for debug
        
        //column index of the physical id
        int columnIdxOfFstPID = aFastenerData.computeIdxInHeader("physicalid");
        // The join needs a physicalid column in both headers: the fastener index below is keyed on
        // it, and the mapper gets the connection's physicalid column, the
        // connection-to-first-target map, that index and the fastener column count to fill the new
        // columns.
        int columnIdxOfMCXPID = aMCXData.computeIdxInHeader("physicalid");
        
        TracesFst.Trace(3, "columnIdxOfFstPID:"+ Integer.toString(columnIdxOfFstPID));// for debug
        TracesFst.Trace(3, "columnIdxOfMCXPID:"+ Integer.toString(columnIdxOfMCXPID));// for debug

        //build index on the pid column
        Map<String, Record> lIndex = aFastenerData.buildIndex(columnIdxOfFstPID);
        
        //add new column where fastener attributes are put
        aMCXData.appendNewColumns(aFastenerData, new MCXPID2FSTPIDMapper(columnIdxOfMCXPID, i_mappingBetweenRelInstancePIDAndTargetPID, lIndex, aFastenerData.getNbColumn() ) );
        
        TracesFst.Trace(2, "MCXData with FstData:\n" + aMCXData);// for debug
        
        TracesFst.Trace(1, "Dump in csv:");
        TracesFst.Trace(1, " " + aFastenerData.getNbRecords() + " fastener records created");
        TracesFst.Trace(1, " " + aMCXData.getNbRecords() + " MCX records created");
        TracesFst.Trace(2, "<RecoverMCXsInfoFromBrokenMCXsPIDs()");
        return aMCXData;
    }
    
    /**
     * Same steps as RecoverMCXsInfoFromBrokenMCXsPIDs except that no fastener columns are
     * appended: the fastener query, column lookups and index are computed, but the returned
     * records carry CNX attributes only, and no connection-to-target map is taken.
     */
    public static Records
    RecoverCNXsInfoFromBrokenCNXsPIDs(Context i_context,
	                                  StringList i_MCXAttrs,
	                                  StringList i_fstAttrs,
	                                  Set<String> i_setOfBrokenMCX,
	                                  Set<String> i_setOfNonBrokenFsr) throws Exception
	{
	TracesFst.Trace(2, ">RecoverCNXsInfoFromBrokenCNXsPIDs()");
	assert i_setOfBrokenMCX !=null;
	TracesFst.Trace(2, "BrokenCNX=" + i_setOfBrokenMCX);// for debug
	TracesFst.Trace(1, "Recover CNXs infos from broken CNXs PIDs:");
	
	StringList M1MCXAttrsToQuery = new StringList();
	M1MCXAttrsToQuery.addAll(i_MCXAttrs);
	
	int nbOfBrokenMCXPIDs = i_setOfBrokenMCX.size();
	Records aMCXData = new Records(nbOfBrokenMCXPIDs);
	{
	   int size = i_MCXAttrs.size();
	   TracesFst.Trace(3, "nMCXAttrs: " + size);//for debug
	  ArrayList<String> attr = new ArrayList<String>();
	  for (int i = 0; i < size; i++) {
	      attr.add(i_MCXAttrs.get(i));
	  }
	  TracesFst.Trace(3, attr.toString());
	  aMCXData.appendRecord(new Record(attr));
	}
	
	if (nbOfBrokenMCXPIDs > 0) {
	  ExtractMCXInfoProcessor aMCXDataInfoProc = new ExtractMCXInfoProcessor(aMCXData, M1MCXAttrsToQuery);
	  
	  
	  String[] aBrokenMCXId = new String[i_setOfBrokenMCX.size()];
	  i_setOfBrokenMCX.toArray(aBrokenMCXId);
	  TracesFst.Trace(1, "Querying broken CNX with following ids:\n" + i_setOfBrokenMCX);// for debug
	  QueryIteratorWalker.queryBOAttributes(i_context, aBrokenMCXId, M1MCXAttrsToQuery, aMCXDataInfoProc,new HashSet<String>()); 
	}
	
	TracesFst.Trace(3, "FstM1Attrs=" + i_fstAttrs);//for debug
	
	// Runs even when no CNX is broken; its records feed only the trace output and the index build.
	Records aFastenerData = FstQueryServices.queryFstFromId(i_context, Util.set2Array(i_setOfNonBrokenFsr), i_fstAttrs);
	
	TracesFst.Trace(3, "FOR DEBUG:\n");// for debug
	TracesFst.Trace(3, "FST alive FstData:\n" + aFastenerData);// for debug
	TracesFst.Trace(3, "MCXData:\n" + aMCXData);// for debug
	
	//column index of the physical id
	int columnIdxOfFstPID = aFastenerData.computeIdxInHeader("physicalid");
	int columnIdxOfMCXPID = aMCXData.computeIdxInHeader("physicalid");
	
	TracesFst.Trace(3, "columnIdxOfFstPID:"+ Integer.toString(columnIdxOfFstPID));// for debug
	TracesFst.Trace(3, "columnIdxOfMCXPID:"+ Integer.toString(columnIdxOfMCXPID));// for debug
	
	//build index on the pid column
	aFastenerData.buildIndex(columnIdxOfFstPID);
	
	TracesFst.Trace(2, "CNXData with FstData:\n" + aMCXData);// for debug
	
	TracesFst.Trace(1, "Dump in csv:");
	TracesFst.Trace(1, " " + aFastenerData.getNbRecords() + " fastener records created");
	TracesFst.Trace(1, " " + aMCXData.getNbRecords() + " CNX records created");
	TracesFst.Trace(2, "<RecoverCNXsInfoFromBrokenCNXsPIDs()");
	return aMCXData;
	}
    
    /**
     * Sorts the PIDs to check by whether their PLM type is mapped on a relationship, then checks
     * relationship instances and business objects in chunks through separate processors, each
     * adding failures to ioBrokenPIDs.
     */
    public static void
    FindBrokenTargetPIDs(Context ctx,
                         Set<String> i_setOfTargetPIDToCheck,
                         Map<String, Set<String>> i_mapOfPointedPID2SRPIDs ,
                         Map<String, String>  iMapOfPID2Type,
                         Set<String> iFastenerPIDs,
                         Set<String> ioBrokenPIDs) throws Exception
    {
    	TracesFst.Trace(2, ">FindBrokenTargetPIDs()");
    	//We will collect the relation instances to check
    	int totalSizeOfRelPIDtoCheck = i_setOfTargetPIDToCheck.size();
    	// Initial capacity guess only: half the targets for the business-object list, minimum 1.
    	// Example: 10 targets give 5; 1 or 0 targets give 1. The lists still grow as needed.
    	int iFastenerCount= (totalSizeOfRelPIDtoCheck > 1) ? (totalSizeOfRelPIDtoCheck/2):1; 
        List<String> targetsBOToCheck = new ArrayList<>(iFastenerCount);
        List<String> targetsRelToCheck = new ArrayList<>(totalSizeOfRelPIDtoCheck);
        for (String id : i_setOfTargetPIDToCheck) {
        	// Each PID lands in exactly one list, chosen by the type recorded for it.
        	if (MappingServices.isPLMTypeMappedOnRel(ctx, iMapOfPID2Type.get(id))) {
        		targetsRelToCheck.add(id);
        	} else {
        		targetsBOToCheck.add(id);
        	}
        }
        //Process the relations
        {
	        // Relationship-mapped targets are processed first; both processors share ioBrokenPIDs,
	        // so results accumulate in one set.
	        RelPIDProcessor theBoIdProcessor = new RelPIDProcessor(ctx, ioBrokenPIDs);
	        String[] ids = new String[targetsRelToCheck.size()];
	        targetsRelToCheck.toArray(ids);
	        
	        // The ids go to the processor chunk by chunk.
	        ChunkProcessor.processByChunk(ids, theBoIdProcessor);
        }
        TracesFst.Trace(3, "targetsBOToCheck =" + targetsBOToCheck);
        
        BOPIDProcessor theBoIdProcessor = new BOPIDProcessor(ctx, ioBrokenPIDs);
        String[] ids = new String[targetsBOToCheck.size()];
        targetsBOToCheck.toArray(ids);
        
        ChunkProcessor.processByChunk(ids, theBoIdProcessor);
        
        TracesFst.Trace(2, "<FindBrokenTargetPIDs()");
    }
    
    
    /**
     * Looks up effectivity data for each given relationship instance in chunks;
     * RelEffectivityProcessor receives both the id set and ioEffectivityInfoMap and fills the map.
     * The elapsed time is logged as QUERY 3.
     */
    public static void
    FindEffectivityInformation(Context ctx,
    						   Set<String>         i_setOfRelInstancePIDs,
    						   Map<String, String> ioEffectivityInfoMap) throws Exception
    {
    	TracesFst.Trace(2, ">FindEffectivityInformation()");
    	
    	final long startTime = System.currentTimeMillis();
    
         RelEffectivityProcessor theBoIdProcessor = new RelEffectivityProcessor(ctx, i_setOfRelInstancePIDs, ioEffectivityInfoMap);
        
         String[] ids = new String[i_setOfRelInstancePIDs.size()];
         i_setOfRelInstancePIDs.toArray(ids);

         ChunkProcessor.processByChunk(ids, theBoIdProcessor);
         TracesFst.outputTime(startTime, System.currentTimeMillis(), "QUERY 3: Recover effectivities information");
         
         TracesFst.Trace(2, "<FindEffectivityInformation()");
    }
    
    
    /**
     * Queries the attributes named by ExtractBrokenBOsFromDBProcessor for i_ids. foundIDs starts
     * empty, goes to the walker, and is handed to AppendBrokenPIDs only after the walk completes;
     * the processor was built with ioBrokenBOs.
     */
    public static void RecoverBrokenBOsFromBOPIDs(Context i_ctx, String[] i_ids,
                                                     Set<String> ioBrokenBOs)throws Exception {
       ExtractBrokenBOsFromDBProcessor proc = new ExtractBrokenBOsFromDBProcessor(ioBrokenBOs);
       StringList stringList = ExtractBrokenBOsFromDBProcessor.get_attrsNames();
       Set<String> foundIDs = new HashSet<String>();
       QueryIteratorWalker.queryBOAttributes(i_ctx, i_ids, stringList, proc, foundIDs);
       proc.AppendBrokenPIDs(foundIDs);
    }
    
    /**
     * Select list shared by every call to RecoverBrokenTargetPIDsFromRels; built once in the
     * static initialiser.
     */
    private static final StringList _selectClause; 
    static  {
       _selectClause = new StringList();
       _selectClause.add("physicalid");
       _selectClause.add("type");
    }

    /**
     * Marks as broken every id in i_RelCheck that does not appear in the physicalid column of the
     * instance query result. Example: ids {R1,R2} with only R1 returned add R2. When
     * Constants._TEST_IS_BROKEN_() returns true every id is added. ioBrokenTargetPIDs is only
     * added to, so earlier contents stay and the logged count includes them.
     */
    public static void
    RecoverBrokenTargetPIDsFromRels(Context i_ctx, String[] i_RelCheck, Set<String> ioBrokenTargetPIDs)throws Exception
    {
    	TracesFst.Trace(2,">RecoverBrokenTargetPIDsFromRels()");
    	
    	// A null array is logged and ignored; an empty array still runs the query and adds
    	// nothing.
    	if(i_RelCheck == null){
    		TracesFst.Trace(1, "Empty iRelCheck");
    		return;
    	}
    	else	
    		TracesFst.Trace(3, "iRelToCheck.Size(): " + i_RelCheck.length);//for debug
   
    	Records results = QueryServices.queryPLMInstanceById(i_ctx, i_RelCheck, _selectClause);
    	
    	TracesFst.Trace(3, "results.Size(): " + results.getNbRecords());//for debug
    	TracesFst.Trace(2, "results=" +results);//for debug
    	
    	for(String str : i_RelCheck)
         if(!results.ContainsInColumn(str, "physicalid") || Constants._TEST_IS_BROKEN_())
        	 ioBrokenTargetPIDs.add(str);
    	
         TracesFst.Trace(1, "Recover broken target PIDs:");
         TracesFst.Trace(1, " " + ioBrokenTargetPIDs.size() + " broken target PIDs");
         TracesFst.Trace(2, "Broken target PIDs:\n" + ioBrokenTargetPIDs.toString());// for debug
         TracesFst.Trace(2, "<RecoverBrokenTargetPIDsFromRels()");
    }
    
    /**
     * Fills i_mapOfEffectivityInfo with the compiled effectivity form of each instance id that has
     * no entry yet, keyed by the physicalid the query returns. Example: ids {R1,R2,R3} with R2
     * already in the map query only R1 and R3.
     */
    public static void
    RecoverEffectivityInformationFromRels(Context i_ctx, String[] i_RelCheck, Set<String> i_PrecomputedEffectivityRelPID ,Map<String, String> i_mapOfEffectivityInfo)throws Exception
    {
    	TracesFst.Trace(2,">RecoverEffectivityInformationFromRels()");
    	
    	if(i_RelCheck == null){
    		TracesFst.Trace(1, "Empty iRelCheck");
    		return;
    	}
    	else	
    		TracesFst.Trace(3, "iRelToCheck.Size(): " + i_RelCheck.length);//for debug
   
        //1 collect instances which have no precomputed effectivity! 
        String[] InstancesToTreat;
        // A set, so duplicate ids in i_RelCheck are queried once.
        Set<String> lInstancesToTreat = new HashSet<String> ();
        for (int i=0,size=i_RelCheck.length;i<size;i++)
        {
           if (false == i_mapOfEffectivityInfo.containsKey(i_RelCheck[i]))
           lInstancesToTreat.add(i_RelCheck[i]);
        }
        
        int nSize = lInstancesToTreat.size();
        // Skips the query entirely when every id already has an entry.
        if ((0 < nSize)) {
        		//2 build their rel id array
        		InstancesToTreat = new String[nSize];lInstancesToTreat.toArray(InstancesToTreat);
        		TracesFst.Trace(3, "InstancesToTreat.length: " + InstancesToTreat.length);//for debug
        		StringList selectables = new StringList();
        		selectables.addElement("physicalid");
        		selectables.addElement("attribute[PLMInstance.V_EffectivityCompiledForm]");
                Records results = QueryServices.queryPLMInstanceEffectivityById(i_ctx, InstancesToTreat, selectables);
         
                TracesFst.Trace(3, "results.Size(): " + results.getNbRecords());//for debug
                TracesFst.Trace(2, "results=" +results);//for debug
                // Columns are located by header name, so result column order does not matter.
                int effColumnIndex = results.computeIdxInHeader("attribute[PLMInstance.V_EffectivityCompiledForm]"); 
                int pidColumnIndex = results.computeIdxInHeader("physicalid"); 
                String strPID;
                // A key returned more than once keeps the value of the last record read.
                for(Record rec : results){
         		   strPID = rec.get(pidColumnIndex);
         		   i_mapOfEffectivityInfo.put(strPID, rec.get(effColumnIndex));
                }
        }
        TracesFst.Trace(1, "Recover Effectivity Information:");
        TracesFst.Trace(1, " " + i_mapOfEffectivityInfo.size() + " Instance effectivities");
        TracesFst.Trace(2, "Effectivity Information:\n" + i_mapOfEffectivityInfo.toString());// for debug
        TracesFst.Trace(2, "<RecoverEffectivityInformationFromRels()");
    }
    
    /**
     * Reads SR relationships from aSRIt until pageSize SRs with a usable role are kept or the
     * iterator ends, storing each kept SR as an SRInfo under its physicalid. Skipped SRs still
     * advance the iterator, so a page can read more than pageSize items. Example: pageSize 3 with
     * roles empty, ok, ok, unrecovered, ok reads five SRs and keeps three.
     */
    private static String
    buildSRsInfoFromSRs(final Context ctx,
                   final RelationshipQueryIterator aSRIt,
                   final short pageSize,
                   final String mcxType,
                   Map<String, SRInfo> ioSRPID2SRsInfo) throws Exception
    {
    	TracesFst.Trace(3, ">buildSRsInfo()");
    	
        int count = 0;
        String rId = null;
        // Build SR Info
        final long ts = System.currentTimeMillis();
        while (aSRIt.hasNext() && count < pageSize) {
                RelationshipWithSelect fsrInfos = (RelationshipWithSelect) aSRIt.next();
                // from.physicalid is stored in the SRInfo in the position FillSRInfoFromBO uses
                // for the connection id, and is the value the paging loop passes to RemoveLastMCX.
                rId = fsrInfos.getSelectData("from.physicalid");
                String role = fsrInfos.getSelectData("path.attribute[Role]");
                
                // current foundSR:
                String pid = fsrInfos.getSelectData("physicalid");
                String targetPID = fsrInfos.getSelectData("path.element.physicalid");
                String targetType = fsrInfos.getSelectData("path.element.type");
                // An empty role and a role not listed for recovery are both skipped without
                // counting toward pageSize.
                if (Util.isEmpty(role)) {
                	TracesFst.Trace(3, "Skipping SR "+ pid + " which has an invalid role");
                	continue;
                }
                
                if (!Constants._SRTypesManager.IsSRTypeToRecoverInfo(role)) {
                	TracesFst.Trace(3, "Skipping SR "+ pid + " which has a role" + role);
                	continue;
                }
                SRInfo currSRInfo = new SRInfo(pid, rId, role, targetPID, targetType);
                // A repeated physicalid overwrites the earlier entry but still counts toward
                // pageSize.
                ioSRPID2SRsInfo.put(pid, currSRInfo);
                TracesFst.Trace(3, currSRInfo);//for debug
                ++count;
        }
        TracesFst.outputTime(ts, System.currentTimeMillis(), "QUERY 2: Recover links data from SRs");

        TracesFst.Trace(3, "<buildSRsInfo()");
        return rId;
    }

    /**
     * Reads up to pageSize connection objects from aMCXIt, each counting once, and lets
     * FillSRInfoFromBO add their SRs to ioSRPID2SRsInfo. Returns the physicalid of the last object
     * read, or null if the iterator was already empty.
     */
    public static String
    buildSRsInfoFromAllMCXs(final Context ctx,
                            final QueryIterator aMCXIt,
                            final short pageSize,
                            Map<String, SRInfo> ioSRPID2SRsInfo) throws Exception
   {
    	TracesFst.Trace(2, ">buildSRsInfoFromAllMCXs()");
    	
       int count = 0;
       String rId = null;
       // Build SR Info
       final long ts = System.currentTimeMillis();
       while (aMCXIt.hasNext() && count < pageSize) {
             BusinessObjectWithSelect mcxObject = (BusinessObjectWithSelect) aMCXIt.next();
             rId = FillSRInfoFromBO(mcxObject, ioSRPID2SRsInfo);
             ++count;
       }
       TracesFst.outputTime(ts, System.currentTimeMillis(), "QUERY 2: Recover links data from MCXs");

       TracesFst.Trace(2, "<buildSRsInfoFromAllMCXs()");
       return rId;
   }

    
 /**
  * Expansion variant: each row is a relationship whose target is the connection object. Only
  * targets whose role select contains _ROLE_REALIZED_BY_ or _ROLE_FASTEN_ are filled in, yet every
  * row counts toward pageSize, so a page can add fewer SRs than rows read.
  */
 public static String
    buildSRsInfoFromAllMCXs(final Context ctx,
                       final ExpansionIterator aExpansionIt,
                       final short pageSize,
                       Map<String, SRInfo> ioSRPID2SRsInfo) throws Exception
   {
    	TracesFst.Trace(2, ">on Expansion: buildSRsInfoFromAllMCXs()");
    	
       int count = 0;
       String rId = null;
       // Build SR Info
       final long ts = System.currentTimeMillis();
       while (aExpansionIt.hasNext() && count < pageSize) {
             RelationshipWithSelect rws = (RelationshipWithSelect) aExpansionIt.next();
             BusinessObjectWithSelect mcxObject = (BusinessObjectWithSelect) rws.getTarget();
             String lstr = mcxObject.getSelectData("paths[SemanticRelation].path.attribute[Role]");
             String mcx = mcxObject.getSelectData("name");
             // String.contains is a substring test on the single string getSelectData returns for
             // the role select.
             if (lstr.contains(FstSRTypesManager._ROLE_REALIZED_BY_) || lstr.contains(FstSRTypesManager._ROLE_FASTEN_)) {
                // rId changes only for kept targets, so the returned id is the last kept
                // connection; a page with no kept rows returns null.
                rId = FillSRInfoFromBO(mcxObject, ioSRPID2SRsInfo);
             }
             
             ++count;
       }
       TracesFst.outputTime(ts, System.currentTimeMillis(), "QUERY 2: Recover links data from MCXs");

       TracesFst.Trace(2, "<on Expansion: buildSRsInfoFromAllMCXs()");
       return rId;
   }
 
 /**
  * Same as the expansion reader for MCXs, but keeps only targets whose role select contains
  * _ROLE_FSX_FASTEN_.
  */
 public static String
 buildSRsInfoFromAllCNXs(final Context ctx,
                    final ExpansionIterator aExpansionIt,
                    final short pageSize,
                    Map<String, SRInfo> ioSRPID2SRsInfo) throws Exception
{
 	TracesFst.Trace(2, ">on Expansion: buildSRsInfoFromAllCNXs()");
 	
    int count = 0;
    String rId = null;
    // Build SR Info
    final long ts = System.currentTimeMillis();
    while (aExpansionIt.hasNext() && count < pageSize) {
          RelationshipWithSelect rws = (RelationshipWithSelect) aExpansionIt.next();
          BusinessObjectWithSelect mcxObject = (BusinessObjectWithSelect) rws.getTarget();
          String lstr = mcxObject.getSelectData("paths[SemanticRelation].path.attribute[Role]");
          String mcx = mcxObject.getSelectData("name");
          if (lstr.contains(FstSRTypesManager._ROLE_FSX_FASTEN_)) {
             rId = FillSRInfoFromBO(mcxObject, ioSRPID2SRsInfo);
          }
          
          ++count;
    }
    TracesFst.outputTime(ts, System.currentTimeMillis(), "QUERY 2: Recover links data from CNXs");

    TracesFst.Trace(2, "<on Expansion: buildSRsInfoFromAllCNXs()");
    return rId;
}
 
    /**
     * Turns one connection object's path selects into SRInfo entries keyed by path id and returns
     * the object's physicalid. Roles come from path.id and path.attribute[Role], read as parallel
     * lists; element values are fetched one element index at a time across all paths, so each SR's
     * pointed PIDs are appended in element order, element 0 first.
     */
    public static String
    FillSRInfoFromBO(BusinessObjectWithSelect mcxObject, Map<String, SRInfo> io_SRPID2SRsInfo)
  {
      TracesFst.Trace(2, ">FillSRInfoFromBO()");
      String rId = null;
      
    rId = mcxObject.getSelectData("physicalid");
    
    StringList lSLPath =
      mcxObject.getSelectDataList("paths[SemanticRelation].path.id");
    
    StringList lSLRole =
      mcxObject.getSelectDataList("paths[SemanticRelation].path.attribute[Role]");
    
    // Element index: 0 on the first pass, then 1, 2 and so on until no list comes back.
    int ii = 0;
    StringList lSLPid =
      mcxObject.getSelectDataList("paths[SemanticRelation].path.element["+ii+"].physicalid");
    // The loop ends when the physicalid list for the current index is null. Example: paths P1 with
    // elements A,B and P2 with element C could yield [A,C] at index 0, [B] at index 1 and null at
    // 2, so P1 gets A then B and P2 gets C.
    while(null != lSLPid)
    {
      StringList lSLPathIdElement =
        mcxObject.getSelectDataList("paths[SemanticRelation].path.element["+ii+"].pathid");
      StringList lSLElementType =
        mcxObject.getSelectDataList("paths[SemanticRelation].path.element["+ii+"].type");
      Iterator<String> it = lSLPid.iterator();
      Iterator<String> itPathIdElement = lSLPathIdElement.iterator();
      Iterator<String> itType = lSLElementType.iterator();
      // Exact-match test across all roles of this object; used to drop _ROLE_IMPACTS_ON_ SRs when
      // a _ROLE_REALIZED_BY_ SR exists on the same connection.
      boolean lHasSRRole = lSLRole.contains(FstSRTypesManager._ROLE_REALIZED_BY_);
      // Walks the three per-index lists in step and stops at the shortest.
      while(it.hasNext() && itPathIdElement.hasNext() && itType.hasNext())
      {
        String lPathPid = it.next();
        String lPathIdElement = itPathIdElement.next();
        String lType = itType.next();
        String lRole = "";
        // Finds the role by locating the element's path id in the path id list and reading the
        // role at the same position; if the path id is absent, lRole stays an empty string, which
        // the role test below treats as invalid.
        if ((null != lSLPath) && (0 < lSLPath.size()))
        {
          Object[] lstrPath = lSLPath.toArray();
          List<Object> lLstPath = Arrays.asList(lstrPath);
          int ix = lLstPath.indexOf(lPathIdElement);
          if (-1 < ix)
            lRole = lSLRole.get(ix);
        }
        // Filter order: empty role, role not listed for recovery, then impacts-on when realized-by
        // is also present; each skip moves to the next element without touching the map.
        if(Util.isEmpty(lRole)) {
        	TracesFst.Trace(3, "Skipping SR "+ lPathIdElement + " which has an invalid role");
        	continue;
        }
        else if(!Constants._SRTypesManager.IsSRTypeToRecoverInfo(lRole)) {
        	TracesFst.Trace(3, "Skipping SR "+ lPathIdElement + " which has a role" + lRole);
        	continue;
        }
        else
        {
        	//Check if it is not a duplicate MCX connection
        	if (lRole.equals(FstSRTypesManager._ROLE_IMPACTS_ON_) && lHasSRRole) {
        		TracesFst.Trace(3, "Dev Warning: ImpactsOn but RealizedBy present.");
        		continue;
        	}
            //We check if not already present in the map.
            SRInfo aSRInfo = io_SRPID2SRsInfo.get(lPathIdElement);
        	// The first element seen for a path creates the SRInfo with that element as its first
        	// target; later indices only append, which is what makes index 0 the first pointed
        	// PID.
        	if(aSRInfo ==  null) {
                aSRInfo = new SRInfo(lPathIdElement,rId, lRole, lPathPid, lType);

                io_SRPID2SRsInfo.put(lPathIdElement, aSRInfo);
                TracesFst.Trace(3, aSRInfo);//for debug
        	} else {
        		aSRInfo.AppendPointedPIDandType(lPathPid, lType);
        	}
        }
      }
      
      ++ii;
      lSLPid =
        mcxObject.getSelectDataList("paths[SemanticRelation].path.element["+ii+"].physicalid");
    }
    TracesFst.Trace(2, "<FillSRInfoFromBO");
    return rId;
  }

    
  /**
   * Spreads the SRInfo map into the lookup structures used by the broken check. For each SR:
   * pointed PIDs of roles for which IsSrFastenType is true go to oAllPointedParts, of any other
   * role to oAllPointedFasteners; only roles marked for checking feed oAllPointedPIDs; every
   * pointed PID is mapped to the SRs pointing at it and to its type; each SR is mapped to its
   * connection; and realized-by or impacts-on SRs record their first non-empty target per
   * connection. Outputs are only added to.
   */
  public static void
    buildDataForCheckBrokenStepFromSRInfo(Map<String, SRInfo>                iSrPID2SRsInfo,
                                                     Set<String>                            oAllPointedPIDs,
                                                     Set<String>                             oAllPointedFasteners,
                                                     Set<String>                             oAllPointedParts,
                                                     Map<String, String>                 oMapOfPID2Type,
                                                     Map<String, Set<String>>            oPointedPID2SRPIDs,
                                                     Map<String, String>                 oSRPID2MCXPID,
                                                     Map<String, String>                         oMCXID2PointedPID)
    {
        TracesFst.Trace(2, ">buildDataForCheckBrokenStepFromSRInfo");
        
        for(String srPID : iSrPID2SRsInfo.keySet())
        {
        	 SRInfo srInfo = iSrPID2SRsInfo.get(srPID);
        	 String lTypeSR = srInfo._typeSR;
        	 
        	 // Fetched per SR and cast to FstSRTypesManager, so the configured manager must be of
        	 // that class or the cast throws ClassCastException.
        	 FstSRTypesManager fstSRTypesMngr = (FstSRTypesManager) Constants.Get_SRTypesManager();                	 
        	 assert fstSRTypesMngr != null;
        	 
        	 Set<String> oAllPointedBusinessObject = null;
        	 if(fstSRTypesMngr.IsSrFastenType(lTypeSR))
        		 oAllPointedBusinessObject = oAllPointedParts;
             else
        		 oAllPointedBusinessObject = oAllPointedFasteners;
        	 
        	 // _PointedPIDs and _PointedTypes are read at the same index, so _PointedTypes must
        	 // have at least as many entries as _PointedPIDs.
        	 for(int idxPID = 0; idxPID<srInfo._PointedPIDs.size(); ++idxPID)
        	 {
        		 String lPointedPID = srInfo._PointedPIDs.get(idxPID);
        		 String lPointedType= srInfo._PointedTypes.get(idxPID);
                 TracesFst.Trace(3, "PID: " + lPointedPID + " Type: " + lPointedType + " SR_Role: " + lTypeSR);// for debug
	            
	             if(fstSRTypesMngr.IsSRTypeToCheck( lTypeSR))
	            	 oAllPointedPIDs.add(lPointedPID);
	            
	             //collect pointed fasteners or parts
	        	 oAllPointedBusinessObject.add(lPointedPID);
	             
	             //build SR id map
	        	 Set<String> lListOfSRPIDs = oPointedPID2SRPIDs.get(lPointedPID);
	             // Creates the SR set for a PID seen for the first time; re-putting an existing
	             // set is harmless.
	             if(lListOfSRPIDs == null )
	            	 lListOfSRPIDs = new HashSet<String>();
	
	             lListOfSRPIDs.add(srInfo._PID);
	             oPointedPID2SRPIDs.put(lPointedPID, lListOfSRPIDs);
	             // A PID pointed by several SRs keeps the type from the last one processed.
	             oMapOfPID2Type.put(lPointedPID, lPointedType);
	             
	             //build SR MCX map
	             oSRPID2MCXPID.put(srInfo._PID, srInfo._MCX_ID);
	             
	             //build MCX to first pointed PID map
				 if(idxPID == 0 && (fstSRTypesMngr.IsSrRealizedByType(lTypeSR) || 
							        fstSRTypesMngr.IsSrImpactsOnType(lTypeSR)) ){
					// Only the element at index 0 counts, and an empty PID is not recorded. When a
					// connection has several qualifying SRs, the one processed last in the map's
					// iteration order wins; FillSRInfoFromBO already drops impacts-on SRs when
					// realized-by exists.
					if(!Util.isEmpty(lPointedPID)) {
						oMCXID2PointedPID.put(srInfo._MCX_ID , lPointedPID);
					}
				 }
        	 }
        }
        TracesFst.Trace(3, "oPointedTargetPIDToCheckIfBroken: " + oAllPointedPIDs);// for debug
        TracesFst.Trace(1, "Build necessary data for check broken step:");
        TracesFst.Trace(1, " " + oAllPointedPIDs.size() + " pointed targets found");
        TracesFst.Trace(1, " " + oAllPointedFasteners.size() + " pointed fasteners found");
        TracesFst.Trace(1, " " + oAllPointedParts.size() + " pointed parts found");
        TracesFst.Trace(1, " " + oSRPID2MCXPID.size() + " SRs found");
        TracesFst.Trace(1, " " + oMCXID2PointedPID.size() + " MCXs found");
        TracesFst.Trace(2, "<buildDataForCheckBrokenStepFromSRInfo");
    }
    
    /**
     * Collects every pointed PID of every SR regardless of role; since the output is a set,
     * walking backwards has no effect on the result.
     */
    public static void
    buildDataForCheckValidityStepFromSRInfo(Map<String, SRInfo> iSrPID2SRsInfo,
                                            Set<String> oAllPointedPIDs)
    {
       TracesFst.Trace(2, ">buildDataForCheckValidityStepFromSRInfo");
       
       for(String sr_pid : iSrPID2SRsInfo.keySet())
       {
            SRInfo srInfo = iSrPID2SRsInfo.get(sr_pid);
            for(int i = srInfo._PointedPIDs.size() -1 ; i >= 0; --i)
                oAllPointedPIDs.add(srInfo._PointedPIDs.get(i));
             }
       TracesFst.Trace(2, "<buildDataForCheckValidityStepFromSRInfo");
    } 

    /**
     * Groups pointed PIDs per connection for SRs whose role is in iRoleTypes. A new group is a
     * LinkedHashSet, so PIDs keep the order they are added: element order within an SR, and map
     * iteration order across SRs of the same connection. Example: S1 of M1 pointing A,B gives
     * {M1:[A,B]}.
     */
    public static void
    buildMCXHashMapFromSRInfo(Map<String, SRInfo>  iSRPID2SRsInfo,
                              Set<String>      iRoleTypes,
                                     Map<String, Set<String>> oMCXID2PointedPIDS)
    {
       TracesFst.Trace(2, ">buildMCXHashMapFromSRInfo");
       
       for(String srPID : iSRPID2SRsInfo.keySet())
       { 
            SRInfo mcx = iSRPID2SRsInfo.get(srPID);
            // SRs with other roles leave the map unchanged.
            if(iRoleTypes.contains(mcx._typeSR))
            {
                Set<String> brokenPIDS = oMCXID2PointedPIDS.get(mcx._MCX_ID);
                if(null == brokenPIDS)
                   brokenPIDS = new LinkedHashSet<String>();//keep ordering of pointed objects 

                for(int i = 0 ; i < mcx._PointedPIDs.size(); i++)
                   brokenPIDS.add(mcx._PointedPIDs.get(i));

                oMCXID2PointedPIDS.put(mcx._MCX_ID, brokenPIDS);                            
            }
        }
       TracesFst.Trace(2, "<buildMCXHashMapFromSRInfo");
    }
    
    /**
     * Same grouping as the other overload, but drops PIDs with no or an empty type in iPid2Type
     * and uses a plain HashSet, so order is not kept. Example: S1 of M1 pointing A,B with only A
     * typed gives {M1:{A}}.
     */
    public static void
    buildMCXHashMapFromSRInfo(Map<String, SRInfo>  iSRPID2SRsInfo,
    						  Map<String, String>  iPid2Type,
                              Set<String>      iRoleTypes,
                              Map<String, Set<String>> oMCXID2PointedPIDS)
    {
       TracesFst.Trace(2, ">buildMCXHashMapFromSRInfo");
       
       for(String srPID : iSRPID2SRsInfo.keySet())
       { 
            SRInfo mcx = iSRPID2SRsInfo.get(srPID);
            if(iRoleTypes.contains(mcx._typeSR))
            {
                Set<String> brokenPIDS = oMCXID2PointedPIDS.get(mcx._MCX_ID);
                if(null == brokenPIDS)
                   brokenPIDS = new HashSet<String>();
                // On ne garde que les connexions avec des pids.
                // Removing links without valid PID
                for(int i=mcx._PointedPIDs.size()-1; 0<=i; i--){
                	String target = mcx._PointedPIDs.get(i);
                	String stype = iPid2Type.get(target);
                	if (null == stype || stype.isEmpty())
                		continue;
                	brokenPIDS.add(target);
                }

                oMCXID2PointedPIDS.put(mcx._MCX_ID, brokenPIDS);                            
            }
        }
       TracesFst.Trace(2, "<buildMCXHashMapFromSRInfo");
    }

   /**
    * Hands the builder, page support and action to a new ActionLauncherOnMCXs and runs it; no
    * state is kept here between calls.
    */
   public static void
   LaunchActionOnMCXs( QueryBuilder i_Builder,
                       PageExtractData  i_actionSupport,
                       ActionOnMCXs      i_actionOnMCXs//an action to be launch on mcx
                      ) throws Exception{
       TracesFst.Trace(3, ">QueryMakerServices::LaunchActionOnMCXs");
       new ActionLauncherOnMCXs(i_Builder, i_actionSupport, i_actionOnMCXs).LaunchActionOnMCXs();
       TracesFst.Trace(3, "<QueryMakerServices::LaunchActionOnMCXs");
     }
   
   
   /**
    * Expansion variant: lLevel is forwarded with the builder, page support and action to a new
    * ActionLauncherOnMCXsInExpandedAssembly.
    */
   public static void
   LaunchActionOnMCXs( QueryBuilderToExpandandFindBrokenMCXs i_Builder,
		   			   PageExtractDataInExpandedAssembly i_actionSupport,
		   			   ActionOnMCXs      i_actionOnMCXs, //an action to be launch on mcx
		   			   short lLevel) throws Exception{
       TracesFst.Trace(3, ">QueryMakerServices::LaunchActionOnMCXs");
       new ActionLauncherOnMCXsInExpandedAssembly(i_Builder, i_actionSupport, i_actionOnMCXs, lLevel).LaunchActionOnMCXs();
       TracesFst.Trace(3, "<QueryMakerServices::LaunchActionOnMCXs");
     }
    
}
