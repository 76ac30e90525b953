/*
 * Reports fastener connections (CNXs) whose fastener paths fail the configuration effectivity
 * checks, reusing the MCX machinery of the parent class. TreateMCXs runs once per page. It maps
 * each connection to its fastener instances and owning bundle, then collects the connections to
 * report in one of three modes: NoIntersection, Default, or a spot-instance check. It stores their
 * status and change actions in fields, and appends their rows to _RecordsMCXInfo. Finally runs
 * once at the end: it marks connections whose whole bundle is reported as Warning, merges the rows
 * with status and change-action columns, dumps them, prints counters and closes the dump service.
 */
package com.ralrolin.fst.garbaging;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.DumpMCXServices;
import com.ralrolin.fst.Parameters;
import com.ralrolin.fst.QueryMakerServices;
import com.ralrolin.fst.SRInfo;
import com.ralrolin.fst.SRManager.FstSRTypesManager;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.TreatInputServices;
import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;
import com.ralrolin_systemes.enovia.changeaction.factory.ChangeActionFactory;
import com.ralrolin_systemes.vplm.config.nav.constants.ConfigurationConstants;
import com.ralrolin_systemes.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityIntersectionCalculusResult;
import com.ralrolin_systemes.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityValidity;
import com.ralrolin_systemes.vplm.config.nav.interfaces.services.IConfigEffectivitiesIntersectionsServices;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * This action subclass ActionFindInvalidMCXs in order :
 * - to compute the paths info from the MCX info collected from the FTAs
 * - try to compute the effectivity intersection (brute way)
 * - collect all effectivity intersection computation results
 * - check for any binding between CNX and effectivity issues
 * - record the result in the records
 */

public class ActionFindInvalidCNXs extends ActionFindInvalidMCXs {

    /**
     * Column names added to the extra header by the constructor; Finally fills them by joining
     * each connection's change-action PIDs and statuses.
     */
    private static final String _Change_PIDs_ = "Change PIDs";
    private static final String _Change_Status_ = "Change Status";

    /**
     * Joins several change actions into one cell: a connection with change actions a and b gets
     * "a;b" in the PID column, and their statuses in the same order in the status column.
     */
    private static final String _Change_Information_Separator_ = ";";

    /**
     * Filled page by page in every intersection mode and read in Finally. Every key of
     * _InvalidCNXsWithDesc needs an entry here.
     */
    private Map<String, CnxChangeInformation> _InvalidCnxWithChangeInfo = new HashMap<>();

    /**
     * Bundle reference PID to the connection PIDs found under it, filled by the two-select
     * overload of buildCNXHashMapFromBundle and kept across pages; CheckBundlesWithtoutAnyValidCNX
     * reads it to see whether a bundle still has a connection outside the description map.
     */
    private Map<String, Set<String>> _BundleRefPID_2_CnxPIDs_ = new HashMap<>();
    /**
     * Reverse of the bundle map: each connection PID to the bundle it was last seen under, used to
     * set _bundlePID on every result.
     */
    private Map<String, String> _CnxPID_2_BundleRefPID = new HashMap<>();
    /**
     * Connections to report with their status, accumulated over all pages; its keys decide which
     * rows get extra columns in Finally.
     */
    private Map<String, CNXEffectivityIntersectionResult> _InvalidCNXsWithDesc = new HashMap<>();

    /**
     * Result for one connection, adding the owning bundle PID to the parent's status and
     * information so that bundle-wide warnings can be applied in Finally.
     */
    private class CNXEffectivityIntersectionResult extends ActionFindInvalidMCXs.MCXEffectivityIntersectionResult {

        /**
         * Becomes null when the connection has no entry in _CnxPID_2_BundleRefPID; the bundle
         * check then finds no connection list and marks the entry as Warning.
         */
        public String _bundlePID = "";

        public CNXEffectivityIntersectionResult() {
            super();
        }

        /**
         * Lists bundle PID, status and information, in that order, for the level-4 traces of the
         * description map.
         */
        @Override
        public String toString() {
            List<String> resultAsList = new ArrayList<>(4);
            resultAsList.add(_bundlePID);
            resultAsList.add(_status);
            resultAsList.add(_information);

            return resultAsList.toString();
        }

    }

    // Process constructors

    /**
     * Constructor
     */
    public ActionFindInvalidCNXs(final Context iCtx, final String iFilter, final Parameters iParameters,
            final String iCsvFilePath) throws Exception {
        // The parent builds the shared state; the extra header then loses "Type" and ends with the
        // two change-action columns, which line up with the last two values Finally appends to
        // each row.
        super(iCtx, iFilter, iParameters, iCsvFilePath);

        _ExtraDumpSpecs.remove("Type");
        _ExtraDumpSpecs.add(_Change_PIDs_);
        _ExtraDumpSpecs.add(_Change_Status_);
    }

    // Process algorithm methods

    @Override
    public void TreateMCXs() throws Exception {

        // Filled only in NoIntersection mode, where it becomes the very set used as listOfCNXPIDs;
        // it is also passed to the record recovery as its second set.
        final Set<String> recoveredCNXPIDs = new HashSet<>();
        // Connections to dump for this page: all SR connections, the Default-mode results, or
        // whatever CheckEffIntersections leaves in this set in the third mode.
        Set<String> listOfCNXPIDs = new HashSet<>();
        Map<String, CNXEffectivityIntersectionResult> Result = new HashMap<>();
        // One empty holder per reported connection; RetrieveChangeInfo fills these in place before
        // they are copied into the field map.
        Map<String, CnxChangeInformation> changeInfos = new HashMap<>();

        // Step 0 : retrieve all hashed CNX PIDs from the previous step
        final Map<String, Set<String>> FTAPIDToFstInstPIDs = new HashMap<>();

        // Fills FTAPIDToFstInstPIDs with the fastener-instance PIDs of each connection and, as a
        // side effect, both bundle maps; a connection whose query throws gets no entry.
        buildCNXHashMapFromBundle(_SRPID2SRsInfo, FTAPIDToFstInstPIDs);

        // Step 1 : Compute the FstInst to CNX table
        for (final Map.Entry<String, Set<String>> eachFTAInfo : FTAPIDToFstInstPIDs.entrySet()) {
            final String cnxPID = eachFTAInfo.getKey();

            for (final String eachFstInstPID : eachFTAInfo.getValue()) {
                Set<String> listOfAssociatedFIs;
                listOfAssociatedFIs = _FstInstPID_2_MCXPIDs_.get(eachFstInstPID);

                if (null == listOfAssociatedFIs) {
                    listOfAssociatedFIs = new HashSet<>();
                }

                listOfAssociatedFIs.add(cnxPID);
                _FstInstPID_2_MCXPIDs_.put(eachFstInstPID, listOfAssociatedFIs);
            }
        }

        // Step 2 : Compute intersections between the retrieved paths
        if (ConstantsGarbaging._EFF_INTERSECTION_MODE_.equalsIgnoreCase("NoIntersection")) {
            // This mode skips the effectivity computation: every CNX of the page is dumped.
            TracesFst.Trace(3, "Intersection mode: 'NoIntersection'");
            for (final String eachSRPID : _SRPID2SRsInfo.keySet()) {
                // Several SRs of the same connection add it only once, since the target is a set.
                recoveredCNXPIDs.add(_SRPID2SRsInfo.get(eachSRPID)._MCX_ID);
            }
            listOfCNXPIDs = recoveredCNXPIDs;
        } else if (ConstantsGarbaging._EFF_INTERSECTION_MODE_.equalsIgnoreCase("Default")) {

            // Only SRs with the fastener role take part when grouping SR information by
            // connection.
            final Set<String> typeSRsOfInterests = new HashSet<>();
            typeSRsOfInterests.add(FstSRTypesManager._ROLE_FSX_FASTEN_);

            // Build map between CNXPID and associated list of SR/fastener information
            final HashMap<String, Set<SRInfo>> MCXPID_2_SRPInfos = new HashMap<>();

            ComputeMCXInfoFromSRInfo(_SRPID2SRsInfo, typeSRsOfInterests, MCXPID_2_SRPInfos);

            TracesFst.Trace(4, "Dump MCXPID_2_SRPInfos");
            TracesFst.Trace(4, MCXPID_2_SRPInfos.toString());

            // Calculate the paths from the fastener path
            final List<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport> listPathsInfo = ComputePathsInfoFromCNXInfo(
                    MCXPID_2_SRPInfos, FTAPIDToFstInstPIDs);

            TracesFst.Trace(4, "Dump PathsInfo");
            for (final IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport eachInfo : listPathsInfo) {
                TracesFst.Trace(4, "Dump ID");
                TracesFst.Trace(4, eachInfo.get_identifier());

                final List<IConfigEffectivitiesIntersectionsServices.CfgPathElement[]> listPathElems = eachInfo
                        .get_occurrencesToIntersect();
                final int pathCount = listPathElems.size();
                TracesFst.Trace(4, "Dump Paths (nb = " + pathCount + ")");
                for (final IConfigEffectivitiesIntersectionsServices.CfgPathElement[] eachPath : listPathElems) {
                    final int pathElemCount = eachPath.length;
                    TracesFst.Trace(4, "Dump Path (size = " + pathElemCount + ")");
                    for (int i = 0; i < pathElemCount; i++) {
                        TracesFst.Trace(4, eachPath[i].getInstcancePID());
                    }
                }
            }

            // Compute effectivity validity for paths
            final List<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport> listResultsInfo = ComputeIntersectionsValidities(
                    listPathsInfo);
            // A null result leaves listOfCNXPIDs as the empty set from the start, so this page
            // adds no description entries, no change information and no records.
            if (null != listResultsInfo) {
                TracesFst.Trace(4, "Dump ResultsInfo");
                for (final IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport eachInfo : listResultsInfo) {
                    TracesFst.Trace(4, "Dump ID");
                    TracesFst.Trace(4, eachInfo.get_identifier());
                }

                // With true, every outcome is recorded: Result gets one entry per connection found
                // invalid, broken, unchecked or failed, while valid connections stay out.
                RetrieveInvalidCNXs(listResultsInfo, Result, true);
                // A key-set view of Result, so both the change-info loop and the record recovery
                // see exactly the recorded connections.
                listOfCNXPIDs = Result.keySet();

                _InvalidCNXsWithDesc.putAll(Result);

                for (final String eachCnx : listOfCNXPIDs) {
                    changeInfos.put(eachCnx, new CnxChangeInformation());
                }

                // Must follow the loop above, because it only appends to holders already present
                // in the map.
                RetrieveChangeInfo(changeInfos);

                _InvalidCnxWithChangeInfo.putAll(changeInfos);
            }

        } else {

            final HashSet<String> allPointedPIDs = new HashSet<>();
            final HashMap<String, Set<String>> MCXPID_2_FstInstPIDs = new HashMap<>();

            // Find effectivity information for the MCX
            final HashMap<String, String> EffectivityInfo = new HashMap<>();
            // Fills allPointedPIDs from the SR info, then EffectivityInfo for those PIDs. The
            // overload below keeps only the spot instances that have a non-empty entry in
            // EffectivityInfo.
            QueryMakerServices.buildDataForCheckValidityStepFromSRInfo(_SRPID2SRsInfo, allPointedPIDs);
            // Effectivity strings are fetched in one pass for every pointed PID, so the overload
            // below can drop instances without effectivity.
            QueryMakerServices.FindEffectivityInformation(_Ctx, allPointedPIDs, EffectivityInfo);

            // Build map between CNXPID and associated list of FstInst information
            // This overload leaves the bundle maps untouched.
            buildCNXHashMapFromBundle(_SRPID2SRsInfo, EffectivityInfo, MCXPID_2_FstInstPIDs);
            TracesFst.Trace(4, "Dump MCXPID_2_InstPIDs");
            TracesFst.Trace(4, MCXPID_2_FstInstPIDs.toString());

            // Compute the effectivity intersection
            CheckEffIntersections(MCXPID_2_FstInstPIDs, EffectivityInfo, listOfCNXPIDs);

        }

        // Default mode is skipped here because RetrieveInvalidCNXs already filled both maps; in
        // the other modes, information keeps the parent's default value.
        if (false == ConstantsGarbaging._EFF_INTERSECTION_MODE_.equalsIgnoreCase("Default")) {
            // The other modes give their CNXs (NoIntersection: all of them) to Finally's dump with
            // their change actions, as in Default mode
            for (final String eachCnx : listOfCNXPIDs) {
                final CNXEffectivityIntersectionResult validityCheckResult = new CNXEffectivityIntersectionResult();
                validityCheckResult._status = "Invalid";
                // Null when the connection's bundle query failed or returned no owner.
                validityCheckResult._bundlePID = _CnxPID_2_BundleRefPID.get(eachCnx);
                _InvalidCNXsWithDesc.put(eachCnx, validityCheckResult);
                changeInfos.put(eachCnx, new CnxChangeInformation());
            }
            // One change-action query per page covers every connection of listOfCNXPIDs.
            RetrieveChangeInfo(changeInfos);
            _InvalidCnxWithChangeInfo.putAll(changeInfos);
        }

        // The assembly line is written once per run, because the flag is cleared right after, on
        // every page.
        if (true == _bDisplayAssemblyName) {
            final StringList assemblyInfo = new StringList();

            assemblyInfo.add(Constants._ASSEMBLY_HEADER);
            assemblyInfo.add(" = ");
            assemblyInfo.add(TreatInputServices.GetAssemblyIDFromFilter(Constants._QUERY_FILTER_));
            assemblyInfo.add(" (");
            assemblyInfo.add(Constants._ASSEMBLY_NAME);
            assemblyInfo.add(")");

            final Record assemblyNameRecord = new Record(assemblyInfo);

            _dumpMCXService.DumpAssemblyName(assemblyNameRecord);
        }
        _bDisplayAssemblyName = false;

        // Recover MCX information and create records
        if ((null != listOfCNXPIDs) && (false == listOfCNXPIDs.isEmpty())) {
            Records listOfCNXsInfo;
            // In NoIntersection mode both set arguments are the same object; in the other modes
            // the second one is empty.
            listOfCNXsInfo = QueryMakerServices.RecoverCNXsInfoFromBrokenCNXsPIDs(_Ctx, _MCXM1Attrs, _FstM1Attrs,
                    listOfCNXPIDs, recoveredCNXPIDs);
            // The header is set only on the first page that yields records.
            if (true == _bBuildHeader) {
                final StringList headerSpecs = new StringList(_MCXDumpSpecs);
                final Record headerRecord = new Record(headerSpecs);
                _RecordsMCXInfo.setHeader(headerRecord);
            }
            _bBuildHeader = false;

            // Rows accumulate over all pages; Finally merges them with the extra columns.
            _RecordsMCXInfo.appendRecord(listOfCNXsInfo);
            TracesFst.Trace(1, " " + listOfCNXsInfo.getNbRecords() + " MCXs records in csv ");
        }

        // Display statistics
        TracesFst.Trace(1, "Page statistics:");
        // Counts connections whose bundle query succeeded in the first step, not the reported
        // ones.
        TracesFst.output(" Number of fastener connections: " + FTAPIDToFstInstPIDs.size());
    }

    /**
     * Builds one report per connection that has a non-empty SR set, identified by its PID, for the
     * effectivity intersection service. Each SR with pointed PIDs adds one path, the PIDs ordered
     * as the SR's set iterates. A connection with two fastener SRs, each pointing to three PIDs,
     * gives one report with two paths of length 3. Connections without SRs get no report, so
     * RetrieveInvalidCNXs never counts them.
     */
    private List<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport> ComputePathsInfoFromCNXInfo(
            final Map<String, Set<SRInfo>> MCXPID_2_SRPInfos, final Map<String, Set<String>> FTAPIDToFstInstPIDs)
            throws Exception {
        TracesFst.Trace(2, ">ComputePathsInfoFromCNXInfo");
        final List<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport> oPathsInfo = new ArrayList<>(
                MCXPID_2_SRPInfos.size());

        // For each MCX
        for (final String eachMCXPID : MCXPID_2_SRPInfos.keySet()) {
            final Set<SRInfo> eachMCXInfo = MCXPID_2_SRPInfos.get(eachMCXPID);

            if (0 < eachMCXInfo.size()) {

                final IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport newInfo = new IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport();

                // Use the MCX PID as the report identifier
                newInfo.set_identifier(eachMCXPID);

                // For each SR of the MCX
                for (final SRInfo eachSRInfo : eachMCXInfo) {

                    // Create a path associated to the fastener if any
                    if (0 < eachSRInfo._PointedPIDs.size()) {
                        // SRs with no pointed PIDs add no path, so a report may hold fewer paths
                        // than its connection has SRs.
                        final String[] pathPid = new String[eachSRInfo._PointedPIDs.size()];
                        eachSRInfo._PointedPIDs.toArray(pathPid);
                        newInfo.addPath(pathPid);
                    }
                }

                // Store found path info
                oPathsInfo.add(newInfo);
            }
        }
        TracesFst.Trace(2, "<ComputePathsInfoFromCNXInfo");
        return oPathsInfo;
    }

    /**
     * Queries each SR's connection for its fastener instances and owner, merging the instances
     * into the output map per connection and recording owner-bundle links in both bundle fields.
     */
    private void buildCNXHashMapFromBundle(final Map<String, SRInfo> iSRPID2SRsInfo,
            final Map<String, Set<String>> oFTAPidMap2FstInstPids) {
        TracesFst.Trace(2, ">buildCNXHashMapFromBundle");
        final StringList selects = new StringList();

        // TODO use string builder to build select
        // this select is used to obtain the line of the FI under the current MCX
        final String FST_INST_PID = "to[VPLMrel/PLMConnection/V_Owner].from.from[FastenerInstance].physicalid";
        selects.add(FST_INST_PID);

        // this select is used to obtain the bundle ref PID where from which
        // the current is instantiated
        final String BUNDLE_PID = "to[VPLMrel/PLMConnection/V_Owner].from.physicalid";
        selects.add(BUNDLE_PID);

        // For each path
        for (final String eachPath : iSRPID2SRsInfo.keySet()) {
            final SRInfo srInfo = iSRPID2SRsInfo.get(eachPath);

            if (srInfo != null) {
                final String fta_instance_id = srInfo._MCX_ID; // actually, it is the FTA PID
                if (fta_instance_id != null) {

                    BusinessObjectWithSelectList objectsWithSelects = null;
                    try {
                        // One query per SR; SRs sharing a connection query it again, and the
                        // results merge into the set already stored.
                        objectsWithSelects = BusinessObject.getSelectBusinessObjectData(_Ctx,
                                new String[] { fta_instance_id }, selects, false);

                        Set<String> listOfFstInstPIDs = oFTAPidMap2FstInstPids.get(fta_instance_id);
                        if (null == listOfFstInstPIDs) {
                            // LinkedHashSet keeps instances in query order and drops repeats
                            // across SRs.
                            listOfFstInstPIDs = new LinkedHashSet<>();
                        }

                        for (int i = 0; i < objectsWithSelects.size(); i++) {
                            final BusinessObjectWithSelect objectWithSelect = objectsWithSelects.getElement(i);

                            // retrieve fastener instances
                            StringList fstInstPIDs = objectWithSelect.getSelectDataList(FST_INST_PID);
                            // TODO this StringList should perhaps be passed to regular Set or List
                            // no need for it to be a StringList

                            if (fstInstPIDs != null) {
                                listOfFstInstPIDs.addAll(fstInstPIDs);
                            }

                            // retrieve bundle
                            String BundleRefPID = objectWithSelect.getSelectData(BUNDLE_PID);

                            // A connection seen under two bundles stays in both forward sets, but
                            // the reverse map keeps only the last bundle.
                            if (null != BundleRefPID) {
                                Set<String> bundleCnxs = _BundleRefPID_2_CnxPIDs_.get(BundleRefPID);

                                if (null == bundleCnxs) {
                                    bundleCnxs = new HashSet<>();
                                }

                                bundleCnxs.add(fta_instance_id);
                                _BundleRefPID_2_CnxPIDs_.put(BundleRefPID, bundleCnxs);
                                _CnxPID_2_BundleRefPID.put(fta_instance_id, BundleRefPID);

                            }
                        }

                        // The put sits after the loop inside try, so a MatrixException adds
                        // nothing for this SR and leaves earlier entries as they were.
                        oFTAPidMap2FstInstPids.put(srInfo._MCX_ID, listOfFstInstPIDs);

                    } catch (MatrixException e) {
                        // The stack trace is printed and the walk continues with the next SR.
                        e.printStackTrace();
                    }

                }
            }
        }
        TracesFst.Trace(2, "<buildCNXHashMapFromBundle");
    }

    /**
     * Same walk as the overload above, but with spot instances. An instance is kept only when
     * iFstInstPidMap2EffInfo holds a non-null, non-empty value for it.
     */
    private void buildCNXHashMapFromBundle(final Map<String, SRInfo> iSRPID2SRsInfo,
            final Map<String, String> iFstInstPidMap2EffInfo, final Map<String, Set<String>> oFTAPidMap2FstInstPids) {
        TracesFst.Trace(2, ">buildCNXHashMapFromBundle");
        final StringList selects = new StringList();

        // TODO use string builder to build select
        // this select is used to obtain all FI under the current MCX
        final String FST_INST_PID = "to[VPLMrel/PLMConnection/V_Owner].from.from[SpotInstance].physicalid";
        selects.add(FST_INST_PID);

        // For each path
        for (final String eachPath : iSRPID2SRsInfo.keySet()) {
            final SRInfo srInfo = iSRPID2SRsInfo.get(eachPath);

            if (srInfo != null) {
                final String fta_instance_id = srInfo._MCX_ID; // actually, it is the FTA PID
                if (fta_instance_id != null) {

                    BusinessObjectWithSelectList objectsWithSelects = null;
                    try {
                        objectsWithSelects = BusinessObject.getSelectBusinessObjectData(_Ctx,
                                new String[] { fta_instance_id }, selects, false);

                        Set<String> listOfFstInstPIDs = oFTAPidMap2FstInstPids.get(fta_instance_id);
                        if (null == listOfFstInstPIDs) {
                            listOfFstInstPIDs = new LinkedHashSet<>();
                        }

                        for (int i = 0; i < objectsWithSelects.size(); i++) {
                            final BusinessObjectWithSelect objectWithSelect = objectsWithSelects.getElement(i);
                            final StringList fstInstPIDs = objectWithSelect.getSelectDataList(FST_INST_PID);
                            if (fstInstPIDs != null) {
                                for (final String eachFstInstPID : fstInstPIDs) {
                                    // Instances with a missing or empty effectivity string are
                                    // skipped: spot instances s1 and s2 where only s1 has
                                    // effectivity give {s1}.
                                    final String eachEffInfo = iFstInstPidMap2EffInfo.get(eachFstInstPID);
                                    if (null != eachEffInfo && false == eachEffInfo.isEmpty()) {
                                        listOfFstInstPIDs.add(eachFstInstPID);
                                    }
                                }
                            }
                        }
                        // A connection whose instances all lack effectivity still gets an entry,
                        // holding an empty set.
                        oFTAPidMap2FstInstPids.put(srInfo._MCX_ID, listOfFstInstPIDs);

                    } catch (MatrixException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        TracesFst.Trace(2, "<buildCNXHashMapFromBundle");
    }

    /**
     * Turns intersection reports into result entries keyed by connection PID, reading validity in
     * the configured view mode. Each report with a non-null identifier increases _nbTotal_CNXs;
     * each recorded outcome increases its own counter. Calculus results not handled below are
     * counted as checked but not recorded. With bIncludeInvalid false, only the total count
     * changes.
     */
    private void RetrieveInvalidCNXs(
            final List<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport> iInfo,
            Map<String, CNXEffectivityIntersectionResult> idInvalidCnxWithDesc, boolean bIncludeInvalid) {
        TracesFst.Trace(2, ">RetrieveInvalidCNXs");
        String errorMsg = "";
        String invalidStatus = "";
        String invalidInformation = "";

        // Current view is the default until the mode check below.
        ConfigurationConstants.ExpressionView effView = ConfigurationConstants.ExpressionView.CFG_EXPRVIEW_CURRENT;

        // Retrieve view mode for effectivity check
        if (ConstantsGarbaging._EFF_VIEW_MODE_.equalsIgnoreCase("Current")) {
            effView = ConfigurationConstants.ExpressionView.CFG_EXPRVIEW_CURRENT;
            invalidStatus = "Invalid";
        } else if (ConstantsGarbaging._EFF_VIEW_MODE_.equalsIgnoreCase("Source")) {
            effView = ConfigurationConstants.ExpressionView.CFG_EXPRVIEW_SOURCE;
            invalidStatus = "Invalid";
        } else if (ConstantsGarbaging._EFF_VIEW_MODE_.equalsIgnoreCase("Projected")) {
            effView = ConfigurationConstants.ExpressionView.CFG_EXPRVIEW_PROJECTED;
            // Projected mode records invalid connections under this status label instead of
            // "Invalid".
            invalidStatus = "Currently not used";
        } else {
            // An unknown view mode records nothing and leaves all counters unchanged; only the
            // message below is printed.
            errorMsg = "Invalid view mode: '" + ConstantsGarbaging._EFF_VIEW_MODE_ + "'";
        }

        // Retrieve connections with intersection issues
        // and store them with reference
        if (errorMsg.isEmpty()) {
            TracesFst.Trace(3, "Dump Check results");
            for (final IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport eachRep : iInfo) {

                final String resPid = eachRep.get_identifier();
                if (null != resPid) {
                    _nbTotal_CNXs++;
                    final CfgEffectivityIntersectionCalculusResult calculusResult = eachRep.get_calculusResult();
                    final CfgEffectivityValidity resultValidity = eachRep.get_statusMultiModelEff(effView);

                    TracesFst.Trace(3, "CNX = " + resPid);
                    TracesFst.Trace(3, "Check status = " + calculusResult);
                    TracesFst.Trace(3, "Check result = " + resultValidity);

                    if (true == bIncludeInvalid) {
                        // For successful calculations only the three invalid validities are
                        // recorded; valid connections are left out, which later lets their bundles
                        // escape the Warning mark.
                        if (CfgEffectivityIntersectionCalculusResult.Succeeded == calculusResult
                                || CfgEffectivityIntersectionCalculusResult.SucceededMultiModel == calculusResult) {
                            if (CfgEffectivityValidity.Unvalid == resultValidity
                                    || CfgEffectivityValidity.UnvalidCompositionMatrices == resultValidity
                                    || CfgEffectivityValidity.UnvalidMultiModel == resultValidity) {

                                eachRep.get_xmlEffectivityOfIntersection(effView);

                                invalidInformation = "";

                                final CNXEffectivityIntersectionResult validityCheckResult = new CNXEffectivityIntersectionResult();
                                validityCheckResult._status = invalidStatus;
                                validityCheckResult._information = invalidInformation;
                                validityCheckResult._bundlePID = _CnxPID_2_BundleRefPID.get(resPid);

                                idInvalidCnxWithDesc.put(resPid, validityCheckResult);

                                _nbTotal_InvalidCNXs++;
                            }
                        } else if (CfgEffectivityIntersectionCalculusResult.Failed == calculusResult) {
                            final CNXEffectivityIntersectionResult validityCheckResult = new CNXEffectivityIntersectionResult();
                            validityCheckResult._status = "Check failed";
                            validityCheckResult._information = "";
                            validityCheckResult._bundlePID = _CnxPID_2_BundleRefPID.get(resPid);

                            idInvalidCnxWithDesc.put(resPid, validityCheckResult);

                            _nbTotal_CheckFailedCNXs++;

                        } else if (CfgEffectivityIntersectionCalculusResult.NotComputed == calculusResult) {
                            final CNXEffectivityIntersectionResult validityCheckResult = new CNXEffectivityIntersectionResult();
                            validityCheckResult._status = "Not checked";
                            validityCheckResult._information = "";
                            validityCheckResult._bundlePID = _CnxPID_2_BundleRefPID.get(resPid);

                            idInvalidCnxWithDesc.put(resPid, validityCheckResult);

                            _nbTotal_UncheckedCNXs++;

                        } else if (CfgEffectivityIntersectionCalculusResult.SucceededWithUnreachableInstances == calculusResult) {

                            final CNXEffectivityIntersectionResult validityCheckResult = new CNXEffectivityIntersectionResult();
                            validityCheckResult._status = "Broken";
                            validityCheckResult._information = "";
                            validityCheckResult._bundlePID = _CnxPID_2_BundleRefPID.get(resPid);

                            // The information text is set only for Valid and Unvalid validities;
                            // any other validity leaves it empty.
                            if (resultValidity == CfgEffectivityValidity.Valid) {
                                validityCheckResult._information = "Unreachable Instance";
                            } else if (resultValidity == CfgEffectivityValidity.Unvalid) {
                                validityCheckResult._information = "Unreachable Instance";
                            }
                            idInvalidCnxWithDesc.put(resPid, validityCheckResult);

                            _nbTotal_BrokenCNXs++;

                        } else if (CfgEffectivityIntersectionCalculusResult.FailedUnreachableInstances == calculusResult) {
                            final CNXEffectivityIntersectionResult validityCheckResult = new CNXEffectivityIntersectionResult();
                            validityCheckResult._status = "Check failed";
                            validityCheckResult._information = "";
                            validityCheckResult._bundlePID = _CnxPID_2_BundleRefPID.get(resPid);

                            idInvalidCnxWithDesc.put(resPid, validityCheckResult);

                            _nbTotal_CheckFailedCNXs++;

                        } else if (CfgEffectivityIntersectionCalculusResult.FailedToAccessModel == calculusResult) {
                            final CNXEffectivityIntersectionResult validityCheckResult = new CNXEffectivityIntersectionResult();
                            validityCheckResult._status = "Check failed";
                            validityCheckResult._information = "Config Model not found";
                            validityCheckResult._bundlePID = _CnxPID_2_BundleRefPID.get(resPid);

                            idInvalidCnxWithDesc.put(resPid, validityCheckResult);

                            _nbTotal_CheckFailedCNXs++;

                        }
                    }
                }
            }
        } else {
            TracesFst.output(" Retrieve invalid connections failed! (" + errorMsg + ")");
        }
        TracesFst.Trace(2, "<RetrieveInvalidCNXs");
    }

    /**
     * Writes the final report: marks bundle-wide failures, merges every stored row with its extra
     * columns, dumps them once and prints the counters.
     */
    @Override
    public void Finally() {

        TracesFst.output("\n============================");

        // This mode checks nothing, so it prints the mode notice instead of the counters.
        if (ConstantsGarbaging._EFF_INTERSECTION_MODE_.equalsIgnoreCase("NoIntersection")) {
            TracesFst.output(" Number of fastener connections checked: None ('No Intersection' mode)");
            TracesFst.output(" Number of invalid fastener connections found: Unknown ('No Intersection' mode)");
        }
        // Every mode dumps the CNXs of its description map; only the checking modes have counters.
        {
            // With an empty description map nothing is merged or dumped here, even if rows were
            // appended to _RecordsMCXInfo.
            if (0 < _InvalidCNXsWithDesc.size()) {
                try {
                    final Map<String, Record> recordsExtraData = new HashMap<>();

                    // Runs before the extra columns are built, so Warning status and information
                    // replace the earlier values in the checking modes.
                    CheckBundlesWithtoutAnyValidCNX(_InvalidCNXsWithDesc, _BundleRefPID_2_CnxPIDs_);

                    // NoIntersection rows get fixed status text and an empty information cell, so
                    // any Warning set above is not shown.
                    if (ConstantsGarbaging._EFF_INTERSECTION_MODE_.equalsIgnoreCase("NoIntersection")) {
                        for (final String eachInfo : _InvalidCNXsWithDesc.keySet()) {
                            final Record exData = new Record();
                            exData.append("Unknown ('No Intersection' mode)");
                            exData.append("");
                            exData.append(String.join(_Change_Information_Separator_, _InvalidCnxWithChangeInfo.get(eachInfo)._pidList));
                            exData.append(String.join(_Change_Information_Separator_, _InvalidCnxWithChangeInfo.get(eachInfo)._statusList));
                            recordsExtraData.put(eachInfo, exData);
                        }
                    } else {
                        for (final String eachInfo : _InvalidCNXsWithDesc.keySet()) {

                            final String status = _InvalidCNXsWithDesc.get(eachInfo)._status;
                            String information = _InvalidCNXsWithDesc.get(eachInfo)._information;
                            final String changePids = String.join(_Change_Information_Separator_, _InvalidCnxWithChangeInfo.get(eachInfo)._pidList);
                            final String changeStatus = String.join(_Change_Information_Separator_, _InvalidCnxWithChangeInfo.get(eachInfo)._statusList);

                            final Record exData = new Record();
                            exData.append(status);
                            exData.append(information);
                            exData.append(changePids);
                            exData.append(changeStatus);
                            recordsExtraData.put(eachInfo, exData);
                        }
                    }

                    // Merging MCXInfo records with invalid MCXs with specific info
                    final Record headerRecord = new Record(_ExtraDumpSpecs);
                    TracesFst.Trace(3, "headerExtraData: " + headerRecord);
                    // The header record is stored under key "0" next to the connection-PID keys of
                    // the data rows.
                    recordsExtraData.put(Integer.toString(0), headerRecord);

                    // With 10 existing columns and a four-entry extra header, the merged Records
                    // is created with 14 columns.
                    final int lengthWithoutHeader = _RecordsMCXInfo.getNbColumn();
                    final int lengthOfExtraDump = headerRecord.getSize();
                    final int totalSize = lengthWithoutHeader + lengthOfExtraDump;

                    final Records recordsMCXInfoWithExtraData = new Records(totalSize);
                    DumpMCXServices.MergeMCXRecordsWithExtraAttributes(_RecordsMCXInfo, recordsExtraData,
                            recordsMCXInfoWithExtraData);

                    TracesFst.Trace(3, "recordsMCXInfoWithExtraData: " + recordsMCXInfoWithExtraData.toString());

                    // All pages are written in one dump call at the end.
                    _dumpMCXService.DumpAllMCXsInfo(recordsMCXInfoWithExtraData, true);

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            if (false == ConstantsGarbaging._EFF_INTERSECTION_MODE_.equalsIgnoreCase("NoIntersection")) {
                TracesFst.output(" Number of fastener connections checked: " + _nbTotal_CNXs);
                TracesFst.output(" Number of invalid fastener connections found: " + _nbTotal_InvalidCNXs);
                TracesFst.output(" Number of broken fastener connections found: " + _nbTotal_BrokenCNXs);

                // These two lines are printed only when their counters are above zero.
                if (0 < _nbTotal_UncheckedCNXs) {
                    TracesFst.output(" Number of unchecked fastener connections: " + _nbTotal_UncheckedCNXs);
                }
                if (0 < _nbTotal_CheckFailedCNXs) {
                    TracesFst.output(" Number of check failed fastener connections: " + _nbTotal_CheckFailedCNXs);
                }
            }

        }

        // Close is attempted even when merging or dumping threw, since those errors are caught
        // above.
        try {
            _dumpMCXService.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Change actions of one connection, kept as two parallel lists: index i of both lists
     * describes the same change action.
     */
    private class CnxChangeInformation {

        public StringList _pidList = new StringList();
        public StringList _statusList = new StringList();

        public CnxChangeInformation() {
        }

        @Override
        public String toString() {
            List<String> resultAsList = new ArrayList<>(2);
            resultAsList.add(_pidList.toString());
            resultAsList.add(_statusList.toString());

            return resultAsList.toString();
        }

    }

    /**
     * Fills the holders of the given map with the change actions found for each connection. It
     * makes one batch call to the change-action factory for all keys and times it. Each returned
     * connection maps change-action PID to status, and each pair is appended to the two lists of
     * that connection's holder. An empty map makes no call.
     */
    private void RetrieveChangeInfo(final Map<String, CnxChangeInformation> idCnxWithChangeInfos) throws Exception {
        TracesFst.Trace(2, ">RetrieveChangeInfo");
        final List<String> listCNXPID = new ArrayList<String>();
        listCNXPID.addAll(idCnxWithChangeInfos.keySet());

        TracesFst.Trace(4, "listCNXPID size =  " + listCNXPID.size());

        if (listCNXPID.size() > 0) {
            Instant start = Instant.now();

            // Returns, per connection PID, a map from change-action PID to change-action status.
            final Map<String, Map<String, String>> getImpacts = ChangeActionFactory.CreateChangeActionFactory().getImpactsFromListObject(_Ctx, listCNXPID);

            Instant finish = Instant.now();
            TracesFst.Trace(4, "getImpactsFromListObject en " + Duration.between(start, finish).toMillis() + "ms");

            // For each connection
            for (Map.Entry<String, Map<String, String>> cnx : getImpacts.entrySet()) {

                String cnxPID = cnx.getKey();
                TracesFst.Trace(4, "CNX pid : " + cnxPID);

                Map<String, String> changeActions = cnx.getValue();

                // Connections without change actions keep empty lists, which join to empty cells
                // in Finally.
                if (null != changeActions && false == changeActions.isEmpty()) {

                    // For each change action of the connection (can be 0, 1 or more)
                    for (Map.Entry<String, String> CA : changeActions.entrySet()) {

                        // Get infos from the Change action
                        String caPID = CA.getKey();
                        String caStatus = CA.getValue();

                        TracesFst.Trace(4, "CA pid : " + caPID);
                        TracesFst.Trace(4, "CA status : " + caStatus);

                        CnxChangeInformation cnxGotInfo = idCnxWithChangeInfos.get(cnxPID);

                        cnxGotInfo._pidList.add(caPID);
                        cnxGotInfo._statusList.add(caStatus);
                    }
                }
            }

        }
        TracesFst.Trace(2, "<RetrieveChangeInfo");
    }

    /**
     * Marks as Warning every entry whose bundle has all its connections in the map; entries of
     * bundles with at least one connection outside the map keep their status. For bundle B holding
     * c1 and c2, having both in the map marks both, while having only c1 leaves c1 unchanged.
     */
    protected void CheckBundlesWithtoutAnyValidCNX(
            final Map<String, CNXEffectivityIntersectionResult> ioInvalidCNXsWithDesc,
            final Map<String, Set<String>> iBundleRefPID_2_CNXPIDs) {
        TracesFst.Trace(4, "Dump iBundleRefPID_2_CNXPIDs");
        TracesFst.Trace(4, iBundleRefPID_2_CNXPIDs.toString());
        TracesFst.Trace(4, "Dump ioInvalidCNXsWithDesc");
        TracesFst.Trace(4, ioInvalidCNXsWithDesc.toString());

        // Holds bundles already found to have every connection in the map, so later entries of
        // those bundles skip the lookup and are marked directly.
        final Set<String> iterValidatedBundles = new HashSet<>();

        // For each CNX connection
        for (final String eachCnx : ioInvalidCNXsWithDesc.keySet()) {

            final CNXEffectivityIntersectionResult eachValidationResult = ioInvalidCNXsWithDesc.get(eachCnx);

            // Stays true, giving a Warning, when the bundle is already marked or has no connection
            // list, which includes a null bundle PID.
            boolean allCnxInvalid = true;

            // If the iterBundle has not been checked
            // yet...
            if (false == iterValidatedBundles.contains(eachValidationResult._bundlePID)) {

                // ... it can still hold some valid cnx
                final Set<String> listCNX = iBundleRefPID_2_CNXPIDs.get(eachValidationResult._bundlePID);

                if (null != listCNX) {

                    final Iterator<String> iter = listCNX.iterator();

                    // Check each CNX of iBundle...
                    while ((iter.hasNext()) && (true == allCnxInvalid)) {
                        final String eachListCNX = iter.next();

                        // ...if found one cnx not invalid
                        // then the bundle is fine
                        if (false == ioInvalidCNXsWithDesc.containsKey(eachListCNX))
                            allCnxInvalid = false;
                    }

                }
            }

            // The bundle doesn't hold any valid cnx,
            // mark the invalid cnx as "warning"
            if (true == allCnxInvalid) {
                eachValidationResult._status = "Warning";
                eachValidationResult._information = "Warning: None of the fastener bundle connection is valid!";
                iterValidatedBundles.add(eachValidationResult._bundlePID);
            }
        }
        TracesFst.Trace(4, "Dump ioInvalidCNXsWithDesc");
        TracesFst.Trace(4, ioInvalidCNXsWithDesc.toString());
    }

}
