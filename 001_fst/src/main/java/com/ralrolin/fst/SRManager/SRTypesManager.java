/*
 * Holds the input texts that choose which SR types to recover, to check for breakage and to
 * recover info for, the maps between type names and role IDs, and the three role-ID lists that
 * result. Subclasses fill the maps and lists; this class offers helpers to add to them, membership
 * tests for use while scanning SRs, and printable forms that turn role IDs back into names.
 */
package com.ralrolin.fst.SRManager;

import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SRTypesManager {
	
	/**
	 * Each text defaults to "All"; the single-argument constructor changes only the check-broken
	 * text.
	 */
	String _SRTypesToRecover_InputText         = "All";  // Default type if not specified
	String _SRTypesToCheckBroken_InputText     = "All";  // Default type if not specified
	String _SRTypesToRecoverInfo_InputText     = "All";  // Default type if not specified
	
	public HashMap<String, String>              _SRInputType_2_SRM1Type_       = new HashMap<String,String>();
	public HashMap<String, String>              _SRM1Type_2_SRInputType_       = new HashMap<String,String>();
	
	public ArrayList<String>                    _SR_TYPES_TO_RECOVER_	       = new ArrayList<String>();
	public ArrayList<String>                    _SR_TYPES_TO_RECOVER_INFO_     = new ArrayList<String>();
	public ArrayList<String>                    _SR_TYPES_TO_CHECK_            = new ArrayList<String>();
	
	public  SRTypesManager(String iSRType,  String iSRTypesToCheckInput, String iSRTypesToRecoverInfo)
	{
		_SRTypesToRecover_InputText         = iSRType;
		_SRTypesToCheckBroken_InputText     = iSRTypesToCheckInput;
		_SRTypesToRecoverInfo_InputText     = iSRTypesToRecoverInfo;
		
	}
	
	public  SRTypesManager(String iSRTypesToCheckInput)
	{
		_SRTypesToCheckBroken_InputText     = iSRTypesToCheckInput;
	}
	
	public void InitSrTypesListFromHashMap(HashMap<String, String>         iInputType_2_ListOfSRM1Types
            , ArrayList<String>         oSrTypesList)
	{
		assert iInputType_2_ListOfSRM1Types != null;
		Util.Coll2ArrayList(iInputType_2_ListOfSRM1Types.values(), oSrTypesList);
	}
	
	/**
	 * Adds the role ID mapped from iInputType; an unknown name throws RuntimeException, so a bad
	 * configured type stops initialisation rather than being skipped; duplicates are not filtered.
	 */
	public void AddSrTypeToList ( String                    iInputType 
				                    , HashMap<String, String>  iInputType_2_ListOfSRM1Types
				                    , ArrayList<String>         oSrTypesList)
	{
			String lSrType = iInputType_2_ListOfSRM1Types.get(iInputType);
			if (lSrType == null) 
			{
				throw new RuntimeException("Invalid Parameter SRType must be Fasten/RealizedBy/ImpactsOn");
			}
			oSrTypesList.add(lSrType);
	}
	
	/**
	 * Compares role IDs exactly, since the lists hold IDs, not names.
	 */
	public boolean IsSRTypeToCheck (String SR_TYPE)
	{
		TracesFst.Trace(3, "iTypeToCheck: " + SR_TYPE);   
		return _SR_TYPES_TO_CHECK_.contains(SR_TYPE);
	}
	
	public boolean IsSRTypeToRecoverInfo (String SR_TYPE)
	{
		TracesFst.Trace(3, "iSRTypeToRecoverInfo: " + SR_TYPE);    
		return _SR_TYPES_TO_RECOVER_INFO_.contains(SR_TYPE);
	}
	
	public boolean IsSRTypeToRecover (String SR_TYPE)
	{
		TracesFst.Trace(3, "iSRTypeToRecover: " + SR_TYPE);   
		return _SR_TYPES_TO_RECOVER_.contains(SR_TYPE);
	}
	
	
	public String getForPrint_SR_TYPES_TO_RECOVER_ ()
	{
		return RecoverSRTextFromSRM1Type (_SR_TYPES_TO_RECOVER_);
	}
	
	
	public String getForPrint_SR_TYPES_TO_CHECK_BROKEN_ ()
	{
		return RecoverSRTextFromSRM1Type (_SR_TYPES_TO_CHECK_);
	}
	
	public String getForPrint_SR_TYPES_TO_RECOVER_INFO_ ()
	{
		return RecoverSRTextFromSRM1Type (_SR_TYPES_TO_RECOVER_INFO_);
	}
	
	/**
	 * Maps each role ID back to its name and joins with ", ", e.g. [236, 166] gives "RealizedBy,
	 * ImpactsOn"; an empty list gives "", and an ID missing from the reverse map appears as
	 * "null".
	 */
	private String RecoverSRTextFromSRM1Type (ArrayList<String> iSRM1Types)
	{
		String oAllSRTypesInput = "";
		Iterator<String>  SRTypesIter;
		
       for(SRTypesIter = iSRM1Types.iterator();SRTypesIter.hasNext();)
       {
    	  if (oAllSRTypesInput.isEmpty()==false) oAllSRTypesInput +=", "; 
          oAllSRTypesInput += _SRM1Type_2_SRInputType_.get(SRTypesIter.next());	
    	   
       }
       TracesFst.Trace(3, "oAllSRTypesInput: " + oAllSRTypesInput);   
				
			return oAllSRTypesInput;
	}
		
}
