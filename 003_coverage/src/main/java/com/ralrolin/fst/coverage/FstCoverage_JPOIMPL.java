/*
 * Finds fastener instances, either by expanding the first reference that matches the query filter
 * or by querying spot and bead instances directly, and checks them in chunks. For each chunk,
 * ExecuteBatch reads the connections (MCX) and secondary connections (MCX-X) tied to each fastener
 * through semantic relations and derives the stackings each fastener should have from every
 * physical variant of the same logical ids. It keeps the variants whose effectivities are valid
 * and clones a template connection for each missing one. It then reroutes the clone's relations
 * and writes one CSV row per clone. Static counters and the shared output writer carry state from
 * mxMain into every batch, so mxMain must build the header before the first batch runs.
 */
package com.ralrolin.fst.coverage;

import com.ralrolin.fst.DumpMCXServices;
import com.ralrolin.fst.SRManager.FstSRTypesManager;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.input.InputReaderManager;
import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;
import com.ralrolin_systemes.completionServices.base.DebugTimer;
import com.ralrolin_systemes.completionServices.queries.QueryAttributes.Result;
import com.ralrolin_systemes.completionServices.queries.QueryException;
import com.ralrolin_systemes.completionServices.queries.QueryFactory;
import com.ralrolin_systemes.completionServices.queries.QueryInstancesFromLogicalIDs;
import com.ralrolin_systemes.completionServices.queriesM1.M1QueryFactory;
import com.ralrolin_systemes.fst.model.util.TypeCache;
import com.ralrolin_systemes.i3dx.completion.api.SRData;
import com.ralrolin_systemes.vplm.config.nav.constants.ConfigurationConstants.ExpressionView;
import com.ralrolin_systemes.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityIntersectionCalculusResult;
import com.ralrolin_systemes.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityValidity;
import com.ralrolin_systemes.vplm.config.nav.factory.ConfigurationNavFactory;
import com.ralrolin_systemes.vplm.config.nav.interfaces.services.IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport;
import com.ralrolin_systemes.vplm.config.nav.interfaces.services.IConfigEffectivitiesIntersectionsServices.CfgViewsToCompute;
import com.matrixone.plmql.cmd.PLMID;
import com.matrixone.plmql.cmd.workspace.WSP_InputTable;
import com.matrixone.plmql.cmd.workspace.WSP_InputTableEntry;
import com.matrixone.vplm.SemanticRelation.LightSR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.CloneParameters;
import matrix.db.ComposeeProperty;
import matrix.db.Context;
import matrix.db.ExpansionIterator;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Has no instance state: every member is static, and a second run in the same JVM reuses the
 * fields below after mxMain resets the counters.
 */
public class FstCoverage_JPOIMPL {
	
	/**
	 * Run-wide totals. mxMain zeroes them before any batch, each ExecuteBatch adds its own counts
	 * at its end, and mxMain traces the sums after the last batch.
	 */
	static int _nbTotal_FstInst_Checked = 0;
	static int _nbTotal_FstInst_WithMissingCnx = 0;
	static int _nbTotal_CNXs_Missing = 0;
	static int _nbTotal_CNXs_Created = 0;
	static int _nbTotal_CNXs_Cloned = 0;
	static int _nbTotal_SRs_Rerouted = 0;
	/**
	 * Output CSV writer shared by mxMain, which opens it, writes the header and closes it, and by
	 * ExecuteBatch, which appends each batch's rows.
	 */
	static DumpMCXServices _dumpMCXService = null;
	/**
	 * Column header built once in mxMain. ExecuteBatch prepends it to each batch's records and
	 * uses its size as the column count of every row.
	 */
	static Record _outputHeader = null;
	
	/**
	 * Runs the coverage check without a context
	 * @param args - Input parameters
	 * @throws Exception
	 */
    static public void main(String[] args) throws Exception {    	
        // The process exit code is whatever mxMain returns.
        System.exit(mxMain(null, args));
    }
	
	/**
	 * Main function
	 * @param ctx - Context
	 * @param args - Input parameters
	 * @return 0 on success, 1 on failure
	 * @throws Exception
	 */
	static public int mxMain(matrix.db.Context ctx, String args[]) throws Exception {
		// Inputs are recovered before anything else, since every later step reads the
		// ConstantsCoverage settings traced just below.
		final ConstantsCoverage c = new ConstantsCoverage(null);
		
		InputReaderManager inputProcessor = new InputReaderManager(c);
		inputProcessor.RecoverInputs(args);
		
		// Level 1 traces echo each setting that drives the run, which helps when a report looks
		// unexpected.
		TracesFst.Trace(1, "-----ConstantsCoverage._EXEC_MODE_: " + ConstantsCoverage._EXEC_MODE_);
		TracesFst.Trace(1, "-----ConstantsCoverage._EXPAND_FROM_ROOT_: " + ConstantsCoverage._EXPAND_FROM_ROOT_);
		TracesFst.Trace(1, "-----ConstantsCoverage._EXPAND_LEVEL_: " + ConstantsCoverage._EXPAND_LEVEL_);
		TracesFst.Trace(1, "-----ConstantsCoverage._QUERY_FILTER_: " + ConstantsCoverage._QUERY_FILTER_);
		TracesFst.Trace(1, "-----ConstantsCoverage._EFF_VIEW_MODE_: " + ConstantsCoverage._EFF_VIEW_MODE_);
		TracesFst.Trace(1, "-----ConstantsCoverage._CHUNK_SIZE_: " + ConstantsCoverage._CHUNK_SIZE_);
		TracesFst.Trace(1, "-----ConstantsCoverage._PAGE_SIZE_: " + ConstantsCoverage._PAGE_SIZE_);
		TracesFst.Trace(1, "-----ConstantsCoverage._OUTPUT_CSV_PATH_: " + ConstantsCoverage._OUTPUT_CSV_PATH_);
		TracesFst.Trace(1, "-----ConstantsCoverage._FastenerSpecDumpExtraAttrs: " + ConstantsCoverage._FastenerSpecDumpExtraAttrs);
		TracesFst.Trace(1, "-----ConstantsCoverage._ConnectionSpecDumpExtraAttrs: " + ConstantsCoverage._ConnectionSpecDumpExtraAttrs);
		TracesFst.Trace(1, "-----ConstantsCoverage._StackingSpecDumpExtraAttrs: " + ConstantsCoverage._StackingSpecDumpExtraAttrs);
		
		// The counters are static and outlive a call, so they are zeroed here before the first
		// batch adds to them.
		_nbTotal_FstInst_Checked = 0;
		_nbTotal_FstInst_WithMissingCnx = 0;
		_nbTotal_CNXs_Missing = 0;
		_nbTotal_CNXs_Created = 0;
		_nbTotal_CNXs_Cloned = 0;
		_nbTotal_SRs_Rerouted = 0;
		
		try {	
			TracesFst.output("Checking configurations coverage of fasteners" + "\nFollowing attributs will be dumped: "
						+ ConstantsCoverage._SpecDumpParams + "\nOuputFile: " + ConstantsCoverage._OUTPUT_CSV_PATH_);
			// Opened before any query so that both the success path and the catch block can close
			// it.
			_dumpMCXService = new DumpMCXServices(ConstantsCoverage._OUTPUT_CSV_PATH_);		
		
			long t0 = System.currentTimeMillis();
			
			// A read transaction is started only if the caller has none. It is aborted at the end
			// of the run, so nothing is committed through ctx itself; any writes go through the
			// frame context opened in ExecuteBatch.
			if (false == ctx.isTransactionActive()) {
				ctx.start(false);
			}
			
			TracesFst.Trace(2, "-----context.getTransactionInfo(): " + ctx.getTransactionInfo().toString());
			
			// Stays empty unless root expansion is on and a matching reference is found. An empty
			// value skips the expansion and the assembly-name line below.
			String strRootPID = new String();
			
			Set<String> setOfFastenerInstances2Check = new HashSet<String>();
	        
			// Two ways to collect fastener instances: expand from one root reference found by the
			// filter, or query the fastener instance relationships themselves with the same
			// filter.
			if (ConstantsCoverage._EXPAND_FROM_ROOT_) {
				Query qTreeRoots = new Query();
				qTreeRoots.setBusinessObjectType("VPMReference");
				qTreeRoots.setBusinessObjectName("*");
				qTreeRoots.setBusinessObjectRevision("*");
				qTreeRoots.setOwnerPattern("*");
				qTreeRoots.setWhereExpression(ConstantsCoverage._QUERY_FILTER_);
				StringList slSelectRoots = new StringList();
				slSelectRoots.add("physicalid");
				// Results are paged by _PAGE_SIZE_, and only physicalid is selected.
				QueryIterator itQueryVPMRefs = qTreeRoots.getIterator(ctx, slSelectRoots, ConstantsCoverage._PAGE_SIZE_);
				
				// Only the first matching reference becomes the root; any other matches are
				// ignored. With no match, the set of instances stays empty and no batch runs.
				if(itQueryVPMRefs.hasNext()) {
					BusinessObjectWithSelect busObjVpmRefs = (BusinessObjectWithSelect)itQueryVPMRefs.next();
					strRootPID = busObjVpmRefs.getSelectData("physicalid");
					TracesFst.Trace(4, "-----rootPID: " + strRootPID);
				}	
				itQueryVPMRefs.close();
			} else {
				/**
				 * Get all fastener instances matching the query filter
				 */
		        RelationshipQuery query = new RelationshipQuery();
		        // Direct mode takes both relationship types in one query. The filter applies to
		        // the relationships, and no assembly line is written in this mode.
		        query.setRelationshipType("SpotInstance,BeadInstance");
		        query.setVaultPattern("*");	
		        query.setWhereExpression(ConstantsCoverage._QUERY_FILTER_);
				StringList slSelectFastenerInstances = new StringList();
				slSelectFastenerInstances.add("physicalid");
				RelationshipQueryIterator it = query.getIterator(ctx, slSelectFastenerInstances, ConstantsCoverage._PAGE_SIZE_);
				while (it.hasNext()) {
					String strFastenerInstPID = ((RelationshipWithSelect)it.next()).getSelectData("physicalid");
					setOfFastenerInstances2Check.add(strFastenerInstPID);
					TracesFst.Trace(4, "-----fastenerInstPID: " + strFastenerInstPID);
				}
				it.close();
			 }
			
			// Root mode only: walk down from the root and keep the relationships that are fastener
			// instances.
			if(false == strRootPID.isEmpty()) { 
				BusinessObject busObjEBOM = new BusinessObject(strRootPID);
				String relPattern = "VPMInstance";
				String objPattern = "*"; 
				StringList slBusSelect = new StringList();
				slBusSelect.add("physicalid");
				StringList slRelSelect = new StringList();
				slRelSelect.add("physicalid");
	
				String busWhere = "";
				// Expansion goes from the root toward its children (getFrom true, getTo false) and
				// drops instances whose parent is of that type.
				String relWhere = "from.type!=SpotFastenerAssyWithSecondary";
				boolean getTo = false;
				boolean getFrom = true;
				boolean getRel = true;
				boolean getObj = true;
				Context queryCtx = null;
				try {
					// The expansion runs in its own frame context, read-only here, which is
					// aborted and shut down in the finally block whether or not the walk succeeds.
					queryCtx = ctx.getFrameContext("FstEffCoverageSubContext_Expand");
					queryCtx.start(false);
					DebugTimer timerQueryExpand = new DebugTimer(queryCtx, 2, "Query aggregated references", true);
					ExpansionIterator itExpand = busObjEBOM.getExpansionIterator(queryCtx, relPattern, objPattern,
							slBusSelect, slRelSelect, getTo, getFrom, ConstantsCoverage._EXPAND_LEVEL_, busWhere, relWhere, (short) 0, getRel, getObj, ConstantsCoverage._PAGE_SIZE_);
					TypeCache typCache = TypeCache.getInstance();
					try {
						while (itExpand.hasNext()) {
							RelationshipWithSelect objRelExpand = (RelationshipWithSelect) itExpand.next();
							// The type test uses the main context and the shared TypeCache. The
							// set drops an instance met twice.
							if(true == typCache.isRelKindOf(ctx, objRelExpand.getTypeName(), "FastenerInstance"))
							{
								String strFastenerInstPID = objRelExpand.getSelectData("physicalid");
								setOfFastenerInstances2Check.add(strFastenerInstPID);
								TracesFst.Trace(3, "-----fastenerInstPID: " + strFastenerInstPID);
							}
						}
					} catch (MatrixException e) {
						throw new QueryException(e);
					} finally {
						itExpand.close();
						
					}
					timerQueryExpand.complete();
				} catch (MatrixException e) {
					throw new QueryException(e);
				} finally {
					try{
						// Aborting leaves no trace of the read-only sub-context; shutdown releases
						// it before the main context goes on.
						queryCtx.abort();
						queryCtx.shutdown();
					} catch (MatrixException e) {
						throw new QueryException(e);
					}
				}
				
				// Builds the assembly line as the header key, " = ", the root id and, when the
				// root has a name, " (name)".
				StringList slAssyHeaders = new StringList();
				slAssyHeaders.add(ConstantsCoverage._ASSEMBLY_HEADER);
				slAssyHeaders.add(" = ");
				slAssyHeaders.add(strRootPID);
				StringList slSelectName = new StringList();
				slSelectName.add("name");
				String sRootName = busObjEBOM.select(ctx, slSelectName).getSelectData("name");
				if (!sRootName.isEmpty()) {
					slAssyHeaders.add(" (");
					slAssyHeaders.add(sRootName);
					slAssyHeaders.add(")");
				}
				Record assyNameRecord = new Record(slAssyHeaders);
				_dumpMCXService.DumpAssemblyName(assyNameRecord);
			}
			
			// Build the records structure that will contain header and values dumped to file
			StringList slSpecValues = new StringList();
			// Column layout: fastener id plus its extra attributes, then for the new connection,
			// its stacking, the source connection and the source stacking, each an id column plus
			// extra attributes. Type, Status and Information follow. With 1 fastener, 2 connection
			// and 1 stacking extra attributes: 2+3+2+3+2+3 = 15 columns.
			slSpecValues.add(ConstantsCoverage._Header_Key_Fastener + "physicalid");
			if(!ConstantsCoverage._FastenerSpecDumpExtraAttrs.isEmpty()) {
				for (String strKey : ConstantsCoverage._FastenerSpecDumpExtraAttrs) {
					slSpecValues.add(ConstantsCoverage._Header_Key_Fastener + strKey);
				}
			}
			
			StringList slConfValues = new StringList();
			slConfValues.add(ConstantsCoverage._Header_Key_MissingCnx + "physicalid");
			if(!ConstantsCoverage._ConnectionSpecDumpExtraAttrs.isEmpty()) {
				for (String strKey : ConstantsCoverage._ConnectionSpecDumpExtraAttrs) {
					slConfValues.add(ConstantsCoverage._Header_Key_MissingCnx + strKey);
				}
			}			
			slConfValues.add(ConstantsCoverage._Header_Key_MissingStk + "physicalid");
			if(!ConstantsCoverage._StackingSpecDumpExtraAttrs.isEmpty()) {
				for (String strKey : ConstantsCoverage._StackingSpecDumpExtraAttrs) {
					slConfValues.add(ConstantsCoverage._Header_Key_MissingStk + strKey);
				}
			}					
			slConfValues.add(ConstantsCoverage._Header_Key_FromCnx + "physicalid");
			if(!ConstantsCoverage._ConnectionSpecDumpExtraAttrs.isEmpty()) {
				for (String strKey : ConstantsCoverage._ConnectionSpecDumpExtraAttrs) {
					slConfValues.add(ConstantsCoverage._Header_Key_FromCnx + strKey);
				}
			}			
			slConfValues.add(ConstantsCoverage._Header_Key_FromStk + "physicalid");
			if(!ConstantsCoverage._StackingSpecDumpExtraAttrs.isEmpty()) {
				for (String strKey : ConstantsCoverage._StackingSpecDumpExtraAttrs) {
					slConfValues.add(ConstantsCoverage._Header_Key_FromStk + strKey);
				}
			}
			// The final columns match row positions 5, 6 and 7 that ExecuteBatch fills.
			slConfValues.add("Type");
			StringList slBatchInfos = new StringList();
			slBatchInfos.add("Status");
			slBatchInfos.add("Information");			
			
			StringList slHeaders = new StringList();
			slHeaders.addAll(slSpecValues);
			slHeaders.addAll(slConfValues);
			slHeaders.addAll(slBatchInfos);
			// Kept static so every batch can reuse it as the first record and size its rows from
			// it.
			_outputHeader = new Record(slHeaders);
			Records recordsToDump = new Records();
			recordsToDump.setHeader(_outputHeader);
			
			// Written once here; each batch also appends the same header record to its own output
			// before dumping it.
			_dumpMCXService.DumpHeader(recordsToDump);
			
			// Checked before the first batch. A size below 1 would never equal the chunk size in
			// the loop below.
			if (1 > ConstantsCoverage._CHUNK_SIZE_) {
				throw new Exception("ChunkSize cannot be less than 1");
			}
			
	        // Page numbers only label traces; they start at 1 and count finished chunks.
	        int page = 1;
			Set<String> chunkFastenerInstances2Check = new HashSet<String>();
			
			Iterator<String> fastenerInstances = setOfFastenerInstances2Check.iterator();

			// Ids are moved into a chunk and the chunk runs as soon as it reaches _CHUNK_SIZE_.
			// With 5 ids and a size of 2, pages 1 and 2 hold 2 each and the remainder block runs
			// page 3 with 1. The HashSet order decides which ids share a chunk.
			while(fastenerInstances.hasNext()) {
				String fastenerInstance = fastenerInstances.next();
				
				chunkFastenerInstances2Check.add(fastenerInstance);
				if(chunkFastenerInstances2Check.size() == ConstantsCoverage._CHUNK_SIZE_) { 
					TracesFst.Trace(0, "-----PAGE "+page+" - START-----");
					ExecuteBatch(ctx, chunkFastenerInstances2Check);
					TracesFst.Trace(0, "-----PAGE "+page+" - END  -----");
					chunkFastenerInstances2Check.clear();										
					page++;
				}
			}
			// Runs the last partial chunk; when the count divides evenly, this is skipped.
			if (0 < chunkFastenerInstances2Check.size()) {
				TracesFst.Trace(0, "-----PAGE "+page+" - START-----");
				ExecuteBatch(ctx, chunkFastenerInstances2Check);
				TracesFst.Trace(0, "-----PAGE "+page+" - END  -----");				
			}
			
			TracesFst.Trace(0, " Total number of fastener instances checked: " + _nbTotal_FstInst_Checked );
			TracesFst.Trace(0, " Total number of fastener instances with missing connections: " + _nbTotal_FstInst_WithMissingCnx );
			TracesFst.Trace(0, " Total number of fastener connections missing: " + _nbTotal_CNXs_Missing );
			TracesFst.Trace(0, " Total number of fastener connections created: " + _nbTotal_CNXs_Created );
			TracesFst.Trace(1, " Total number of MCX/MCX-X cloned: " + _nbTotal_CNXs_Cloned );
			TracesFst.Trace(1, " Total number of SR rerouted: " + _nbTotal_SRs_Rerouted );
			
			// Discards the main read transaction. Clones are kept only through the batch's own
			// commit in Commit mode.
			ctx.abort();
			
			// Fermer le fichier en sortie après génération du reporting final
			_dumpMCXService.close();
			
			long t1 = System.currentTimeMillis();
			// Elapsed time covers everything from the file opening to here, including all batches.
			TracesFst.outputTime(t0, t1, " To execute the program. \nProgram terminated correctly. " );
			
		} catch (Exception e) {
			// Couper le programme et quitter avec un code d'erreur si problème majeur
			e.printStackTrace();
			// The context may be null or already idle when the failure happened before or after
			// the transaction, so both are checked before aborting.
			if ((null != ctx) && ctx.isTransactionActive()) {
				ctx.abort();
			}
			if (null != _dumpMCXService) {
				_dumpMCXService.close();
			}
			// Any exception ends the run with 1 after printing its stack trace, aborting the read
			// transaction and closing the output file.
			return 1;
		}
		return 0;	
	}	

	/**
	 * Expands one logical path into every physical path by choosing one physical id per position,
	 * recursively. For [L1,L2] with L1 to {p1,p2} and L2 to {q1}, it adds [p1,q1] and [p2,q1]. A
	 * logical id mapped to an empty set yields no path at all.
	 */
	private static void buildPhysicalPathsFromLogicalPath(final List<String> logicalPath,
			final int pathSegmentIndex,
			final List<String> resolvedPath,
			final Map<String,Set<String>> mapOfLogicalIdToSetOfPhysicalId,
			final Set<List<String>> setOfAllPhysicalPaths) throws Exception
	{
		// Each level fixes one position; recursion ends when all positions are chosen.
		if(pathSegmentIndex < logicalPath.size()) {
			for(String physicalId : mapOfLogicalIdToSetOfPhysicalId.get(logicalPath.get(pathSegmentIndex))) {
				// Each branch copies the prefix so that sibling choices never share one list.
				final List<String> clonedPath = new ArrayList<String>(resolvedPath);
				clonedPath.add(physicalId);
				final int nextIndex = pathSegmentIndex + 1;
				buildPhysicalPathsFromLogicalPath(logicalPath, nextIndex, clonedPath, mapOfLogicalIdToSetOfPhysicalId, setOfAllPhysicalPaths);
			}
		}
		else {
			// A finished path goes into the result set, so equal paths reached by different routes
			// are stored once.
			setOfAllPhysicalPaths.add(resolvedPath);
		}
	}

	/**
	 * Same cartesian expansion as above, one level up: picks one physical path for each logical
	 * path of the stacking. For logical paths A to {a1,a2} and B to {b1}, it yields {a1,b1} and
	 * {a2,b1} as sets of paths.
	 */
	private static void buildPhysicalStackingsFromLogicalStacking(final List<List<String>> logicalStacking,
			final int pathIndex,
			final Set<List<String>> resolvedStacking,
			final Map<List<String>, Set<List<String>>> mapOfLogicalPathToSetOfPhysicalPaths,
			final Set<Set<List<String>>> setOfAllPhysicalStackings) throws Exception
	{
		// The stacking arrives as a list so each logical path has an index to recurse on.
		if(pathIndex < logicalStacking.size()) {
			for(List<String> physicalPath : mapOfLogicalPathToSetOfPhysicalPaths.get(logicalStacking.get(pathIndex))) {
				// The partial stacking is copied per choice for the same reason as in the path
				// builder.
				final Set<List<String>> clonedStacking = new HashSet<List<String>>(resolvedStacking);
				clonedStacking.add(physicalPath);
				final int nextIndex = pathIndex + 1;
				buildPhysicalStackingsFromLogicalStacking(logicalStacking, nextIndex, clonedStacking, mapOfLogicalPathToSetOfPhysicalPaths, setOfAllPhysicalStackings);
			}
		}
		else {
			// Complete stackings are sets of paths, so stackings differing only in path order
			// compare equal.
			setOfAllPhysicalStackings.add(resolvedStacking);
		}
	}	
	
	/**
	 * Checks a chunk of fastener instances and clones the connections missing for them
	 * @param ctx
	 * @param setOfFastenerInstances2Check
	 * @throws Exception
	 */
	private static void ExecuteBatch(Context ctx, Set<String> setOfFastenerInstances2Check) throws Exception {		

		// Per-batch counts, traced and added to the static totals at the end of the batch.
		int nbFstInstChecked = 0; 
		int nbFstInstWithMissingCnx = 0; 
		int nbCNXMissing = 0; 
		int nbCNXCreated = 0;
		int nbCNXCloned = 0;
		int nbSRRerouted = 0;
		
		String strErrorMessage = "";
		
        // Filled from the logical-id query and read both to build logical stackings and to test
        // whether two differing ids in a path are variants of the same logical id.
        Map<String, String> mapPhysicalIdToLogicalId = new HashMap<String, String>();
        // A physical stacking is a set of paths, each path a list of physical ids. These two maps
        // go from an existing stacking to its logical form and from a logical form to all its
        // physical variants.
        Map<Set<List<String>>, Set<List<String>>> mapOfPhysicalStackingToLogicalStacking = new HashMap<Set<List<String>>, Set<List<String>>>();
        Map<Set<List<String>>, Set<Set<List<String>>>> mapOfLogicalStackingToSetOfPhysicalStackings = new HashMap<Set<List<String>>, Set<Set<List<String>>>>();
        Map<String, PLMID> physicalIdToPlmid = new HashMap<String, PLMID>();
        Map<String, Set<String>> mapOfFstIdToSetOfMcxIds = new HashMap<String, Set<String>>();
        // Existing stackings per MCX, later used both to choose a template and to feed the report.
        Map<String, Set<List<String>>> mapOfMcxIdPhysicalStackings = new HashMap<String, Set<List<String>>>();
        // Final result of the analysis: per fastener, the stackings still to create after the
        // major-id and effectivity filters.
        Map<String, Set<Set<List<String>>>> mapOfFstIdToSetOfMissingPhysicalStackings = new HashMap<String, Set<Set<List<String>>>>();
        // Synchronization table per connection to clone, mapping ids of the missing stacking onto
        // ids of the template's stacking.
        Map<String, WSP_InputTable> mapOfMcxIdToWSPInputTable = new HashMap<String, WSP_InputTable>();

        Map<String, Set<String>> mapOfMcxIdToSetOfMcxxIds = new HashMap<String, Set<String>>();
        Map<String, Set<List<String>>> mapOfMcxxIdPhysicalStackings = new HashMap<String, Set<List<String>>>();
        // Second targets of MCX-X relations, removed from the paths sent to the effectivity check.
        Set<String> setOfAllMcxxSecondaryTargets = new HashSet<String>();
        Map<String, String> mapOfMcxToStackingTarget = new HashMap<String, String>();
        Map<String, String> mapOfMcxxToMcxxPrimaryStackingTarget = new HashMap<String, String>();
        
        // Each batch dumps its own Records, which start with the header.
        Records output = new Records();
        output.appendRecord(_outputHeader);
        int nbColumns = _outputHeader.getSize();
        // Report rows keyed by source connection id; filled while rerouting and read during report
        // generation.
        Map<String, List<String>> mapOfMcxIdWithFastenerDump = new HashMap<String, List<String>>();
        
        Set<String> setMcxIdsWithFastenerDump = new HashSet<String>();
        Set<String> setMcxStackingIdsWithFastenerDump = new HashSet<String>();
        
        // Keyed by fastener id, which the REALIZED_BY target supplies. Each value holds the
        // stackings of every MCX of that fastener.
        Map<String, Set<Set<List<String>>>> mapOfFstIdToSetOfPhysicalStackings = new HashMap<String, Set<Set<List<String>>>>();
        Set<String> setOfAllStackingsLogicalId = new HashSet<String>();        
        // Major-id form of the existing stackings per fastener, used to drop candidates that only
        // repeat a stacking already present.
        Map<String, Set<Set<List<String>>>> mapOfFstIdToSetOfMajorIdStackings = new HashMap<String, Set<Set<List<String>>>>();        
        Map<String, Set<Set<List<String>>>> mapOfFstIdToMissingPhysicalStackings = new HashMap<String, Set<Set<List<String>>>>();        
        Set<Set<List<String>>> setOfAllPhysicalStackingsFromMissingStackings = new HashSet<Set<List<String>>>();

		Set<String> setOfConnectionPIDs = new HashSet<String>();
		QueryFactory aFactory = new M1QueryFactory(ctx);
		// Finds connections linked to the chunk's fastener instances through the FST_Realization
		// role. The raw List cast only adapts the returned element type.
		List<SRData> resFastenerLinkPointedToPointing = (List<SRData>) (List) 
				aFactory.fastenerLinkPointedToPointing(QueryFactory.FastenerRoles.FST_Realization)
						.from(setOfFastenerInstances2Check)
						.run();

		Iterator<SRData> itRes1 = resFastenerLinkPointedToPointing.iterator();
		while (itRes1.hasNext()) {
			SRData srData = itRes1.next();
			
			// Several results can share one connection, and the set keeps each connection once.
			setOfConnectionPIDs.add(srData.getConnectionPhysicalid());
		}

		if (0 < setOfConnectionPIDs.size()) {
	        Map<String, List<LightSR>> mapOfConnectionIdToSetOfSRs = new HashMap<String, List<LightSR>>();
			String[] connectionPIDsArray = new String[setOfConnectionPIDs.size()]; 
			setOfConnectionPIDs.toArray(connectionPIDsArray);
	
			// Fills the map with the relations owned by each connection id.
			LightSR.getLightSRsFromOwnerIds(ctx, connectionPIDsArray, mapOfConnectionIdToSetOfSRs);
	
			if (0 < mapOfConnectionIdToSetOfSRs.size()) {
				
				Iterator<String> itKeys = mapOfConnectionIdToSetOfSRs.keySet().iterator();
				while (itKeys.hasNext()) {
					String connectionId = itKeys.next();
					List<LightSR> lstOfSRs = mapOfConnectionIdToSetOfSRs.get(connectionId);
					
					if (null != lstOfSRs) {
						String curStringErrorMessage = "";
						
						Set<List<String>> setOfStackings = new HashSet<List<String>>();
						String strStackingTarget = new String();
				        Set<List<String>> curMajorIdStacking = new HashSet<List<String>>();
						
						Iterator<LightSR> itlstOfSRs = lstOfSRs.iterator();
						while (itlstOfSRs.hasNext()) {
							LightSR srInfo = itlstOfSRs.next();
							// Target physical ids in SR order; as a list, order matters when paths
							// are compared.
							String[] srTargetPhyIds = srInfo._TargetPhyIds;
							
			                // Each FASTEN relation contributes one path. Its logical ids feed the
			                // resolution query, and its major ids build the known major-id
			                // stacking.
			                if (srInfo._role.equals(FstSRTypesManager._ROLE_FASTEN_)) {
			                	setOfStackings.add(Arrays.asList(srTargetPhyIds));
		        		        setOfAllStackingsLogicalId.addAll(Arrays.asList(srInfo._TargetLoIds));
		        		        
		        		        // mapOfFstIdToSetOfMajorIdStackings is filled from
		        		        // _TargetMajIds. Below it is read as the set of major-id
		        		        // stackings that the fastener already has.
		        		        curMajorIdStacking.add(Arrays.asList(srInfo._TargetMajIds));
			                }
			                else if (srInfo._role.equals(FstSRTypesManager._ROLE_REALIZED_BY_)) {
			            		// A REALIZED_BY relation must point at exactly one object, the
			            		// fastener this connection belongs to. Any other size ends the
			            		// scan, and the error message makes the connection ignored.
			            		if (1 != srTargetPhyIds.length) {
			                		curStringErrorMessage = "MCX SR wrong size";
			                		break;	
			                	}				                		   	

			                	strStackingTarget = srTargetPhyIds[0];
			                }
						}
						
						// A connection without any FASTEN path has nothing to compare, so it is
						// ignored.
						if (setOfStackings.isEmpty()) {
							curStringErrorMessage = "No Stacking";				            		   	
						}
						
						if (curStringErrorMessage.isEmpty()) {						
							// Registers the connection under its fastener: its target, its
							// major-id stacking, its physical stacking and its id.
							mapOfMcxToStackingTarget.put(connectionId, strStackingTarget);
		    	
					        // Get-or-create, then put back, so the first connection of a fastener
					        // creates its set and the next ones add to it.
					        Set<Set<List<String>>> curSetOfMajorIdStackingsFromFst = mapOfFstIdToSetOfMajorIdStackings.get(strStackingTarget);
					        if(null == curSetOfMajorIdStackingsFromFst) {
					        	curSetOfMajorIdStackingsFromFst = new HashSet<Set<List<String>>>();
					        }
					        if (null != curSetOfMajorIdStackingsFromFst) {
					        	curSetOfMajorIdStackingsFromFst.add(curMajorIdStacking);
					        }
					        mapOfFstIdToSetOfMajorIdStackings.put(strStackingTarget, curSetOfMajorIdStackingsFromFst);
							
							Set<Set<List<String>>> curSetOfStackingsFromFst = mapOfFstIdToSetOfPhysicalStackings.get(strStackingTarget);
					        if(null == curSetOfStackingsFromFst) {
					        	curSetOfStackingsFromFst = new HashSet<Set<List<String>>>();
					        }
					        if (null != curSetOfStackingsFromFst) {
					        	curSetOfStackingsFromFst.add(setOfStackings);
					        }
							mapOfFstIdToSetOfPhysicalStackings.put(strStackingTarget, curSetOfStackingsFromFst);
		        		        
							mapOfMcxIdPhysicalStackings.put(connectionId, setOfStackings);
					        Set<String> curSetOfMcx = mapOfFstIdToSetOfMcxIds.get(strStackingTarget);
					        if(null == curSetOfMcx) {
					        	curSetOfMcx = new HashSet<String>();
					        }
					        if (null != curSetOfMcx) {
					        	curSetOfMcx.add(connectionId);
					        }
					        mapOfFstIdToSetOfMcxIds.put(strStackingTarget, curSetOfMcx);
						}
						else {
							// Ignored connections get no entries in these maps, so no later step
							// sees them.
							TracesFst.Trace(3, "-----Current MCX is ignored: " + curStringErrorMessage);
						}
					}
				}
			}
		}
		else {
			TracesFst.Trace(3, "-----No MCX found!");
		}

		// Second pass over the same fastener instances for the connections reached by
		// fastenerLinkStartingWith, collected as MCX-X.
		Set<String> setOfConnectionPIDs2 = new HashSet<String>();
		QueryFactory aFactory2 = new M1QueryFactory(ctx);
		List<SRData> resFastenerLinkStartingWith = (List<SRData>) (List) 
				aFactory2.fastenerLinkStartingWith()
						.from(setOfFastenerInstances2Check)
						.run();

		Iterator<SRData> itRes2 = resFastenerLinkStartingWith.iterator();
		while (itRes2.hasNext()) {
			SRData srData = itRes2.next();
					
			setOfConnectionPIDs2.add(srData.getConnectionPhysicalid());
		}
	
		if (0 < setOfConnectionPIDs2.size()) {
	        Map<String, List<LightSR>> mapOfConnectionIdToSetOfSRs2 = new HashMap<String, List<LightSR>>();
			String[] connectionPIDsArray = new String[setOfConnectionPIDs2.size()]; 
			setOfConnectionPIDs2.toArray(connectionPIDsArray);
	
			// Same owner-to-relations lookup as for the MCX pass, into a separate map.
			LightSR.getLightSRsFromOwnerIds(ctx, connectionPIDsArray, mapOfConnectionIdToSetOfSRs2);
	
			if (0 < mapOfConnectionIdToSetOfSRs2.size()) {					
				Iterator<String> itKeys2 = mapOfConnectionIdToSetOfSRs2.keySet().iterator();
				while (itKeys2.hasNext()) {
					String connectionId = itKeys2.next();
					List<LightSR> lstOfSRs = mapOfConnectionIdToSetOfSRs2.get(connectionId);
					
					if (null != lstOfSRs) {
						String curStringErrorMessage = "";
						
				        Set<List<String>> setOfStackings = new HashSet<List<String>>();
						
						Iterator<LightSR> itlstOfSRs = lstOfSRs.iterator();
						while (itlstOfSRs.hasNext()) {
							LightSR srInfo = itlstOfSRs.next();
							String[] srTargetPhyIds = srInfo._TargetPhyIds;
							
			                // Only the paths are kept for MCX-X; their logical and major ids are
			                // not gathered.
			                if (srInfo._role.equals(FstSRTypesManager._ROLE_FASTEN_)) {
				                setOfStackings.add(Arrays.asList(srTargetPhyIds));
			                }
			                else if (srInfo._role.equals(FstSRTypesManager._ROLE_IMPACTS_ON_)) {
			                	// A role "166" SR must have exactly two targets. The first is kept
			                	// as the primary stacking target, used to fill the fastener column
			                	// of the report. The second is collected so it can be stripped
			                	// from the paths sent to the effectivity check below.
			                	if (2 != srTargetPhyIds.length) {
			                		curStringErrorMessage = "MCX-X SR wrong size";
			                		break;	
			                	}	
			                	
			                	setOfAllMcxxSecondaryTargets.add(srTargetPhyIds[1]);
			                	mapOfMcxxToMcxxPrimaryStackingTarget.put(connectionId, srTargetPhyIds[0]);
			                }
						}
						
						if (setOfStackings.isEmpty()) {
							curStringErrorMessage = "No Stacking";				            		   	
						}
						
						if (curStringErrorMessage.isEmpty()) {
							// Only MCX-X with a valid stacking can be linked to an MCX below.
							mapOfMcxxIdPhysicalStackings.put(connectionId, setOfStackings);
						}
						else {
							TracesFst.Trace(3, "-----Current MCX-X is ignored: " + curStringErrorMessage);
						}						
					}
				}
			}
		}
		
		// Link each MCX-X to the MCXs whose stacking contains all of its stacking paths
		for (String mcxXId : mapOfMcxxIdPhysicalStackings.keySet()) {
			Set<List<String>> curSetOfStacking = mapOfMcxxIdPhysicalStackings.get(mcxXId);
			
			for (String mcxId : mapOfMcxIdPhysicalStackings.keySet()){
				Set<List<String>> mcxSetOfStacking = mapOfMcxIdPhysicalStackings.get(mcxId);
				
				// For MCX {[a,b],[c,d]} and MCX-X {[a,b]}, containsAll holds and the MCX-X is
				// linked. An MCX-X can be linked to several MCX.
				if (mcxSetOfStacking.containsAll(curSetOfStacking)) {
			        Set<String> curSetOfMcxxs = mapOfMcxIdToSetOfMcxxIds.get(mcxId);
			        if(null == curSetOfMcxxs) {
			        	curSetOfMcxxs = new HashSet<String>();
			        }
			        if (null != curSetOfMcxxs) {
			        	curSetOfMcxxs.add(mcxXId);
			        }
			        mapOfMcxIdToSetOfMcxxIds.put(mcxId, curSetOfMcxxs);
				}
			}
		}
		
		/**
		 * Resolve the logical stackings and all their physical variants
		 */
		if ((0 < mapOfFstIdToSetOfPhysicalStackings.size()) && (false == setOfAllStackingsLogicalId.isEmpty())) {
			// Runs only when some fastener has a registered stacking and some FASTEN logical id
			// was collected.
			Set<Set<List<String>>> setOfAllLogicalStackings = new HashSet<Set<List<String>>>();
			// Returns, for each logical id, the physical ids that share it.
			QueryInstancesFromLogicalIDs.Result resInstancesFromLIds = new M1QueryFactory(ctx).queryInstancesFromLogicalIDs()
					.from(setOfAllStackingsLogicalId)
					.run();
			
			Iterator<String> itLId = resInstancesFromLIds.mapLogicalIdToPhysicalIds.keySet().iterator();
			while(itLId.hasNext()){
				String strLogicalId = itLId.next();
				
				Iterator<String> itPId = resInstancesFromLIds.mapLogicalIdToPhysicalIds.get(strLogicalId).iterator();
				while(itPId.hasNext()){
					String strPhysicalId = itPId.next();
					// Inverts the result into physical id to logical id; were a physical id listed
					// under two logical ids, the later one would win.
					mapPhysicalIdToLogicalId.put(strPhysicalId, strLogicalId);
				}
			}
			
	        Iterator<String> curNewFstInst = mapOfFstIdToSetOfPhysicalStackings.keySet().iterator();
	        while (curNewFstInst.hasNext()) {
		        String curFstInst = curNewFstInst.next();
	        	
		        Set<Set<List<String>>> setOfPhysicalStackingValues = mapOfFstIdToSetOfPhysicalStackings.get(curFstInst);
		        if ((null != setOfPhysicalStackingValues) && !setOfPhysicalStackingValues.isEmpty()) {
		        	Iterator<Set<List<String>>> curNewPhysicalStacking = setOfPhysicalStackingValues.iterator();
		        	while (curNewPhysicalStacking.hasNext()) {
		        		Set<List<String>> curPhysicalStacking = curNewPhysicalStacking.next();
		        		
		        		// Number of paths in this stacking; an empty stacking produces no logical
		        		// form.
		        		int nbCurStackings = curPhysicalStacking.size();
		    		    
		        		// A physical stacking is given a logical stacking only when every id in
		        		// every path resolves. Otherwise it stays out of
		        		// mapOfPhysicalStackingToLogicalStacking and is skipped below.
		        		if (0 < nbCurStackings) {
		        			boolean bQueryIsOk = true;
		        			
		        			Set<List<String>> setOfLogicalStackingValues = new HashSet<List<String>>(nbCurStackings);
		        			
				        	Iterator<List<String>> curNewStacking = curPhysicalStacking.iterator();
				        	while (curNewStacking.hasNext()) {
				        		List<String> curStacking = curNewStacking.next();
				        		
				        		int nbCurStackingValues = curStacking.size();
				    		    
						        // Empty paths add nothing to the logical stacking.
						        if (0 < nbCurStackingValues) {
						        	List<String> lstOfLogicalStackingValues = new ArrayList<String>(nbCurStackingValues);
						        	
							        Iterator<String> physicalStackingValues = curStacking.iterator();
							        while (physicalStackingValues.hasNext()) {			    	
						    	        String strStackingValuePhysicalId = physicalStackingValues.next();
						    	        
							            // An id missing from the query result means this stacking
							            // cannot be expanded; the flag stops both loops.
							            String strStackingValueLogicalId = mapPhysicalIdToLogicalId.get(strStackingValuePhysicalId);
							            if (null == strStackingValueLogicalId) {
							            	bQueryIsOk = false;
							            	break;
							            }
							            lstOfLogicalStackingValues.add(strStackingValueLogicalId);
							        }
			        				if(!bQueryIsOk) {
			        					break;
			        				}
						        	setOfLogicalStackingValues.add(lstOfLogicalStackingValues);
						        }
				        	}
			        		if(bQueryIsOk) {
			        			// Equal logical stackings from different fasteners collapse to one
			        			// entry, so each is expanded only once below.
			        			mapOfPhysicalStackingToLogicalStacking.put(curPhysicalStacking, setOfLogicalStackingValues);
			        			setOfAllLogicalStackings.add(setOfLogicalStackingValues);
					        }
				        }
		        	}
		        }
	        }
	        
	        Map<List<String>, Set<List<String>>> mapOfLogicalPathToSetOfPhysicalPaths = new HashMap<List<String>, Set<List<String>>>();
	        Iterator<Set<List<String>>> itLogicalStackings = setOfAllLogicalStackings.iterator();
	        while (itLogicalStackings.hasNext()) {
	        	Set<List<String>> curLogicalStacking = itLogicalStackings.next();
	        	
	        	Iterator<List<String>> itLogicalPaths = curLogicalStacking.iterator();
	        	while (itLogicalPaths.hasNext()) {
	        		List<String> curLogicalPath = itLogicalPaths.next();
	        		// A logical path shared by several stackings is expanded once and cached here.
	        		if (!mapOfLogicalPathToSetOfPhysicalPaths.containsKey(curLogicalPath)) {
	        			Set<List<String>> setOfPhysicalPaths = new HashSet<List<String>>();
	        			// Every id in this logical path was taken from the keys of this same map
	        			// above, so the recursion always finds a set for it.
	        			buildPhysicalPathsFromLogicalPath(curLogicalPath, 0, new ArrayList<String>(), resInstancesFromLIds.mapLogicalIdToPhysicalIds, setOfPhysicalPaths);
	        			mapOfLogicalPathToSetOfPhysicalPaths.put(curLogicalPath, setOfPhysicalPaths);
	        		}
	        	}
	        	Set<Set<List<String>>> setOfPhysicalStackings = new HashSet<Set<List<String>>>();
	        	// The set becomes a list only to give the recursion an index. The result is a set
	        	// of stackings, so path order has no effect on it.
	        	buildPhysicalStackingsFromLogicalStacking(new ArrayList<List<String>>(curLogicalStacking), 0, new HashSet<List<String>>(), mapOfLogicalPathToSetOfPhysicalPaths, setOfPhysicalStackings);
	        	mapOfLogicalStackingToSetOfPhysicalStackings.put(curLogicalStacking, setOfPhysicalStackings);
	        }
		}
        
        /**
         * Get Missing stackings
         */
        if(0 < mapOfFstIdToSetOfPhysicalStackings.size()) {
	        // For each fastener, the stackings it lacks are every variant of its existing logical
	        // stackings minus the stackings it has.
	        Iterator<String> curNewFstInst = mapOfFstIdToSetOfPhysicalStackings.keySet().iterator();
	        while (curNewFstInst.hasNext()) {
		        String curFstInst = curNewFstInst.next();
	        	
		        Set<Set<List<String>>> setOfNewPhysicalStackingValues = new HashSet<Set<List<String>>>();
		        Set<Set<List<String>>> setOfExistingPhysicalStackingValues = mapOfFstIdToSetOfPhysicalStackings.get(curFstInst);
		        
		        Iterator<Set<List<String>>> existingStackings = setOfExistingPhysicalStackingValues.iterator();
		        while (existingStackings.hasNext()) {
		        	Set<List<String>> curLogicalStacking = mapOfPhysicalStackingToLogicalStacking.get(existingStackings.next());
		        	if (null != curLogicalStacking) {
		        		// Stackings that got no logical form add no variants.
		        		setOfNewPhysicalStackingValues.addAll(mapOfLogicalStackingToSetOfPhysicalStackings.get(curLogicalStacking));
		        	}
		        }
		        // With existing {[p1,q1]} whose logical form has variants {[p1,q1]} and {[p2,q1]},
		        // the missing set is {{[p2,q1]}}.
		        setOfNewPhysicalStackingValues.removeAll(setOfExistingPhysicalStackingValues);
    			// Also gathered across all fasteners so that one query can fetch the major ids
    			// below.
    			setOfAllPhysicalStackingsFromMissingStackings.addAll(setOfNewPhysicalStackingValues);
	    		// Only fasteners with at least one candidate get an entry.
	    		if(0 < setOfNewPhysicalStackingValues.size()) {
		        	mapOfFstIdToMissingPhysicalStackings.put(curFstInst, setOfNewPhysicalStackingValues);
	    		}
	        }
        }
        
        /**
         * Keep one missing stacking per major id stacking not already present
         */
        if (!mapOfFstIdToMissingPhysicalStackings.isEmpty()) {
        	Map<Set<List<String>>, Set<List<String>>> mapOfPhysicalStackingToMajorIdStacking = new HashMap<Set<List<String>>, Set<List<String>>>();
        	Set<String> setOfMissingStackingsPIDs = new HashSet<String>();
        	Map<String, String> mapOfPhysicalIdToMajorId = new HashMap<String, String>();
        	
        	Iterator<Set<List<String>>> stackingPaths = setOfAllPhysicalStackingsFromMissingStackings.iterator();
        	while (stackingPaths.hasNext()) {
        		// Every id used by any candidate stacking, for a single major-id query.
        		for (List<String> stackingPath : stackingPaths.next()) {
        			setOfMissingStackingsPIDs.addAll(stackingPath);
        		}
        	}
        	
        	if (0 < setOfMissingStackingsPIDs.size()) {
        		List<String> requestedAttributes = new ArrayList<String>();
        		requestedAttributes.add("majorid");
        		
        		// Queries the ids as relationships and keeps only their majorid.
        		List<Result> Res = new M1QueryFactory(ctx).QueryAttributes(requestedAttributes)
        				.fromRelations(setOfMissingStackingsPIDs)
        				.run();
        		
        		Iterator<Result> itRes = Res.iterator();
        		while (itRes.hasNext()) {
        			Result tRes = itRes.next();
        			mapOfPhysicalIdToMajorId.put(tRes.physicalid, tRes.attributes.get("majorid"));
        		}
        	}
        	
        	// Rewrites each candidate into major ids. An id absent from the result contributes
        	// null in its position.
        	for (Set<List<String>> physicalStacking : setOfAllPhysicalStackingsFromMissingStackings) {
        		Set<List<String>> majorIdStacking = new HashSet<List<String>>();
        		for (List<String> physicalPath : physicalStacking) {
        			List<String> majorIdPath = new ArrayList<String>();
        			for (String physicalId : physicalPath) {
        				majorIdPath.add(mapOfPhysicalIdToMajorId.get(physicalId));
        			}
        			if (0 < majorIdPath.size()) {
        				majorIdStacking.add(majorIdPath);
        			}
        		}
        		if (!majorIdStacking.isEmpty()) {
        			mapOfPhysicalStackingToMajorIdStacking.put(physicalStacking, majorIdStacking);
        		}
        	}
        	
        	// A candidate is kept only if its major-id form is new for the fastener. Two
        	// candidates with the same major-id form keep only the first met in set order, since
        	// the first adds the form to the known set.
        	for (String curFstInst : mapOfFstIdToMissingPhysicalStackings.keySet()) {
        		Set<Set<List<String>>> setOfMissingStackings = new HashSet<Set<List<String>>>();
        		Set<Set<List<String>>> setOfCandidateStackings = mapOfFstIdToMissingPhysicalStackings.get(curFstInst);
        		// Never null here, because each fastener key was put into this map together with
        		// the map iterated above to find the missing stackings.
        		Set<Set<List<String>>> setOfKnownMajorIdStackings = mapOfFstIdToSetOfMajorIdStackings.get(curFstInst);
        		for (Set<List<String>> candidateStacking : setOfCandidateStackings) {
        			Set<List<String>> majorIdStacking = mapOfPhysicalStackingToMajorIdStacking.get(candidateStacking);
        			if (!setOfKnownMajorIdStackings.contains(majorIdStacking)) {
        				setOfMissingStackings.add(candidateStacking);
        				// This adds to the set stored in mapOfFstIdToSetOfMajorIdStackings,
        				// so kept candidates count as known for the rest of the batch.
        				setOfKnownMajorIdStackings.add(majorIdStacking);
        			}
        		}
        		// The set may be empty when every candidate repeated a known major-id form; later
        		// steps skip empty sets.
        		mapOfFstIdToSetOfMissingPhysicalStackings.put(curFstInst, setOfMissingStackings);
        	}
        }
        
		/**
		 * Check effectivities of the missing stackings
		 */
        if (0 < mapOfFstIdToSetOfMissingPhysicalStackings.size()) {		
		    Set<Set<List<String>>> setOfInvalidStackings = new HashSet<Set<List<String>>>();
			// Sized from the fastener count, though one report is added per missing stacking.
			ArrayList<CfgOccurrencesIntersectionValidityReport> lstOfOccurrencesIntersectionsValidityReports = new ArrayList<CfgOccurrencesIntersectionValidityReport>(mapOfFstIdToSetOfMissingPhysicalStackings.size());
	        
	        Iterator<String> curNewMisFstInst = mapOfFstIdToSetOfMissingPhysicalStackings.keySet().iterator();
	        while (curNewMisFstInst.hasNext()) {		        
		        String curMisFstInst = curNewMisFstInst.next();	        	
		        
		        Set<Set<List<String>>> setOfMissingStackingValues = mapOfFstIdToSetOfMissingPhysicalStackings.get(curMisFstInst);
		        
		        // Fasteners left with no candidate send nothing to the effectivity check.
		        if (0 < setOfMissingStackingValues.size()) {
		        	TracesFst.Trace(4, "-----curFstInst: " + curMisFstInst);
		        	TracesFst.Trace(4, "-----setOfMissingStackingsToValidate.size(): " + setOfMissingStackingValues.size());
			    
		        	Iterator<Set<List<String>>> curNewPhysicalStacking = setOfMissingStackingValues.iterator();
		        	while (curNewPhysicalStacking.hasNext()) {
		        		Set<List<String>> curPhysicalStacking = curNewPhysicalStacking.next(); 			        		
		        		
		        		// One report per missing stacking. The identifier encodes the full
		        		// stacking as "a,b;c,d", so an invalid report can be turned back into the
		        		// stacking set below. The round trip holds only while ids contain no ','
		        		// or ';'.
		        		CfgOccurrencesIntersectionValidityReport reports = new CfgOccurrencesIntersectionValidityReport();			        		
				        String strCurNumStacking = new String();
			        	
				        Iterator<List<String>> physicalStackings = curPhysicalStacking.iterator();
			            while (physicalStackings.hasNext()) {			            	
			                List<String> curStacking = physicalStackings.next();
			                
			    		    if (!strCurNumStacking.isEmpty()) {
			    		    	strCurNumStacking += ";";
			    		    }
			    		    String strPath = new String();
			    		    for (String strPid : curStacking) {
			    		    	if (!strPath.isEmpty()) {
			    		    		strPath += ",";
			    		    	}
			    		    	strPath += strPid;
			    		    }
			    		    strCurNumStacking += strPath;
			    		    
			        		List<String> clonedPath = new ArrayList<String>(curStacking);
			        		// Only the copy sent for the check loses the MCX-X second targets; the
			        		// identifier keeps the full path.
			        		clonedPath.removeAll(setOfAllMcxxSecondaryTargets);
			        		String[] strLogStacking = new String[clonedPath.size()];
			        		clonedPath.toArray(strLogStacking);
			    			reports.addPath(strLogStacking);
			            }
			            reports.set_identifier(strCurNumStacking);
			            lstOfOccurrencesIntersectionsValidityReports.add(reports);
		        	}
		        }
	        }
		    
		    if (0 < lstOfOccurrencesIntersectionsValidityReports.size()) {
		    	// The intersections are computed for the current view only, whatever
		    	// _EFF_VIEW_MODE_ says; the chosen view affects only which status is read.
		    	CfgViewsToCompute eViewsToCompute = CfgViewsToCompute.CfgCurrentView;
		    	
				List<CfgOccurrencesIntersectionValidityReport> validitiesReports = new ConfigurationNavFactory().getConfigEffectivitiesIntersectionsServices()
						.computeIntersectionsValidities(ctx, lstOfOccurrencesIntersectionsValidityReports, eViewsToCompute, false);
	
				ExpressionView eExpressionView = ExpressionView.CFG_EXPRVIEW_CURRENT;
				// Case-insensitive Source, Current or Projected; any other value sets the error
				// message and skips the status reading.
				if (ConstantsCoverage._EFF_VIEW_MODE_.equalsIgnoreCase("Source")) {
					eExpressionView = ExpressionView.CFG_EXPRVIEW_SOURCE;
				}
				else if (ConstantsCoverage._EFF_VIEW_MODE_.equalsIgnoreCase("Current")) {
					eExpressionView = ExpressionView.CFG_EXPRVIEW_CURRENT;
				}
				else if (ConstantsCoverage._EFF_VIEW_MODE_.equalsIgnoreCase("Projected")) {
					eExpressionView = ExpressionView.CFG_EXPRVIEW_PROJECTED;
				}
				else {
		    		strErrorMessage = "Invalid view mode: '" + ConstantsCoverage._EFF_VIEW_MODE_ + "'";
				}
	
			    if (strErrorMessage.isEmpty()) {
					Iterator<CfgOccurrencesIntersectionValidityReport> curValidityReport = validitiesReports.iterator();
					while (curValidityReport.hasNext()) {
						boolean isValid = false;
						CfgOccurrencesIntersectionValidityReport report = curValidityReport.next();
						CfgEffectivityIntersectionCalculusResult calculusResult = report.get_calculusResult();
						
						// Valid only if the computation succeeded and the status for the chosen
						// view is Valid; every other result marks the stacking invalid.
						if ((CfgEffectivityIntersectionCalculusResult.Succeeded == calculusResult)
								&& (CfgEffectivityValidity.Valid == report.get_statusMultiModelEff(eExpressionView))) {
							isValid = true;
						}
						
						if (!isValid) {
						    Set<List<String>> curSetOfStacking = new HashSet<List<String>>();
			        		
							// Rebuilds the stacking from its identifier. Arrays.asList lists equal
							// the stored lists element by element, so the rebuilt set matches the
							// stored one.
							String[] strIdentifierArray = report.get_identifier().split(";");
							
	        		        for(int x = 0; x < strIdentifierArray.length; x++) {
								curSetOfStacking.add(Arrays.asList(strIdentifierArray[x].split(",")));
	        		        }					
	        				setOfInvalidStackings.add(curSetOfStacking);
						}	
					}
			    } else {
		        	// With a bad view mode nothing is marked invalid, so every candidate goes on
		        	// to cloning. The message is cleared so it does not leak into the later mode
		        	// check.
		        	TracesFst.output(" Check effectivities intersections failed! (" + strErrorMessage + ")");
		        	strErrorMessage = "";
			    }
		    }
				
			TracesFst.Trace(4, "-----setOfInvalidStackings.size(): " + setOfInvalidStackings.size());
			
			if (0 < setOfInvalidStackings.size()) {
		        curNewMisFstInst = mapOfFstIdToSetOfMissingPhysicalStackings.keySet().iterator();
		        while (curNewMisFstInst.hasNext()) {		        
			        String curMisFstInst = curNewMisFstInst.next();	        	
			        
			        Set<Set<List<String>>> setOfMissingStackingValues = mapOfFstIdToSetOfMissingPhysicalStackings.get(curMisFstInst);
			        
			        // An invalid stacking is removed from every fastener's set, not only from the
			        // one that produced it.
			        setOfMissingStackingValues.removeAll(setOfInvalidStackings);
			        
			        mapOfFstIdToSetOfMissingPhysicalStackings.put(curMisFstInst, setOfMissingStackingValues);	
		        }
			}
        }
        
        /**
         * Query attributes based on PIDs
         */
        if (0 < mapOfFstIdToSetOfMissingPhysicalStackings.size()) {
	        // Collects every id in the template stackings and in the missing stackings, because
	        // each synchronization entry needs a PLMID for both sides.
	        Iterator<Set<List<String>>> SOFmcxStackings = mapOfMcxIdPhysicalStackings.values().iterator();
	        Set<String> SOFsPIDs = new HashSet<String>();
	        while(SOFmcxStackings.hasNext()){
	        	Set<List<String>> stacking = SOFmcxStackings.next();
	    	    Iterator<List<String>> LoPIDs = stacking.iterator();	
	    	    while(LoPIDs.hasNext()){
	    	    	List<String> pIDs = LoPIDs.next();
	        	    Iterator<String> PIDs = pIDs.iterator();	
	        	    while(PIDs.hasNext()){
	        	    	String pID = PIDs.next();
	        	    	SOFsPIDs.add(pID);
	        	    }
	    	    }
	        }	
	        
	        Iterator<Set<Set<List<String>>>> SOFmissStackings = mapOfFstIdToSetOfMissingPhysicalStackings.values().iterator();
	        while(SOFmissStackings.hasNext()){
	        	Set<Set<List<String>>> SOFstacking = SOFmissStackings.next();
	        	Iterator<Set<List<String>>> SOFstacking2 = SOFstacking.iterator();
	        	while(SOFstacking2.hasNext()){
	        		Set<List<String>> stacking = SOFstacking2.next();
	        		Iterator<List<String>> LoPIDs = stacking.iterator();
	        		while(LoPIDs.hasNext()){
	        			List<String> pIDs = LoPIDs.next();
	        			Iterator<String> PIDs = pIDs.iterator();
	        			while(PIDs.hasNext()){
	        				String pID = PIDs.next();
	        				SOFsPIDs.add(pID);
	        			}
	        		}
	        	}
	        }
	        
	        if (0 < SOFsPIDs.size()) {
	        	List<String> requestedAttributes = new ArrayList<String>();
	        	requestedAttributes.add("logicalid");
	        	requestedAttributes.add("majorid");
	        	
	            // One query returns logicalid and majorid for every id at once.
	            List<Result> Res = new M1QueryFactory(ctx).QueryAttributes(requestedAttributes)
	            		.fromRelations(SOFsPIDs)
	            		.run();            
	
	            Iterator<Result> itRes = Res.iterator();
	            while (itRes.hasNext()) {
	        	    Result tRes = itRes.next();
	        	    
	        	    // Each PLMID is typed VPMInstance and carries the physical, logical and major
	        	    // ids.
	        	    physicalIdToPlmid.put(tRes.physicalid, new PLMID("VPMInstance", tRes.physicalid, tRes.attributes.get("logicalid"), tRes.attributes.get("majorid")));
	            }
	        }
        }
		
		/**
		 * Build the synchronization tables of the connections to clone
		 */
		if (0 < mapOfFstIdToSetOfMissingPhysicalStackings.size()) {		
			Iterator<String> missingStackings = mapOfFstIdToSetOfMissingPhysicalStackings.keySet().iterator();       
			while (missingStackings.hasNext()) {
				String curFstInst = missingStackings.next();
				
				Set<Set<List<String>>> setOfMissingPhysicalStackingsToApply = mapOfFstIdToSetOfMissingPhysicalStackings.get(curFstInst); 
				TracesFst.Trace(4, "-----curFstInst: " + curFstInst);
				TracesFst.Trace(4, "-----setOfMissingStackings.size(): " + setOfMissingPhysicalStackingsToApply.size());
				TracesFst.Trace(4, "-----setOfMissingStackings.toString(): " + setOfMissingPhysicalStackingsToApply.toString());
				
				// A fastener is counted once, however many stackings it lacks.
				if (0 < setOfMissingPhysicalStackingsToApply.size()) {
					nbFstInstWithMissingCnx++;
					
					Iterator<Set<List<String>>> iterSOStackings = setOfMissingPhysicalStackingsToApply.iterator();
					while (iterSOStackings.hasNext()) {
						// Not null, because every fastener key here was registered together with
						// its connections above.
						Iterator<String> iterMcxIds = mapOfFstIdToSetOfMcxIds.get(curFstInst).iterator();
					    // The template search restarts from the fastener's first connection for
					    // each missing stacking.
					    Set<List<String>> setOfMcxStackingsToAnalyse = iterSOStackings.next();
					    while (iterMcxIds.hasNext()) {
					    	String curMcxId = iterMcxIds.next();
					    	Set<List<String>> setOfRefStackingsForQuery = mapOfMcxIdPhysicalStackings.get(curMcxId);
					    	// A connection serves as the template only if it has the same number
					    	// of paths, its stacking resolved to a logical stacking, and the missing
					    	// stacking is one of the physical variants of that logical stacking. The
					    	// first connection found is used, because of the break below.
					    	if ((setOfMcxStackingsToAnalyse.size()==setOfRefStackingsForQuery.size()) &&
					    		(null != mapOfPhysicalStackingToLogicalStacking.get(setOfRefStackingsForQuery)) &&
					    		(mapOfLogicalStackingToSetOfPhysicalStackings.get(mapOfPhysicalStackingToLogicalStacking.get(setOfRefStackingsForQuery)).contains(setOfMcxStackingsToAnalyse))) {
					    		// A fresh table for each matched template, filled by comparing its
					    		// paths with the missing stacking's paths.
					    		WSP_InputTable wspInputTable = new WSP_InputTable("SYNCHRONIZE");
					    		int nbSegmentsToQuery = 0;
					    		
					    		Iterator<List<String>> iterSOSegments = setOfMcxStackingsToAnalyse.iterator();
					    		while (iterSOSegments.hasNext()) {
					    			List<String> stackingSegmentToAnalyse = iterSOSegments.next();
					    			
					    			// Only template paths of the same length are compared,
					    			// position by position.
					    			nbSegmentsToQuery = stackingSegmentToAnalyse.size();											
									Iterator<List<String>> iterSORefStackingsForQuery = setOfRefStackingsForQuery.iterator();
					    			while (iterSORefStackingsForQuery.hasNext()) {
					    				List<String> stackingSegmentToQuery = iterSORefStackingsForQuery.next();
					    				
					        			if (stackingSegmentToQuery.size()==nbSegmentsToQuery) {
					        				for (int index = 0; index < nbSegmentsToQuery; index++) {
					        					String strNewValue = stackingSegmentToAnalyse.get(index);
					        					String strRefValue = stackingSegmentToQuery.get(index);
					        					
					        					// For missing path [p2,q1] and template path
					        					// [p1,q1], position 0 differs. If p2 and p1 share a
					        					// logical id, p2 as source and p1 as target form an
					        					// entry; position 1 is equal and is skipped.
					        					if (!strNewValue.equals(strRefValue)) {
					        						String strNewLogicalId = mapPhysicalIdToLogicalId.get(strNewValue);
									        		String strRefLogicalId = mapPhysicalIdToLogicalId.get(strRefValue);
					        						
					        						if ((null != strNewLogicalId) && (strNewLogicalId.equals(strRefLogicalId))) {
							        		    		// Both PLMIDs come from the attribute query above;
							        		    		// an entry is added only when the two differing ids
							        		    		// have the same logical id.
							        		    		wspInputTable.add(physicalIdToPlmid.get(strNewValue), physicalIdToPlmid.get(strRefValue), "Sync_Detach", null, null);
					        						}
					        					}
					        				}
					        			}
					    			}
					    		}
					    		// Stored under the template's id, so a later missing stacking
					    		// matched to the same template replaces this table.
					    		mapOfMcxIdToWSPInputTable.put(curMcxId, wspInputTable);
					    		
					    		// Secondary connections linked to the template get a table made of
					    		// the template entries whose target lies on their own paths.
					    		if (0 < mapOfMcxIdToSetOfMcxxIds.size()) {
					    			Set<String> curSetOfMcxxIds = mapOfMcxIdToSetOfMcxxIds.get(curMcxId);
					    			if ((null != curSetOfMcxxIds) && (0 < curSetOfMcxxIds.size())) {
					    	    	    Iterator<String> iterSOMcxxIds = curSetOfMcxxIds.iterator();
						    			while (iterSOMcxxIds.hasNext()) {
						    				String curMcxxId = iterSOMcxxIds.next();
						    				// An MCX-X that already has a table keeps it.
						    				if (!mapOfMcxIdToWSPInputTable.containsKey(curMcxxId)) {
										    	WSP_InputTable wspInputTableMcxx = new WSP_InputTable("SYNCHRONIZE");
									    		
									    		Iterator<List<String>> iterSOSegments2 = mapOfMcxxIdPhysicalStackings.get(curMcxxId).iterator();
									    		while (iterSOSegments2.hasNext()) {
									    			List<String> stackingSegmentToAnalyse = iterSOSegments2.next();
									    			
						    	    	    		Iterator<String> iterSOSegmentsEntry = stackingSegmentToAnalyse.iterator();
									    			while (iterSOSegmentsEntry.hasNext()) {
									    				String strEntryTarget = iterSOSegmentsEntry.next();												    					
									    				WSP_InputTableEntry wspInputTableEntry = wspInputTable.getEntryFromTarget(strEntryTarget);
									    				
									    				if (null != wspInputTableEntry) {
										    				wspInputTableMcxx.add(wspInputTableEntry.getSource(), wspInputTableEntry.getTarget(), "Sync_Detach", null, null);
									    				}
									    			}
									    		}												    		
									    		// An MCX-X none of whose ids are rewired gets no
									    		// table and is not cloned.
									    		if (0 < wspInputTableMcxx.size()) {
										    		mapOfMcxIdToWSPInputTable.put(curMcxxId, wspInputTableMcxx);
									    		}
						    				}
						    			}
					    			}
					    		}						    						    		
					    		// Only the first matching template is used for this missing
					    		// stacking.
					    		break;
					    	}
					    }
					}
				}
			}
		}		
		TracesFst.Trace(2, " Number of MCX/MCX-X to clone: " + mapOfMcxIdToWSPInputTable.size());
		// One connection to clone per table, so this count includes MCX-X.
		nbCNXMissing = mapOfMcxIdToWSPInputTable.size();
		
		Context executeCtx = null;
		String strExpandSubContext = "FstEffCoverageSubContext_Expand";
		boolean bBatchDone = false;
		
		try {
			executeCtx = ctx.getFrameContext(strExpandSubContext);			  
			// start(true) opens a write transaction; the finally block decides whether it is
			// committed.
			executeCtx.start(true);
			
			DebugTimer timerAggregScan = new DebugTimer(executeCtx, 2, "Clone & Reroute fastener connections", true);
			
			if (0 < mapOfMcxIdToWSPInputTable.size()) {
		        Map<String, String> missingMCXsToCreate = new HashMap<String, String>(); // clone id -> original connection id
		        Map<String, Set<String>> mapOfOwnerIdToMcxIdsToClone = new HashMap<String, Set<String>>(); // owner id -> connection ids to clone
			    
				QueryFactory aFactory3 = new M1QueryFactory(executeCtx);
				List<String> requestedAttributes1 = new ArrayList<String>();
				// Owner of each connection to clone, read through the V_Owner relationship; clones
				// are made under that owner.
				requestedAttributes1.add("to[VPLMrel/PLMConnection/V_Owner].from.physicalid");
				List<Result> Res1 = aFactory3.QueryAttributes(requestedAttributes1)
						.fromBO(mapOfMcxIdToWSPInputTable.keySet())
						.run();
				
				Iterator<Result> itRes3 = Res1.iterator();
				while (itRes3.hasNext()) {
					Result tRes = itRes3.next();
					String strOwnerPid = tRes.attributes.get("to[VPLMrel/PLMConnection/V_Owner].from.physicalid");
	
					// Groups connections by owner so each owner gets one clone call.
					Set<String> setOfMcxIdsToClone = mapOfOwnerIdToMcxIdsToClone.get(strOwnerPid);				
					if (null == setOfMcxIdsToClone) {
						setOfMcxIdsToClone = new HashSet<String>();
					}
					if (null != setOfMcxIdsToClone) {
						setOfMcxIdsToClone.add(tRes.physicalid);
					}
					mapOfOwnerIdToMcxIdsToClone.put(strOwnerPid, setOfMcxIdsToClone);
				}			
	
	            // Clones keep the source's logical id, ownership, stamps and paths, and copy files
	            // but not history.
	            CloneParameters cloneParameters = new CloneParameters();
	            cloneParameters.setKeepLogicalId(true);
	            cloneParameters.setKeepOrganization(true);
	            cloneParameters.setKeepProject(true);
	            cloneParameters.setKeepCEStamp(true);
	            cloneParameters.setKeepReserved(true);
	            cloneParameters.setKeepUpdatestamp(true);
	            cloneParameters.setCopyFiles(true);
	            cloneParameters.setCopyHistory(false);
	            cloneParameters.setCopyPaths(true);            
	            
	            // Components of the clones keep the source's CE stamp, organization, project and
	            // owner.
	            ComposeeProperty compositionProp = new ComposeeProperty();
	            compositionProp.setKeepCEStampFlag(ComposeeProperty.BooleanRule.TRUE);
	            compositionProp.setOrganizationFlag(ComposeeProperty.OwnershipRule.ORIGINAL);
	            compositionProp.setProjectFlag(ComposeeProperty.OwnershipRule.ORIGINAL);
	            compositionProp.setOwnerFlag(ComposeeProperty.OwnershipRule.ORIGINAL);
				
				Iterator<String> iterConnsToCloneKeys = mapOfOwnerIdToMcxIdsToClone.keySet().iterator();
				while (iterConnsToCloneKeys.hasNext()) {
					String strOwnerPid = iterConnsToCloneKeys.next(); 
					
					Set<String> mcxIdsToClone = mapOfOwnerIdToMcxIdsToClone.get(strOwnerPid);
					BusinessObject.CloneReviseInput cloneReviseInputs[] = new BusinessObject.CloneReviseInput[mcxIdsToClone.size()];
					int i = 0;
					
					Iterator<String> iterMcxIdsToClone = mcxIdsToClone.iterator();
					while (iterMcxIdsToClone.hasNext()) {
						String clonedMcxId = iterMcxIdsToClone.next(); 	
						// The name is only provisional. Each clone is renamed to its own physical
						// id below.
						cloneParameters.setNewname("cloned_by_FstConfCoverage_from_" + clonedMcxId);
						
						BusinessObject.CloneReviseInput cloneReviseInput = 
								new BusinessObject.CloneReviseInput(clonedMcxId, cloneParameters, compositionProp, "VPLMrel/PLMConnection/V_Owner");
						
						cloneReviseInputs[i] = cloneReviseInput;
						i++;
					}
					
					// Clones the group under its owner and returns a map from source id to clone
					// id.
					Map<String, String>  clonedResults = BusinessObject.cloneUnderComposer(executeCtx, cloneReviseInputs, strOwnerPid);
					Iterator<String> iterResultsKeys = clonedResults.keySet().iterator();
					while (iterResultsKeys.hasNext()) {
						String strOrigCnxPid = iterResultsKeys.next();
						
						String strCloneCnxPid = clonedResults.get(strOrigCnxPid);
						
						// A leading 'B' is removed from both ids so they match the physical ids
						// used in the maps above.
						if (strOrigCnxPid.charAt(0) == 'B') {
							strOrigCnxPid = strOrigCnxPid.substring(1);
						}
						if (strCloneCnxPid.charAt(0) == 'B') {
							strCloneCnxPid = strCloneCnxPid.substring(1);
						}
						
						// Keyed by clone id; both counters go up once per clone.
						missingMCXsToCreate.put(strCloneCnxPid, strOrigCnxPid);
						nbCNXCreated++;
						nbCNXCloned++;
					}
				}
				
				if (0 < missingMCXsToCreate.size()) {
					Iterator<String> iterKeysMissingMCXsToCreate = missingMCXsToCreate.keySet().iterator();
					while (iterKeysMissingMCXsToCreate.hasNext()) {
						String strCloneCnxPid = iterKeysMissingMCXsToCreate.next();
						String strOrigCnxPid = missingMCXsToCreate.get(strCloneCnxPid);
	
				    	BusinessObject boFromClone = new BusinessObject(strCloneCnxPid);
				    	
				        if (null != boFromClone) {
				        	// The clone is renamed to its own physical id, given a description
				        	// prefix naming its source, and given the source's owner before the
				        	// update is saved.
				        	boFromClone.open(executeCtx);
				            String strType = boFromClone.getTypeName();		            
				            boFromClone.change(executeCtx, strType, strCloneCnxPid, boFromClone.getRevision(), boFromClone.getVault(), boFromClone.getPolicy(executeCtx).toString());
			
				            boFromClone.setDescription(executeCtx, "[cloned_by_FstConfCoverage_from_" + strOrigCnxPid + "]" + boFromClone.getDescription(executeCtx));
				            
				            BusinessObject boSrc = new BusinessObject(strOrigCnxPid);	        
				            if (null != boSrc) {
						        boFromClone.setOwner(executeCtx, boSrc.getOwner(executeCtx).getName());
				            }
				            boFromClone.update(executeCtx);
				            boFromClone.close(executeCtx);
				        }
					}
						
					/**
					 * Reroute the SRs of the clones
					 */
		            Map<String, List<LightSR>> connectionIDtoSRList = new HashMap<String, List<LightSR>>();		            
		            String[] strCloneCnxPidArray = new String[missingMCXsToCreate.size()]; 
		            missingMCXsToCreate.keySet().toArray(strCloneCnxPidArray);
					
					// Reads the relations of every clone in one call, keyed by clone id.
					LightSR.getLightSRsFromOwnerIds(executeCtx, strCloneCnxPidArray, connectionIDtoSRList);
					
					Iterator<String> iterConnectionIDtoSRListKeys = connectionIDtoSRList.keySet().iterator();
					while (iterConnectionIDtoSRListKeys.hasNext()) {
						String strCloneCnxPid = iterConnectionIDtoSRListKeys.next();
						String strCnxPid = missingMCXsToCreate.get(strCloneCnxPid); 
						// The source is either an MCX or an MCX-X; the MCX map is tried first.
						Set<List<String>> setOfMcxStackings = mapOfMcxIdPhysicalStackings.get(strCnxPid);
						if (null == setOfMcxStackings) {
							setOfMcxStackings = mapOfMcxxIdPhysicalStackings.get(strCnxPid);	
						}
						String strStk = BuildStackingAsString(setOfMcxStackings);
						String strNewStk = new String(strStk);

						// Both source and clone ids are recorded so their extra attributes can be
						// queried for the report.
						setMcxIdsWithFastenerDump.add(strCnxPid);
						setMcxIdsWithFastenerDump.add(strCloneCnxPid);
						
						for (List<String> setOfMcxStacking : setOfMcxStackings) {
							setMcxStackingIdsWithFastenerDump.addAll(setOfMcxStacking);																		
						}

						// The table of the source connection drives the rerouting of the clone's
						// relations.
						WSP_InputTable inputTable = mapOfMcxIdToWSPInputTable.get(strCnxPid);				            
						
						List<LightSR> lstOfSRsFromConnection = connectionIDtoSRList.get(strCloneCnxPid);

						Iterator<LightSR> oItListSR = lstOfSRsFromConnection.iterator();
						while (oItListSR.hasNext()) {
							LightSR srInfo = oItListSR.next();
	
							boolean bHasBeenRewired = false;
							
			                String[] srTargetPhyIds = srInfo._TargetPhyIds;
		    	            // A relation is rerouted if any of its targets is a table target. Each
		    	            // such target is replaced in the stacking text by the table source.
		    	            for (int j = 0; j < srTargetPhyIds.length; j++) {					            	
		    	    	        WSP_InputTableEntry inputTableEntry = inputTable.getEntryFromTarget(srTargetPhyIds[j]);
		    	    	        if(null != inputTableEntry) {
		    	    	        	bHasBeenRewired = true;
		    	    	        	
		    	    	        	// String.replace swaps every occurrence of the id text in the
		    	    	        	// whole stacking string.
		    	    	        	strNewStk = strNewStk.replace(inputTableEntry.getTarget().getPid(), inputTableEntry.getSource().getPid()); 
		    	    	        	
		    	    	        	setMcxStackingIdsWithFastenerDump.add(inputTableEntry.getSource().getPid());
		    					}
		    	            }
		                    if (bHasBeenRewired) {    	    	    
		                        // Done once per relation, after all its targets are checked, using
		                        // the whole table.
		                        LightSR.rerouteLightSR(executeCtx, srInfo, inputTable);
		                  
		                        nbSRRerouted++;
		                    }
	    	            }
						
						// Row layout, read back by position in the report below: 0 fastener id, 1
						// clone id, 2 new stacking, 3 original id, 4 original stacking, 5 type, 6
						// status, 7 information. The row must keep exactly 8 entries, or it is dropped from
						// the report.
						List<String> lstMcxData1 = new ArrayList<String>();
						
		    	    	// An MCX fills the fastener column with its REALIZED_BY target; an MCX-X
		    	    	// fills it with its primary stacking target.
		    	    	lstMcxData1.add(null != mapOfMcxToStackingTarget.get(strCnxPid) ? mapOfMcxToStackingTarget.get(strCnxPid) : mapOfMcxxToMcxxPrimaryStackingTarget.get(strCnxPid));
						lstMcxData1.add(strCloneCnxPid);
	    	    	    // Commas become '/' because ';' already separates paths. The report splits
	    	    	    // on both characters below.
	    	    	    lstMcxData1.add(strNewStk.replace(",","/"));
	    	    		lstMcxData1.add(strCnxPid);	
	    	    	    lstMcxData1.add(strStk.replace(",","/"));
	    	    	    // The type follows the map the source came from.
	    	    	    lstMcxData1.add(null != mapOfMcxIdPhysicalStackings.get(strCnxPid) ? "PLMFst_MCX" : "PLMFst_MCX_X");
	    	    	    
					    // Commit mode (any case) reports creation; any other mode reports a
					    // simulation, matching the rollback below.
					    String strStatus = "Simulation_Succeeded";
					    if (ConstantsCoverage._EXEC_MODE_.equalsIgnoreCase("Commit")) {
		    				strStatus = "Creation_Succeeded";
		    			}
	    	    	    lstMcxData1.add(strStatus);
	    	    	    lstMcxData1.add("");
	    	    	    
	    	    	    // Keyed by source id, so one row per source connection.
	    	    	    mapOfMcxIdWithFastenerDump.put(strCnxPid, lstMcxData1);
					}
				}
			}
						
			timerAggregScan.complete();
			// Set only after all cloning and rerouting finished without an exception.
			bBatchDone = true;
		} catch (MatrixException e) {
			throw new QueryException(e);
		} finally {
			try {
                // A batch that threw midway is rolled back whatever the mode. Otherwise only
                // "Commit" (any case) keeps the clones and reroutes. "Simulation" and any
                // unknown mode roll back and zero the created, cloned and rerouted counters, so
                // totals reflect persisted work only.
                if (!bBatchDone) {
					executeCtx.abort();
				}
				else if (ConstantsCoverage._EXEC_MODE_.equalsIgnoreCase("Commit")) {
					executeCtx.commit();	
				}
				else if (ConstantsCoverage._EXEC_MODE_.equalsIgnoreCase("Simulation")) {
					executeCtx.abort();
				    nbCNXCreated = 0;
				    nbCNXCloned = 0;
				    nbSRRerouted = 0;
				}
				else {
		    		strErrorMessage = "Invalid execution mode: '" + ConstantsCoverage._EXEC_MODE_ + "'";
					executeCtx.abort();
				    nbCNXCreated = 0;
				    nbCNXCloned = 0;
				    nbSRRerouted = 0;
				}
                
	            if (!strErrorMessage.isEmpty()) {
		    		TracesFst.output(" Server tool execution aborted! (" + strErrorMessage + ")");
	                strErrorMessage = "";
			    }	
                
				// The sub-context is released in every mode once commit or abort is done.
				executeCtx.shutdown();	
			} catch (MatrixException e) {
				throw new QueryException(e);
			}
		}
        
        // Write the new connections in output file
		String strSubContext = "FstEffCoverageSubContext_Report";
		Context outputCtx = null;
		try {
			// Report queries run in a separate read-only frame context that is aborted and shut
			// down in the finally block.
			outputCtx = ctx.getFrameContext(strSubContext);
			outputCtx.start(false);

			DebugTimer timerAllReportedScan = new DebugTimer(outputCtx, 2, "Generate output report", true);
			
            Map<String, List<String>> mapOfFstsInfo = new HashMap<String, List<String>>();
            Map<String, List<String>> mapOfConnectionsInfo = new HashMap<String, List<String>>();
            Map<String, List<String>> mapOfStackingsInfo = new HashMap<String, List<String>>();
			
	        // Fasteners are taken from the missing-stacking map, including any whose set ended
	        // empty; their extra attributes are fetched in one query.
	        Set<String> setOfAllFastenerCreated = mapOfFstIdToSetOfMissingPhysicalStackings.keySet();
	        if ((false == setOfAllFastenerCreated.isEmpty()) && (false == ConstantsCoverage._FastenerSpecDumpExtraAttrs.isEmpty())) {
		        
		        List<String> _requestedAttributesForFstInst = ConstantsCoverage._FastenerSpecDumpExtraAttrs;
					
				QueryFactory aFstQueryFactory = new M1QueryFactory(outputCtx);
				List<Result> listOfResultsForFstInst = aFstQueryFactory.QueryAttributes(_requestedAttributesForFstInst)
									.fromRelations(setOfAllFastenerCreated)
									.run();
				
				Iterator<Result> listOfResultsForFstInst1 = listOfResultsForFstInst.iterator();
				while (listOfResultsForFstInst1.hasNext()) {
					Result tRes = listOfResultsForFstInst1.next();							
		            
					// Values follow the order of the configured attributes, so they line up with
					// the header columns.
					List<String> curList = new ArrayList<String>(ConstantsCoverage._FastenerSpecDumpExtraAttrs.size());
		            Iterator<String> iListRequestedAttr = _requestedAttributesForFstInst.iterator();
			
		            while (iListRequestedAttr.hasNext()) {
		            	String strAttrName = iListRequestedAttr.next();
			
			            String strValue = tRes.attributes.get(strAttrName);
			            curList.add(strValue);
		            }	            
	            
		            mapOfFstsInfo.put(tRes.physicalid, curList);
		        }
			}

	        // Source and clone connections are queried as objects.
	        if ((false == setMcxIdsWithFastenerDump.isEmpty()) && (false == ConstantsCoverage._ConnectionSpecDumpExtraAttrs.isEmpty())) {
		        
		        List<String> _requestedAttributesForMCXs = ConstantsCoverage._ConnectionSpecDumpExtraAttrs;
					
				QueryFactory aFstQueryFactory2 = new M1QueryFactory(outputCtx);
				List<Result> listOfResultsForMCXs = aFstQueryFactory2.QueryAttributes(_requestedAttributesForMCXs)
									.fromBO(setMcxIdsWithFastenerDump)
									.run();
				
				Iterator<Result> listOfResultsForMCXs1 = listOfResultsForMCXs.iterator();
				while (listOfResultsForMCXs1.hasNext()) {
					Result tRes = listOfResultsForMCXs1.next();
					
					List<String> curList = new ArrayList<String>(ConstantsCoverage._ConnectionSpecDumpExtraAttrs.size());
					Iterator<String> iListRequestedAttr = _requestedAttributesForMCXs.iterator();
		
					while (iListRequestedAttr.hasNext()) {
			            String strValue = tRes.attributes.get(iListRequestedAttr.next());
			            curList.add(strValue);
					}
		            
		            mapOfConnectionsInfo.put(tRes.physicalid, curList);
		        }
			}
	        
	        // Every id in the stackings, including ids swapped in by rerouting, is queried as a
	        // relationship.
	        if ((false == setMcxStackingIdsWithFastenerDump.isEmpty()) && (false == ConstantsCoverage._StackingSpecDumpExtraAttrs.isEmpty())) {
		        
		        List<String> _requestedAttributesForStackings = ConstantsCoverage._StackingSpecDumpExtraAttrs;
					
				QueryFactory aFstQueryFactory2 = new M1QueryFactory(outputCtx);
				List<Result> listOfResultsForStackings = aFstQueryFactory2.QueryAttributes(_requestedAttributesForStackings)
									.fromRelations(setMcxStackingIdsWithFastenerDump)
									.run();
				
				Iterator<Result> listOfResultsForStackings1 = listOfResultsForStackings.iterator();
				while (listOfResultsForStackings1.hasNext()) {
					Result tRes = listOfResultsForStackings1.next();
					
					List<String> curList = new ArrayList<String>(ConstantsCoverage._StackingSpecDumpExtraAttrs.size());
					Iterator<String> iListRequestedAttr = _requestedAttributesForStackings.iterator();
		
					while (iListRequestedAttr.hasNext()) {
			            String strValue = tRes.attributes.get(iListRequestedAttr.next());
			            curList.add(strValue);
					}
		            
		            mapOfStackingsInfo.put(tRes.physicalid, curList);
		        }
			}
	        
	        Iterator<String> iterMcxToDump = mapOfMcxIdWithFastenerDump.keySet().iterator();
	        
	        while (iterMcxToDump.hasNext()) {
		        String curMcxId = iterMcxToDump.next();	        	
				
		        List<String> mcxFromClone = mapOfMcxIdWithFastenerDump.get(curMcxId);
		        
		        // Only rows with all 8 positions are written.
		        if (8 == mcxFromClone.size()) {
			        Record record = new Record(nbColumns);
			        
					String strFstPid = mcxFromClone.get(0);
					record.append(strFstPid);
					if (!ConstantsCoverage._FastenerSpecDumpExtraAttrs.isEmpty()) {
						// Each column layout must match the header, so the extra-attribute lists
						// are appended in full.
						Iterator<String> iter = mapOfFstsInfo.get(strFstPid).iterator();
						while (iter.hasNext()) {
					        record.append(iter.next());
						}
					}
					
					String strNewConnPid = mcxFromClone.get(1);
					// Outside Commit the clone was rolled back, so its id and attributes show as
					// N/A.
					if (ConstantsCoverage._EXEC_MODE_.equalsIgnoreCase("Commit")) {
				        record.append(strNewConnPid); // New connection PID		
					}
					else {
				        record.append("N/A"); // New connection PID
					}
					if(!ConstantsCoverage._ConnectionSpecDumpExtraAttrs.isEmpty()) {
		                if (ConstantsCoverage._EXEC_MODE_.equalsIgnoreCase("Commit")) {
							Iterator<String> iterConn = mapOfConnectionsInfo.get(strNewConnPid).iterator();							
							while (iterConn.hasNext()) {
						        record.append(iterConn.next());
							}
		                }
		                else {
		                	for(int i = 0; i < ConstantsCoverage._ConnectionSpecDumpExtraAttrs.size(); i++){
		                		record.append("N/A");
		                	}
		                }
					}
					String NEWstrStk = mcxFromClone.get(2);
				    record.append(NEWstrStk); // New connection Stacking
				    
					if(!ConstantsCoverage._StackingSpecDumpExtraAttrs.isEmpty()) {
						// One column per stacking attribute. Each id of the stacking is replaced
						// by that attribute's value when known; for "p1/q1;r1" with value X for
						// p1, the column reads "X/q1;r1".
						for(int i = 0; i < ConstantsCoverage._StackingSpecDumpExtraAttrs.size(); i++){
							String tmpstrStk = new String(NEWstrStk);
							
							String[] strStkArray = NEWstrStk.split(";");
			    	        for(int x = 0; x < strStkArray.length; x++) {			
			    	        	String[] strArray = strStkArray[x].split("/");
			    	                
			    	            for(int y = 0; y < strArray.length; y++) {
			    	            	String strStkObjectPID = strArray[y];
			    	            	
			    	            	List<String> lstStkObjectInfo = mapOfStackingsInfo.get(strStkObjectPID);
			    	            	if (null != lstStkObjectInfo) {
			    	            		String strCurConnValue = lstStkObjectInfo.get(i);
			    	            		if (null != strCurConnValue) {
			    	            			tmpstrStk = tmpstrStk.replace(strStkObjectPID, strCurConnValue);
			    	            		}
			    	            	}
					            } 
					      	}
					        record.append(tmpstrStk);
						}
					}
					
					// Source connection columns are filled the same way from the source's
					// attributes.
					String strFromPid = mcxFromClone.get(3);
			        record.append(strFromPid); // Clone original connection PID	        
					if (!ConstantsCoverage._ConnectionSpecDumpExtraAttrs.isEmpty()) {
			    	    Iterator<String> iter = mapOfConnectionsInfo.get(strFromPid).iterator();
						while (iter.hasNext()) {
					        record.append(iter.next());
						}
					}
			        
					String PREstrStk = mcxFromClone.get(4);
			        record.append(PREstrStk); // Clone orig. connection Stacking
			        
					if (!ConstantsCoverage._StackingSpecDumpExtraAttrs.isEmpty()) {
						for(int i = 0; i < ConstantsCoverage._StackingSpecDumpExtraAttrs.size(); i++){
							String tmpVstrStk = new String(PREstrStk);							
							
							String[] strStkArray = PREstrStk.split(";");
			    	        for(int x = 0; x < strStkArray.length; x++) {			
			    	        	String[] strArray = strStkArray[x].split("/");
			    	                
			    	            for(int y = 0; y < strArray.length; y++) {
			    	            	String strStkObjectPID = strArray[y];
			    	            	
			    	            	List<String> lstStkObjectInfo = mapOfStackingsInfo.get(strStkObjectPID);
			    	            	if (null != lstStkObjectInfo) {
			    	            		String strCurConnValue = lstStkObjectInfo.get(i);
			    	            		if (null != strCurConnValue) {
			    	            			tmpVstrStk = tmpVstrStk.replace(strStkObjectPID, strCurConnValue);
			    	            		}
			    	            	}
					            } 
					      	}
					        record.append(tmpVstrStk);
						}
					}
			        				        
					// Positions 5 to 7 hold type, status and information, as laid out when the row
					// was built.
					record.append(mcxFromClone.get(5)); // Type
			        record.append(mcxFromClone.get(6)); // Status
			        record.append(mcxFromClone.get(7)); // Information
	                			        
		        	output.appendRecord(record);
		        }
			}
	        
			timerAllReportedScan.complete();
		} catch (MatrixException e) {
			throw new QueryException(e);
		} finally {
			try {
				// Runs in finally, so the batch's rows, led by the header appended at the start
				// of the batch, are written even when report generation throws.
				_dumpMCXService.DumpAllMCXsInfo(output, false);
				// The report context only read data, so it is aborted and then shut down.
				outputCtx.abort();
				outputCtx.shutdown();
			} catch (MatrixException e) {
				throw new QueryException(e);
			}
		}
		
		/**
		 * Increment counters
		 */
		nbFstInstChecked = setOfFastenerInstances2Check.size();
		// The checked count is the chunk size, whatever the batch found.
		TracesFst.Trace(0, " Number of fastener instances checked: " + nbFstInstChecked);
		TracesFst.Trace(0, " Number of fastener instances with missing connections: " + nbFstInstWithMissingCnx);
		TracesFst.Trace(0, " Number of fastener connections missing: " + nbCNXMissing);
		TracesFst.Trace(0, " Number of fastener connections created: " + nbCNXCreated);
		
		// Batch counts join the run totals only after the batch's rows were dumped.
		_nbTotal_FstInst_Checked += nbFstInstChecked;
		_nbTotal_FstInst_WithMissingCnx += nbFstInstWithMissingCnx;
		_nbTotal_CNXs_Missing += nbCNXMissing;
		_nbTotal_CNXs_Created += nbCNXCreated;
		
		TracesFst.Trace(1, " Number of MCX/MCX-X cloned: " + nbCNXCloned);
		TracesFst.Trace(1, " Number of SR rerouted: " + nbSRRerouted);
		
		_nbTotal_CNXs_Cloned += nbCNXCloned;
		_nbTotal_SRs_Rerouted += nbSRRerouted;
	}
    
	/**
	 * Interprete a Set<List<String>> to readable string with delimiters
	 * @param iParamStacking - The input stacking to analyze
	 * @return String
	 */
	private static String BuildStackingAsString(Set<List<String>> iParamStacking) {
		// Joins each path's ids with ',' and the paths with ';'. For {[a,b],[c]} the result is
		// "a,b;c", with path order following the set's iteration. An empty set gives an empty
		// string.
		String strCurNumStacking = new String();
		
		Iterator<List<String>> curNumLoStacking = iParamStacking.iterator();
    	while (curNumLoStacking.hasNext()) {
			List<String> curLoStacking = curNumLoStacking.next();

		    // The separator goes before every path except the first.
		    if (!strCurNumStacking.isEmpty()) {
		    	strCurNumStacking += ";";
		    }
		    
			String strPath = new String();
			Iterator<String> itStacks = curLoStacking.iterator();
			while (itStacks.hasNext()) {
				if (!strPath.isEmpty()) {
					strPath += ",";
				}
				strPath += itStacks.next();
			}
			strCurNumStacking += strPath;
		}
    	// Rows store this text with ',' turned into '/', which the report splits on.
    	return strCurNumStacking;
	}
}
