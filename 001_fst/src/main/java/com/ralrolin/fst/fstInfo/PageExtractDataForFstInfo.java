package com.ralrolin.fst.fstInfo;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.PageExtractData;
import com.ralrolin.fst.SRInfo;
import com.ralrolin.fst.SRManager.FstSRTypesManager;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.util.StringList;

/**
 * Collects, per queried MCX, SRInfos keyed by SR PID and groups them under the fastener PID the
 * MCX realizes.
 */
public class PageExtractDataForFstInfo extends PageExtractData{

	// Manager Initialization Parameters
	Set<String> _iFstIDs = new HashSet<String>();
	
	// OUT Parms
	// oSRPID2SRInfo stores (key=SRPID, value=SRInfo)
	Map<String, SRInfo> _oSRPID2SRInfo = new HashMap<String, SRInfo>();

	// oFstID2SRInfo stores (key=fastener PID, value=SRInfos of the MCXs realizing it)
	HashMap<String, Set<SRInfo>> _oFstID2SRInfo = new HashMap<String, Set<SRInfo>>();

	/**
	 * Returns the live map, not a copy; it is cleared at the start of each ExtractData call.
	 */
	public Map<String, SRInfo> get_SRPID2SRInfo() {
		return _oSRPID2SRInfo;
	}

	// PageExtractData deals with the _iCtx
	public PageExtractDataForFstInfo(matrix.db.Context iCtx, Set<String> iFstIDs)
	{
		super(iCtx);
		// Kept by reference, so later changes by the caller change which fasteners match.
		_iFstIDs = iFstIDs;
	}
	// This function builds oSRPID2SRInfo and oFstID2SRInfo, both in one pass.
	
	@Override
	public void ExtractData(QueryIterator iQueryItr) throws Exception{
		// Only the SR map is reset per call. _oFstID2SRInfo keeps growing, so a fastener's SRInfos
		// from several pages end up in one set.
		_oSRPID2SRInfo.clear();
		TracesFst.Trace(3,">PageExtractDataForFstInfo::ExtractData");
		    buildSRsInfoFromMCXsToTreatFstInfo(_Ctx, iQueryItr, Constants._PAGE_SIZE_, _iFstIDs, _oSRPID2SRInfo,_oFstID2SRInfo);
			TracesFst.Trace(3,"_SRPID2SRInfo: "+_oSRPID2SRInfo.toString());

		TracesFst.Trace(3,"<PageExtractDataForFstInfo::ExtractData");
	}	
	
	/*
	 * Reads at most iPageSize MCXs from the iterator and builds an SRInfo for each of their SRs.
	 * The SRInfos of an MCX realizing one of the given fasteners are appended to oFstID2ListSRInfo.
	 * Returns the physical id of the last MCX read.
	 */ 
	public static String buildSRsInfoFromMCXsToTreatFstInfo(Context lCtx, QueryIterator iQueryItr, short iPageSize, Set<String> iListFst2Treat, Map<String, SRInfo> oSRPID2SRInfo,
                                                            HashMap<String, Set<SRInfo>> oFstID2ListSRInfo) throws Exception{
	    TracesFst.Trace(3,">buildSRsInfoFromMCXsToTreatFstInfo()");
	    String LastRecoveredPID = null;
      long start_Query_LnkID = System.currentTimeMillis();

      int counter = 0;
		// counter caps this call at iPageSize MCXs; the rest stay in the iterator for the next
		// call.
		while(iQueryItr.hasNext() && (counter<iPageSize)){
			counter++;
			BusinessObjectWithSelect lbo = (BusinessObjectWithSelect)iQueryItr.next();
			// Also stored as the MCX PID in every SRInfo built below.
			LastRecoveredPID = lbo.getSelectData("physicalid");

			//-> Fetch associated SR
      StringList SR_PIDs        = lbo.getSelectDataList("to[VPLMrel/VPMSemanticRelation].physicalid");
			StringList SR_Roles       = lbo.getSelectDataList("to[VPLMrel/VPMSemanticRelation].attribute[VPLMatt/VPMSemanticRelation/V_Role]");
			StringList SR_Froms_Types = lbo.getSelectDataList("to[VPLMrel/VPMSemanticRelation].from.type");

			StringList SR_TargetIDs   = lbo.getSelectDataList("to[VPLMrel/VPMSemanticRelation].attribute[VPLMatt/VPMSemanticRelation/V_TargetPIDs]");
			StringList SR_TargetTypes = lbo.getSelectDataList("to[VPLMrel/VPMSemanticRelation].attribute[VPLMatt/VPMSemanticRelation/V_TargetTypes]");

			//-> Building corresponding SRInfo
			//Taking each lists at once to avoid re-iterating to match SRPIDs, SRTypes and the rest
			Iterator<String> iterSRRoles       = SR_Roles.iterator();
			Iterator<String> iterSRTargetPIDs  = SR_TargetIDs.iterator();
			Iterator<String> iterSR_IDs        = SR_PIDs.iterator();
			Iterator<String> iterSR_TargetTypes= SR_TargetTypes.iterator();
			Boolean bIsRealizedBySR = new Boolean(false);
			// SRInfos of the current MCX, keyed by SR PID
			Map<String, SRInfo> lSRInfos_4_SR_Of_current_LnkToMCXPID = new HashMap<String, SRInfo>();
			String fstID = "";
			
			// The four lists are walked in step, so index i in each must describe the same SR.
			// Walking stops at the shortest list, and extra entries are dropped.
			while(   iterSRRoles.hasNext() && iterSRTargetPIDs.hasNext() &&
            	     iterSR_IDs.hasNext()  && iterSR_TargetTypes.hasNext() ){
				
				String role         = iterSRRoles.next();
				String recoveredPID = iterSRTargetPIDs.next();
				String SR_PID       = iterSR_IDs.next();
				String SR_TargetType= iterSR_TargetTypes.next();
				
				// SRs with an empty role get no SRInfo and cannot mark the MCX as realizing a
				// fastener.
				if(Util.isEmpty(role))
            	{         		         	
            			TracesFst.Trace(3, "Skipping SR " + SR_PID + " which has an invalid role");
		                continue;
            	}
				
				// Role "236" is the RealizedBy role
				boolean bSRRoleRealizedBy = false;
				FstSRTypesManager lManager = new FstSRTypesManager("All");
				TracesFst.Trace(3, "SR_role= " + role + " ?= " + "236");
				TracesFst.Trace(3, "iFstIDs= " + iListFst2Treat + " contains recoveredPID: " + recoveredPID);
				
				bSRRoleRealizedBy = role.equals(FstSRTypesManager._ROLE_REALIZED_BY_);
				
				boolean bFstEquals = iListFst2Treat.contains(recoveredPID);
				TracesFst.Trace(3, "bSRRoleRealizedBy= " + bSRRoleRealizedBy + " bFstEquals: " + bFstEquals);
				// If several SRs of one MCX realize listed fasteners, fstID keeps the last one,
				// and all the MCX's SRInfos go to that fastener only.
				if(bSRRoleRealizedBy && bFstEquals)
				{
					bIsRealizedBySR = true;
					TracesFst.Trace(3, "bIsRealizedBySR = true");
					fstID  = recoveredPID;
				}
				else
				{
					TracesFst.Trace(3, "bIsRealizedBySR = false");
				}

				// Built for every SR with a role, whether or not it realizes a listed fastener.
				SRInfo iSRInfo = new SRInfo(SR_PID, LastRecoveredPID, role, recoveredPID, SR_TargetType);
				TracesFst.Trace(2,iSRInfo);
				
        assert iSRInfo != null;
				// A repeated SR PID overwrites the earlier SRInfo.
				oSRPID2SRInfo.put(SR_PID, iSRInfo);
				lSRInfos_4_SR_Of_current_LnkToMCXPID.put(SR_PID, iSRInfo);
			}
			//append list to old one
			if (bIsRealizedBySR){
				AppendListSRInfoToFst2SRInfo(fstID, lSRInfos_4_SR_Of_current_LnkToMCXPID, oFstID2ListSRInfo);
			}

		}
		TracesFst.outputTime(start_Query_LnkID, System.currentTimeMillis(), "QUERY 2: Recover links data from MCXs");
		TracesFst.Trace(3,"<buildSRsInfoFromMCXsToTreatFstInfo()");
		return LastRecoveredPID;
	}

	/* NOT filter SRInfo
	 * we append all SRInfo of iSRInfos to the set of iFstID
	 */
	private static void AppendListSRInfoToFst2SRInfo(String iFstID, Map<String, SRInfo> iSRInfos, HashMap<String, Set<SRInfo>> oFstID2ListSRInfo) {
        TracesFst.Trace(3,">AppendListSRInfoToFst2SRInfo()");
        for (String lSRPID : iSRInfos.keySet()) {
			SRInfo lSRInfo = iSRInfos.get(lSRPID);
			assert lSRInfo != null;
			TracesFst.Trace(3,"fst: "+iFstID);
			Set<SRInfo> _ListSRInfo = null;
			
			// Creates the set on first use and puts it back each time. The HashSet drops SRInfos
			// equal to ones it already holds.
			if(oFstID2ListSRInfo.containsKey(iFstID)){
				_ListSRInfo = oFstID2ListSRInfo.get(iFstID);
			}else{
				_ListSRInfo = new HashSet<SRInfo>();
			}
			_ListSRInfo.add(lSRInfo);
			oFstID2ListSRInfo.put(iFstID, _ListSRInfo);
		}
    TracesFst.Trace(3,"<AppendListSRInfoToFst2SRInfo()");
  }
}
