/*
 * Customises FstSRTypesManager's SR type lists for the fastener garbaging run. Each constructor
 * calls the base constructor and then Init. The three methods, which carry the base class's hook
 * names, fill the recover list, the recover-info list and the check list from fixed positions of
 * _SRTypes_InputText. Each position is mapped through _SRInputType_2_SRM1Type_. The recover list
 * draws only on index 1. The other two lists draw on indexes 0, 2, 1 and 3, in that order.
 */
package com.ralrolin.fst.garbaging;

import com.ralrolin.fst.SRManager.FstSRTypesManager;
import com.ralrolin.fst.TracesFst;

import java.util.ArrayList;

public class FstSRTypesManagerGarbaging extends FstSRTypesManager {

	public FstSRTypesManagerGarbaging( String iSRType_InputText_Recover, String iSRType_InputText_Check, String iSRType_InputText_Info ) {
		super( iSRType_InputText_Recover, iSRType_InputText_Check, iSRType_InputText_Info );
		Init();
	}
	
	public FstSRTypesManagerGarbaging( String iSRType_InputText ) {
		super( iSRType_InputText );
		Init();
	}

	/**
	 * The input text is only traced. The list is built from _SRTypes_InputText, so a different
	 * iSRType_InputText does not change the result.
	 */
	protected void InitSRTypesToRecover( String iSRType_InputText, ArrayList<String> oSrTypesList ) {
		TracesFst.Trace(3, "->FstSRTypesManagerGarbaging::InitSRTypesToRecover()");
		TracesFst.Trace(3, "iSRType_InputText: " + iSRType_InputText);
		
		// Index 1 is the only source for the recover list. The Fsx manager uses index 4 at this
		// point instead.
		String g_CATFSRDiaInternalType		= _SRTypes_InputText[1];

		AddSrTypeToList( g_CATFSRDiaInternalType,	_SRInputType_2_SRM1Type_, oSrTypesList );
		TracesFst.Trace(3, "oSrTypesList: " + oSrTypesList.toString());
		TracesFst.Trace(3, "<-FstSRTypesManagerGarbaging::InitSRTypesToRecover()");
	}
	
	 /**
	  * Fills _SR_TYPES_TO_RECOVER_INFO_ in the order 0, 2, 1, 3, which is the order its entries
	  * are added.
	  */
	 protected void InitSRTypesToRecoverInfo(String iSRType_InputText) {
	        String g_CATFSRType		            = _SRTypes_InputText[0];
	        String g_CATFSRDiaInternalType		= _SRTypes_InputText[1];
	        String g_CATFSRDia2Type				= _SRTypes_InputText[2];
	        String g_CATFSRDia2InternalType		= _SRTypes_InputText[3];
	        
	        AddSrTypeToList( g_CATFSRType,						    _SRInputType_2_SRM1Type_, _SR_TYPES_TO_RECOVER_INFO_ );
	        AddSrTypeToList( g_CATFSRDia2Type,					    _SRInputType_2_SRM1Type_, _SR_TYPES_TO_RECOVER_INFO_ );
	        AddSrTypeToList( g_CATFSRDiaInternalType,	            _SRInputType_2_SRM1Type_, _SR_TYPES_TO_RECOVER_INFO_ );
	        AddSrTypeToList( g_CATFSRDia2InternalType,	            _SRInputType_2_SRM1Type_, _SR_TYPES_TO_RECOVER_INFO_ );
	    }
	
	 /**
	  * Adds the same four positions in the same order as the recover-info list, but into
	  * _SR_TYPES_TO_CHECK_.
	  */
	 protected void     InitSRTypesToCheck ( String iSRType_InputText ) {
	        
	        String g_CATFSRType		            = _SRTypes_InputText[0];
	        String g_CATFSRDiaInternalType		= _SRTypes_InputText[1];
	        String g_CATFSRDia2Type				= _SRTypes_InputText[2];
	        String g_CATFSRDia2InternalType		= _SRTypes_InputText[3];

	        AddSrTypeToList( g_CATFSRType,						    _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_ );
	        AddSrTypeToList( g_CATFSRDia2Type,					    _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_ );
	        AddSrTypeToList( g_CATFSRDiaInternalType,	            _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_ );
	        AddSrTypeToList( g_CATFSRDia2InternalType,	            _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_ );
	    }

}
