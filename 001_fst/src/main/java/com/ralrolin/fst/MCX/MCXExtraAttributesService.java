/*
 * Builds, for each MCX PID, a two-column extra-data record: a code naming which kinds of its
 * checked SRs are broken, and how many checked SRs it has. ComputeExtraMCXInfo walks the MCX-to-SR
 * map, calls ComputeBrokenSRsTypeForMCX to get the code, and puts the record into the caller's
 * output map under the same PID. The code is read from the _MCXTypeForCSVDump_ table of the
 * FstSRTypesManager held by Constants, so that manager must have run Init first, or every lookup
 * finds nothing.
 */
package com.ralrolin.fst.MCX;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.SRInfo;
import com.ralrolin.fst.SRManager.FstSRTypesManager;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.query.Record;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MCXExtraAttributesService {
	
	// --------------------------------	
	// Static members
	// --------------------------------	
	
	static public void ComputeExtraMCXInfo(
			Map<String, Set<String>>   MCXPIDs_2_CheckedBrokenSRs,
			Map<String, SRInfo>        SrPid_2_SRInfo,
			Map<String, Record>        oMCXPID_2_ExtraDataRec)
	{
		TracesFst.Trace(3, ">MCXExtraAttributesService::ComputeExtraMCXInfo()");

		String          oBrokenSRsTypeForMCX  = "";
		int             nCheckedBrokenForMCX  = 0;

		for (Iterator<String> iterator = MCXPIDs_2_CheckedBrokenSRs.keySet().iterator(); iterator.hasNext();) 
		{
			String MCXPID = iterator.next();
			
			// Counts every SR PID in the set, whether or not SrPid_2_SRInfo holds it or marks it
			// broken; a PID whose set is null would throw NullPointerException here.
			nCheckedBrokenForMCX = MCXPIDs_2_CheckedBrokenSRs.get(MCXPID).size();
			oBrokenSRsTypeForMCX = ComputeBrokenSRsTypeForMCX(MCXPID, MCXPIDs_2_CheckedBrokenSRs, SrPid_2_SRInfo);

	         TracesFst.Trace(3, " Out: oBrokenSRTypes=" + oBrokenSRsTypeForMCX 
	         		                    + " nCheckedBroken=" + nCheckedBrokenForMCX);

	        // Column 0 holds the type code and column 1 the count; a new Record is made for each
	        // MCX, so entries never share one.
	        Record oExtraDataRec = new Record();
	        
	        oExtraDataRec.append(oBrokenSRsTypeForMCX);
	        oExtraDataRec.append(Integer.toString(nCheckedBrokenForMCX));
	        
	        // An existing entry for the same PID in the output map is replaced.
	        oMCXPID_2_ExtraDataRec.put(MCXPID, oExtraDataRec);
		}
		TracesFst.Trace(3, "<MCXExtraAttributesService::ComputeExtraMCXInfo()");			
	}
	
	static private String ComputeBrokenSRsTypeForMCX ( String                     MCXPID
											    , Map<String, Set<String>>  MCXPID_2_SRSet
											    , Map<String, SRInfo>       SrPid_2_SRInfo)
	{
		TracesFst.Trace(3, ">MCXExtraAttributesService::ComputeBrokenSRsTypeForMCX()");
		
		Set<String>    SRPIDsSet       = MCXPID_2_SRSet.get(MCXPID);
		if (SRPIDsSet == null) return null;
		
		// The cast throws ClassCastException if the registered manager is a different
		// SRTypesManager subclass.
		FstSRTypesManager oSRTypesManager = (FstSRTypesManager) Constants.Get_SRTypesManager();
		
        if (oSRTypesManager==null) return null;
        
		Boolean    	wasFastenBroken      = false;
		Boolean    	wasRealizedByBroken  = false;
		Boolean    	wasImpactsOnBroken   = false;
		Boolean    	wasLocalizedByBroken = false;
		String     	SRRole               = null;
		SRInfo     	oBrokenSR            = null;

		for (Iterator<String> iterator = SRPIDsSet.iterator(); iterator.hasNext();) 
		{
			String SRPID = iterator.next();
			
			oBrokenSR = SrPid_2_SRInfo.get(SRPID);
			// SRs missing from SrPid_2_SRInfo or not broken are ignored; each broken one sets at
			// most one flag, tested Fasten first; a role matching none of the four, such as
			// Fsx_Fasten, sets none.
			if ((oBrokenSR != null) && (oBrokenSR.IsBroken()))
			{
				SRRole = oBrokenSR.getType();
				
				if (oSRTypesManager.IsSrFastenType(SRRole)) 
				{
		            wasFastenBroken = true;
		        } 
				else if (oSRTypesManager.IsSrRealizedByType(SRRole)) 
				{
		            wasRealizedByBroken = true;
		        } 
				else if (oSRTypesManager.IsSrImpactsOnType(SRRole)) 
				{
		            wasImpactsOnBroken = true;
		        } 
				else if (oSRTypesManager.IsSrLocalizedByType(SRRole)) 
				{
					wasLocalizedByBroken = true;
		        } 
			}
		}
		
		// Stays empty when no checked SR is broken.
		String outputtype = "";
		
		// The assignments below run in order and later ones overwrite earlier ones, so the larger
		// combination wins; e.g. broken RealizedBy and ImpactsOn without Fasten gives the
		// ImpactsOn code ("4" in the default mode), while Fasten plus RealizedBy gives
		// _MCXTypes_Composed_[0] ("3").
		if (wasRealizedByBroken == true) { 
		  outputtype = oSRTypesManager._MCXTypeForCSVDump_.get(oSRTypesManager._SRTypes_InputText[0]); 
		}
		if (wasFastenBroken     == true) { 
		  outputtype = oSRTypesManager._MCXTypeForCSVDump_.get(oSRTypesManager._SRTypes_InputText[1]); 
		}
		if (wasImpactsOnBroken  ==  true){ 
		  outputtype = oSRTypesManager._MCXTypeForCSVDump_.get(oSRTypesManager._SRTypes_InputText[2]); 
	    }

		if ((wasFastenBroken  == true) && (wasRealizedByBroken  == true)) {
		  outputtype = oSRTypesManager._MCXTypeForCSVDump_.get(oSRTypesManager._MCXTypes_Composed_[0]); 
		}
		if ((wasFastenBroken  == true) && (wasImpactsOnBroken   == true)){
		 outputtype = oSRTypesManager._MCXTypeForCSVDump_.get(oSRTypesManager._MCXTypes_Composed_[1]); 
		}

		// This chain runs last, so any broken LocalizedBy overrides the codes above: ImpactsOn
		// plus LocalizedBy yields only the LocalizedBy code ("16"), and Fasten, ImpactsOn and
		// LocalizedBy yields _MCXTypes_Composed_[3] ("18").
		if ((wasFastenBroken  == true) && (wasRealizedByBroken == true) 
				                       && (wasLocalizedByBroken == true) ){
			outputtype = oSRTypesManager._MCXTypeForCSVDump_.get(oSRTypesManager._MCXTypes_Composed_[4]); 
		}
		else if ((wasRealizedByBroken ==  true)  && (wasLocalizedByBroken ==  true)) {
			outputtype = oSRTypesManager._MCXTypeForCSVDump_.get(oSRTypesManager._MCXTypes_Composed_[2]); 
		}
		else if ((wasFastenBroken ==  true) && (wasLocalizedByBroken ==  true)) {
             outputtype = oSRTypesManager._MCXTypeForCSVDump_.get(oSRTypesManager._MCXTypes_Composed_[3]); 
		}
		else if (wasLocalizedByBroken ==  true){
            outputtype = oSRTypesManager._MCXTypeForCSVDump_.get(oSRTypesManager._SRTypes_InputText[3]); 
		}
		TracesFst.Trace(3, "<MCXExtraAttributesService::ComputeBrokenSRsTypeForMCX()");
		return outputtype;
	}

}
